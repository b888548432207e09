/*
 * Plain holder for one repayment against a business bill: the business bill id, the returning
 * bill's id and type, and the amount returned. All four fields are null until set, and the getters
 * return exactly what the setters stored.
 */
package kd.tmc.fbp.common.model.guaranteeuse;

import java.math.BigDecimal;

/**
 * A repayment returned on a business bill, which lowers the debt balance of its guarantee uses.
 */
public class GuaranteeUseReturnBean {

    private Long bizBillId;
    private Long returnBillId;
    private String returnBillType;
    /**
     * Stored as given; no sign or range is checked here, so callers must pass the amount they
     * intend to deduct.
     */
    private BigDecimal returnAmount;

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public Long getReturnBillId() {
        return returnBillId;
    }

    public void setReturnBillId(Long returnBillId) {
        this.returnBillId = returnBillId;
    }

    public String getReturnBillType() {
        return returnBillType;
    }

    public void setReturnBillType(String returnBillType) {
        this.returnBillType = returnBillType;
    }

    public BigDecimal getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(BigDecimal returnAmount) {
        this.returnAmount = returnAmount;
    }
}
