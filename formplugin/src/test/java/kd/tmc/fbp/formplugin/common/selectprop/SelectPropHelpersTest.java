/*
 * Tests EntityFilterHelper and SelectEntityPropHelper against an md_priceruleedit view. The view
 * is hosted by an empty plugin and has a filter grid and a combo added before it opens. The first
 * test opens the bill filter dialog and round-trips a grid condition through JSON. It then turns
 * that JSON into query filters. The second test lists the entity's fields, fills the combo with
 * chosen field kinds, opens the multi-select field picker and parses a picked value string.
 */
package kd.tmc.fbp.formplugin.common.selectprop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.bean.EntityPropInfo;
import kd.tmc.fbp.common.enums.EntityPropTypeEnum;

public class SelectPropHelpersTest {
    /**
     * This empty plugin serves as the view's plugin and as the owner argument the helpers receive
     * for callbacks.
     */
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() {
    };
    private FormView view;

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        view = new FormView("md_priceruleedit", "md_priceruleedit", null, plugin);
        // Both controls are added before open so the helpers can find them by key.
        view.addControl(new FilterGrid("filtergridap"));
        view.addControl(new ComboEdit("fieldcombo"));
        view.open();
    }

    /** The filter dialog opens for a bill; a grid condition is kept as JSON, restored, and turned into the bills it selects. */
    @Test
    public void billFilterDialogAndGridCondition() {
        // Two loan bills with statuses A and C let the final query show that the filter picks
        // exactly one of them.
        for (String status : new String[]{"A", "C"}) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill");
            bill.set("billstatus", status);
            SaveServiceHelper.save(new DynamicObject[]{bill});
        }
        // Only one form line is expected, so the call with a null entity opens no dialog; the
        // second call opens the tmc_billfilter modal with the entity and tag as parameters.
        EntityFilterHelper.showBillFilterForm(null, "tag", view, plugin, "billfilter");
        EntityFilterHelper.showBillFilterForm("cfm_loanbill", "tag", view, plugin, "billfilter");
        assertEquals(Arrays.asList("form: tmc_billfilter ADDNEW Modal {billNumber=cfm_loanbill, filterTag=tag} callback billfilter"),
                view.getShown().stream().filter(l -> l.startsWith("form")).collect(Collectors.toList()));
        // The grid is bound to the loan bill's fields before a condition row is added.
        EntityFilterHelper.initFilterGrid(view, "filtergridap", "cfm_loanbill");
        FilterGrid grid = view.getControl("filtergridap");
        FilterCondition.Row row = new FilterCondition.Row();
        row.setFieldName("billstatus");
        row.setCompareType("=");
        row.setValue("C");
        grid.getFilterGridState().getFilterCondition().getRows().add(row);
        // The serialized condition is restored into a freshly initialised grid, and equal JSON
        // afterwards shows that the round trip loses nothing.
        String json = EntityFilterHelper.getFilterGridData(view, "filtergridap");
        EntityFilterHelper.initFilterGrid(view, "filtergridap", "cfm_loanbill");
        EntityFilterHelper.loadFilterGrid(view, "filtergridap", json);
        assertEquals(json, EntityFilterHelper.getFilterGridData(view, "filtergridap"));
        // The JSON becomes filters for the query, and only the bill with status C matches
        // billstatus = C.
        assertEquals("[C]", QueryServiceHelper.query("cfm_loanbill", "billstatus", EntityFilterHelper.getFilterGridFilter(json, "cfm_loanbill").toArray())
                .stream().map(r -> r.getString("billstatus")).collect(Collectors.toList()).toString());
    }

    /** An entity's fields (all or of given kinds) as a list and combo, the field picker with its tree, the picked codes. */
    @Test
    public void entityFieldsComboAndPicker() {
        // With false passed, the codes come back in the order pricerule, referdate, id.
        assertEquals("[pricerule, referdate, id]", SelectEntityPropHelper.getEntityProps("md_priceruleedit", false).stream()
                .map(EntityPropInfo::getCode).collect(Collectors.toList()).toString());
        // Asking for the DATE and BASEDATA kinds fills the combo with both matching fields, each
        // shown as code(caption).
        SelectEntityPropHelper.initEnumPropItems(view, "md_priceruleedit", "fieldcombo", EntityPropTypeEnum.DATE, EntityPropTypeEnum.BASEDATA);
        assertTrue(view.getShown().contains("combo fieldcombo: [pricerule(定价规则), referdate(参考日期)]"), view.getShown().toString());
        // The picker opens as the first shown form, with callback "pickfield". Its custom
        // parameters carry the tree nodes as JSON and ismulti as "true".
        SelectEntityPropHelper.showSelectProps(SelectEntityPropParam.build("md_priceruleedit", view, plugin, "pickfield").setMultiSelect(true));
        String tree = (String) view.getShownForms().get(0).getCustomParams().get("treenodes");
        // The base data field appears in the tree as pricerule.id and the date field as plain
        // referdate.
        assertTrue(tree.contains("\"pricerule.id\"") && tree.contains("\"referdate\""), tree);
        assertEquals("true", view.getShownForms().get(0).getCustomParams().get("ismulti"));
        // The input alternates code and caption, and only the codes are kept, joined by commas.
        assertEquals("pricerule,referdate", SelectEntityPropHelper.getSelectPropValues("pricerule,定价规则,referdate,参考日期"));
    }
}
