/*
 * Builds interest detail intervals from effective-dated rates and repayment plans. getSubRate and
 * getSubRateByDebx turn rates into starting intervals that carry only a begin date and a rate.
 * getSubPrinciple splits those intervals at repayment dates. It then sorts them and fills in
 * sequence, end dates and days through orderAGenEndDateAndDays, and assigns each interval a
 * principal by the bill's principal rule. splitForActAct can split the result further by day-count
 * basis through TermHelper. Callers' lists, intervals and plan dates are all changed in place.
 */
package kd.tmc.fbp.service.inst.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @ClassName IntSegmentHelper
 * @Description 此类用于计息明细区间拆分
 */
public class IntSegmentHelper {

    protected static final Log logger = LogFactory.getLog(IntSegmentHelper.class);

    /**
     *  获取偿还计息利率分段
     * @param rateList  利率列表
     * @param beginDate 开始时间
     * @return 利率区间列表
     */
    public static List<IntBillDetailInfo> getSubRateByDebx(Set<RateInfo> rateList, Date beginDate){
        IntBillDetailInfo detail = null;

        Pair<Date, RateInfo> nearestEffectRate = null;

        // 挑选出开始日期（含）前生效日期最近的一条利率
        for (RateInfo rate : rateList) {
            // Only rates effective on or before beginDate qualify. Among them, the one with the
            // strictly latest effective date wins.
            if (rate.getEffectiveDate().compareTo(beginDate) <= 0){
                if (nearestEffectRate == null || rate.getEffectiveDate().after(nearestEffectRate.getKey())) {
                    nearestEffectRate = Pair.of(rate.getEffectiveDate(), rate);
                }
            }
        }

        if (nearestEffectRate != null) {
            // Only seq, begin date and rate are set here. End date, days and principal are left
            // for later steps.
            detail = new IntBillDetailInfo();
            detail.setSeq(1);
            detail.setBeginDate(beginDate);
            detail.setRate(nearestEffectRate.getValue().getRate());
        }

        List<IntBillDetailInfo> list = new ArrayList<>();
        // When no rate qualifies, the returned list still holds one element, and that element is
        // null.
        list.add(detail);
        return list;
    }

    /**
     *  获取计息利率分段区间，只拆利率
     * @param rateList  利率列表
     * @param beginDate 开始时间
     * @param endDate   结束时间
     * @return 利率区间列表
     */
    public static List<IntBillDetailInfo> getSubRate(Set<RateInfo> rateList, Date beginDate, Date endDate){
        List<IntBillDetailInfo> effectList = new ArrayList<>(8);

        // 此处需要进行排序，支持按日期分段
        TreeMap<Date, RateInfo> rateMap = new TreeMap<>(rateList.stream().filter(r -> r.getEffectiveDate().compareTo(endDate) <= 0)
                .collect(Collectors.toMap(RateInfo::getEffectiveDate, r -> r, (a, b) -> a)));

        if (rateMap.isEmpty()) {
            return effectList;
        }

        // 1、找出起息日期前（含）最近的一次利率生效日期
        Map.Entry<Date, RateInfo> floorEntry = rateMap.floorEntry(beginDate);
        if (floorEntry != null) {
            effectList.add(IntBillDetailInfo.build(1, beginDate, floorEntry.getValue().getRate()));
        }

        // 2、拆分利率生效区间，取出生效日期大于起息日期的利率
        for (Map.Entry<Date, RateInfo> entry : rateMap.tailMap(beginDate, false).entrySet()) {
            RateInfo rateInfo = entry.getValue();
            effectList.add(IntBillDetailInfo.build(effectList.size() + 1, rateInfo.getEffectiveDate(), rateInfo.getRate()));

        }
        return effectList;
    }

    /**
     *  获取计息利率分段区间，只拆本金
     * @param detailList  明细区间列表
     * @param bizBill  业务单
     * @param repayPlanList   还本计划
     * @param isPreInt   是否为预计息
     * @return 利率区间列表
     */
    public static List<IntBillDetailInfo> getSubPrinciple(List<IntBillDetailInfo> detailList, BizBillInfo bizBill, List<PlanCallResult> repayPlanList, boolean isPreInt) {
        List<IntBillDetailInfo> details = new ArrayList<>();
        // With repayment plans, each interval is split at plan dates before principals are worked
        // out. Without plans, principals are set on the input intervals directly, and every
        // interval gets the full loan amount.
        if(EmptyUtil.isNoEmpty(repayPlanList)) {
            // 使用list排序，确保为正序,后面循环从后往前遍历可以确保循环顺序
            repayPlanList.sort(Comparator.comparing(PlanCallResult::getBizDate));

            // 非无尾规则时，将业务日期等于到期日的还本计划顺延一天
            updateRepayBizDateByTailRule(bizBill,repayPlanList);

            for (IntBillDetailInfo detail : detailList) {
                // The helper needs each detail's end date to be set already, and it shortens that
                // end date.
                details.addAll(getSubPrinciple(detail, repayPlanList));
            }

            callSubPrinciple(details, bizBill, repayPlanList, isPreInt);
        } else {
            callSubPrinciple(detailList, bizBill, repayPlanList, isPreInt);
            details.addAll(detailList);
        }
        return details;
    }

    /**
     *   非无尾规则时，将业务日期等于到期日的第一条还本计划顺延一天
     */
    private static void updateRepayBizDateByTailRule(BizBillInfo bizBill, List<PlanCallResult> repayPlanList) {
        // Under the no-tail rule, dates stay as they are. Otherwise only the first plan dated on
        // the bill's end date moves one day later. That puts it past the end date, so it no longer
        // splits an interval and is counted only where an interval's end date reaches it.
        if (IntHTRuleEnum.isNoTail(bizBill.getHtRule().getValue())) {
            return;
        }

        for(PlanCallResult repayPlan : repayPlanList) {
            if(repayPlan.getBizDate().compareTo(bizBill.getEndDate()) == 0) {
                repayPlan.setBizDate(DateUtils.getNextDay(repayPlan.getBizDate(), 1));
                break;
            }
        }
    }

    /**
     *  获取计息利率分段区间，只拆本金
     *
     * @param detail  利率区间
     * @param repayList   还本计划
     * @return 利率区间列表
     */
    private static List<IntBillDetailInfo> getSubPrinciple(IntBillDetailInfo detail, List<PlanCallResult> repayList) {
        Date beginDate = detail.getBeginDate();
        Date endDate = detail.getEndDate();

        Map<Date, IntBillDetailInfo> detailMap = new HashMap<>(10);
        // 从后往前遍历，逐步前移区间结束日期
        for (int index = repayList.size() -1 ; index >= 0; index--) {
            PlanCallResult repayPlan = repayList.get(index);
            Date bizDate = repayPlan.getBizDate();

            // 区间分段，大于开始日期小于等于结束日期的记录才可以切段
            if (bizDate.compareTo(beginDate) > 0 && bizDate.compareTo(endDate) <= 0) {
                IntBillDetailInfo subDetail = IntBillDetailInfo.build(0, bizDate, detail.getRate());
                // Several plans on the same date produce only one sub-interval.
                if(!detailMap.containsKey(bizDate)) {
                    detailMap.put(bizDate, subDetail);
                }
                // 往前平移区间结束日期
                detail.setEndDate(DateUtils.getLastDay(bizDate, 1));
                endDate = detail.getEndDate();
            }
        }

        if(!detailMap.containsKey(detail.getBeginDate())) {
            // The shortened original becomes the first piece. The HashMap returns pieces in no set
            // order, so the caller sorts them later.
            detailMap.put(detail.getBeginDate(), detail);
        }

        // 只切割区间，本金稍后计算
        return new ArrayList<>(detailMap.values());
    }

    /**
     * 根据规则计算出子计息区间的剩余本金，调整剩余本金是在区间分段后补算，方便后续维护
     * @param details 区间列表
     * @param bizBill 业务单
     */
    private static void callSubPrinciple(List<IntBillDetailInfo> details, BizBillInfo bizBill, List<PlanCallResult> repayPlanList, boolean isPreInt) {
        Date endDate = bizBill.getEndDate();
        // 本金规则枚举
        IntPrincipleRuleEnum principleRule = bizBill.getPrincipleRule();

        BigDecimal loanAmount = bizBill.getLoanAmount();

        // Sorting and end-date filling happen before principals are set. The last interval ends on
        // the bill's end date, and every other interval ends the day before the next one begins.
        List<IntBillDetailInfo> detailList = orderAGenEndDateAndDays(details, endDate);
        for (IntBillDetailInfo detail : detailList) {
            Date detailEndDate = detail.getEndDate() != null ? detail.getEndDate() : endDate;
            BigDecimal currentPlanTotalAmt = loanAmount;
            // Repayments are deducted only under the loanbal rule. Under any other rule, each
            // interval keeps the full loan amount.
            if (EmptyUtil.isNoEmpty(repayPlanList) && IntPrincipleRuleEnum.loanbal == principleRule){
                for (PlanCallResult repayInfo : repayPlanList) {
                    // 是否需要减去当前行的金额
                    // 计算结束日期晚于等于本金回收日期就需要减
                    boolean afterBizDate = detailEndDate.compareTo(repayInfo.getBizDate()) >= 0;
                    if (isPreInt) {
                        // 预计息：当计息结束日期晚于等于本金计划的业务日期，就需要扣除掉
                        if (afterBizDate){
                            currentPlanTotalAmt = currentPlanTotalAmt.subtract(repayInfo.getPrinciple());
                        }
                    } else {
                        // 非预计息：计息结束日期晚于等于本金计划的业务日期，或该计划付息时，扣除本金
                        if ((afterBizDate && !repayInfo.isPayInt() || repayInfo.isPayInt())){
                            currentPlanTotalAmt = currentPlanTotalAmt.subtract(repayInfo.getPrinciple());
                        }
                    }
                }

            }
            // 设置计息本金
            detail.setPrinciple(currentPlanTotalAmt);
        }
    }

    /**
     * 根据起息日期排序，并重新生成正序序号、结束日期
     * @param detailInfos 区间列表
     * @param calIntEndDate 计息结束日期
     * @return 区间列表
     */
    public static List<IntBillDetailInfo> orderAGenEndDateAndDays(List<IntBillDetailInfo> detailInfos, Date calIntEndDate) {
        // 保证正序
        detailInfos.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        // 生成序号，根据起息日排序，生成正序序号；
        // 生成结束日期，根据起息日期的区间往后一个日期前一天，若为最后一个，结束日期=计息结束日期；
        for (int index = 0; index < detailInfos.size(); index ++) {
            IntBillDetailInfo detail = detailInfos.get(index);
            // Sequence numbers start at 1 and follow the begin-date order.
            detail.setSeq(index + 1);
            // 非最后一个取下一区间起息日前一天，最后一个取计息结束日期
            if (index < detailInfos.size() - 1)
                detail.setEndDate(DateUtils.getLastDay(detailInfos.get(index + 1).getBeginDate(), 1));
            else {
                detail.setEndDate(calIntEndDate);
            }
            // 计息天数取决于拆分后的两个日期;
            detail.setDays(DateUtils.getDiffDays(detail.getBeginDate(), detail.getEndDate()));
        }
        return detailInfos;
    }

    /**
     * 按计息基准再拆分明细：Actual_actual 按计息起始日拆分，ISDA_Actual_365 按是否闰年拆分
     *
     * @param detailList 明细区间列表
     * @param startIntDate 计息起始日
     * @param basisEnum 基础日计数器
     */
    public static List<IntBillDetailInfo> splitForActAct(List<IntBillDetailInfo> detailList, Date startIntDate, BasisEnum basisEnum) {
        // 按计息基准对明细进行分段
        switch (basisEnum){
            // Any basis other than these two leaves the list as it was given.
            case Actual_actual:
                // 按计息起始日期进行分段
                detailList = TermHelper.splitByStartIntDate(detailList, startIntDate, basisEnum);
                logger.info("按起息日期进行分段：" + SerializationUtils.toJsonString(detailList));
                break;
            case ISDA_Actual_365:
                detailList = TermHelper.splitByLeapYear(detailList, basisEnum);
                logger.info("按是否润年天数进行分段：" + SerializationUtils.toJsonString(detailList));
                break;
        }
        return detailList;
    }
}
