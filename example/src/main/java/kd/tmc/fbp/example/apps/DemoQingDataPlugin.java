/*
 * Feeds a light-analysis page with bill number, amount and business date from t_demo_bill. Each
 * column is declared as name, caption, field type number and a false flag. getDataSet queries by
 * an optional date range. setFilter and initSnapParam both turn an org id into a loaded bos_org
 * object, and initSnapParam also merges in the values from getQueryDate for the snapshot.
 */
package kd.tmc.fbp.example.apps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.report.qing.data.AbstractQingAnlsDataPlugin;

/**
 * 示例应用的轻分析页面：demo_bill 的编号、金额、业务日期，页面按日期范围取数；快照按调度条件的组织保存。
 */
public class DemoQingDataPlugin extends AbstractQingAnlsDataPlugin {

    @Override
    protected List<Object[]> getColumnItems() {
        return Arrays.asList(new Object[]{"billno", "单据编号", QingFieldType.String.toNumber(), false},
                new Object[]{"amount", "金额", QingFieldType.Number.toNumber(), false},
                new Object[]{"bizdate", "业务日期", QingFieldType.Date.toNumber(), false});
    }

    @Override
    protected DataSet getDataSet(Map<String, Object> paramMap) {
        Object start = paramMap.get("startdate");
        // Only startdate switches the range on; enddate is then bound as it is, and SQL between
        // keeps both ends inclusive.
        return DB.queryDataSet("DemoQingDataPlugin", DBRoute.of("demo"),
                "select fbillno billno, famount amount, fbizdate bizdate from t_demo_bill"
                        + (start == null ? "" : " where fbizdate between ? and ?") + " order by fbillno",
                start == null ? new Object[0] : new Object[]{start, paramMap.get("enddate")});
    }

    @Override
    protected ReportQueryParam setFilter(ReportQueryParam param, QFilter[] filters) {
        // Only the first filter's value is used, as the org id.
        param.getFilter().addFilterItem("org", BusinessDataServiceHelper.loadSingle(filters[0].getValue(), "bos_org"));
        return param;
    }

    @Override
    protected Map initSnapParam(Map<String, Object> paramMap) {
        paramMap.computeIfPresent("org", (k, v) -> BusinessDataServiceHelper.loadSingle(v, "bos_org"));
        paramMap.putAll(getQueryDate());
        return paramMap;
    }
}
