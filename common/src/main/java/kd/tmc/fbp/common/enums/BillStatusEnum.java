/*
 * Maps each status to the one-letter code stored in billstatus; getValue returns that code for
 * comparison with stored data.
 */
package kd.tmc.fbp.common.enums;

/**
 * 单据状态（billstatus）：A 暂存，B 已提交，C 已审核
 */
public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B"),
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
