/*
 * Holds one dated entry produced by the repayment plan: a principal amount, an optional floating
 * rate and whether interest is paid on that date. payInt starts as false and the other fields as
 * null. IntCalRequest carries a list of these as its repayList.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 计划组件调用结果：业务日期的本金（还本金额或当日余额）、浮动利率、是否付息
 */
public class PlanCallResult {

    // 业务日期
    private Date bizDate;
    // 本金
    private BigDecimal principle;
    // 浮动利率
    private BigDecimal floatRate;
    // 是否付息
    private boolean payInt;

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

    public BigDecimal getFloatRate() {
        return floatRate;
    }

    public void setFloatRate(BigDecimal floatRate) {
        this.floatRate = floatRate;
    }

    public boolean isPayInt() {
        return payInt;
    }

    public void setPayInt(boolean payInt) {
        this.payInt = payInt;
    }
}
