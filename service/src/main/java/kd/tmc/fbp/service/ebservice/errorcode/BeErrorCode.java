/*
 * BE5000 is the code that RPCRequestHandler's constructor raises when no bei_serviceconfig record
 * is enabled.
 */
package kd.tmc.fbp.service.ebservice.errorcode;

import kd.bos.exception.ErrorCode;

/**
 * 银企配置错误码。同一个码总是同一个对象，可以用equals比较。
 */
public class BeErrorCode {

    private static final ErrorCode BE5000 = new ErrorCode("BE5000", "没有启用的银企API对接配置。");

    public ErrorCode BE5000() {
        return BE5000;
    }
}
