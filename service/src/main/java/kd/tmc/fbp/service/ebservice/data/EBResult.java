/*
 * Holds a status code and an error text. Both stay null until set, so a result with no status
 * reads as null, which is neither SUCCESS nor FAIL.
 */
package kd.tmc.fbp.service.ebservice.data;

/**
 * 银企服务结果：状态和错误信息，由远程服务返回的JSON解析而来
 */
public class EBResult {

    private EBResultStatusCode statusCode;
    private String errMsg;

    public EBResultStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(EBResultStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
