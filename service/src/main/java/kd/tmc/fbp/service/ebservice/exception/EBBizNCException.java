package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 银企业务异常
 */
public class EBBizNCException extends KDException {

    /**
     * A code whose message has a placeholder is formatted with an empty text.
     */
    public EBBizNCException(ErrorCode errorCode) {
        super(errorCode, "");
    }

    public EBBizNCException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public EBBizNCException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
