/*
 * Tests AbstractQingAnlsDataPlugin through FundQing, a subclass that serves three fixed rows and
 * counts how often it queries them. Each test opens a FormView on cas_fundqing with the plugin. It
 * reads the layout with getMeta and reads rows through page, which calls getData with the view's
 * page id. Rows appear only after setFilterParameter. The first page runs getDataSet, and later
 * pages of the same result come from the cache until a read runs past the end. A saved snapshot,
 * the date picker and a registered IQingReportSDKService extension each change which columns and
 * values come back.
 */
package kd.tmc.fbp.report.qing.data;

import static kd.tmc.fbp.report.RptData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.extplugin.PluginProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.tmc.fbp.extpoint.IQingReportSDKService;

/**
 * AbstractQingAnlsDataPlugin as a Qing analysis page of another app subclasses it.
 */
public class QingAnlsDataPluginTest {

    public static class FundQing extends AbstractQingAnlsDataPlugin {
        long amount = 100;
        int queries;
        final List<Object> rowOrgs = new ArrayList<>();

        @Override
        protected List<Object[]> getColumnItems() {
            // Each item is {key, display name, field type number, hidden}, and the meta test reads
            // them back in that order; the Date type comes back as field type 3.
            return Arrays.asList(new Object[]{QING_SORT, "序号", 1, true}, new Object[]{"org", "组织", 1, false},
                    new Object[]{"bizdate", "日期", QingFieldType.Date.toNumber(), false}, new Object[]{"amount", "金额", 2, false});
        }

        @Override
        protected DataSet getDataSet(Map<String, Object> paramMap) {
            // Counted so a test can tell a fresh query from a page served out of the cache.
            queries++;
            // Three rows, with orgs 200, 300 and 400. Only the first row's amount follows the
            // amount field, which lets the snapshot test tell saved values from live ones.
            return ds("org,bizdate,amount", r(200L, new Date(1000L), bd(amount)),
                    r(300L, new Date(2000L), BigDecimal.ONE), r(400L, new Date(3000L), BigDecimal.TEN));
        }

        @Override
        protected void dealRowOtherValue(List<Object[]> columns, Row rs) {
            // Called once per row, so after a full read rowOrgs holds 200, 300 and 400 in that
            // order.
            rowOrgs.add(rs.get("org"));
        }

        @Override
        protected ReportQueryParam setFilter(ReportQueryParam param, QFilter[] filters) {
            // Turns the first filter's value, org id 200 in the snapshot test, into the loaded
            // bos_org record.
            param.getFilter().addFilterItem("org", BusinessDataServiceHelper.loadSingle(filters[0].getValue(), "bos_org"));
            return param;
        }

        @Override
        protected Map initSnapParam(Map<String, Object> paramMap) {
            // Replaces org only when the map already has that key; the id becomes the loaded
            // bos_org record.
            paramMap.computeIfPresent("org", (k, v) -> BusinessDataServiceHelper.loadSingle(v, "bos_org"));
            return paramMap;
        }
    }

    private final FundQing qing = new FundQing();
    private FormView view;

    @BeforeEach
    public void setUp() {
        // Both stores are cleared so nothing saved or registered by an earlier test carries over;
        // org 200 is the only organisation.
        EntityStore.clear();
        PluginProxy.clear();
        save("bos_org", "id", 200L, "name", "A");
        view = new FormView("cas_fundqing", "cas_fundqing", null, qing).open();
    }

    @AfterEach
    public void tearDown() {
        PluginProxy.clear();
    }

    /**
     * start is 1-based: page(1, 2) gives the first two rows and page(3, 2) the third. Each row is
     * printed with Arrays.toString, and dates show as epoch milliseconds.
     */
    private List<String> page(int start, int limit) {
        return qing.getData(view.getPageId(), start, limit).getRows().stream().map(Arrays::toString).collect(Collectors.toList());
    }

    // Layout from the column items; no filter, no rows; pages come from the cache, rebuilt once it is closed.
    @Test
    public void layoutAndRowsPagedFromTheCache() {
        QingMeta meta = qing.getMeta(view.getPageId());
        assertEquals("cas_fundqing id", meta.getEntryEntities().get(0).getKey() + " " + meta.getEntryEntities().get(0).getPkFieldName());
        assertEquals(List.of("qingsort 序号 1 true", "org 组织 1 false", "bizdate 日期 3 false", "amount 金额 2 false"),
                meta.getColumns().stream().map(c -> c.getKey() + " " + c.getName().getLocaleValue() + " " + c.getFieldType()
                        + " " + c.isHide()).collect(Collectors.toList()));
        // No query has run before setFilterParameter, so even the first page is empty.
        assertEquals(List.of(), page(1, 2));
        qing.setFilterParameter("{}");
        // The sort column counts from 0 within each page, so the third row also gets 0 on its own
        // page.
        assertEquals(List.of("[0, 200, 1000, 100]", "[1, 300, 2000, 1]"), page(1, 2));
        assertEquals(List.of("[0, 400, 3000, 10]"), page(3, 2));
        assertEquals(List.of(200L, 300L, 400L), qing.rowOrgs);
        // Both pages came from a single getDataSet call.
        assertEquals(1, qing.queries);
        // Start 5 lies past the three rows, so the page is empty, and the next read of page 3
        // needs a second query.
        assertEquals(List.of(), page(5, 2));
        assertEquals(List.of("[0, 400, 3000, 10]"), page(3, 2));
        assertEquals(2, qing.queries);
    }

    // A snapItem reads the snapshot that execute saved only when isusesnap is on.
    @Test
    public void snapshotRowsOnlyWhenTheSystemParameterAllows() throws Exception {
        // Saves the rows under snapshot S1 while amount is still 100.
        qing.execute("cas_fundqing", "0", new QFilter[]{new QFilter("org", "=", 200L)}, "S1");
        qing.amount = 999;
        qing.setFilterParameter("{\"snapItem\": \"S1\", \"org\": 200}");
        // Without the system parameter the snapItem is ignored, and the live rows show the new
        // amount 999.
        assertEquals(List.of("[0, 200, 1000, 999]", "[1, 300, 2000, 1]"), page(1, 2));
        save("tda_sysparam", "isusesnap", true, "cachetime", 10L);
        // With isusesnap on, the saved 100 comes back instead of 999.
        assertEquals(List.of("[0, 200, 1000, 100]", "[1, 300, 2000, 1]"), page(1, 2));
        assertEquals(List.of("[0, 400, 3000, 10]"), page(3, 2));
    }

    // A preset range ends tomorrow and starts that period earlier; a custom range takes the picker's dates.
    @Test
    public void dateRangeFromThePicker() {
        view.getModel().setValue("dateranges", "thisquarter");
        Map<String, Object> range = qing.getQueryDate();
        // The end is the day after today and the start is three months before that end; both are
        // compared as local dates in the system zone.
        LocalDate end = LocalDate.now().plusDays(1);
        assertEquals(List.of(end.minusMonths(3), end), Stream.of(range.get("startdate"), range.get("enddate"))
                .map(d -> ((Date) d).toInstant().atZone(ZoneId.systemDefault()).toLocalDate()).collect(Collectors.toList()));
        view.getModel().setValue("dateranges", "custom");
        // The custom start and end come back as the very Date values set, with no day added.
        view.getModel().setValue("dateranges_startdate", new Date(1000L));
        view.getModel().setValue("dateranges_enddate", new Date(2000L));
        assertEquals(Map.of("startdate", new Date(1000L), "enddate", new Date(2000L)), qing.getQueryDate());
    }

    // An extension's columns and data set replace the page's own.
    @Test
    public void anExtensionReplacesColumnsAndRows() {
        PluginProxy.register("kd.sdk.tmc.fbp.extpoint.IQingReportSDKService", new IQingReportSDKService() {
            @Override
            public List<Object[]> reBuildQingColumnItems(String pluginClassName, List<Object[]> columnItems) {
                // Keeps only the second item, org, so the sort column is dropped as well.
                return columnItems.subList(1, 2);
            }

            @Override
            public DataSet reBuildQingDataSet(String pluginClassName, DataSet dataSet, Map<String, Object> paramMap) {
                // Drops the row with amount 1, leaving org 200 (amount 100) and org 400 (amount
                // 10).
                return dataSet.filter("amount > 5");
            }
        });
        qing.setFilterParameter("{}");
        // Each remaining row holds only its org value.
        assertEquals(List.of("[200]", "[400]"), page(1, 10));
        // getMeta also reflects the rebuilt column list, which now has one column.
        assertEquals(1, qing.getMeta(view.getPageId()).getColumns().size());
    }
}
