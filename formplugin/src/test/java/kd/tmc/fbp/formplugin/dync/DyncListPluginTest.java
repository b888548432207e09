/*
 * Tests two abstract dynamic-list plug-ins by running them in FormView and ListView hosts over an
 * entity store that is cleared before each test. The first test gives an anonymous
 * AbstractTmcDyncListPlugin a fixed entity and checks its filter panel, page cache, ticked-row ids
 * and cached filters. The second saves three loan bills and drives an AbstractTreeDyncListPlugin
 * subclass through tree selection, list filtering and the links that open the edit form.
 */
package kd.tmc.fbp.formplugin.dync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.FilterContainer;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DyncListPluginTest {

    @BeforeEach
    public void setUp() {
        // Bills saved by one test would otherwise show up in another test's tree and list rows,
        // and the row assertions depend on exact counts.
        EntityStore.clear();
    }

    /**
     * Saves one cfm_loanbill with the given number and status and returns its primary key, so the
     * tests can compare row keys against the bills they created.
     */
    private static Object bill(String billno, String status) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill");
        bill.set("billno", billno);
        bill.set("billstatus", status);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill.getPkValue();
    }

    /** The page's filter panel serves the plug-in's entity; ticked rows give their ids (none: tip, null); stored filters come back. */
    @Test
    public void dynamicPageFilterPanelSelectedIdsAndStoredFilters() {
        // fillPageData is left empty, so the entry rows come only from the test's own addNew
        // calls.
        AbstractTmcDyncListPlugin plugin = new AbstractTmcDyncListPlugin() {
            protected void fillPageData() {
            }

            protected String getEntityName() {
                return "cfm_loanbill";
            }
        };
        FormView view = new FormView("tmc_dynclist", "tmc_dynclist", null, plugin);
        FilterContainer container = new FilterContainer("filtercontainerap");
        // The container is added before open so that opening can bind it to the entity returned by
        // getEntityName.
        view.addControl(container);
        view.open();
        assertEquals("cfm_loanbill", container.getEntityType().getName());
        assertEquals("cfm_loanbill", view.getPageCache().get("formId"));
        // The rows get ids 501, 502 and 503. Ticking rows 0 and 2 later must give 501 and 503,
        // which skips the middle row.
        for (long id : new long[]{501L, 502L, 503L}) {
            view.getModel().getEntryEntity("entryentity").addNew().set("id", id);
        }
        // With nothing ticked, the plug-in returns null rather than an empty list and shows the
        // tip.
        assertNull(plugin.getSelectedIdList());
        assertTrue(view.getShown().contains("tip: 请选择要执行的数据。"));
        view.selectEntryRows("entryentity", 0, 2);
        assertEquals(Arrays.asList(501L, 503L), plugin.getSelectedIdList());
        // The "qfilters" cache entry holds a JSON list of serialized filters. Until something is
        // put there, the plug-in returns null.
        assertNull(plugin.getQFilterFromPagCache());
        QFilter status = new QFilter("billstatus", "=", "C");
        view.getPageCache().put("qfilters", SerializationUtils.toJsonString(Arrays.asList(status.toSerializedString())));
        // The filters are compared by text because the one read back is rebuilt from its
        // serialized form.
        assertEquals(status.toString(), plugin.getQFilterFromPagCache().get(0).toString());
    }

    /** The tree keeps the bills of the list's filters, a tree row filters the list, its billno link and list bills open the edit form. */
    @Test
    public void treeRowFiltersListAndLinksOpenEditForm() {
        Object l1 = bill("L1", "C");
        bill("L2", "A");
        Object l3 = bill("L3", "C");
        ListShowParameter parameter = new ListShowParameter();
        // Only status C passes, so of L1, L2 and L3 the tree must hold L1 and L3, in the order
        // they were saved.
        parameter.getListFilterParameter().setFilter(new QFilter("billstatus", "=", "C"));
        ListView view = new ListView("cfm_loanbill", "cfm_loanbill", parameter, new AbstractTreeDyncListPlugin() {
            protected String getEditFormId() {
                return "cfm_loanbill_edit";
            }
        });
        BillList tree = new BillList("mainbilllistap", "cfm_loanbill", "cfm_loanbill");
        view.addControl(tree);
        view.open();
        assertEquals(Arrays.asList(l1, l3), tree.getRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()));
        assertEquals(l1, tree.getSelectedRows().get(0).getPrimaryKeyValue());
        // Clicking tree row 1, which is L3, narrows the billlistap list to that single bill.
        view.clickRow("mainbilllistap", 1);
        BillList list = view.getControl("billlistap");
        assertEquals(1, list.getRows().size());
        assertEquals(l3, list.getRows().get(0).getPrimaryKeyValue());
        // The billno link on tree row 1 and showBill(0) on the list each open a form. The first
        // opens as an EDIT modal of the edit form id with L3's key.
        view.clickHyperLink("mainbilllistap", "billno", 1);
        view.showBill(0);
        BillShowParameter link = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("cfm_loanbill_edit EDIT Modal {} pk " + l3, link.toString());
        assertEquals("cfm_loanbill_edit", view.getShownForms().get(1).getFormId());
    }
}
