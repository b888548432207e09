package kd.tmc.fbp.common.enums;

/**
 * 收益率曲线类型。Only forwarded as is to the MD app's market data service, which defines the
 * choices; this project names none of them.
 */
public enum YieldTypeEnum {
}
