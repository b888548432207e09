/*
 * Fetches exchange rates from the platform exchange rate service, either singly or as an in-memory
 * data set with one row per currency converted to a target currency.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.servicehelper.basedata.ExchangeRateServiceHelper;

/**
 * 业务基础数据帮助类：汇率
 */
public class TmcBusinessBaseHelper {

    /**
     * 汇率：1单位原币折合目标币的数额，取组织在日期生效的汇率；相同币种为1，没有汇率时为null
     * @param srcCurrencyId 原币
     * @param tarCurrencyId 目标币
     * @param orgId 组织
     * @param date 生效日期
     */
    public static BigDecimal getExchangeRate(Long srcCurrencyId, Long tarCurrencyId, Long orgId, Date date) {
        return ExchangeRateServiceHelper.getExchangeRate(srcCurrencyId, tarCurrencyId, orgId, date);
    }

    /**
     * 各币种折算为统计币的汇率数据集：tarcurrency（被折算的币种）、rate（没有汇率时为空）
     * @param orgQueryWay true时orgId为查询组织，false时为组织视图的根组织；两种取汇率方式相同
     */
    public static DataSet getExChangeDataSet(List<Long> currencyIds, Long tarCurrencyId, long orgId, Date effectDate, boolean orgQueryWay) {
        RowMeta meta = new RowMeta(new String[]{"tarcurrency", "rate"}, new DataType[]{DataType.LongType, DataType.BigDecimalType});
        // The data set is built in memory with one row per currency id, in list order.
        DataSetBuilder builder = Algo.create(TmcBusinessBaseHelper.class.getName()).createDataSetBuilder(meta);
        for (Long currencyId : currencyIds) {
            // Each currency costs one service call. A duplicate id in the list gives a duplicate
            // row, and a missing rate leaves that row's rate null.
            builder.append(new Object[]{currencyId, getExchangeRate(currencyId, tarCurrencyId, orgId, effectDate)});
        }
        return builder.build();
    }
}
