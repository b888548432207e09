/*
 * Turns a day-by-day balance history into interest detail segments and then computes interest on
 * each segment. getSubPrinciple sorts the balance records and the rate details, and
 * getBalanceRateList turns them into one BalanceRateInfo per record per day. Days with no record
 * copy the previous day's records. calcIntBillDetailInfos groups these by calculated rate, sums
 * records that share a date, and cuts segments wherever dates break or the balance sign flips.
 * callInt then runs over the finished segments, keeping a running total in which overdue segments
 * count negatively.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.model.interest.BalanceRateInfo;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;
import kd.tmc.fbp.service.inst.helper.IntBillDetailHelper;

/**
 * 余额计息策略：按每日本金、利率及余额正负分段计算利息明细
 */
public class ZHYEIntCallNewStragety extends AbstractIntCallStragety {

	/**
	 * Walks the details in list order, so the running total each detail records as lastTotalInt
	 * depends on that order; for example normal 10, then overdue 3, then normal 5 ends at 12.
	 */
	@Override
	protected BigDecimal callInt(List<IntBillDetailInfo> details, BizBillInfo bizBill) {
		BigDecimal totalInt = BigDecimal.ZERO;
		int seq = 0;
		for (IntBillDetailInfo detail : details) {
			CalcIntInfo calcIntInfo = CalcIntInfo.build(detail.getBeginDate(), detail.getEndDate()
					, detail.getPrinciple(), detail.getRate(), bizBill.getBasis(), bizBill.getIntCalMethod())
					.setLastTotalInt(totalInt).setStartIntDate(bizBill.getStartIntDate());
			// The total is stored on the detail before this segment's interest is added, so it
			// holds the sum of the earlier segments only.
			detail.setLastTotalInt(totalInt);
			BigDecimal amount = callInt(calcIntInfo);
			// 单阶段利息
			detail.setAmount(amount);
			if (InterTypeEnum.overdue == detail.getIntType()) {
				totalInt = totalInt.subtract(amount);
			} else {
				totalInt = totalInt.add(amount);
			}
			calcIntInfo.setCurTotalInt(totalInt);
			// The sequence is 1-based and follows the final order of details.
			seq++;
			// 序号
			detail.setSeq(seq);
			// 计息基础天数
			detail.setBasisDay(calcIntInfo.getBasisDay());
		}
		return totalInt;
	}

	@Override
	protected List<IntBillDetailInfo> mergeDetail(List<IntBillDetailInfo> detailList) {
		return IntBillDetailHelper.mergeDetailByRateAndIntType(detailList);
	}

	@Override
	protected List<IntBillDetailInfo> getSubPrinciple(IntCalRequest request, List<IntBillDetailInfo> detailList) {
		List<PlanCallResult> balanceList = request.getRepayList();
		BizBillInfo bizBill = request.getBizBill();
		// Both lists are sorted in place, so the caller's lists are reordered as a side effect.
		balanceList.sort(Comparator.comparing(PlanCallResult::getBizDate));
		detailList.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
		List<BalanceRateInfo> balanceRateInfoList = getBalanceRateList(detailList, balanceList, bizBill);
		return calcIntBillDetailInfos(bizBill.isCalOverInt(), balanceRateInfoList);
	}

	/**
	 * 按利率分组，对连续日期且余额正负相同的本金形成利息明细
	 */
	protected List<IntBillDetailInfo> calcIntBillDetailInfos(boolean isCalOverInt, List<BalanceRateInfo> balanceRateInfoList) {
		// 形成利息明细
		List<IntBillDetailInfo> billDetailList = new ArrayList<>(16);
		// 按利率分组
		Map<BigDecimal, List<BalanceRateInfo>> rateListMap = balanceRateInfoList.stream().collect(Collectors.groupingBy(BalanceRateInfo::calcRate));
		// groupingBy yields a map whose iteration order is not by date, which is why
		// billDetailList is re-sorted by begin date after this loop.
		for (Entry<BigDecimal, List<BalanceRateInfo>> rateEntry : rateListMap.entrySet()) {
			BigDecimal rate = rateEntry.getKey();
			// Several records on one date (copied or original) are first summed so each date
			// counts as one day below.
			List<BalanceRateInfo> balanceRateList = mergeBalanceByBizDate(rateEntry.getValue());
			Collections.sort(balanceRateList, Comparator.comparing(BalanceRateInfo::getBizDate));
			Date nextBizDate = null;
			BigDecimal lastPrinciple = null;
			IntBillDetailInfo detailInfo = null;
			// 计算同利率下的利息明细
			int lastIndex = balanceRateList.size() - 1;
			for (int i = 0; i <= lastIndex; i++) {
				BalanceRateInfo balanceRateInfo = balanceRateList.get(i);
				Date bizDate = balanceRateInfo.getBizDate();
				BigDecimal principle = balanceRateInfo.getPrinciple();
				boolean negativeAmt = isNegativeAmt(principle);
				// nextBizDate is the day after the previous entry, so any skipped day here makes
				// the range non-continuous.
				boolean isNotContinus = nextBizDate != null && nextBizDate.compareTo(bizDate) != 0;
				// Example at one rate: +100, +100, -50 on days 1 to 3, then +100 on day 5 gives
				// three segments: days 1 to 2 (sign stays positive), day 3 (sign flips) and day 5
				// (day 4 is missing).
				if (i == 0 || isNotContinus || negativeAmt != isNegativeAmt(lastPrinciple)) {
					detailInfo = new IntBillDetailInfo();
					detailInfo.setRate(rate);
					detailInfo.setPrinciple(BigDecimal.ZERO);
					detailInfo.setBeginDate(bizDate);
					detailInfo.setDays(0);
					billDetailList.add(detailInfo);
				}
				// Computed before updating so the next iteration can test whether its date
				// directly follows this one.
				nextBizDate = DateUtils.getNextDay(bizDate, 1);
				updateIntBillDetailInfo(isCalOverInt, detailInfo, bizDate, principle);
				lastPrinciple = principle;
			}
		}
		// 计算后重新排一次序
		Collections.sort(billDetailList, Comparator.comparing(IntBillDetailInfo::getBeginDate));
		// Logs the resulting segments as JSON.
		logger.info("\u8ba1\u7b97\u672c\u91d1\u5229\u7387\u660e\u7ec6: {}", SerializationUtils.toJsonString(billDetailList));
		return billDetailList;
	}

	/**
	 * Each call counts one day: it adds that day's balance to the segment's running principle, so
	 * principle ends as a sum of daily balances. With +100 on days 1 and 2, the segment ends with
	 * principle 200 and 2 days.
	 */
	private void updateIntBillDetailInfo(boolean isCalOverInt, IntBillDetailInfo detailInfo, Date bizDate, BigDecimal principle) {
		if (detailInfo == null) {
			return;
		}
		// A negative day adds its absolute value, and only when overdue interest is calculated;
		// otherwise it adds nothing, but the day and end date are still counted.
		boolean negativeAmt = isNegativeAmt(principle);
		// 负数金额仅在计算逾期利息时计入本金
		if (!negativeAmt || isCalOverInt) {
			if (detailInfo.getPrinciple() != null) {
				detailInfo.setPrinciple(detailInfo.getPrinciple().add(principle.abs()));
			}
		}
		// A segment's type is set from its last day, which shares the sign of every other day
		// because a sign change starts a new segment.
		InterTypeEnum interTypeEnum = negativeAmt ? InterTypeEnum.overdue : InterTypeEnum.normal;
		detailInfo.setIntType(interTypeEnum);
		detailInfo.setDays(detailInfo.getDays() + 1);
		detailInfo.setEndDate(bizDate);
	}

	/**
	 * Sums principal into the first record of each date group and drops the rest, changing that
	 * first record in place.
	 */
	private List<BalanceRateInfo> mergeBalanceByBizDate(List<BalanceRateInfo> balanceRateList) {
		boolean isMerge = false;
		// 按业务日期分组
		Map<String, List<BalanceRateInfo>> mergeBizDateMap = balanceRateList.stream()
				.collect(Collectors.groupingBy(BalanceRateInfo::groupByBizDate));
		for (Entry<String, List<BalanceRateInfo>> entry : mergeBizDateMap.entrySet()) {
			List<BalanceRateInfo> mergeList = entry.getValue();
			if (mergeList.size() > 1) {
				BalanceRateInfo balanceRateInfo = mergeList.get(0);
				// Removes from the end so the indexes still to visit don't shift.
				for (int i = mergeList.size() - 1; i >= 1; i--) {
					balanceRateInfo.setPrinciple(balanceRateInfo.getPrinciple().add(mergeList.get(i).getPrinciple()));
					mergeList.remove(i);
				}
				isMerge = true;
			}
		}
		// After a merge the list is rebuilt from the map, so its order is unspecified and the
		// caller sorts it again.
		if (isMerge) {
			List<BalanceRateInfo> balanceRateInfos = new ArrayList<>(16);
			for (List<BalanceRateInfo> infos : mergeBizDateMap.values()) {
				balanceRateInfos.addAll(infos);
			}
			return balanceRateInfos;
		}
		return balanceRateList;
	}

	/**
	 * 取得每日的本金利率信息
	 */
	protected List<BalanceRateInfo> getBalanceRateList(List<IntBillDetailInfo> detailList
			, List<PlanCallResult> balanceList, BizBillInfo bizBill) {
		Date beginDate = bizBill.getBeginDate();
		Date endDate = bizBill.getEndDate();
		// Overdue points are divided by 100 at scale 10, so an overPoint of 1.5 becomes 0.015 and
		// is added only to negative-balance days.
		BigDecimal overBp = BigDecimal.ZERO;
		if (bizBill.isCalOverInt() && bizBill.getOverPoint() != null) {
			overBp = bizBill.getOverPoint().divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
		}

		List<BalanceRateInfo> balanceRateFloatList = new ArrayList<>(16);
		// 按业务日期升序
		TreeMap<Date, List<PlanCallResult>> dateListMap = new TreeMap<>(balanceList.stream().collect(Collectors.groupingBy(PlanCallResult::getBizDate)));
		// Fills the map before iterating so every day from begin to end gets entries, apart from
		// the gaps noted in addNotContinusBalance.
		this.addNotContinusBalance(beginDate, endDate, dateListMap);
		for (Entry<Date, List<PlanCallResult>> entry : dateListMap.entrySet()) {
			Date bizDate = entry.getKey();
			List<PlanCallResult> balances = entry.getValue();
			for (PlanCallResult balance : balances) {
				// Records outside the bill's date range are skipped, including ones that only
				// served to fill earlier days.
				if (bizDate.before(beginDate) || bizDate.after(endDate)) {
					continue;
				}
				BalanceRateInfo balanceRateInfo = new BalanceRateInfo();
				// 计划本金
				BigDecimal principle = balance.getPrinciple();
				balanceRateInfo.setPrinciple(principle);
				balanceRateInfo.setFloatRate(balance.getFloatRate()).setBizDate(bizDate);
				// 获取当前利率
				IntBillDetailInfo rateInfo = IntBillDetailHelper.getNearestRateInfo(detailList, bizDate);
				balanceRateInfo.setRate(rateInfo != null ? rateInfo.getRate() : BigDecimal.ZERO);
				boolean isOverAmt = isNegativeAmt(principle);
				balanceRateInfo.setInterType(isOverAmt ? InterTypeEnum.overdue : InterTypeEnum.normal);

				// 负数余额的浮动利率加上逾期点数
				boolean isOverBp = overBp != null && overBp.compareTo(BigDecimal.ZERO) > 0;
				// The overdue points are added only to negative balances; a missing float rate is
				// replaced by the points alone.
				if (isOverAmt && isOverBp) {
					BigDecimal floatRate = balanceRateInfo.getFloatRate();
					balanceRateInfo.setFloatRate(floatRate != null ? floatRate.add(overBp) : overBp);
				}
				balanceRateFloatList.add(balanceRateInfo);
			}
		}
		logger.info("\u672c\u91d1\u548c\u5229\u7387\u5408\u5e76\u4fe1\u606f\u5217\u8868: {}", SerializationUtils.toJsonString(balanceRateFloatList));
		return balanceRateFloatList;
	}

	/**
	 * 对没有本金数据的日期，沿用前一日的本金数据
	 */
	private void addNotContinusBalance(Date beginDate, Date endDate, TreeMap<Date, List<PlanCallResult>> dateListMap) {
		// beginDate without a record takes the latest record before it.
		Date lastDate = dateListMap.floorKey(beginDate);
		// Example: records on days 1 and 4 with range days 2 to 5 give day 2 and day 3 day 1's
		// list and day 5 day 4's list. Filled days share the same list object as their source day.
		Date tempDate = beginDate;
		while (tempDate.compareTo(endDate) <= 0) {
			// If nothing exists on or before beginDate, beginDate stays unfilled and later missing
			// days get empty lists, adding no records until a real one appears.
			if (lastDate != null && !dateListMap.containsKey(tempDate)) {
				List<PlanCallResult> balances = dateListMap.get(lastDate);
				dateListMap.put(tempDate, balances != null ? balances : Collections.emptyList());
			}
			lastDate = tempDate;
			tempDate = DateUtils.getNextDay(tempDate, 1);
		}
	}

	/**
	 * 负数则返回true
	 */
	protected boolean isNegativeAmt(BigDecimal amount) {
		// A zero amount counts as non-negative.
		return amount.compareTo(Constants.ZERO) < 0;
	}

	@Override
	protected BigDecimal callTotalInt(CalcIntInfo calcIntInfo) {
		// The interest formula itself is in CalcIntInfo; this strategy only selects its
		// balance-based variant with the shared scale and rounding.
		return calcIntInfo.callTotalIntForZhye(SCALE, ROUND);
	}

	@Override
	protected BigDecimal callCompInt(CalcIntInfo calcIntInfo) {
		return calcIntInfo.callCompIntForZhye(SCALE, ROUND);
	}

}
