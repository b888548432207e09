/*
 * Carries the input of a payment write-back request: an operate string plus one nested PayBillInfo
 * describing the payment bill. Both classes are plain holders with no validation, so any reference
 * field may stay null. Each setter returns its own instance, so a caller can build the request in
 * one chained expression, e.g. new PayBillWriteBackParam().setOperate(op).setPayBill(new
 * PayBillInfo().setPayBillId(id).setAmount(amt)). Nothing here reads or transforms the values;
 * their meaning is set by whoever fills and consumes the object.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description: 付款回写请求参数
 *
 */
public class PayBillWriteBackParam {

    /**
     * 更新类型
     */
    private String operate;
    /**
     * 付款单
     */
    private PayBillInfo payBill;

    public String getOperate() {
        return operate;
    }

    /**
     * Returns this rather than void so the call can be chained with setPayBill; the value is
     * stored as given, including null.
     */
    public PayBillWriteBackParam setOperate(String operate) {
        this.operate = operate;
        return this;
    }

    public PayBillInfo getPayBill() {
        return payBill;
    }

    /**
     * Keeps a reference to the passed PayBillInfo, not a copy, so later setter calls on that same
     * PayBillInfo still show through this request.
     */
    public PayBillWriteBackParam setPayBill(PayBillInfo payBill) {
        this.payBill = payBill;
        return this;
    }

    /**
     * 付款单信息
     */
    public static class PayBillInfo {
        /**
         * Identifiers, amounts and dates use boxed or reference types, so an unset field reads as
         * null; callers must null-check before unboxing a Long or doing BigDecimal arithmetic.
         */
        private Long payBillId;
        private String payBillNo;
        private BigDecimal amount;
        private Date bizDate;
        private Long sourceBillId;
        private String sourceBillType;
        private String sourceBillNumber;
        /**
         * Unlike the other fields this is a primitive, so it can never be null and reads false
         * until setDiffCur(true) is called.
         */
        private boolean isDiffCur;
        private BigDecimal dpAmt;
        private Long currencypk;
        private Long dpcurrency;
        private String settletNumber;
        private Date payDate;
        private BigDecimal agreedrate;
        private String description;
        private BigDecimal refundamt;
        private Long paymentidentify;

        public Long getPaymentidentify() {
            return paymentidentify;
        }

        /**
         * Every setter in this class returns the same PayBillInfo instance, which lets the fields
         * be filled in any order within one chained call.
         */
        public PayBillInfo setPaymentidentify(Long paymentidentify) {
            this.paymentidentify = paymentidentify;
            return this;
        }

        public BigDecimal getRefundamt() {
            return refundamt;
        }

        public PayBillInfo setRefundamt(BigDecimal refundamt) {
            this.refundamt = refundamt;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public PayBillInfo setDescription(String description) {
            this.description = description;
            return this;
        }

        public BigDecimal getAgreedrate() {
            return agreedrate;
        }

        public PayBillInfo setAgreedrate(BigDecimal agreedrate) {
            this.agreedrate = agreedrate;
            return this;
        }

        public Date getPayDate() {
            return payDate;
        }

        public PayBillInfo setPayDate(Date payDate) {
            this.payDate = payDate;
            return this;
        }

        public String getSettletNumber() {
            return settletNumber;
        }

        public PayBillInfo setSettletNumber(String settletNumber) {
            this.settletNumber = settletNumber;
            return this;
        }

        public Long getPayBillId() {
            return payBillId;
        }

        public PayBillInfo setPayBillId(Long payBillId) {
            this.payBillId = payBillId;
            return this;
        }

        public String getPayBillNo() {
            return payBillNo;
        }

        public PayBillInfo setPayBillNo(String payBillNo) {
            this.payBillNo = payBillNo;
            return this;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public PayBillInfo setAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public Date getBizDate() {
            return bizDate;
        }

        public PayBillInfo setBizDate(Date bizDate) {
            this.bizDate = bizDate;
            return this;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public PayBillInfo setSourceBillId(Long sourceBillId) {
            this.sourceBillId = sourceBillId;
            return this;
        }

        public String getSourceBillType() {
            return sourceBillType;
        }

        public PayBillInfo setSourceBillType(String sourceBillType) {
            this.sourceBillType = sourceBillType;
            return this;
        }

        public String getSourceBillNumber() {
            return sourceBillNumber;
        }

        public PayBillInfo setSourceBillNumber(String sourceBillNumber) {
            this.sourceBillNumber = sourceBillNumber;
            return this;
        }

        /**
         * The getter follows the boolean is-prefix convention, so bean-style tools see the
         * property as diffCur rather than isDiffCur.
         */
        public boolean isDiffCur() {
            return isDiffCur;
        }

        /**
         * The parameter is named diffCur, so the bare assignment reaches the field without needing
         * this.
         */
        public PayBillInfo setDiffCur(boolean diffCur) {
            isDiffCur = diffCur;
            return this;
        }

        public BigDecimal getDpAmt() {
            return dpAmt;
        }

        public PayBillInfo setDpAmt(BigDecimal dpAmt) {
            this.dpAmt = dpAmt;
            return this;
        }

        public Long getCurrencypk() {
            return currencypk;
        }

        public PayBillInfo setCurrencypk(Long currencypk) {
            this.currencypk = currencypk;
            return this;
        }

        public Long getDpcurrency() {
            return dpcurrency;
        }

        public PayBillInfo setDpcurrency(Long dpcurrency) {
            this.dpcurrency = dpcurrency;
            return this;
        }
    }
}
