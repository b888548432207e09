/*
 * Tests TmcBaseBillF7ListPlugin by opening a bd_accountbanks list with enable and status filters
 * preset and counting the rows it shows. The saved accounts cover each enable/status pair once, so
 * the count reveals which filters survived.
 */
package kd.tmc.fbp.formplugin.f7;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcBaseBillF7ListPluginTest {

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        // Each code is the enable digit followed by the status letter: enabled C, disabled C,
        // enabled A, disabled A.
        for (String s : new String[]{"1C", "0C", "1A", "0A"}) {
            DynamicObject acct = BusinessDataServiceHelper.newDynamicObject("bd_accountbanks");
            acct.set("enable", s.substring(0, 1));
            acct.set("status", s.substring(1));
            SaveServiceHelper.save(new DynamicObject[]{acct});
        }
    }

    /**
     * Returns the billlistap row count. 4 means both filters were dropped, 2 means only the status
     * filter stayed (the two C accounts), and 1 means both stayed.
     */
    private static int rows(String billFormId, boolean needStatusFilter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.getListFilterParameter().getQFilters().add(new QFilter("enable", "=", "1"));
        parameter.getListFilterParameter().getQFilters().add(new QFilter("status", "=", "C"));
        // The custom parameter is set only on request, so leaving it out is the default case.
        if (needStatusFilter) {
            parameter.setCustomParam("need_status_filter", true);
        }
        ListView view = new ListView(billFormId, "bd_accountbanks", parameter, new TmcBaseBillF7ListPlugin());
        view.open();
        return ((BillList) view.getControl("billlistap")).getRows().size();
    }

    /** The F7 list drops the enable and status filters. */
    @Test
    public void f7ListShowsDisabledRecordsInAnyStatus() {
        assertEquals(4, rows("bd_accountbanks", false));
    }

    /** The status filter stays when the opener asks for it; the market / note F7 forms keep every filter. */
    @Test
    public void statusFilterOnRequestAndFormsThatKeepFilters() {
        assertEquals(2, rows("bd_accountbanks", true));
        // With md_forexquote_f7 as the form id, both filters stay and only the enabled C account
        // remains.
        assertEquals(1, rows("md_forexquote_f7", false));
    }
}
