package kd.tmc.fbp.example.apps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.qing.QingFieldType;
import kd.tmc.fbp.report.qing.data.AbstractQingAnlsDataPlugin;

/**
 * 示例应用的轻分析页面：demo_bill 的编号、金额、业务日期。
 */
public class DemoQingDataPlugin extends AbstractQingAnlsDataPlugin {

    @Override
    protected List<Object[]> getColumnItems() {
        return Arrays.asList(new Object[]{"billno", "单据编号", 0, false}, new Object[]{"amount", "金额", 0, false},
                new Object[]{"bizdate", "业务日期", QingFieldType.Date.toNumber(), false});
    }

    @Override
    protected DataSet getDataSet(Map<String, Object> paramMap) {
        return DB.queryDataSet("DemoQingDataPlugin", DBRoute.of("demo"),
                "select fbillno billno, famount amount, fbizdate bizdate from t_demo_bill order by fbillno");
    }
}
