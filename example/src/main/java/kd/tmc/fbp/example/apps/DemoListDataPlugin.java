/*
 * Builds report rows of bill number, currency and amount for the organization picked in the report
 * filter, read straight from t_demo_bill through the demo route and sorted by number.
 */
package kd.tmc.fbp.example.apps;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.ReportQueryParam;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * 示例应用的单据明细报表：过滤条件 org 下的 demo_bill 单据（编号、币别、金额）。
 */
public class DemoListDataPlugin extends AbstractTmcListDataPlugin {

    @Override
    protected DataSet query(ReportQueryParam queryParam) {
        DynamicObject org = (DynamicObject) transQueryParam(queryParam).get("org");
        return DB.queryDataSet("DemoListDataPlugin", DBRoute.of("demo"),
                "select fbillno billno, fcurrency currency, famount amount, 0 sumlevel from t_demo_bill where forg = ? order by fbillno",
                new Object[]{org == null ? 0L : org.getPkValue()});
    }
}
