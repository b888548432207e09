/*
 * Checks the interest strategies and segment helpers against results worked out by hand, and each
 * test builds its own inputs with the small static factories. The factories make dates, exact
 * decimals, plan rows, rate rows and bills. request() puts the rates into a HashSet and the plan
 * rows into a list in the order given, so any ordering the code under test needs, it does itself.
 * Rates are percents and overdue points are hundredths of a percent, as the worked figures show:
 * 50 points add 0.5 to 3.6. The revenue-scheme test registers an entity type and saves rows in
 * EntityStore before reading them back.
 */
package kd.tmc.fbp.service.inst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.EntityStore;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.inst.helper.IntBillDetailHelper;
import kd.tmc.fbp.service.inst.helper.IntSegmentHelper;
import kd.tmc.fbp.service.inst.interest.ZHYEIntCallNewStragety;
import kd.tmc.fbp.service.inst.interest.ZHYEIntCallStragety;
import kd.tmc.fbp.service.inst.plan.RevenuePlanCallStragety;

/**
 * The interest and plan strategies and the rules they rest on; expected numbers worked out by hand.
 */
public class InterestJobsTest {

    /**
     * Parses with the project's DateUtils in yyyy-MM-dd form; the expected dates go through it
     * too, so both sides of each assertion are built the same way.
     */
    private static Date d(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd");
    }

    /**
     * Built from text so the scale is exactly as written: n("4.5") has scale 1 and n("4.50") scale
     * 2, which matters wherever assertEquals compares BigDecimal by equals instead of compareTo.
     */
    private static BigDecimal n(String text) {
        return new BigDecimal(text);
    }

    /**
     * Sets only the date and amount; the same row type stands for a signed balance level in the
     * balance-strategy tests and for a repayment in the segment tests.
     */
    private static PlanCallResult plan(String date, String principle) {
        PlanCallResult plan = new PlanCallResult();
        plan.setBizDate(d(date));
        plan.setPrinciple(n(principle));
        return plan;
    }

    /**
     * The rate is a percent that applies from its effective date, e.g. 3.6 on 1,000 for one day at
     * act/360 gives 1,000 x 3.6 / 36,000 = 0.1.
     */
    private static RateInfo rate(String date, String rate) {
        RateInfo info = new RateInfo();
        info.setEffectiveDate(d(date));
        info.setRate(n(rate));
        return info;
    }

    /**
     * Interest starts on the begin date; method is the text "simple" or "compound", and overPoint
     * is in points, so "150" raises an overdue rate by 1.5.
     */
    private static BizBillInfo bill(String begin, String end, BasisEnum basis, String method, boolean calOverInt, String overPoint) {
        BizBillInfo bill = new BizBillInfo();
        bill.setBeginDate(d(begin));
        bill.setEndDate(d(end));
        bill.setStartIntDate(d(begin));
        bill.setBasis(basis);
        bill.setIntCalMethod(method);
        bill.setCalOverInt(calOverInt);
        // Null stays null because new BigDecimal(null) would throw a NullPointerException.
        bill.setOverPoint(overPoint == null ? null : n(overPoint));
        return bill;
    }

    /**
     * The rates go into a HashSet, so their listed order carries no meaning; the plan rows are
     * copied into a resizable ArrayList in the order passed, which in s4 is not date order.
     */
    private static IntCalRequest request(BizBillInfo bill, List<RateInfo> rates, PlanCallResult... balances) {
        IntCalRequest request = new IntCalRequest();
        request.setBizBill(bill);
        request.setRateList(new HashSet<>(rates));
        request.setRepayList(new ArrayList<>(Arrays.asList(balances)));
        return request;
    }

    /**
     * toPlainString keeps trailing zeros and avoids exponent form, so comparing these strings also
     * checks the scale, e.g. 0.3 at scale 10 is "0.3000000000".
     */
    private static List<String> amounts(List<IntBillDetailInfo> details) {
        return details.stream().map(x -> x.getAmount().toPlainString()).collect(Collectors.toList());
    }

    /**
     * 1,000 from Jan 1, -500 from Jan 4, 2,000 from Jan 8; 3.6% then 7.2% from Jan 6; act/360, 50 points overdue.
     * Sign changes and the rate change give 3,000@3.6 (3 days), 1,000@4.1 overdue, 1,000@7.7 overdue, 6,000@7.2:
     * 0.3 - 0.1138888889 - 0.2138888889 + 1.2 = 1.1722222222.
     */
    @Test
    public void s4OldBalanceStrategyGivesDetailsAndNetTotal() {
        // Plan rows are passed as Jan 8, Jan 1, Jan 4, yet the details come back in date order, so
        // the strategy orders them itself.
        Pair<List<IntBillDetailInfo>, BigDecimal> result = new ZHYEIntCallStragety().callInt(request(
                bill("2024-01-01", "2024-01-10", BasisEnum.Actual_360, "simple", true, "50"),
                Arrays.asList(rate("2023-12-01", "3.6"), rate("2024-01-06", "7.2")),
                plan("2024-01-08", "2000"), plan("2024-01-01", "1000"), plan("2024-01-04", "-500")));
        List<IntBillDetailInfo> details = result.getLeft();
        assertEquals(Arrays.asList("0.3000000000", "0.1138888889", "0.2138888889", "1.2000000000"), amounts(details));
        // The Jan 4-5 overdraft is typed overdue because the bill has calOverInt set; its rate 3.6
        // + 0.5 = 4.1 is checked next.
        assertEquals(InterTypeEnum.overdue, details.get(1).getIntType());
        assertEquals(0, n("4.1").compareTo(details.get(1).getRate()));
        // Principle here is the day sum, not the balance: -500 held for Jan 6-7 gives 2 x 500 =
        // 1,000, stored as a positive value.
        assertEquals(0, n("1000").compareTo(details.get(2).getPrinciple()));
        // The last piece runs from Jan 8 to the end date Jan 10, which is three days, so the end
        // date itself is counted.
        assertEquals(3, details.get(3).getDays());
        // Plain equals, so the net total must carry scale 10 as well as the value.
        assertEquals(n("1.1722222222"), result.getRight());
    }

    /**
     * Compound, act/365: two accounts (10,000 + 8,250) on Mar 1-2 at 3.65%, then 36,500 with 1% float on
     * Mar 3-4. Day sums 36,500 and 73,000: 36,500 x 3.65 / 36,500 = 3.65, then (73,000 + 3.65 x 2) x 4.65 / 36,500
     * = 9.30093; total 12.95093.
     */
    @Test
    public void s5NewBalanceStrategyMergesAccountsAndCompounds() {
        // A float rate on a row is added to the rate from that row's date on: 3.65 + 1.00 = 4.65.
        PlanCallResult floated = plan("2024-03-03", "36500");
        floated.setFloatRate(n("1.00"));
        Pair<List<IntBillDetailInfo>, BigDecimal> result = new ZHYEIntCallNewStragety().callInt(request(
                bill("2024-03-01", "2024-03-04", BasisEnum.Actual_365, "compound", false, null),
                Arrays.asList(rate("2024-01-01", "3.65")),
                plan("2024-03-01", "10000"), plan("2024-03-01", "8250"), floated));
        List<IntBillDetailInfo> details = result.getLeft();
        // The first detail joins both Mar 1 accounts into one 18,250 balance over two days, a day
        // sum of 36,500; 9.30093 appears at scale 10.
        assertEquals(Arrays.asList("3.6500000000", "9.3009300000"), amounts(details));
        // 73,000 is the day sum 2 x 36,500 alone; the compounded 7.3 of earlier interest goes into
        // the amount but not into this figure.
        assertEquals(0, n("73000").compareTo(details.get(1).getPrinciple()));
        assertEquals(2, details.get(1).getSeq());
        assertEquals(365, details.get(1).getBasisDay());
        // compareTo, so the total's scale is not checked here.
        assertEquals(0, n("12.95093").compareTo(result.getRight()));
        // a balance recorded before the begin date holds from it: 4 x 36,500 x 3.65 / 36,500 = 14.6
        assertEquals(0, n("14.6").compareTo(new ZHYEIntCallNewStragety().callInt(request(
                bill("2024-03-01", "2024-03-04", BasisEnum.Actual_365, "simple", false, null),
                Arrays.asList(rate("2024-01-01", "3.65")), plan("2024-02-20", "36500"))).getRight()));
    }

    /**
     * 3% from Jan 1, 3.5% from Jul 1 (given twice); loan 1,000 (loanbal), 300 back on Apr 1 and 200 on the end date, which
     * the head-and-tail rule moves to the next day so it cuts and lowers nothing.
     */
    @Test
    public void s6RateAndPrincipalSegments() {
        // Whole year 2024, a leap year of 366 days.
        BizBillInfo bill = bill("2024-01-01", "2024-12-31", BasisEnum.Actual_365, "simple", false, null);
        bill.setLoanAmount(n("1000"));
        bill.setPrincipleRule(IntPrincipleRuleEnum.loanbal);
        bill.setHtRule(IntHTRuleEnum.headtail);
        // getSubRate keeps the rate rows that apply within the bill dates, and
        // orderAGenEndDateAndDays orders them and gives each an end date and day count up to the
        // bill end; the duplicated Jul 1 row yields no extra segment, as the three begin dates
        // show.
        List<IntBillDetailInfo> rates = IntSegmentHelper.orderAGenEndDateAndDays(IntSegmentHelper.getSubRate(
                new HashSet<>(Arrays.asList(rate("2024-01-01", "3"), rate("2024-07-01", "3.5"), rate("2024-07-01", "3.5"))), bill.getBeginDate(), bill.getEndDate()), bill.getEndDate());
        // Kept in a variable because the helper moves this row's date: under head-and-tail the
        // repayment on the end date is shifted to the next day, which is checked last.
        PlanCallResult last = plan("2024-12-31", "200");
        // The repayments are given out of date order; the last argument false is the same flag
        // that the final test calls preInt.
        List<IntBillDetailInfo> details = IntSegmentHelper.getSubPrinciple(rates, bill,
                new ArrayList<>(Arrays.asList(last, plan("2024-04-01", "300"))), false);
        assertEquals(Arrays.asList(d("2024-01-01"), d("2024-04-01"), d("2024-07-01")),
                details.stream().map(IntBillDetailInfo::getBeginDate).collect(Collectors.toList()));
        // Jan 1-Mar 31 is 31 + 29 + 31 = 91 days, Apr 1-Jun 30 is 30 + 31 + 30 = 91, and Jul 1-Dec
        // 31 is 184; together they make 366.
        assertEquals(Arrays.asList(91, 91, 184), details.stream().map(IntBillDetailInfo::getDays).collect(Collectors.toList()));
        // 1,000 less the 300 repaid on Apr 1 leaves 700 from then to the year end.
        assertEquals(Arrays.asList("1000", "700", "700"), details.stream().map(x -> x.getPrinciple().toPlainString()).collect(Collectors.toList()));
        // Equals with scale 0: the Apr-Jun piece keeps the 3% of the segment it was cut from, with
        // the same scale.
        assertEquals(n("3"), details.get(1).getRate());
        assertEquals(d("2025-01-01"), last.getBizDate());
    }

    /**
     * Jan (1,000 at 4.5) and Feb (500 at 4.50) merge into Jan 1-Feb 29 at 1,500 for 60 days, Mar (5%) stays;
     * the nearest rate for Feb 15 is the merged 4.5 segment and none exists before Jan 1.
     */
    @Test
    public void s7MergeAndNearestRate() {
        List<IntBillDetailInfo> list = new ArrayList<>();
        String[][] rows = {{"2024-01-01", "2024-01-31", "1000", "4.5"}, {"2024-02-01", "2024-02-29", "500", "4.50"}, {"2024-03-01", "2024-03-31", "500", "5"}};
        for (String[] row : rows) {
            // Each row is a ready-made segment with its own end date, day count, principal and
            // normal type, standing in for what the helpers produce.
            IntBillDetailInfo detail = IntBillDetailInfo.build(0, d(row[0]), n(row[3]));
            detail.setEndDate(d(row[1]));
            detail.setDays(DateUtils.getDiffDays(detail.getBeginDate(), detail.getEndDate()));
            detail.setPrinciple(n(row[2]));
            detail.setIntType(InterTypeEnum.normal);
            list.add(detail);
        }
        // Neighbouring normal segments whose rates compare equal, 4.5 and 4.50, are joined and
        // their principals added, 1,000 + 500 = 1,500; March at 5% stays apart.
        List<IntBillDetailInfo> merged = IntBillDetailHelper.mergeDetailByRateAndIntType(list);
        assertEquals(2, merged.size());
        assertEquals(d("2024-02-29"), merged.get(0).getEndDate());
        // Jan 1 through Feb 29 is 31 + 29 = 60 days.
        assertEquals(60, merged.get(0).getDays());
        assertEquals(n("1500"), merged.get(0).getPrinciple());
        // Equals with scale 1: the merged segment keeps January's rate 4.5, not February's 4.50,
        // and Feb 15 falls inside it.
        assertEquals(n("4.5"), IntBillDetailHelper.getNearestRateInfo(merged, d("2024-02-15")).getRate());
        // Dec 31 2023 lies before every segment, so null comes back.
        assertNull(IntBillDetailHelper.getNearestRateInfo(merged, d("2023-12-31")));
    }

    /**
     * A stored cim_profitscheme (without a "days" field) becomes plan parameters; an unknown period gives null.
     */
    @Test
    public void s8RevenueSchemeToPlanParameters() {
        // Registers the type from its JSON field map so DynamicObject and EntityStore can build
        // and keep rows of it; the field kinds set how each value is stored.
        EntityMetadataCache.register("{\"name\":\"cim_profitscheme\",\"fields\":{\"period\":\"combo\",\"month\":\"text\","
                + "\"day\":\"text\",\"offetday\":\"int\",\"drawmonthsettle\":\"boolean\"}}");
        DynamicObject scheme = new DynamicObject(EntityMetadataCache.getDataEntityType("cim_profitscheme"));
        scheme.set("period", "custom");
        // Months are stored as comma-wrapped text and come back as the list 3, 6, 9, 12; the day,
        // stored as the text "20", comes back as the int 20.
        scheme.set("month", ",3,6,9,12,");
        scheme.set("day", "20");
        scheme.set("offetday", 2);
        scheme.set("drawmonthsettle", true);
        // Saving assigns the primary key that is read back below as a Long.
        EntityStore.save(scheme);
        DynamicObject weekly = new DynamicObject(EntityMetadataCache.getDataEntityType("cim_profitscheme"));
        weekly.set("period", "weekly");
        EntityStore.save(weekly);

        RepaySchemeInfo info = new RevenuePlanCallStragety().getRepaySchemeInfo((Long) scheme.getPkValue());
        assertEquals(RepaySchemeEnum.custom, info.getRepayScheme());
        assertEquals(Arrays.asList(3, 6, 9, 12), info.getRepayMonths());
        assertEquals(20, info.getRepayDay());
        assertEquals(2, info.getOffetDay());
        assertEquals(0, info.getDays());
        assertEquals(true, info.isRepayMonthSettle());
        assertNull(new RevenuePlanCallStragety().getRepaySchemeInfo((Long) weekly.getPkValue()));
    }

    /**
     * Act/act: with interest starting 2023-03-15, Jan 1-Jun 30 2024 is cut at the anniversary into 74 days of the
     * year 2023-03-15..2024-03-14 (366 days, it holds Feb 29) and 108 days of the next year (365).
     */
    @Test
    public void actActSplitsAtStartDateAnniversary() {
        IntBillDetailInfo detail = IntBillDetailInfo.build(1, d("2024-01-01"), n("3"));
        detail.setEndDate(d("2024-06-30"));
        // The start date 2023-03-15 fixes the anniversaries; the piece's own begin date only marks
        // where cutting starts. Jan 1-Mar 14 is 31 + 29 + 14 = 74 days, and Mar 15-Jun 30 is 17 +
        // 30 + 31 + 30 = 108.
        List<IntBillDetailInfo> pieces = IntSegmentHelper.splitForActAct(new ArrayList<>(Arrays.asList(detail)), d("2023-03-15"), BasisEnum.Actual_actual);
        assertEquals(Arrays.asList(d("2024-01-01"), d("2024-03-15")), pieces.stream().map(IntBillDetailInfo::getBeginDate).collect(Collectors.toList()));
        assertEquals(Arrays.asList(74, 108), pieces.stream().map(IntBillDetailInfo::getDays).collect(Collectors.toList()));
        assertEquals(Arrays.asList(366, 365), pieces.stream().map(IntBillDetailInfo::getBasisDay).collect(Collectors.toList()));
    }

    /**
     * ISDA act/365: Dec 2021-Feb 2024 is cut only where leap and common years meet (Jan 1 2024), not at Jan 1 2022
     * or 2023.
     */
    @Test
    public void isdaSplitsAtLeapYearBoundaryOnly() {
        IntBillDetailInfo detail = IntBillDetailInfo.build(1, d("2021-12-01"), n("3"));
        detail.setEndDate(d("2024-02-10"));
        // No start date is given for ISDA. Dec 1 2021-Dec 31 2023 is 31 + 365 + 365 = 761 days on
        // a 365 basis, and Jan 1-Feb 10 2024 is 31 + 10 = 41 days on 366.
        List<IntBillDetailInfo> pieces = IntSegmentHelper.splitForActAct(new ArrayList<>(Arrays.asList(detail)), null, BasisEnum.ISDA_Actual_365);
        assertEquals(2, pieces.size());
        assertEquals(d("2023-12-31"), pieces.get(0).getEndDate());
        assertEquals(Arrays.asList(761, 41), pieces.stream().map(IntBillDetailInfo::getDays).collect(Collectors.toList()));
        assertEquals(Arrays.asList(365, 366), pieces.stream().map(IntBillDetailInfo::getBasisDay).collect(Collectors.toList()));
    }

    /**
     * Principal after repayments: a plan that also pays interest (Oct 1, 100) lowers every segment when not
     * pre-accruing; with pre-accrual only segments ending on or after a plan are lowered.
     */
    @Test
    public void interestPayingPlanLowersEarlierSegmentsUnlessPreAccrued() {
        // The same inputs run once without and once with pre-accrual, rebuilt on each pass because
        // the helper can change the rows it is given, as s6 shows.
        for (boolean preInt : new boolean[]{false, true}) {
            BizBillInfo bill = bill("2024-01-01", "2024-12-31", BasisEnum.Actual_365, "simple", false, null);
            bill.setLoanAmount(n("1000"));
            bill.setPrincipleRule(IntPrincipleRuleEnum.loanbal);
            bill.setHtRule(IntHTRuleEnum.headnotail);
            // One whole-year segment at 3%, which the helper cuts at both plan dates into Jan
            // 1-Mar 31, Apr 1-Sep 30 and Oct 1-Dec 31.
            IntBillDetailInfo whole = IntBillDetailInfo.build(1, bill.getBeginDate(), n("3"));
            whole.setEndDate(bill.getEndDate());
            PlanCallResult payInt = plan("2024-10-01", "100");
            payInt.setPayInt(true);
            List<IntBillDetailInfo> details = IntSegmentHelper.getSubPrinciple(new ArrayList<>(Arrays.asList(whole)), bill,
                    new ArrayList<>(Arrays.asList(plan("2024-04-01", "300"), payInt)), preInt);
            // Without pre-accrual: 1,000 - 100 = 900, 700 - 100 = 600, then 600. With it: 1,000,
            // 700, then 1,000 - 300 - 100 = 600.
            assertEquals(preInt ? Arrays.asList("1000", "700", "600") : Arrays.asList("900", "600", "600"),
                    details.stream().map(x -> x.getPrinciple().toPlainString()).collect(Collectors.toList()));
        }
    }

    /**
     * Overdue rate: an overdraft of 3,650 on Mar 1-2 with 150 points is overdue at 3.65 + 1.5 = 5.15% on a day sum
     * of 7,300: 7,300 x 5.15 / 36,500 = 1.03, subtracted from the total.
     */
    @Test
    public void overdraftIsOverdueAtRatePlusPoints() {
        Pair<List<IntBillDetailInfo>, BigDecimal> result = new ZHYEIntCallNewStragety().callInt(request(
                bill("2024-03-01", "2024-03-02", BasisEnum.Actual_365, "simple", true, "150"),
                Arrays.asList(rate("2024-01-01", "3.65")), plan("2024-03-01", "-3650")));
        IntBillDetailInfo detail = result.getLeft().get(0);
        assertEquals(InterTypeEnum.overdue, detail.getIntType());
        // compareTo: 3.65 + 150 / 100 = 5.15, whatever the scale.
        assertEquals(0, n("5.15").compareTo(detail.getRate()));
        assertEquals(0, n("-1.03").compareTo(result.getRight()));
    }
}
