/*
 * Holds one rate and the date it takes effect. It does not override equals or hashCode, so sets of
 * RateInfo compare by object identity.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 利率信息：生效日期及利率（百分数）
 */
public class RateInfo {

    // 生效日期
    private Date effectiveDate;
    // 利率(%)
    private BigDecimal rate;

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
