/*
 * Mutable holder with no behaviour of its own: each property is set and read through its own
 * accessor pair. Unset properties keep Java defaults, which are null for objects and 0 for the
 * long ids and currency, except that the two flags start as true.
 */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

/**
 * One row of the balance-model detail display: the account header row, the current balance row or
 * one formula entry with its amount and where the amount comes from.
 */
public class BalanceModelBean {

    private String balanceType;
    /**
     * Currency id; 0 until set, as for the two ids below.
     */
    private long currency;
    private String account;
    private String bank;
    private String bankType;
    private String bankLogo;
    /**
     * Formula code for this entry; per CalFormulaEnum, "add" adds the amount and any other value
     * subtracts it.
     */
    private String calFormula;
    private String calBillName;
    private String explain;
    /**
     * Null until set, so readers must not assume a zero amount.
     */
    private BigDecimal amount;
    /**
     * Entity behind the amount, read together with detailIds to locate its source rows.
     */
    private String detailEntity;
    /**
     * Stored by reference: the getter returns the same set that was passed in, so later changes to
     * that set show through the bean.
     */
    private Set<Long> detailIds;
    private long accountId;
    private long companyId;
    /**
     * The time is kept both as text and as a Date, set independently; setting one does not update
     * the other.
     */
    private String lastTimeStr;
    private Date lastTime;
    /**
     * Both flags default to true and stay so unless a setter turns them off.
     */
    private boolean calCard = true;
    private boolean showDetail = true;

    public String getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public long getCurrency() {
        return currency;
    }

    public void setCurrency(long currency) {
        this.currency = currency;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    public String getCalFormula() {
        return calFormula;
    }

    public void setCalFormula(String calFormula) {
        this.calFormula = calFormula;
    }

    public String getCalBillName() {
        return calBillName;
    }

    public void setCalBillName(String calBillName) {
        this.calBillName = calBillName;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDetailEntity() {
        return detailEntity;
    }

    public void setDetailEntity(String detailEntity) {
        this.detailEntity = detailEntity;
    }

    public Set<Long> getDetailIds() {
        return detailIds;
    }

    public void setDetailIds(Set<Long> detailIds) {
        this.detailIds = detailIds;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getLastTimeStr() {
        return lastTimeStr;
    }

    public void setLastTimeStr(String lastTimeStr) {
        this.lastTimeStr = lastTimeStr;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isCalCard() {
        return calCard;
    }

    public void setCalCard(boolean calCard) {
        this.calCard = calCard;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }
}
