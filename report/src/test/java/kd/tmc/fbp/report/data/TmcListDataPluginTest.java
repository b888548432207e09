/*
 * Tests AbstractTmcListDataPlugin through TradeRpt, whose query returns one row with an amount the
 * test can change between calls. Setup stores org 200, puts it in the query filter together with
 * form id cas_traderpt, and clears registered extensions before and after each test. The tests
 * cover snapshots saved by execute and read back through snapItem, rows replaced by an
 * INormalReportSDKService extension, and the merge, pivot and group-total helpers.
 */
package kd.tmc.fbp.report.data;

import static kd.tmc.fbp.report.RptData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.fbp.extpoint.INormalReportSDKService;

/**
 * AbstractTmcListDataPlugin as a list report of another app subclasses it.
 */
public class TmcListDataPluginTest {

    public static class TradeRpt extends AbstractTmcListDataPlugin {
        /**
         * The amount can be changed so a test can tell snapshot rows (the old amount) from live
         * rows (the new amount).
         */
        long amount = 100;

        @Override
        protected DataSet query(ReportQueryParam queryParam) {
            return ds("org,amount", r(200L, bd(amount)));
        }
    }

    private final TradeRpt rpt = new TradeRpt();
    private ReportQueryParam qp;

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        // Registered extensions stay in place unless cleared, so both setUp and tearDown clear
        // them.
        PluginProxy.clear();
        save("bos_org", "id", 200L, "name", "A");
        qp = param("org", BusinessDataServiceHelper.loadSingle(200L, "bos_org"));
        qp.getCustomParam().put("formid", "cas_traderpt");
    }

    @AfterEach
    public void tearDown() {
        PluginProxy.clear();
    }

    private List<String> query() throws Throwable {
        return rows(rpt.query(qp, null), "org,amount");
    }

    // execute saves a snapshot and data does not; a snapItem reads it, a missing snapshot gives the live rows.
    @Test
    public void rowsComeLiveOrFromTheSnapshotTheSchedulerSaved() throws Throwable {
        assertEquals(List.of("200 100"), query());
        // The store is empty after setUp, so the fcs_datasnap record found here was left by the
        // first query. Its id serves as the scheme for execute.
        String scheme = QueryServiceHelper.queryOne("fcs_datasnap", "id", new QFilter("formid", "=", "cas_traderpt").toArray())
                .getString("id");
        QFilter[] orgFilter = {new QFilter("org", "=", 200L)};
        // execute stores a snapshot labelled B1 holding the current amount of 100. The amount is
        // then changed to 999.
        rpt.execute("cas_traderpt", scheme, orgFilter, "B1");
        rpt.amount = 999;
        // data returns live rows without saving anything, so the snapshot table still holds one
        // record.
        assertEquals(List.of("200 999"), rows(rpt.data("cas_traderpt", scheme, orgFilter), "org,amount"));
        assertEquals(1, QueryServiceHelper.query("tda_decisanlsreportsnap", "id", null).size());
        // With snapItem B1, both query and getDataSet return the snapshot's 100. B2 has no
        // snapshot, so both fall back to the live 999.
        qp.getFilter().addFilterItem("snapItem", "B1");
        assertEquals(List.of("200 100"), query());
        assertEquals(List.of("200 100"), rows(rpt.getDataSet("cas_traderpt", qp, "B1"), "org,amount"));
        qp.getFilter().addFilterItem("snapItem", "B2");
        assertEquals(List.of("200 999"), query());
        assertEquals(List.of("200 999"), rows(rpt.getDataSet("cas_traderpt", qp, "B2"), "org,amount"));
    }

    // An extension's non-empty data set replaces the live rows; an empty one keeps them.
    @Test
    public void anExtensionReplacesTheLiveRowsUnlessItGivesNone() throws Throwable {
        PluginProxy.register("kd.sdk.tmc.fbp.extpoint.INormalReportSDKService", new INormalReportSDKService() {
            @Override
            public DataSet reBuildDataSet(String pluginClassName, DataSet ds, ReportQueryParam queryParam) {
                // Keeps rows with an amount under 500 and adds amount2 as amount times 2. At 100
                // this gives 200 100 200. At 999 the filter leaves nothing, so the live row comes
                // back unchanged.
                return ds.filter("amount < 500").addField("amount * 2", "amount2");
            }
        });
        assertEquals(List.of("200 100 200"), rows(rpt.query(qp, null), "org,amount,amount2"));
        rpt.amount = 999;
        assertEquals(List.of("200 999"), query());
    }

    // Merge keeps every left row, the pivot counts per value (none for null), group totals leave subtotal rows out.
    @Test
    public void helpersMergePivotAndTotalPerGroup() {
        // A left join on org: org 400 has no name on the right, so it keeps its row with a null
        // name.
        DataSet merged = rpt.mergeDataSet(ds("org,amount", r(200L, bd(5)), r(400L, bd(7))), ds("org,name", r(200L, "A")),
                new String[]{"org"}, new String[]{"org"});
        assertEquals(List.of("200 5 A", "400 7 null"), rows(merged, "org,amount,name"));
        // Each count moves into a column named c plus its type. Org 200 gets c1=2 and c2=1. Org
        // 400 has only type 1, so its c2 is null.
        DataSet counts = ds("org,type,count", r(200L, 1L, 2L), r(200L, 2L, 1L), r(400L, 1L, 5L));
        assertEquals(List.of("200 2 1", "400 5 null"), rows(rpt.ChangeRowToColDataSet(counts, "type", "org", "c"), "org,c1,c2"));
        // a text value's column is named by its hash; a null value gets none
        DataSet texts = ds("org,type,count", r(200L, "A", 2L), r(400L, null, 1L), r(400L, "A", 5L));
        // Org 400's null-type row is dropped, and its A count of 5 fills the hashed column.
        assertEquals(List.of("200 2", "400 5"), rows(rpt.ChangeRowToColDataSet(texts, "type", "org", "t"), "org,t" + "A".hashCode()));
        DataSet bizDs = ds("currency,amount,sumlevel,name", r(10L, bd(5), 0L, "x"), r(10L, bd(3), 0L, "y"),
                r(10L, bd(8), 1L, "sub"), r(11L, bd(2), 0L, "z"));
        // For each currency, the sumlevel-0 rows are summed and the sumlevel-1 row is left out.
        // Currency 10 gives 5+3=8 and currency 11 gives 2. Each total row gets sumlevel 2 and 合计
        // in the name field.
        DataSet totals = rpt.addAllTotalDataSet(bizDs, Collections.singletonList("amount"), Arrays.asList("currency"), "name");
        assertEquals(List.of("10 8 2 合计", "11 2 2 合计"), rows(totals, "currency,amount,sumlevel,name"));
    }
}
