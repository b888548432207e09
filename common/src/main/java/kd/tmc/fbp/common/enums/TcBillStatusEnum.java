/*
 * Maps the two trade bill states to the lower-case strings stored for them.
 */
package kd.tmc.fbp.common.enums;

/**
 * 交易单据状态：存续、已结束
 */
public enum TcBillStatusEnum {
    SURVIVAL("survival"),
    FINISH("finish");

    private final String value;

    TcBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
