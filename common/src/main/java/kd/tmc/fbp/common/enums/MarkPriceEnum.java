package kd.tmc.fbp.common.enums;

/**
 * 取价方式。Only forwarded as is to the MD app's market data service, which defines the
 * choices; this project names none of them.
 */
public enum MarkPriceEnum {
}
