/*
 * Groups one interest calculation's inputs: the bill, its rates and its principal schedule or
 * daily balances. Each field is null until set and is stored as given. rateList is a Set, but
 * RateInfo does not override equals, so two RateInfo objects with the same date and rate are both
 * kept.
 */
package kd.tmc.fbp.common.model.interest;

import java.util.List;
import java.util.Set;

/**
 * 计息请求：业务单、利率列表、还本计划（余额计息时为每日余额）
 */
public class IntCalRequest {

    // 业务单
    private BizBillInfo bizBill;
    // 利率列表
    private Set<RateInfo> rateList;
    // 还本计划/每日余额
    private List<PlanCallResult> repayList;

    public BizBillInfo getBizBill() {
        return bizBill;
    }

    public void setBizBill(BizBillInfo bizBill) {
        this.bizBill = bizBill;
    }

    public Set<RateInfo> getRateList() {
        return rateList;
    }

    public void setRateList(Set<RateInfo> rateList) {
        this.rateList = rateList;
    }

    public List<PlanCallResult> getRepayList() {
        return repayList;
    }

    public void setRepayList(List<PlanCallResult> repayList) {
        this.repayList = repayList;
    }
}
