/*
 * Serializable bean with accessor pairs only. The ids are primitive longs, so an unset account or
 * currency reads as 0. amount and lastTime stay null until set, and nothing ties lastTime to
 * amount; each is set on its own.
 */
package kd.tmc.fbp.common.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 余额查询请求与结果：the balance type, account and currency asked for, and the amount (null when
 * there is none) with its last update time.
 */
public class BizBalanceModelBean implements Serializable {

    private String balanceType;
    private long accountId;
    private long currencyId;
    private BigDecimal amount;
    private Date lastTime;

    public String getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }
}
