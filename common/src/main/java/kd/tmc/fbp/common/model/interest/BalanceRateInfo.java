/*
 * Holds one day's principal and rates for interest calculation and offers two helpers on them.
 * calcRate combines the base and floating rate, and groupByBizDate turns the business date into a
 * day key for grouping. setFloatRate returns this, unlike the other setters, so it can be chained.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

import kd.tmc.fbp.common.enums.InterTypeEnum;

/**
 * 每日本金利率信息：某业务日期的余额、利率、浮动利率及利息类型
 */
public class BalanceRateInfo {

    private Date bizDate;
    private BigDecimal principle;
    private BigDecimal rate;
    private BigDecimal floatRate;
    private InterTypeEnum interType;

    /**
     * 执行利率 = 利率 + 浮动利率（无浮动利率时为利率）
     */
    public BigDecimal calcRate() {
        // Example: rate 4.35 with floatRate 0.5 gives 4.85; with floatRate null the rate itself
        // comes back, and that may be null. A null rate with a non-null floatRate throws.
        return floatRate == null ? rate : rate.add(floatRate);
    }

    /**
     * 按业务日期（日）分组的键
     */
    public String groupByBizDate() {
        // %tF prints ISO year-month-day in the default time zone, so any two times on the same
        // calendar day share a key; a null bizDate gives the text "null".
        return String.format("%tF", bizDate);
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public void setPrinciple(BigDecimal principle) {
        this.principle = principle;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal getFloatRate() {
        return floatRate;
    }

    public BalanceRateInfo setFloatRate(BigDecimal floatRate) {
        this.floatRate = floatRate;
        return this;
    }

    public InterTypeEnum getInterType() {
        return interType;
    }

    public void setInterType(InterTypeEnum interType) {
        this.interType = interType;
    }
}
