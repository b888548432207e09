/*
 * Lists the repayment or yield scheme periods and looks one up by its exact, case-sensitive
 * constant name, giving null for an unknown or null value.
 */
package kd.tmc.fbp.common.enums;

/**
 * 还款（收益）方案周期
 */
public enum RepaySchemeEnum {
    // 按天数
    days,
    // 按月
    month,
    // 按季
    quarter,
    // 按半年
    halfyear,
    // 按年
    year,
    // 按指定月份
    custom,
    // 到期一次
    expire;

    /**
     * 按值取枚举，未知值返回null
     */
    public static RepaySchemeEnum getByValue(String value) {
        for (RepaySchemeEnum scheme : values()) {
            if (scheme.name().equals(value)) {
                return scheme;
            }
        }
        return null;
    }
}
