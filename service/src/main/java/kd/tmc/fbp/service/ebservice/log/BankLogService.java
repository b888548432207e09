/*
 * Writes request outcomes to this class's log. Responses are logged in full at info, and
 * exceptions are logged at error with only their message, so no stack trace is kept.
 */
package kd.tmc.fbp.service.ebservice.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 银企请求日志：记录一次请求的响应或异常
 */
public class BankLogService {

    private static final Log logger = LogFactory.getLog(BankLogService.class);

    public void setResponse(String response) {
        logger.info("银企响应：" + response);
    }

    public void setRequestException(Exception e) {
        logger.error("银企请求异常：" + e.getMessage());
    }

    public void setResponseException(Exception e) {
        logger.error("银企响应异常：" + e.getMessage());
    }
}
