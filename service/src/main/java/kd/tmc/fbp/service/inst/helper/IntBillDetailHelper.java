/*
 * Merges neighbouring interest detail intervals and finds the interval in force on a date. Both
 * merge methods walk the list backwards and fold an entry into its predecessor when the rates
 * match by compareTo and the entry begins on the day after the predecessor ends. The first method
 * also needs the same interest type and adds up the principals. The second needs equal principals
 * and keeps that amount. The list is changed in place and returned. The lookup expects intervals
 * sorted by ascending begin date.
 */
package kd.tmc.fbp.service.inst.helper;

import java.util.Date;
import java.util.List;

import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * @ClassName IntBillDetailHelper
 * @Description 计息明细合并处理类
 */
public class IntBillDetailHelper {

    /**
     * 计息前合并区间规则：
     *  利率相同、计息方式相同且前后区间相连时，合并为一个区间，本金相加
     *
     * @param detailList    计息明细区间列表
     * @return  合并后的明细区间列表
     */
    public static List<IntBillDetailInfo> mergeDetailByRateAndIntType(List<IntBillDetailInfo> detailList) {

        // 从后往前遍历，删除元素不影响前面的索引
        for ( int index = detailList.size() - 1; index > 0; index--) {

            IntBillDetailInfo detail_x = detailList.get(index);
            IntBillDetailInfo detail_s = detailList.get(index - 1);

            // Rates are compared by compareTo, so 0.05 and 0.050 count as equal. Example:
            // Jan1–Jan31 at 3% with principal 100, followed by Feb1–Feb28 at 3% with the same type
            // and principal 50, becomes Jan1–Feb28 with the days summed and principal 150.
            if (detail_x.getRate().compareTo(detail_s.getRate()) == 0
                    && detail_x.getIntType() == detail_s.getIntType()  // 利息计算方式：单利/复利
                    && detail_x.getBeginDate().compareTo( DateUtils.getNextDay(detail_s.getEndDate(), 1)) == 0){

                // The predecessor takes over the later end date. Because the walk goes backwards,
                // a chain of three mergeable intervals collapses into the first one.
                detail_s.setEndDate(detail_x.getEndDate());
                detail_s.setDays(detail_s.getDays() + detail_x.getDays());
                detail_s.setPrinciple(detail_s.getPrinciple().add(detail_x.getPrinciple()));

                // 已合并到前一条，删除当前明细
                detailList.remove(index);
            }
        }
        return detailList;
    }


    /**
     * 计息前合并区间规则：
     *  利率和计息本金相同且前后区间相连时，合并为一个区间
     *
     * @param detailList    计息明细区间列表
     * @return  合并后的明细区间列表
     */
    public static List<IntBillDetailInfo> mergeDetailByRateAndPrinciple(List<IntBillDetailInfo> detailList) {

        // 从后往前遍历，删除元素不影响前面的索引
        for ( int index = detailList.size() - 1; index > 0; index--) {

            IntBillDetailInfo detail_x = detailList.get(index);
            IntBillDetailInfo detail_s = detailList.get(index - 1);

            // Principals must compare equal, so the merged interval keeps the predecessor's
            // principal unchanged. Only the end date and days grow.
            if (detail_x.getRate().compareTo(detail_s.getRate()) == 0
                    && detail_x.getPrinciple().compareTo(detail_s.getPrinciple()) == 0  // 计息本金相同
                    && detail_x.getBeginDate().compareTo( DateUtils.getNextDay(detail_s.getEndDate(), 1)) == 0){

                detail_s.setEndDate(detail_x.getEndDate());
                detail_s.setDays(detail_s.getDays() + detail_x.getDays());

                // 已合并到前一条，删除当前明细
                detailList.remove(index);
            }
        }
        return detailList;
    }


    /**
     * 根据业务日期获取当前生效的利率信息
     *
     * @param detailList        明细区间
     * @param bizDate     业务日期
     * @return  利率信息
     */
    public static IntBillDetailInfo getNearestRateInfo(List<IntBillDetailInfo> detailList, Date bizDate) {

        // Scanning from the end returns the latest interval whose begin date is on or before
        // bizDate. The result is null for an empty list or when bizDate falls before every
        // interval.
        for (int i = detailList.size() - 1; i >= 0; i--) {

            IntBillDetailInfo rateInfo = detailList.get(i);
            if (rateInfo.getBeginDate().compareTo(bizDate) <= 0){
                // 当利率区间起始日期小于等于业务日期
                return rateInfo;
            }
        }
        return null;
    }
}
