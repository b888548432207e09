package kd.tmc.fbp.common.enums;

/**
 * 实体属性类型，used to pick an entity's fields by property class.
 */
public enum EntityPropTypeEnum {
    LONG, ENUM, AMOUNT, DATE, DATETIME, ORG, CURRENCY, BASEDATA, BILL, BOOL
}
