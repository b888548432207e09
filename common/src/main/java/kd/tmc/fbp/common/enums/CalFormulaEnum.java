package kd.tmc.fbp.common.enums;

/**
 * 余额模型计算公式（calformula）。Any value other than ADD subtracts.
 */
public enum CalFormulaEnum {
    ADD("add");

    private final String value;

    CalFormulaEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
