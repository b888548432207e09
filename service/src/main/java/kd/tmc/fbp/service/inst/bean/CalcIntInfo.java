/*
 * Holds one interest segment made by build, with chaining setters for the optional values, and
 * computes its interest from the balance sum (积数). Both calculations go through calc, which also
 * stores the basis day count it used, so getBasisDay means something only after one of them has
 * run. lastTotalInt starts at zero, so without earlier interest the compound result equals the
 * simple one.
 */
package kd.tmc.fbp.service.inst.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 单段计息参数及计算：利率为百分数，按计息基准取基础天数
 */
public class CalcIntInfo {

    private Date beginDate;
    private Date endDate;
    private BigDecimal principle;
    // 利率(%)
    private BigDecimal rate;
    private BasisEnum basis;
    // 计息方式：simple 单利 / compound 复利
    private String intCalMethod;
    private Date startIntDate;
    // 本段之前的累计利息
    private BigDecimal lastTotalInt = BigDecimal.ZERO;
    // 计入本段后的累计利息
    private BigDecimal curTotalInt;
    private int basisDay;

    public static CalcIntInfo build(Date beginDate, Date endDate, BigDecimal principle, BigDecimal rate, BasisEnum basis, String intCalMethod) {
        CalcIntInfo info = new CalcIntInfo();
        info.beginDate = beginDate;
        info.endDate = endDate;
        info.principle = principle;
        info.rate = rate;
        info.basis = basis;
        info.intCalMethod = intCalMethod;
        return info;
    }

    /**
     * 余额计息单利：本金为逐日余额之和（积数），利息 = 积数 × 利率 / 100 / 基础天数
     */
    public BigDecimal callTotalIntForZhye(int scale, RoundingMode round) {
        // Worked: a 积数 of 1,000,000 at rate 3.65 with 365 basis days gives 1,000,000 × 3.65 /
        // 36,500 = 100.
        return calc(principle, scale, round);
    }

    /**
     * 余额计息复利：之前的累计利息在本段每天都计入余额，
     * 利息 = (积数 + 累计利息 × 天数) × 利率 / 100 / 基础天数
     */
    public BigDecimal callCompIntForZhye(int scale, RoundingMode round) {
        BigDecimal days = BigDecimal.valueOf(DateUtils.getDiffDays(beginDate, endDate));
        // Worked: if getDiffDays gives 30 and earlier interest is 10, the base becomes 1,000,300,
        // giving 100.03 at the same rate and basis.
        return calc(principle.add(lastTotalInt.multiply(days)), scale, round);
    }

    private BigDecimal calc(BigDecimal dayWeightedPrinciple, int scale, RoundingMode round) {
        // The count is stored in the field as a side effect, and it is what getBasisDay reports
        // afterwards.
        basisDay = TermHelper.getBasisDay(basis, beginDate, startIntDate);
        // Dividing by 100 × basisDay in one step rounds only once, at the given scale. A basisDay
        // of 0 makes divide throw ArithmeticException.
        return dayWeightedPrinciple.multiply(rate)
                .divide(BigDecimal.valueOf(100L * basisDay), scale, round);
    }

    public String getIntCalMethod() {
        return intCalMethod;
    }

    public int getBasisDay() {
        return basisDay;
    }

    public CalcIntInfo setLastTotalInt(BigDecimal lastTotalInt) {
        this.lastTotalInt = lastTotalInt;
        return this;
    }

    public CalcIntInfo setStartIntDate(Date startIntDate) {
        this.startIntDate = startIntDate;
        return this;
    }

    public CalcIntInfo setCurTotalInt(BigDecimal curTotalInt) {
        this.curTotalInt = curTotalInt;
        return this;
    }
}
