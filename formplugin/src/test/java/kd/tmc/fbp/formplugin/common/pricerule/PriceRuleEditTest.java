/*
 * Tests PriceRuleEdit hosted under a parent bill view. Before each test, setUp clears the entity
 * store and seeds three currencies, three markets and three price rules. Each test builds a parent
 * through open, passes optional custom parameters and then opens the edit form. It then checks the
 * model values, the rows the pricerule F7 offers, the shown log and whether the form closes. The
 * expected F7 rows follow from the market and currency links that setUp creates.
 */
package kd.tmc.fbp.formplugin.common.pricerule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class PriceRuleEditTest {

    /**
     * Builds one record with the given id. For "markets", each value becomes a new row of the
     * multi-value collection with fbasedataid set. For any other field, each value overwrites the
     * same field, so only the last one counts. For example, ("md_pricerule", 72L, "markets", 61L,
     * 62L) gives rule 72 two market rows.
     */
    private static void save(String entity, long id, String field, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("id", id);
        for (Object v : values) {
            if ("markets".equals(field)) {
                obj.getDynamicObjectCollection(field).addNew().set("fbasedataid", v);
            } else {
                obj.set(field, v);
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    @BeforeEach
    public void setUp() {
        // Clearing first keeps records from earlier tests out of the row lists asserted below.
        EntityStore.clear();
        // Currency c gets id c, and market 60+c uses currency c, so markets 61, 62 and 63 carry
        // currencies 1, 2 and 3.
        for (long c = 1; c <= 3; c++) {
            save("bd_currency", c, "name", "C" + c);
            save("md_market", 60 + c, "currency", c);
        }
        // Rule 71 covers currency 1, rule 72 covers currencies 1 and 2, and rule 73 covers
        // currency 3.
        save("md_pricerule", 71L, "markets", 61L);
        save("md_pricerule", 72L, "markets", 61L, 62L);
        save("md_pricerule", 73L, "markets", 63L);
    }

    /**
     * The parent always has currency 1. A non-null swapType adds rateswaptype and a second
     * currency, 2, as reccurrency. The parent is attached before open so the plugin can read it
     * while the form opens.
     */
    private static FormView open(String parentEntity, String status, String swapType, FormShowParameter parameter) {
        FormView parent = new FormView(parentEntity, parentEntity, null).open();
        parent.getModel().setValue("billstatus", status);
        parent.getModel().setValue("currency", 1L);
        if (swapType != null) {
            parent.getModel().setValue("rateswaptype", swapType);
            parent.getModel().setValue("reccurrency", 2L);
        }
        FormView view = new FormView("md_priceruleedit", "md_priceruleedit", parameter, new PriceRuleEdit());
        view.setParentView(parent);
        return view.open();
    }

    /**
     * Triggers the F7 on row 0 and keeps the text from the last "rows " of the newest shown line,
     * for example "rows [71, 72]".
     */
    private static String f7Rows(FormView view) {
        view.f7("pricerule", 0);
        List<String> shown = view.getShown();
        String line = shown.get(shown.size() - 1);
        return line.substring(line.lastIndexOf("rows "));
    }

    /** Opened with a rule and date, the rule F7 lists rules with a market in the bill's currency, "ok" returns the data and closes. */
    @Test
    public void prefilledFilteredAndReturned() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("pricerule", 72L);
        parameter.setCustomParam("referdate", "2024-01-31");
        FormView view = open("tm_structdeposit", "B", null, parameter);
        assertEquals(72L, ((DynamicObject) view.getModel().getValue("pricerule")).getPkValue());
        assertEquals(DateUtils.stringToDate("2024-01-31", "yyyy-MM-dd"), view.getModel().getValue("referdate"));
        // Bill currency 1 appears in the markets of rules 71 and 72 but not in those of rule 73.
        assertEquals("rows [71, 72]", f7Rows(view));
        view.invokeOperation("ok");
        assertSame(view.getModel().getDataEntity(), view.getReturnData());
        assertTrue(view.isClosed());
    }

    /** A currency swap needs rules covering both currencies; a saved bill is not filtered; no date gives the field tip and stays open. */
    @Test
    public void swapSavedBillAndMissingDate() {
        // Adding receive currency 2 leaves only rule 72, the one rule with markets in both
        // currency 1 and currency 2.
        assertEquals("rows [72]", f7Rows(open("tm_rateswap", "B", "currency", null)));
        FormView saved = open("tm_rateswap", "A", "currency", null);
        // Status "A" lifts the filter, so all three rules are listed.
        assertEquals("rows [71, 72, 73]", f7Rows(saved));
        saved.invokeOperation("ok");
        assertTrue(saved.getShown().contains("fieldtip: referdate Error: 参考日期不能为空"));
        assertFalse(saved.isClosed());
    }

    /** From a yield line the rule is hidden and optional; a surviving or finished opener locks it. */
    @Test
    public void yieldLineAndLockedRule() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setParentFormId("md_yieldline");
        parameter.setCustomParam("billstatus", "survival");
        List<String> shown = open("tm_structdeposit", "B", null, parameter).getShown();
        // Opening from md_yieldline with billstatus "survival" is expected to make pricerule
        // optional, hidden and disabled at once.
        assertTrue(shown.containsAll(List.of("mustinput pricerule: false", "visible: false [pricerule]", "enable: false [pricerule]")), shown.toString());
    }
}
