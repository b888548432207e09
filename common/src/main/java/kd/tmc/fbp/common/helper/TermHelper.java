/*
 * Splits interest detail periods at year boundaries and gives each piece its day-count basis. Both
 * split methods build a list of cut dates for each detail and pass it to split. split trims the
 * original detail to the first piece, creates the rest, and numbers every piece in order across
 * the whole result list, setting each piece's basis from its begin date through getBasisDay.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 期限工具类：按计息基准拆分明细区间，取计息基础天数
 */
public class TermHelper {

    /**
     * Actual_actual：在计息起始日的每个周年日拆分明细，使每段落在一个计息年度内。
     * 例：起始日 2023-03-15，明细 2024-01-01 ~ 2024-06-30 拆为 01-01 ~ 03-14 和 03-15 ~ 06-30。
     */
    public static List<IntBillDetailInfo> splitByStartIntDate(List<IntBillDetailInfo> detailList, Date startIntDate, BasisEnum basis) {
        List<IntBillDetailInfo> result = new ArrayList<>();
        for (IntBillDetailInfo detail : detailList) {
            List<Date> cuts = new ArrayList<>();
            // Cuts begin at the first anniversary after the detail's begin date, and anniversaries
            // up to and including the end date become cuts. For start 2023-03-15 and detail
            // 2024-01-01 to 2024-06-30, the index is 0, so 2024-03-15 is a cut and 2025-03-15 ends
            // the loop.
            int year = getYearIndex(detail.getBeginDate(), startIntDate) + 1;
            for (Date cut = addYears(startIntDate, year); !cut.after(detail.getEndDate()); cut = addYears(startIntDate, ++year)) {
                cuts.add(cut);
            }
            split(detail, cuts, startIntDate, basis, result);
        }
        return result;
    }

    /**
     * ISDA_Actual_365：在平年与闰年交替的 1 月 1 日拆分明细，使每段全在闰年或全在平年内。
     */
    public static List<IntBillDetailInfo> splitByLeapYear(List<IntBillDetailInfo> detailList, BasisEnum basis) {
        List<IntBillDetailInfo> result = new ArrayList<>();
        for (IntBillDetailInfo detail : detailList) {
            List<Date> cuts = new ArrayList<>();
            // Each year after the begin year, up to the end year, gets a 1 January cut when its
            // leap status differs from the previous year's. For example, 2023-06-01 to 2025-06-30
            // is cut at 2024-01-01 and at 2025-01-01.
            for (int year = get(detail.getBeginDate(), Calendar.YEAR) + 1; year <= get(detail.getEndDate(), Calendar.YEAR); year++) {
                if (isLeapYear(year) != isLeapYear(year - 1)) {
                    Calendar cal = Calendar.getInstance();
                    // clear resets the time fields, so the cut falls at midnight.
                    cal.clear();
                    cal.set(year, Calendar.JANUARY, 1);
                    cuts.add(cal.getTime());
                }
            }
            split(detail, cuts, null, basis, result);
        }
        return result;
    }

    /**
     * 计息基础天数：Actual_360 为 360；ISDA_Actual_365 按日期所在年份 366/365；
     * Actual_actual 为日期所在计息年度（计息起始日的周年区间）的天数；其余为 365。
     */
    public static int getBasisDay(BasisEnum basis, Date date, Date startIntDate) {
        switch (basis) {
            case Actual_360:
                return 360;
            case ISDA_Actual_365:
                return isLeapYear(get(date, Calendar.YEAR)) ? 366 : 365;
            case Actual_actual:
                int year = getYearIndex(date, startIntDate);
                return DateUtils.getDiffDays(addYears(startIntDate, year), addYears(startIntDate, year + 1)) - 1;
            default:
                return 365;
        }
    }

    /**
     * 在各拆分日（升序，均在区间内）切开明细：原明细保留第一段，其余段复制利率、本金及利息类型。
     */
    private static void split(IntBillDetailInfo detail, List<Date> cuts, Date startIntDate, BasisEnum basis, List<IntBillDetailInfo> result) {
        Date endDate = detail.getEndDate();
        IntBillDetailInfo piece = detail;
        for (int i = 0; i <= cuts.size(); i++) {
            if (i > 0) {
                // Each later piece is a new object starting on its cut date, built with 0 as the
                // first argument; principal and interest type are copied from the original.
                piece = IntBillDetailInfo.build(0, cuts.get(i - 1), detail.getRate());
                piece.setPrinciple(detail.getPrinciple());
                piece.setIntType(detail.getIntType());
            }
            // A piece ends on the day before the next cut, as the 03-14 / 03-15 example shows; the
            // last piece keeps the original end date.
            piece.setEndDate(i < cuts.size() ? DateUtils.getLastDay(cuts.get(i), 1) : endDate);
            piece.setDays(DateUtils.getDiffDays(piece.getBeginDate(), piece.getEndDate()));
            // The basis comes from each piece's begin date; splitByLeapYear passes a null start
            // date, which only the Actual_actual branch reads.
            piece.setBasisDay(getBasisDay(basis, piece.getBeginDate(), startIntDate));
            // Sequence numbers run across all details in the result, not per detail.
            piece.setSeq(result.size() + 1);
            result.add(piece);
        }
    }

    /**
     * 日期所在计息年度的序号 n：起始日加 n 年 <= 日期 < 起始日加 n+1 年
     */
    private static int getYearIndex(Date date, Date startIntDate) {
        // Starts from the calendar-year difference and steps back while the anniversary falls
        // after the date. For start 2023-03-15 and date 2024-01-01, the value 1 gives 2024-03-15,
        // which is after the date, so the index is 0.
        int year = get(date, Calendar.YEAR) - get(startIntDate, Calendar.YEAR);
        while (addYears(startIntDate, year).after(date)) {
            year--;
        }
        return year;
    }

    private static Date addYears(Date date, int years) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add moves 29 February to 28 February when the target year is not a leap year.
        cal.add(Calendar.YEAR, years);
        return cal.getTime();
    }

    private static int get(Date date, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(field);
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }
}
