/*
 * Gives the tree report base class a data set of demo_bill amounts, summed by org and currency. It
 * also names the field to group subtotals by, the amount field to total, and the column that
 * labels summary rows. isNeedOrgTree returns true, so the base class is asked to roll amounts up
 * the org tree.
 */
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
 * 示例应用的余额汇总报表：demo_bill 按组织、币别汇总的金额，折算后按币别小计，或按组织树逐级汇总。
 */
public class DemoTreeReportDataPlugin extends AbstractTmcTreeReportDataPlugin {

    @Override
    public DataSet queryDataSet(ReportQueryParam queryParam) {
        // Produces one row per org and currency pair, with all amounts of that pair summed;
        // ordering by org id keeps each org's rows next to each other.
        return DB.queryDataSet("DemoTreeReportDataPlugin", DBRoute.of("demo"),
                "select forg org, o.fname orgtext, fcurrency currency, sum(famount) amount from t_demo_bill b"
                        + " join t_demo_org o on o.fid = b.forg group by forg, o.fname, fcurrency order by forg");
    }

    @Override
    public List<String> groupFields() {
        // The singleton is copied into an ArrayList so the caller receives a list it may modify.
        return new ArrayList<>(Collections.singletonList("currency"));
    }

    @Override
    public List<String> sumAmountFields() {
        return new ArrayList<>(Collections.singletonList("amount_report"));
    }

    @Override
    public String sumNameField() {
        // orgtext is the org name that the query takes from the t_demo_org join.
        return "orgtext";
    }

    @Override
    protected boolean isNeedOrgTree() {
        return true;
    }
}
