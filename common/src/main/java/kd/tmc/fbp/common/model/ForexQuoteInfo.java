package kd.tmc.fbp.common.model;

/**
 * 外汇报价, read from the JSON the market data service returns. errMsg is non-empty when the
 * quote failed.
 */
public class ForexQuoteInfo {

    private String fxquote;
    private String errMsg;

    public String getFxquote() {
        return fxquote;
    }

    public void setFxquote(String fxquote) {
        this.fxquote = fxquote;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
