/*
 * Maps each status of a guarantee-use record to the one-letter code stored in gstatus, which
 * getValue returns.
 */
package kd.tmc.fbp.common.enums;

/**
 * 担保使用状态（gstatus）：A 担保中，B 已结清，C 已解除
 */
public enum GuaUseStatusEnum {
    GUARANTEEING("A"),
    SETTLED("B"),
    RELIEVED("C");

    private final String value;

    GuaUseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
