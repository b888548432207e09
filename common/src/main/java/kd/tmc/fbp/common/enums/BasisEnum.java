package kd.tmc.fbp.common.enums;

/**
 * 计息基准（基础日计数）
 */
public enum BasisEnum {
    // 实际天数/360
    Actual_360,
    // 实际天数/365
    Actual_365,
    // 实际天数/实际天数：按计息起始日的周年区间取年天数（365或366）
    Actual_actual,
    // ISDA 实际天数/365：闰年按366，平年按365
    ISDA_Actual_365
}
