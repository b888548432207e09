/*
 * Plain holder for the settings of the bill that interest is calculated on: the date range and
 * start date, the principal, the basis, the calculation method, head-tail and principal rules, and
 * the overdue settings. IntCalRequest carries one of these together with the rates and the
 * repayment plan. All fields except calOverInt are null until set; calOverInt starts as false, so
 * overdue interest stays off unless a caller turns it on. The setters store Date and BigDecimal
 * references as given, so a caller changing a passed Date later changes this bean too.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;

/**
 * 计息业务单信息
 */
public class BizBillInfo {

    // 计息开始日期
    private Date beginDate;
    // 计息结束日期
    private Date endDate;
    // 计息起始日
    private Date startIntDate;
    // 本金金额
    private BigDecimal loanAmount;
    // 计息基准
    private BasisEnum basis;
    // 计息方式：simple 单利 / compound 复利
    private String intCalMethod;
    // 头尾规则
    private IntHTRuleEnum htRule;
    // 本金规则
    private IntPrincipleRuleEnum principleRule;
    // 是否计算逾期利息
    private boolean calOverInt;
    // 逾期加点（基点，/100为利率百分点）
    private BigDecimal overPoint;

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getStartIntDate() {
        return startIntDate;
    }

    public void setStartIntDate(Date startIntDate) {
        this.startIntDate = startIntDate;
    }

    public BigDecimal getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(BigDecimal loanAmount) {
        this.loanAmount = loanAmount;
    }

    public BasisEnum getBasis() {
        return basis;
    }

    public void setBasis(BasisEnum basis) {
        this.basis = basis;
    }

    public String getIntCalMethod() {
        return intCalMethod;
    }

    public void setIntCalMethod(String intCalMethod) {
        // Any string is accepted here; nothing in this class checks it against the two methods
        // named on its field.
        this.intCalMethod = intCalMethod;
    }

    public IntHTRuleEnum getHtRule() {
        return htRule;
    }

    public void setHtRule(IntHTRuleEnum htRule) {
        this.htRule = htRule;
    }

    public IntPrincipleRuleEnum getPrincipleRule() {
        return principleRule;
    }

    public void setPrincipleRule(IntPrincipleRuleEnum principleRule) {
        this.principleRule = principleRule;
    }

    public boolean isCalOverInt() {
        return calOverInt;
    }

    public void setCalOverInt(boolean calOverInt) {
        this.calOverInt = calOverInt;
    }

    public BigDecimal getOverPoint() {
        return overPoint;
    }

    public void setOverPoint(BigDecimal overPoint) {
        // Stored as given; this class does no scaling, so any conversion to a rate is left to the
        // code that reads it.
        this.overPoint = overPoint;
    }
}
