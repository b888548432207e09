/*
 * Hands the code and arguments to KDException; callers catch signing failures by this type.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 银企签名异常
 */
public class EBSignException extends KDException {

    public EBSignException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
