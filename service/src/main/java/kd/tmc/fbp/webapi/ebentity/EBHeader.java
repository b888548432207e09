/*
 * Filled by the caller before sending. In the tests, bizType selects the gateway service and
 * customId is C001, the configured customer.
 */
package kd.tmc.fbp.webapi.ebentity;

/**
 * 银企请求报文头：业务类型和客户ID
 */
public class EBHeader {

    private String bizType;
    private String customId;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }
}
