/*
 * Tests AbstractTmcTreeReportDataPlugin through BalanceRpt, which returns five fixed balance rows
 * (A, A1, and B in currencies 10, 11 and 12), groups by currency and sums amount_report. The tree
 * flag turns on both the org tree and its root node, so one class serves the flat and the tree
 * cases. Setup seeds orgs and rates and sets user 7 in org 100. filter builds the query parameters
 * that each test varies.
 */
package kd.tmc.fbp.report.data;

import static kd.tmc.fbp.report.RptData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * AbstractTmcTreeReportDataPlugin as a balance report of another app subclasses it.
 */
public class TmcTreeReportDataPluginTest {

    public static class BalanceRpt extends AbstractTmcTreeReportDataPlugin {
        /**
         * Both isNeedOrgTree and isOrgNeedAddRootNode return this flag, so whenever the tree is
         * on, it also has a root node.
         */
        public boolean tree;

        @Override
        public DataSet queryDataSet(ReportQueryParam queryParam) {
            return ds("org,orgtext,currency,amount", r(200L, "A", 10L, bd(500)), r(300L, "A1", 11L, bd(100)),
                    r(400L, "B", 10L, bd(300)), r(400L, "B", 11L, bd(200)), r(400L, "B", 12L, bd(100)));
        }

        @Override
        protected boolean isNeedOrgTree() {
            return tree;
        }

        @Override
        protected boolean isOrgNeedAddRootNode() {
            return tree;
        }

        @Override
        public List<String> groupFields() {
            return new ArrayList<>(Collections.singletonList("currency"));
        }

        @Override
        public List<String> sumAmountFields() {
            // The converted amount_report is summed, not the raw amount.
            return Collections.singletonList("amount_report");
        }

        @Override
        public String sumNameField() {
            return "orgtext";
        }
    }

    private final BalanceRpt rpt = new BalanceRpt();

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        orgsAndRates();
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setOrgId(100L);
    }

    /**
     * The statistics currency is 10 (CNY). The unit string divides amounts: with "100", an amount
     * of 500 shows as 5.
     */
    private ReportQueryParam filter(String queryWay, String unit, String showType, boolean sub, boolean total) {
        return param("filter_queryway", queryWay, "filter_statcurrency", BusinessDataServiceHelper.loadSingle(10L, "bd_currency"),
                "filter_currencyunit", unit, "filter_showttype", showType, "filter_isshowsubtotal", sub, "filter_isshowtotal", total);
    }

    /**
     * The total row's rowid is generated, so its leading number is replaced with "id" before
     * comparing.
     */
    private List<String> tree(ReportQueryParam qp) throws Throwable {
        rpt.tree = true;
        List<String> rows = rows(rpt.query(qp, null), "rowid,pid,isgroupnode,orgtext,amount_report,sumlevel");
        rows.set(rows.size() - 1, rows.get(rows.size() - 1).replaceFirst("^\\d+", "id"));
        return rows;
    }

    // Amounts scaled to the unit and converted at the rate (empty without one), subtotals per currency, a total.
    @Test
    public void flatRowsInStatCurrencyAndUnitWithSubtotalsAndTotal() throws Throwable {
        // Worked through at unit 100: A's 500 CNY gives 5 and 5. A1's 100 USD gives 1, which
        // converts to 1×7=7. B's 200 USD gives 14. B's EUR row has no rate, so its amount_report
        // is null. Subtotals are 8, 21 and null, and the total is 29.
        DataSet ds = rpt.query(filter("org", "100", "flat", true, true), null);
        assertEquals(List.of("A 10 5 5 0 10", "B 10 3 3 0 10", "小计 10 null 8 1 10", "A1 11 1 7 0 10", "B 11 2 14 0 10",
                "小计 11 null 21 1 10", "B 12 1 null 0 10", "小计 12 null null 1 10", "合计 null null 29 2 10"),
                rows(ds, "orgtext,currency,amount,amount_report,sumlevel,statcurrency"));
    }

    // The view's tree sums each level into its parent, adds a parent's own-amount row, drops orgs without amounts.
    @Test
    public void orgViewTreeRollsUpLevelsWithOwnAmountRowsAndDropsEmptyOrgs() throws Throwable {
        // At unit 1, A1's 100 USD becomes 700, so A is 500+700=1200. B is 300+1400, with EUR null,
        // so 1700. Group is 1200+1700=2900, and C has no amounts and is dropped. Row 201 is A's
        // own amount under 200.
        ReportQueryParam qp = filter("orgview", "1", "step", false, true);
        qp.getFilter().addFilterItem("filter_orgview", BusinessDataServiceHelper.loadSingle(9L, "bos_orgview"));
        assertEquals(List.of("201 200 0 A 500 0", "100 0 1 Group 2900 0", "200 100 1 A 1200 0", "300 200 0 A1 700 0",
                "400 100 0 B 1700 0", "id 0 0 合计 2900 2"), tree(qp));
    }

    // Orgs whose parent is out of scope hang under the root; without picked orgs the authorized ones are used.
    @Test
    public void orgQueryHangsOrgsWhoseParentIsOutOfScopeUnderTheRoot() throws Throwable {
        // Only org 200 with its lower levels is in scope. Group is left out, so A sits at the root
        // (pid 0), and the total is 1200.
        ReportQueryParam qp = filter("org", "1", "step", false, true);
        qp.getFilter().addFilterItem("filter_org", Arrays.asList(200L));
        qp.getFilter().addFilterItem("filter_isincludelower", true);
        assertEquals(List.of("201 200 0 A 500 0", "200 0 1 A 1200 0", "300 200 0 A1 700 0", "id 0 0 合计 1200 2"), tree(qp));
        // With no picked orgs and no lower levels, user 7's authorized orgs 300 and 400 are used.
        // Their parents are out of scope, so both hang under the root, and the total is
        // 700+1700=2400.
        save("perm_userorg", "user", 7L, "org", 300L);
        save("perm_userorg", "user", 7L, "org", 400L);
        qp.getFilter().addFilterItem("filter_org", null);
        qp.getFilter().addFilterItem("filter_isincludelower", false);
        assertEquals(List.of("300 0 0 A1 700 0", "400 0 0 B 1700 0", "id 0 0 合计 2400 2"), tree(qp));
    }

    // Without an org view no rate applies; an empty business set comes back as it is.
    @Test
    public void withoutAViewNothingIsConvertedAndNoRowsStayAsTheyAre() throws Throwable {
        // The view way with no view picked only scales by the unit: 500/100 gives 5, while
        // amount_report and rate stay null.
        DataSet ds = rpt.query(filter("orgview", "100", "flat", false, false), null);
        assertEquals(List.of("A 5 null null", "A1 1 null null", "B 3 null null", "B 2 null null", "B 1 null null"),
                rows(ds, "orgtext,amount,amount_report,rate"));
        BalanceRpt none = new BalanceRpt() {
            @Override
            public DataSet queryDataSet(ReportQueryParam queryParam) {
                // Filters every row away, so the business set is empty.
                return super.queryDataSet(queryParam).filter("amount < 0");
            }
        };
        DataSet empty = none.query(filter("org", "100", "flat", true, true), null);
        // The empty set keeps its four business columns and gains no report columns.
        assertEquals("[org, orgtext, currency, amount]", Arrays.toString(empty.getRowMeta().getFieldNames()));
        assertEquals(List.of(), rows(empty, "org"));
    }
}
