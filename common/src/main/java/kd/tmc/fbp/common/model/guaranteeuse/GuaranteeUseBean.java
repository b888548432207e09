/*
 * Plain holder for one guarantee use of a source bill, filled by callers with setters and read
 * back with getters. It covers the source bill (id, type, number), the guarantee contract id, the
 * business amount, the guarantee amount and ratio, an exchange rate, and the debt's organisation,
 * currency, counterparty and start and end dates. No method here derives one value from another,
 * so gAmount, gRatio, bizAmount and exchrate are stored exactly as given and must be kept
 * consistent by the caller. Every field is an object type and stays null until set.
 */
package kd.tmc.fbp.common.model.guaranteeuse;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One guarantee use of a source bill: the contract, its ratio and amount, and the debt it secures.
 * Each bean becomes one gm_guaranteeuse record.
 */
public class GuaranteeUseBean {

    private Long srcBillId;
    private String srcBillType;
    private String srcBillNo;
    /**
     * Accessed through getgContractId and setgContractId, as written.
     */
    private Long gContractId;
    private BigDecimal bizAmount;
    private String comment;
    private BigDecimal gAmount;
    private BigDecimal gRatio;
    /**
     * Stored as given; nothing in this class applies it to bizAmount or gAmount.
     */
    private BigDecimal exchrate;
    private Long debtOrgId;
    private Long debtCurrencyId;
    private String cparty;
    /**
     * The setters store the Date objects themselves, so a caller that changes a passed Date later
     * also changes this bean's debt period.
     */
    private Date debtStartDate;
    private Date debtEndDate;

    public Long getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(Long srcBillId) {
        this.srcBillId = srcBillId;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcBillNo() {
        return srcBillNo;
    }

    public void setSrcBillNo(String srcBillNo) {
        this.srcBillNo = srcBillNo;
    }

    public Long getgContractId() {
        return gContractId;
    }

    public void setgContractId(Long gContractId) {
        this.gContractId = gContractId;
    }

    public BigDecimal getBizAmount() {
        return bizAmount;
    }

    public void setBizAmount(BigDecimal bizAmount) {
        this.bizAmount = bizAmount;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getgAmount() {
        return gAmount;
    }

    public void setgAmount(BigDecimal gAmount) {
        this.gAmount = gAmount;
    }

    public BigDecimal getgRatio() {
        return gRatio;
    }

    public void setgRatio(BigDecimal gRatio) {
        this.gRatio = gRatio;
    }

    public BigDecimal getExchrate() {
        return exchrate;
    }

    public void setExchrate(BigDecimal exchrate) {
        this.exchrate = exchrate;
    }

    public Long getDebtOrgId() {
        return debtOrgId;
    }

    public void setDebtOrgId(Long debtOrgId) {
        this.debtOrgId = debtOrgId;
    }

    public Long getDebtCurrencyId() {
        return debtCurrencyId;
    }

    public void setDebtCurrencyId(Long debtCurrencyId) {
        this.debtCurrencyId = debtCurrencyId;
    }

    public String getCparty() {
        return cparty;
    }

    public void setCparty(String cparty) {
        this.cparty = cparty;
    }

    public Date getDebtStartDate() {
        return debtStartDate;
    }

    public void setDebtStartDate(Date debtStartDate) {
        this.debtStartDate = debtStartDate;
    }

    public Date getDebtEndDate() {
        return debtEndDate;
    }

    public void setDebtEndDate(Date debtEndDate) {
        this.debtEndDate = debtEndDate;
    }
}
