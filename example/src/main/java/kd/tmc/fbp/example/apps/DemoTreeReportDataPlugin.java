package kd.tmc.fbp.example.apps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.ReportQueryParam;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

/**
 * 示例应用的余额汇总报表：demo_bill 的组织、币别、金额，按币别小计。
 */
public class DemoTreeReportDataPlugin extends AbstractTmcTreeReportDataPlugin {

    @Override
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        return DB.queryDataSet("DemoTreeReportDataPlugin", DBRoute.of("demo"),
                "select fbillno billno, forg org, fcurrency currency, famount amount from t_demo_bill order by fbillno");
    }

    @Override
    public List<String> groupFields() {
        return new ArrayList<>(Collections.singletonList("currency"));
    }

    @Override
    public List<String> sumAmountFields() {
        return new ArrayList<>(Collections.singletonList("amount"));
    }

    @Override
    public String sumNameField() {
        return "billno";
    }
}
