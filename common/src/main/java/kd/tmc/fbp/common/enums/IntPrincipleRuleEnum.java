package kd.tmc.fbp.common.enums;

/**
 * 计息本金规则
 */
public enum IntPrincipleRuleEnum {
    // 按贷款余额计息：本金减去已到期的还本计划
    loanbal
}
