package kd.tmc.fbp.common.errorcode;

import kd.bos.exception.ErrorCode;

/**
 * 错误码
 */
public class TmcErrorCode {

    /**
     * 通用错误，消息即传入的文本
     */
    public static final ErrorCode COMMON = new ErrorCode("tmc.common", "%s");
}
