/*
 * Tests TmcOrgViewRptFormPlugin on a cas_orgrpt form whose report filter control runs BalanceRpt
 * in tree mode. Setup seeds orgs and rates, grants user 7 orgs 200, 300 and 400, opens the view,
 * and sets unit 1, step display and a total on the filter entity. Each test clears the shown log
 * with takeShown, acts through the view, and compares the logged value changes, visibility
 * changes, tips, report runs and F7 filters.
 */
package kd.tmc.fbp.report.form;

import static kd.tmc.fbp.report.RptData.orgsAndRates;
import static kd.tmc.fbp.report.RptData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.report.data.TmcTreeReportDataPluginTest.BalanceRpt;

/**
 * TmcOrgViewRptFormPlugin on a report form with a tree data plug-in, run as the platform runs a report.
 */
public class TmcOrgViewRptFormPluginTest {

    private FormView view;

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        orgsAndRates();
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setOrgId(100L);
        // These three authorized orgs limit the org F7 and, through the views that hold them, the
        // view F7.
        for (long org : new long[]{200, 300, 400}) {
            save("perm_userorg", "user", 7L, "org", org);
        }
        BalanceRpt rpt = new BalanceRpt();
        rpt.tree = true;
        view = new FormView("cas_orgrpt", "cas_orgrpt", new ReportShowParameter(), new TmcOrgViewRptFormPlugin());
        view.addControl(new ReportFilter("reportfilterap", rpt));
        view.open();
        DynamicObject filter = view.getModel().getDataEntity();
        filter.set("filter_currencyunit", "1");
        filter.set("filter_showttype", "step");
        filter.set("filter_isshowtotal", true);
    }

    /**
     * Adds rows straight into the filter_org collection, so the picks themselves leave no entry in
     * the shown log.
     */
    private void pickOrgs(long... orgIds) {
        for (long orgId : orgIds) {
            view.getModel().getDataEntity().getDynamicObjectCollection("filter_org").addNew().set("fbasedataid", orgId);
        }
    }

    // The org way shows the org field; a currency change re-runs the report with the picked org ids and the form id.
    @Test
    public void pickedOrgsReachTheDataPluginWhichReRunsOnCurrencyChange() {
        // Discards the entries logged while opening, so the assertions see only this test's
        // actions.
        view.takeShown();
        view.setValue("filter_queryway", "org");
        pickOrgs(200, 300);
        // Changing the currency re-runs the report with the picked orgs 200 and 300: A's own 500,
        // A 1200, A1 700 and a total of 1200.
        view.setValue("filter_statcurrency", 10L);
        List<String> shown = view.takeShown();
        assertEquals(List.of("value: filter_queryway = org", "visible: true [filter_org]", "visible: false [filter_orgview]",
                "value: filter_statcurrency = bd_currency#10", "report: 4 rows"), shown.subList(0, 5));
        // The regex pulls orgtext and amount_report out of each logged report row.
        assertEquals(List.of("A 500", "A 1200", "A1 700", "合计 1200"), shown.subList(5, shown.size()).stream()
                .map(s -> s.replaceAll(".*amount_report=([^,]*),.*orgtext=([^,]*),.*", "$2 $1")).collect(Collectors.toList()));
        // The snapshot scheme for the form records the data plug-in's class name as its query
        // plug-in.
        assertEquals(BalanceRpt.class.getName(), QueryServiceHelper.queryOne("fcs_datasnap", "queryplugin",
                new QFilter("formid", "=", "cas_orgrpt").toArray()).getString("queryplugin"));
    }

    // F7 lists authorized orgs for the org field, the views holding them for the view field, all else unfiltered.
    @Test
    public void f7ListsOnlyAuthorizedOrgsAndTheirViews() {
        // View 10 holds only org 600, which user 7 is not authorized for, so the view F7 still
        // lists only 8 and 9.
        save("bos_orgview", "id", 10L, "name", "Other");
        save("bos_org_structure", "view", 10L, "org", 600L, "parent", 0L);
        view.takeShown();
        view.f7("filter_org", 0);
        view.f7("filter_orgview", 0);
        view.f7("filter_statcurrency", 0);
        // The regex drops everything before "filters ". The currency F7 has no filter and lists
        // all three currencies.
        assertEquals(List.of("[id in [200, 300, 400]] rows [200, 300, 400]", "[id in [8, 9]] rows [8, 9]", "[] rows [10, 11, 12]"),
                view.takeShown().stream().map(s -> s.replaceAll(".* filters ", "")).collect(Collectors.toList()));
    }

    // The view way hides and clears the org field; a query without the required view is refused.
    @Test
    public void orgViewQueryWithoutAViewIsRefused() {
        view.setValue("filter_queryway", "org");
        pickOrgs(200);
        view.takeShown();
        // Switching to the view way hides filter_org and empties it, as shown by both the
        // "filter_org = []" entry and the final check.
        view.setValue("filter_queryway", "orgview");
        // Changing the display type re-runs the report, which with no view picked shows the tip
        // and is refused.
        view.setValue("filter_showttype", "flat");
        assertEquals(List.of("value: filter_queryway = orgview", "visible: false [filter_org]", "visible: true [filter_orgview]",
                "value: filter_org = []", "value: filter_showttype = flat", "tip: 请选择组织视图。", "report: refused"), view.takeShown());
        assertTrue(view.getModel().getDataEntity().getDynamicObjectCollection("filter_org").isEmpty());
    }
}
