/*
 * Pairs each report organisation query way with the lower-case string that the filter_queryway
 * field stores.
 */
package kd.tmc.fbp.common.enums;

/**
 * 报表组织查询方式（filter_queryway）：按组织、按组织视图
 */
public enum ReportOrgQueryWayEnum {
    ORG("org"),
    ORGVIEW("orgview");

    private final String value;

    ReportOrgQueryWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
