/*
 * Tests three surety plugins on records that are seeded before each test. SuretyRepayEditPlugin
 * runs on an lc_arrival bill form, SuretyBizListPlugin on the cfm_creditlimit list and
 * SuretyRepayListPlugin on the lc_arrival list. The tests drive operations and hyperlinks, then
 * read three things: the host's shown forms and messages, the last operation that
 * OperationServiceHelper ran, and the issurety flag reloaded from the store. Arrival 101 has two
 * release bills, 110 (C) and 111 (A), while arrival 100 has none. Credit limit 80 is referenced by
 * surety bills 120 (enabled) and 121 (disabled), by appends 130 and 131 and by release 113. Limit
 * 81 is referenced by surety 122, and limit 82 by nothing.
 */
package kd.tmc.fbp.formplugin.common.surety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * SuretyRepayEditPlugin, SuretyBizListPlugin and SuretyRepayListPlugin in the stand-in's form
 * host, on credit limits, LC arrival (repay) bills and surety, append and release bills in the store.
 */
public class SuretyPluginsTest {

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        save("bd_currency", "id", 1L, "number", "CNY");
        save("lc_lettercredit", "id", 90L, "billno", "LC90");
        // Arrival 100 carries the amount, number and currency that the repay dialog parameters are
        // built from; arrival 101 has only its number and letter of credit.
        save("lc_arrival", "id", 100L, "billno", "AR100", "lettercredit", 90L, "arrivalamount", 500, "arrivalno", "AR100",
                "arrivalcurrency", 1L);
        save("lc_arrival", "id", 101L, "billno", "AR101", "lettercredit", 90L);
        // The two releases of arrival 101 differ only in status, so the tests can tell audited
        // ones apart.
        save("fbd_suretyreleasebill", "id", 110L, "sourcebillid", 101L, "sourcebilltype", "lc_arrival", "billstatus", "C");
        save("fbd_suretyreleasebill", "id", 111L, "sourcebillid", 101L, "sourcebilltype", "lc_arrival", "billstatus", "A");
        for (long id = 80; id <= 82; id++) {
            save("cfm_creditlimit", "id", id, "billno", "CL" + id);
        }
        // Disabled bill 121 and bill 122 on another limit are there to show what surety confirm
        // skips.
        surety("fbd_suretybill", 120L, 80L, "enable", true);
        surety("fbd_suretybill", 121L, 80L, "enable", false);
        surety("fbd_suretybill", 122L, 81L, "enable", true);
        surety("fbd_surety_append", 130L, 80L);
        surety("fbd_surety_append", 131L, 80L);
        surety("fbd_suretyreleasebill", 113L, 80L);
    }

    /**
     * Sets the alternating name/value pairs, saves the record and returns it.
     */
    private static DynamicObject save(String entity, Object... kv) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, kv);
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    private static void set(DynamicObject obj, Object... kv) {
        // Steps two at a time. An odd-length array throws ArrayIndexOutOfBoundsException on its
        // last key, and a key that is not a String throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            obj.set((String) kv[i], kv[i + 1]);
        }
    }

    /**
     * Each surety-type record gets exactly one entry_credit row, and that row points at the given
     * credit limit.
     */
    private static void surety(String entity, long id, long creditLimitId, Object... kv) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, "id", id);
        set(obj, kv);
        obj.getDynamicObjectCollection("entry_credit").addNew().set("creditbillid", creditLimitId);
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    private static String shown(FormView view) {
        // Joins the lines with newlines so contains and endsWith checks can match across several
        // messages.
        return String.join("\n", view.takeShown());
    }

    private static String lastExecuted() {
        List<String> executed = OperationServiceHelper.getExecuted();
        // Reads the newest entry of the executed-operation log; an empty log throws
        // IndexOutOfBoundsException.
        return executed.get(executed.size() - 1);
    }

    private static boolean issurety(long creditLimitId) {
        return BusinessDataServiceHelper.loadSingle(creditLimitId, "cfm_creditlimit").getBoolean("issurety");
    }

    /**
     * A null pk opens a new bill. The release list control is added before open so the plugin can
     * fill it.
     */
    private static FormView repayBill(Long pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pk);
        FormView view = new FormView("lc_arrival", "lc_arrival", parameter, new SuretyRepayEditPlugin());
        view.addControl(new BillList("suretyreleaselistap", "fbd_suretyreleasebill", "fbd_suretyreleasebill"));
        return view.open();
    }

    private static List<Object> listed(FormView view) {
        BillList list = view.getControl("suretyreleaselistap");
        return list.getRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
    }

    /** A repay bill lists its audited release bills, opens one read-only, and refuses unaudit. */
    @Test
    public void repayBillListsItsAuditedReleasesAndRefusesUnaudit() {
        FormView view = repayBill(101L);
        // Only release 110, with status C, is listed; release 111, with status A, is left out.
        assertEquals(Collections.singletonList(110L), listed(view));
        view.clickHyperLink("suretyreleaselistap", "billno", 0);
        // The null result is the refusal; the tip asserted below explains it.
        assertNull(view.invokeOperation("unaudit"));
        String shown = shown(view);
        // Opening the linked release shows it in VIEW status in a new tab.
        assertTrue(shown.contains("form: fbd_suretyreleasebill VIEW MainNewTabPage {} pk 110")
                && shown.contains("tip: 已有下游单据，不允许反审核。"), shown);
    }

    /** A new repay bill lists nothing; a bill without a repay can be unaudited. */
    @Test
    public void newRepayBillListsNothingAndUnrepaidBillUnaudits() {
        assertTrue(listed(repayBill(null)).isEmpty());
        // Arrival 100 has no release bills, so unaudit succeeds.
        assertTrue(repayBill(100L).invokeOperation("unaudit").isSuccess());
    }

    /** Surety confirm opens each enabled surety bill of the selected credit limit and marks the limit. */
    @Test
    public void suretyConfirmOpensEnabledSuretyBillsAndMarksTheLimit() {
        ListView list = new ListView("cfm_creditlimit", "cfm_creditlimit", null, new SuretyBizListPlugin());
        list.open();
        // Limit 80 has three surety bills, but 121 is disabled and 122 belongs to limit 81, so
        // only 120 opens.
        list.selectRows(80L);
        list.invokeOperation("suretyconfigm");
        List<String> forms = list.getShownForms().stream().map(Object::toString).collect(Collectors.toList());
        assertEquals(Collections.singletonList("fbd_suretybill EDIT MainNewTabPage {} pk 120"), forms);
        assertTrue(issurety(80L));
    }

    /** Surety operations need exactly one selected bill; append, release and view open the matching bills. */
    @Test
    public void suretyOperationsNeedOneSelectedBillAndOpenTheirBills() {
        ListView list = new ListView("cfm_creditlimit", "cfm_creditlimit", null, new SuretyBizListPlugin());
        list.open();
        // With nothing selected, surety confirm returns null.
        assertNull(list.invokeOperation("suretyconfigm"));
        list.selectRows(80L, 81L);
        // With two rows selected, release is refused, yet viewsurety below still runs and opens
        // the surety bill list filtered on both limit ids.
        assertNull(list.invokeOperation("suretyrelease"));
        list.invokeOperation("viewsurety");
        list.selectRows(80L);
        // Only one append form opens, pk 130, even though append 131 also references limit 80; the
        // count of 3 below confirms this.
        list.invokeOperation("suretyappend");
        list.invokeOperation("suretyrelease");
        List<String> forms = list.getShownForms().stream().map(Object::toString).collect(Collectors.toList());
        assertEquals("bos_list null MainNewTabPage {dataSource=bizBill} list fbd_suretybill filters "
                + "[entry_credit.creditbillid in [80, 81]]", forms.get(0));
        assertEquals("fbd_surety_append EDIT MainNewTabPage {} pk 130", forms.get(1));
        assertEquals("fbd_suretyreleasebill EDIT MainNewTabPage {} pk 113", forms.get(2));
        assertEquals(3, forms.size());
    }

    /** Save marks only the selected limits that a surety bill references; submit names the list's entity. */
    @Test
    public void saveMarksReferencedLimitsAndSubmitNamesTheEntity() {
        StringBuilder submitted = new StringBuilder();
        // The second plugin appends each operation's option variables. Save contributes "{}" and
        // submit contributes op_from_list_form.
        ListView list = new ListView("cfm_creditlimit", "cfm_creditlimit", null, new SuretyBizListPlugin(),
                new AbstractFormPlugin() {
                    @Override
                    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
                        submitted.append(((FormOperate) args.getSource()).getOption().getVariables());
                    }
                });
        list.open();
        // Limit 81 is referenced by surety bill 122 and limit 82 by none, so only 81 is marked.
        list.selectRows(81L, 82L);
        list.invokeOperation("save");
        assertTrue(issurety(81L));
        assertFalse(issurety(82L));
        list.invokeOperation("submit");
        assertEquals("{}{op_from_list_form=cfm_creditlimit}", submitted.toString());
    }

    /** Surety repay opens the surety-entry dialog for the bill; confirming runs repay on the chosen bills. */
    @Test
    public void suretyRepayOpensTheDialogAndRepaysTheChosenSuretyBills() {
        ListView list = new ListView("lc_arrival", "lc_arrival", null, new SuretyRepayListPlugin());
        list.open();
        list.selectRows(100L);
        list.invokeOperation("suretyrepay");
        FormShowParameter dialog = list.getShownForms().get(0);
        assertEquals("fbd_suretyentry null Modal {srcId=90, srcEntity=lc_arrival, bizId=100, srcCurrencyId=1, "
                + "todoamount=500, bizno=AR100} callback CLOSE_BACK_KEY_SURETY_REPAY", dialog.toString());
        // Closing the dialog returns a map of bill 120 to 300, and repay then runs on
        // fbd_suretybill with ids [120].
        list.closeChild("fbd_suretyentry", Collections.singletonMap("valueMap",
                Collections.singletonMap(120L, new BigDecimal(300))));
        assertTrue(lastExecuted().startsWith("suretyrepay fbd_suretybill OperationResult{success=true, ids=[120]"));
        assertTrue(shown(list).endsWith("success: 保证金抵扣成功，对应保证金单据已完成存出。"));
    }

    /** Once offset a bill cannot be repaid or unaudited, and cancelling runs on its releases or tells there are none. */
    @Test
    public void offsetBillRefusesRepayAndUnauditAndCancelRunsOnItsReleases() {
        ListView list = new ListView("lc_arrival", "lc_arrival", null, new SuretyRepayListPlugin());
        list.open();
        // With no row selected, the repay operation returns null.
        assertNull(list.invokeOperation("suretyrepay"));
        list.selectRows(101L);
        // Arrival 101 already has release bills, so both repay and unaudit are refused.
        assertNull(list.invokeOperation("suretyrepay"));
        assertNull(list.invokeOperation("unaudit"));
        // Cancel runs on both releases of arrival 101, 110 and 111, whatever their status.
        list.invokeOperation("cancelsuretyrepay");
        assertTrue(lastExecuted().startsWith("cancelsuretyrepay fbd_suretyreleasebill OperationResult{success=true, "
                + "ids=[110, 111]"));
        list.selectRows(100L);
        // Arrival 100 has no releases, so cancelling only shows the "none" tip as the last
        // message.
        list.invokeOperation("cancelsuretyrepay");
        String shown = shown(list);
        assertTrue(shown.contains("tip: 已使用过保证金抵扣，不允许再次使用保证金抵扣。") && shown.contains("tip: 已有下游单据，不允许反审核。")
                && shown.contains("success: 取消保证金抵扣成功。") && shown.endsWith("tip: 不存在保证金抵扣记录。"), shown);
        // Four parts mean exactly three "tip: " lines: the repay refusal, the unaudit refusal and
        // the final tip. The no-selection refusal therefore adds no tip.
        assertEquals(4, shown.split("tip: ").length);
    }
}
