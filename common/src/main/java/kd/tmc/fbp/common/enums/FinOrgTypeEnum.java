/*
 * Each constant carries two fixed strings, the type's id as text and its number. Nothing here
 * converts between them: getValue serves id-based lookups and getNumber number-based ones.
 */
package kd.tmc.fbp.common.enums;

/**
 * 金融机构类型（bd_finorgtype）：value is the type's id, number its number.
 */
public enum FinOrgTypeEnum {
    /**
     * The ids are long values written as strings, so Long.parseLong is needed where a numeric id
     * is expected.
     */
    BANK("615763944224700416", "bank"),
    CLEARINGHOUSE("615764075489639424", "clearinghouse"),
    TRDPARTPAY("622211932153277440", "trdpartpay"),
    FINCOMP("630840871381746688", "fincomp");

    private final String value;
    private final String number;

    FinOrgTypeEnum(String value, String number) {
        this.value = value;
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public String getNumber() {
        return number;
    }
}
