/*
 * Only distinguishes connection failures by type; the code and arguments go straight to
 * KDException.
 */
package kd.tmc.fbp.service.ebservice.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 银企连接异常
 */
public class EBConnectException extends KDException {

    public EBConnectException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
