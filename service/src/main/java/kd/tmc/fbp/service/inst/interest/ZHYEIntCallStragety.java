/*
 * Computes interest on balance-based details, first splitting them into runs of same-signed daily
 * balances when overdue interest is on. getSubPrinciple then sums each detail's daily balances
 * from the sorted repayment list, marks negative sums as overdue with the overdue points added to
 * the rate, and stores the absolute sum as principal. callInt walks the details, keeping a running
 * total that subtracts overdue interest. getDayBalance depends on the balance list being sorted by
 * date first.
 */
package kd.tmc.fbp.service.inst.interest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.inst.bean.CalcIntInfo;
import kd.tmc.fbp.service.inst.helper.IntBillDetailHelper;

/**
 * 余额计息策略
 */
public class ZHYEIntCallStragety extends AbstractIntCallStragety {

	/**
	 * Matches the other balance strategy's callInt, but assigns no sequence numbers to details.
	 */
	@Override
	protected BigDecimal callInt(List<IntBillDetailInfo> details, BizBillInfo bizBill) {
		BigDecimal totalInt = BigDecimal.ZERO;
		for (IntBillDetailInfo detail : details) {
			CalcIntInfo calcIntInfo = CalcIntInfo.build(detail.getBeginDate(), detail.getEndDate()
					, detail.getPrinciple(), detail.getRate(), bizBill.getBasis(), bizBill.getIntCalMethod())
					.setLastTotalInt(totalInt).setStartIntDate(bizBill.getStartIntDate());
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
		balanceList.sort(Comparator.comparing(PlanCallResult::getBizDate));
		boolean isCalOverInt = bizBill.isCalOverInt();

		// 计算逾期利息时，按余额正负拆分明细
		if (isCalOverInt) {
			// The split works on sets, so details come back unordered, which the sort below
			// restores.
			detailList = getSubPrinciple(detailList.stream().collect(Collectors.toSet()), balanceList).stream().collect(Collectors.toList());
		}

		detailList.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
		BigDecimal principle = BigDecimal.ZERO;
		for (IntBillDetailInfo detail : detailList) {
			Date bizDate = detail.getBeginDate();
			// Sums the balance of every day from begin to end inclusive, giving a sum of daily
			// balances such as 3 days at 100 totaling 300.
			while (bizDate.compareTo(detail.getEndDate()) <= 0) {
				BigDecimal dayBalance = getDayBalance(bizDate, balanceList);
				// Without overdue calculation, negative days count as zero and so can't make a
				// detail overdue.
				if (isNegativeAmt(dayBalance) && !isCalOverInt) {
					dayBalance = Constants.ZERO;
				}
				principle = principle.add(dayBalance);
				bizDate = DateUtils.getNextDay(bizDate, 1);
			}
			// Reads overPoint and divides it by 100 at scale 10, so 1.5 adds 0.015 to the detail
			// rate.
			if (isNegativeAmt(principle)) {
				detail.setIntType(InterTypeEnum.overdue);
				BigDecimal bp = bizBill.getOverPoint().divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
				detail.setRate(detail.getRate().add(bp));
			} else {
				detail.setIntType(InterTypeEnum.normal);
			}
			// Days come from DateUtils.getDiffDays, not from the number of days summed above.
			detail.setDays(DateUtils.getDiffDays(detail.getBeginDate(), detail.getEndDate()));
			detail.setPrinciple(principle.abs());
			// Reset so each detail's sum starts fresh.
			principle = BigDecimal.ZERO;
		}
		return detailList;
	}


	private Set<IntBillDetailInfo> getSubPrinciple(Set<IntBillDetailInfo> detailList, List<PlanCallResult> balanceList) {
		Set<IntBillDetailInfo> allDetailList = new HashSet<IntBillDetailInfo>(10);
		for (IntBillDetailInfo detail : detailList) {
			Set<IntBillDetailInfo> addNewList = getSubPrinciple(detail, balanceList);
			allDetailList.addAll(addNewList);
		}
		return allDetailList;
	}

	/**
	 * Scans one detail day by day; at the first sign change it cuts the rest into a new detail,
	 * splits that one recursively and ends this one the day before. With balances +,+,-,-,+ over
	 * days 1 to 5 the result is days 1 to 2, days 3 to 4 and day 5.
	 */
	private Set<IntBillDetailInfo> getSubPrinciple(IntBillDetailInfo detail, List<PlanCallResult> balanceList) {
		BigDecimal lastDayBalance = Constants.ZERO;
		Set<IntBillDetailInfo> addNewList = new HashSet<IntBillDetailInfo>(10);
		Date bizDate = detail.getBeginDate();
		while (bizDate.compareTo(detail.getEndDate()) <= 0) {
			BigDecimal dayBalance = getDayBalance(bizDate, balanceList);
			// lastDayBalance starts at zero; when EmptyUtil treats it as empty, the first day's
			// balance is used so the first day is never a sign change.
			if (EmptyUtil.isEmpty(lastDayBalance)) {
				lastDayBalance = dayBalance;
			}
			if (Boolean.compare(isNegativeAmt(dayBalance), isNegativeAmt(lastDayBalance)) != 0) {
				// 余额正负变化，从变化日起拆分出新的明细段
				IntBillDetailInfo newDetail = new IntBillDetailInfo();
				newDetail.setBeginDate(bizDate);
				newDetail.setEndDate(detail.getEndDate());
				newDetail.setRate(detail.getRate());
				Set<IntBillDetailInfo> newDetailSet = getSubPrinciple(newDetail, balanceList);
				addNewList.addAll(newDetailSet);
				// Shrinking the end date stops this loop after the current day, since the next day
				// now lies past the end.
				detail.setEndDate(DateUtils.getLastDay(bizDate, 1));
			}
			lastDayBalance = dayBalance;
			bizDate = DateUtils.getNextDay(bizDate, 1);
		}
		addNewList.add(detail);
		return addNewList;
	}

	private boolean isNegativeAmt(BigDecimal amount) {
		return amount.compareTo(Constants.ZERO) < 0;
	}

	/**
	 * 取得业务日期的本金余额
	 */
	protected BigDecimal getDayBalance(Date bizDate, List<PlanCallResult> balanceList) {
		// Returns the principal of the last record dated on or before bizDate, or zero if none;
		// the early break needs the list sorted ascending.
		BigDecimal amount = BigDecimal.ZERO;
		for (PlanCallResult balance : balanceList) {
			if (balance.getBizDate().compareTo(bizDate) > 0) {
				break;
			}
			amount = balance.getPrinciple();
		}
		return amount;
	}

	@Override
	protected BigDecimal callTotalInt(CalcIntInfo calcIntInfo) {
		return calcIntInfo.callTotalIntForZhye(SCALE, ROUND);
	}

	@Override
	protected BigDecimal callCompInt(CalcIntInfo calcIntInfo) {
		return calcIntInfo.callCompIntForZhye(SCALE, ROUND);
	}

}
