package kd.tmc.fbp.common.enums;

/**
 * 债权人/债务人类型（creditortype, debtortype）。OTHER means the party is entered as text.
 */
public enum CreditorTypeEnum {
    OTHER("other");

    private final String value;

    CreditorTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
