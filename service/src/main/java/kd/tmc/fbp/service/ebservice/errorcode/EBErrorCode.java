/*
 * Two request-level codes, each message taking one %s argument, shared as static objects behind
 * instance accessors.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.exception.ErrorCode;

/**
 * 银企请求错误码。同一个码总是同一个对象，可以用equals比较。
 */
public class EBErrorCode {

    private static final ErrorCode EB_BIZ_EXCEPTION = new ErrorCode("EB_BIZ_EXCEPTION", "银企服务请求异常：%s");
    private static final ErrorCode RESPONSE = new ErrorCode("EB_RESPONSE", "银企响应报文处理异常：%s");

    public ErrorCode EB_BIZ_EXCEPTION() {
        return EB_BIZ_EXCEPTION;
    }

    public ErrorCode RESPONSE() {
        return RESPONSE;
    }
}
