/*
 * Holds one interest period and the interest computed for it. build starts a detail with only seq,
 * begin date and rate, and the caller fills in the rest. Equality and hashing use the period's
 * inputs, so a HashSet keeps one detail per distinct period. The computed fields and the sequence
 * number are changed freely without affecting equality.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import kd.tmc.fbp.common.enums.InterTypeEnum;

/**
 * 计息明细区间：起止日期、计息本金、利率、利息类型、天数，以及计算出的利息
 * <p>
 * Two details are equal when their dates, principal, rate, interest type and days are equal, so a
 * HashSet merges equal details. seq and the computed values take no part.
 */
public class IntBillDetailInfo {

    /**
     * Order number within a calculation; left out of equals and hashCode, so two periods that
     * differ only in seq count as the same.
     */
    private int seq;
    private Date beginDate;
    private Date endDate;
    private BigDecimal principle;
    private BigDecimal rate;
    private InterTypeEnum intType;
    private int days;
    // 单阶段利息
    private BigDecimal amount;
    // 本段之前的累计利息
    private BigDecimal lastTotalInt;
    // 计息基础天数
    private int basisDay;

    /**
     * The end date, principal, interest type and computed values stay null and days and basisDay
     * stay 0 until the caller sets them.
     */
    public static IntBillDetailInfo build(int seq, Date beginDate, BigDecimal rate) {
        IntBillDetailInfo detail = new IntBillDetailInfo();
        detail.setSeq(seq);
        detail.setBeginDate(beginDate);
        detail.setRate(rate);
        return detail;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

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

    public InterTypeEnum getIntType() {
        return intType;
    }

    public void setIntType(InterTypeEnum intType) {
        this.intType = intType;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getLastTotalInt() {
        return lastTotalInt;
    }

    public void setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
    }

    public int getBasisDay() {
        return basisDay;
    }

    public void setBasisDay(int basisDay) {
        this.basisDay = basisDay;
    }

    /**
     * instanceof also handles null, which gives false. BigDecimal equals compares scale too, so a
     * rate of 4.5 and one of 4.50 make the details unequal even though the values match.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IntBillDetailInfo)) {
            return false;
        }
        IntBillDetailInfo other = (IntBillDetailInfo) o;
        return Objects.equals(beginDate, other.beginDate) && Objects.equals(endDate, other.endDate)
                && Objects.equals(principle, other.principle) && Objects.equals(rate, other.rate)
                && intType == other.intType && days == other.days;
    }

    /**
     * Uses the same six fields as equals, so equal details hash alike. Changing any of them after
     * the detail is put into a HashSet leaves it stored under its old hash, where lookups no
     * longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(beginDate, endDate, principle, rate, intType, days);
    }
}
