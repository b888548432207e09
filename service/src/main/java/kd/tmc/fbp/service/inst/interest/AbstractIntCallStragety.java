/*
 * A template for interest calculation: callInt(request) fixes the order of the steps, and
 * subclasses supply each one. The rate list is cut to the bill's begin and end dates, then split
 * further by principal, merged, and summed by the abstract list callInt. That list form can use
 * the single-segment callInt to choose simple or compound interest for each segment. The details
 * and the total are logged and returned as one pair.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;
import kd.tmc.fbp.service.inst.helper.IntSegmentHelper;

/**
 * 计息策略基类：利率分段 -> 本金分段 -> 合并明细 -> 逐段计息
 */
public abstract class AbstractIntCallStragety {

    /**
     * getClass() puts the concrete strategy's name in the log.
     */
    protected final Log logger = LogFactory.getLog(getClass());

    // 利息金额精度及舍入方式
    protected static final int SCALE = 10;
    /**
     * Amounts keep 10 decimals with half-up rounding, so 0.00000000005 becomes 0.0000000001.
     */
    protected static final RoundingMode ROUND = RoundingMode.HALF_UP;

    /**
     * 计算一次利息，返回利息明细（含每段利息）及总利息
     */
    public Pair<List<IntBillDetailInfo>, BigDecimal> callInt(IntCalRequest request) {
        BizBillInfo bizBill = request.getBizBill();
        // 利率分段，补齐结束日期
        List<IntBillDetailInfo> details = IntSegmentHelper.orderAGenEndDateAndDays(
                IntSegmentHelper.getSubRate(request.getRateList(), bizBill.getBeginDate(), bizBill.getEndDate()), bizBill.getEndDate());
        details = mergeDetail(getSubPrinciple(request, details));
        BigDecimal totalInt = callInt(details, bizBill);
        logger.info("利息明细: {}，总利息: {}", SerializationUtils.toJsonString(details), totalInt);
        return Pair.of(details, totalInt);
    }

    /**
     * 单段利息：复利按 callCompInt，否则按 callTotalInt
     */
    protected BigDecimal callInt(CalcIntInfo calcIntInfo) {
        // Any method other than exactly "compound", null included, takes the simple path.
        return "compound".equals(calcIntInfo.getIntCalMethod()) ? callCompInt(calcIntInfo) : callTotalInt(calcIntInfo);
    }

    protected abstract BigDecimal callInt(List<IntBillDetailInfo> details, BizBillInfo bizBill);

    protected abstract List<IntBillDetailInfo> mergeDetail(List<IntBillDetailInfo> detailList);

    protected abstract List<IntBillDetailInfo> getSubPrinciple(IntCalRequest request, List<IntBillDetailInfo> detailList);

    protected abstract BigDecimal callTotalInt(CalcIntInfo calcIntInfo);

    protected abstract BigDecimal callCompInt(CalcIntInfo calcIntInfo);
}
