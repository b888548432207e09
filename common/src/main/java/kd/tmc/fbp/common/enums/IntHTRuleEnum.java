/*
 * Two constants whose stored value equals their own name; isNoTail compares a stored value with
 * the headnotail code.
 */
package kd.tmc.fbp.common.enums;

/**
 * 计息头尾规则
 */
public enum IntHTRuleEnum {
    // 算头不算尾（无尾）
    headnotail("headnotail"),
    // 算头又算尾
    headtail("headtail");

    private final String value;

    IntHTRuleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 是否为无尾规则（到期日不计息）
     */
    public static boolean isNoTail(String value) {
        // Calling equals on the constant's value makes a null argument return false rather than
        // throw.
        return headnotail.value.equals(value);
    }
}
