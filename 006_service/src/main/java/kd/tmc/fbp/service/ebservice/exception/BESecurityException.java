package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 银企安全异常
 */
public class BESecurityException extends KDException {

    private static final long serialVersionUID = 1L;

    public BESecurityException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
