/*
 * Passes the error code and its message arguments unchanged to KDException and adds nothing else.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 银企安全异常
 */
public class BESecurityException extends KDException {

    public BESecurityException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
