/*
 * Holds the repayment scheme that is passed to the plan component: the cycle, the repayment
 * months, the repayment day, offetDay, a day count and the month-end flag. The int fields start at
 * 0 and the flag at false, so unset values read as zero and off rather than missing. repayMonths
 * is stored as the given list, so later changes the caller makes to that list show through here.
 */
package kd.tmc.fbp.common.model.interest;

import java.util.List;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;

/**
 * 计划组件调用参数：还款方案
 */
public class RepaySchemeInfo {

    // 方案周期
    private RepaySchemeEnum repayScheme;
    // 还款月份
    private List<Integer> repayMonths;
    // 还款日
    private int repayDay;
    // 偏移天数
    private int offetDay;
    // 天数
    private int days;
    // 月末结算
    private boolean repayMonthSettle;

    public RepaySchemeEnum getRepayScheme() {
        return repayScheme;
    }

    public void setRepayScheme(RepaySchemeEnum repayScheme) {
        this.repayScheme = repayScheme;
    }

    public List<Integer> getRepayMonths() {
        return repayMonths;
    }

    public void setRepayMonths(List<Integer> repayMonths) {
        this.repayMonths = repayMonths;
    }

    public int getRepayDay() {
        return repayDay;
    }

    public void setRepayDay(int repayDay) {
        this.repayDay = repayDay;
    }

    public int getOffetDay() {
        return offetDay;
    }

    public void setOffetDay(int offetDay) {
        this.offetDay = offetDay;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isRepayMonthSettle() {
        return repayMonthSettle;
    }

    public void setRepayMonthSettle(boolean repayMonthSettle) {
        this.repayMonthSettle = repayMonthSettle;
    }
}
