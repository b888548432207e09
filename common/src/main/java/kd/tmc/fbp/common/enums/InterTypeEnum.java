package kd.tmc.fbp.common.enums;

/**
 * 利息类型：正常利息 / 逾期利息
 */
public enum InterTypeEnum {
    // 正常
    normal,
    // 逾期
    overdue
}
