/*
 * Forwards the code and format arguments to KDException; it has no state of its own.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 银企认证异常
 */
public class EBAuthException extends KDException {

    public EBAuthException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
