/*
 * Pairs each report date range choice with the lower-case string it is stored as; getValue returns
 * that string unchanged.
 */
package kd.tmc.fbp.common.enums;

/**
 * 报表日期范围（dateranges）
 */
public enum RptDateRangeEnum {
    CUSTOM("custom"),
    THISMONTH("thismonth"),
    THISQUARTER("thisquarter"),
    SIXMONTH("sixmonth"),
    ONEYEAR("oneyear"),
    TWOYEAR("twoyear"),
    THREEYEAR("threeyear");

    private final String value;

    RptDateRangeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
