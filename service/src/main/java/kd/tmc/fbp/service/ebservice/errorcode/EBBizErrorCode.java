/*
 * Holds five business error codes as static objects behind instance accessors, so every instance
 * returns the same five objects.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.exception.ErrorCode;

/**
 * 银企业务错误码。同一个码总是同一个对象，可以用equals比较。
 */
public class EBBizErrorCode {

    /**
     * Each message with %s expects one argument. EBBizNCException(ErrorCode) passes an empty text,
     * so the placeholder disappears.
     */
    private static final ErrorCode RESPONSE_ISNULL = new ErrorCode("EB_BIZ_RESPONSE_ISNULL", "银企服务响应为空。%s");
    private static final ErrorCode CONNECT = new ErrorCode("EB_BIZ_CONNECT", "银企服务连接异常：%s");
    private static final ErrorCode SIGN = new ErrorCode("EB_BIZ_SIGN", "银企报文签名异常：%s");
    private static final ErrorCode RESPONSE = new ErrorCode("EB_BIZ_RESPONSE", "银企服务响应异常：%s");
    /**
     * The only code here whose message has no placeholder.
     */
    private static final ErrorCode EB_BIZ_VERIFY_SIGN_FAIL = new ErrorCode("EB_BIZ_VERIFY_SIGN_FAIL", "银企响应报文验证签名失败。");

    public ErrorCode RESPONSE_ISNULL() {
        return RESPONSE_ISNULL;
    }

    public ErrorCode CONNECT() {
        return CONNECT;
    }

    public ErrorCode SIGN() {
        return SIGN;
    }

    public ErrorCode RESPONSE() {
        return RESPONSE;
    }

    public ErrorCode EB_BIZ_VERIFY_SIGN_FAIL() {
        return EB_BIZ_VERIFY_SIGN_FAIL;
    }
}
