/*
 * Exercises three tab plugins on cfm_loanbill through small subclasses that supply field, entry
 * and control names: a version tab, a change-history tab and a modify tab. setUp stores the entity
 * record, two currencies and an audited loan bill with one repay row, then records one change
 * history of that state through BillChangeHistoryHelper. Each test then changes and saves the bill
 * further, opens a FormView with one plugin, clicks links and checks the shown forms, field tips,
 * tab messages and cell styles.
 */
package kd.tmc.fbp.formplugin.common.billversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.util.DateUtils;

public class BillVersionTabTest {
    /**
     * change() mutates and saves this same object, so every history or change bill recorded after
     * a change snapshots the new values.
     */
    private DynamicObject bill;

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        DynamicObject entity = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
        entity.set("id", "cfm_loanbill");
        entity.set("number", "cfm_loanbill");
        save(entity);
        for (long id = 1; id <= 2; id++) {
            DynamicObject currency = BusinessDataServiceHelper.newDynamicObject("bd_currency");
            currency.set("id", id);
            currency.set("name", id == 1 ? "CNY" : "USD");
            save(currency);
        }
        bill = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill");
        bill.set("billno", "L1");
        bill.set("billstatus", "C");
        bill.set("loantype", "1");
        bill.set("currency", 1L);
        bill.set("bizdate", DateUtils.stringToDate("2024-01-01", "yyyy-MM-dd"));
        // R1 is the r_key the plugins use to pair repay rows across versions, as set by the
        // entry-key maps of the subclasses.
        DynamicObject row = bill.getDynamicObjectCollection("repay_entry").addNew();
        row.set("r_key", "R1");
        // First recorded state: draw 100, repay 50.
        change(new BigDecimal("100"), new BigDecimal("50"));
        // Records history for application 901, AP-1, reason raise, holding the bill as just saved.
        BillChangeHistoryHelper.addChangeHistory(901L, "cfm_loanapply", "AP-1", "raise", "V", bill);
    }

    private static void save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    /**
     * Sets the draw amount and the first repay row's amount, then saves, so the store holds the
     * new state.
     */
    private void change(BigDecimal amount, BigDecimal repay) {
        bill.set("drawamount", amount);
        bill.getDynamicObjectCollection("repay_entry").get(0).set("r_amount", repay);
        save(bill);
    }

    /**
     * Without a parameter, it opens the saved bill by pk; repaytab and tabap are added because the
     * subclasses name them as the repay entry's tab page and as the tab.
     */
    private FormView open(FormShowParameter parameter, AbstractFormPlugin plugin) {
        if (parameter == null) {
            parameter = new BillShowParameter();
            ((BillShowParameter) parameter).setPkId(bill.getPkValue());
        }
        FormView view = new FormView("cfm_loanbill", "cfm_loanbill", parameter, plugin);
        view.addControl(new TabPage("repaytab"));
        view.addControl(new Tab("tabap"));
        return view.open();
    }

    /**
     * Shown lines starting with one kind, such as fieldtip or cellstyle, in the order shown.
     */
    private static List<String> lines(FormView view, String kind) {
        return Arrays.asList(view.getShown().stream().filter(l -> l.startsWith(kind)).toArray(String[]::new));
    }

    /**
     * Version tab over cfm_loanapply changes, listing h_* fields in modifyentry, pairing repay
     * rows by r_key and hiding bar_save.
     */
    static class VersionEdit extends AbstractBillVersionTabEdit {
        protected String getApplyBillEntity() { return "cfm_loanapply"; }
        protected Map<String, String> getEntryNameAndEntryKey() { return Collections.singletonMap("repay_entry", "r_key"); }
        protected Map<String, String> getEntryPropAndTabPage() { return Collections.singletonMap("repay_entry", "repaytab"); }
        protected String getModifyTabName() { return "modifytab"; }
        protected String getModifyEntryName() { return "modifyentry"; }
        protected List<String> getShowFieldProp() { return Arrays.asList("h_id", "h_version", "h_reason", "h_applyid", "h_applybillno", "h_drawamount"); }
        protected String getClickVersion() { return "h_version"; }
        protected String getClickApplyNo() { return "h_applybillno"; }
        protected List<String> getHiddenButton() { return Collections.singletonList("bar_save"); }
        protected LocaleString getFormTitle() { return new LocaleString("历史版本"); }
        /**
         * Serializes the current model entity to Base64, which the newest version's link carries
         * as bizBillInfo.
         */
        protected String getBizBillInfo() { return SerializationUtils.serializeToBase64(getModel().getDataEntity()); }
    }

    /** Change tab lists the versions, links open a version or the application, a version shows its changes to the next one. */
    @Test
    public void versionTabLinksAndSnapshotHighlights() {
        // Second state, draw 150 and repay 80, recorded for application 902 as AP-2.
        change(new BigDecimal("150"), new BigDecimal("80"));
        BillChangeHistoryHelper.addChangeHistory(902L, "cfm_loanapply", "AP-2", "again", "V", bill);
        FormView view = open(null, new VersionEdit());
        assertTrue(view.getShown().contains("visible: true [modifytab]"));
        DynamicObject first = view.getModel().getEntryEntity("modifyentry").get(0);
        // Versions end in a four-digit sequence; the first recorded one is -0001.
        assertTrue(first.getString("h_version").endsWith("-0001"), first.getString("h_version"));
        // Row 0 is the first change: reason raise, AP-1, draw 100.
        assertEquals("raise AP-1 100", first.get("h_reason") + " " + first.get("h_applybillno") + " " + first.getBigDecimal("h_drawamount").toPlainString());
        // Row 0's version link and row 1's apply-number link each open a form, in that order.
        view.clickHyperLink("modifyentry", "h_version", 0);
        view.clickHyperLink("modifyentry", "h_applybillno", 1);
        FormShowParameter version = view.getShownForms().get(0);
        // The version form learns which history record to show from openHistoryId.
        assertEquals(Collections.singletonMap("openHistoryId", first.get("h_id")), version.getCustomParams());
        assertEquals("cfm_loanapply EDIT MainNewTabPage {} pk 902", view.getShownForms().get(1).toString());
        // The version 1 snapshot shows draw 100 and status A, and flags what differs from version
        // 2.
        FormView snapshot = open(version, new VersionEdit());
        assertEquals(new BigDecimal("100"), snapshot.getModel().getValue("drawamount"));
        assertEquals("A", snapshot.getModel().getValue("billstatus"));
        assertEquals(Arrays.asList("fieldtip: drawamount Warning: 字段有修改", "fieldtip: repay_entry Warning: 字段有修改"), lines(snapshot, "fieldtip"));
        assertTrue(snapshot.getShown().contains("tabmessage repaytab: (有修改)"));
        // In the repay row only r_amount changed (50 to 80), so only that cell is tinted.
        assertEquals(Arrays.asList("cellstyle repay_entry: [row 0 r_amount back rgba(85, 130, 243, .2)]"), lines(snapshot, "cellstyle"));
    }

    /** The newest version compares with the bill info passed on; a new bill and a bill without changes hide the tab. */
    @Test
    public void newestVersionAndHiddenTab() {
        // With a single history record, row 0 is the newest version, and its link carries
        // bizBillInfo.
        FormView view = open(null, new VersionEdit());
        view.clickHyperLink("modifyentry", "h_version", 0);
        assertTrue(view.getShownForms().get(0).getCustomParams().containsKey("bizBillInfo"));
        // Draw goes to 170 while repay stays 50, so against version 1 (100/50) only drawamount
        // differs.
        change(new BigDecimal("170"), new BigDecimal("50"));
        FormShowParameter newest = view.getShownForms().get(0);
        // Replaces the carried bill info with the bill's current state.
        newest.getCustomParams().put("bizBillInfo", SerializationUtils.serializeToBase64(bill));
        assertEquals(Arrays.asList("fieldtip: drawamount Warning: 字段有修改"), lines(open(newest, new VersionEdit()), "fieldtip"));
        // A bill opened as new has no versions, so the tab is hidden.
        FormShowParameter addNew = new BillShowParameter();
        addNew.setStatus(OperationStatus.ADDNEW);
        assertTrue(open(addNew, new VersionEdit()).getShown().contains("visible: false [modifytab]"));
        // With the store cleared, the bill saved again has no history records, so the tab is
        // hidden as well.
        EntityStore.clear();
        bill.set("id", 0L);
        save(bill);
        assertTrue(open(null, new VersionEdit()).getShown().contains("visible: false [modifytab]"));
    }

    /**
     * History tab over cfm_loanchgbill change bills; snapshots hide bar_save, disable drawamount,
     * and this subclass skips desensitizing.
     */
    static class HistoryEdit extends AbstractBillHistoryTabEdit {
        protected String getHistoryEntryName() { return "historyentry"; }
        protected String getClickVersion() { return "chgversion"; }
        protected String getClickChgNo() { return "chgbillno"; }
        protected String getChgBillEntity() { return "cfm_loanchgbill"; }
        protected String getChgSelectFields() { return "id,modifytime,beforechginfo_tag,entryentity.entryname,entryentity.fieldname,entryentity.srcentryid"; }
        protected List<String> getHiddenButton() { return Collections.singletonList("bar_save"); }
        protected List<String> getUnEnAblePaops() { return Collections.singletonList("drawamount"); }
        protected LocaleString getFormTitle() { return new LocaleString("变更前"); }
        protected void setDesensitizeValue() { }
    }

    /**
     * Stores a change bill for L1 with the given status and time, holding the bill's current state
     * as gzip-compressed Base64; each pair in changed becomes an entry row of entry name and field
     * name.
     */
    private Object chgBill(String billno, String status, long time, String... changed) throws Exception {
        DynamicObject chg = BusinessDataServiceHelper.newDynamicObject("cfm_loanchgbill");
        chg.set("billno", billno);
        chg.set("billstatus", status);
        chg.set("srcbillno", "L1");
        chg.set("srcbillpk", String.valueOf(bill.getPkValue()));
        chg.set("srcbilltype", "cfm_loanbill");
        chg.set("modifytime", new Date(time));
        // This SerializationUtils is the login package's class, named in full, not the dataentity
        // one imported above.
        chg.set("beforechginfo_tag", GzipUtils.compress(kd.bos.login.actions.SerializationUtils.serializeToBase64(bill), "UTF-8"));
        for (int i = 0; i < changed.length; i += 2) {
            DynamicObject row = chg.getDynamicObjectCollection("entryentity").addNew();
            row.set("entryname", changed[i]);
            row.set("fieldname", changed[i + 1]);
            row.set("srcentryid", "1");
        }
        save(chg);
        return chg.getPkValue();
    }

    /** History tab lists the audited changes, links open a version or the change bill, a version shows its state before the change in red. */
    @Test
    public void historyTabLinksAndSnapshotBeforeChange() throws Exception {
        // CHG-1 keeps the 100/50 state and lists no changed fields.
        Object first = chgBill("CHG-1", "C", 1000L);
        change(new BigDecimal("150"), new BigDecimal("80"));
        // CHG-2 keeps 150/80 and lists drawamount on the head (empty entry name) and r_amount in
        // repay_entry.
        Object second = chgBill("CHG-2", "C", 2000L, "", "drawamount", "repay_entry", "r_amount");
        // CHG-3 has status A instead of C, and the list below has only two rows.
        chgBill("CHG-3", "A", 3000L);
        FormView view = open(null, new HistoryEdit());
        assertEquals("[L1-0001, L1-0002]", view.getModel().getEntryEntity("historyentry").stream().map(r -> r.getString("chgversion")).toList().toString());
        view.clickHyperLink("historyentry", "chgversion", 1);
        view.clickHyperLink("historyentry", "chgbillno", 0);
        FormShowParameter version = view.getShownForms().get(0);
        // Row 1's version link opens the bill in view mode, with CHG-2's id as openHistoryId.
        assertEquals("cfm_loanbill VIEW MainNewTabPage {openHistoryId=" + second + "} pk " + bill.getPkValue(), version.toString());
        assertEquals("cfm_loanchgbill VIEW MainNewTabPage {} pk " + first, view.getShownForms().get(1).toString());
        version.setCustomParam("source", "chg");
        // With source set to chg, the snapshot shows CHG-2's stored 150, status A, the title 变更前,
        // and the fields CHG-2 lists in red.
        FormView snapshot = open(version, new HistoryEdit());
        assertEquals(new BigDecimal("150"), snapshot.getModel().getValue("drawamount"));
        assertEquals("A", snapshot.getModel().getValue("billstatus"));
        assertEquals(1, snapshot.getModel().getEntryRowCount("historyentry"));
        assertTrue(snapshot.getShown().containsAll(Arrays.asList("title: 变更前", "visible: false [bar_save]", "enable: false [drawamount]",
                "metadata: drawamount {fc=#fb2323}", "cellstyle repay_entry: [row 0 r_amount back #ffffff fore #fb2323]")), snapshot.getShown().toString());
    }

    /**
     * Modify tab comparing the model with the bill's last change history, listing differences as
     * field, before and after rows in modifyinfo.
     */
    static class ModifyEdit extends AbstractShowModifyTabEdit {
        protected DynamicObject getCommPareInfo() { return BillChangeHistoryHelper.deserializeBillInfo(BillChangeHistoryHelper.getLastChangeHistory((Long) getModel().getValue("id"), "cfm_loanbill")); }
        protected String getTabProp() { return "tabap"; }
        protected String getModifyTabProp() { return "modifytabpage"; }
        protected String getModifyEntryProp() { return "modifyinfo"; }
        protected String getModifyEntryFieldProp() { return "m_field"; }
        protected String getModifyEntryBeforeProp() { return "m_before"; }
        protected String getModifyEntryAfterProp() { return "m_after"; }
        protected Map<String, String> getEntryPropAndEntryKey() { return Collections.singletonMap("repay_entry", "r_key"); }
    }

    /**
     * Modify rows printed as field:before>after.
     */
    private static String modifyRows(FormView view) {
        return view.getModel().getEntryEntity("modifyinfo").stream().map(r -> r.get("m_field") + ":" + r.get("m_before") + ">" + r.get("m_after")).toList().toString();
    }

    /** The modify tab lists each changed field before and after and each changed entry, and is rebuilt after submit. */
    @Test
    public void modifyTabListsChangesAndRebuildsAfterSubmit() {
        // Four head fields and the repay amount now differ from the recorded 100/50 state.
        bill.set("loantype", "2");
        bill.set("currency", 2L);
        bill.set("bizdate", DateUtils.stringToDate("2024-02-01", "yyyy-MM-dd"));
        change(new BigDecimal("150"), new BigDecimal("80"));
        FormView view = open(null, new ModifyEdit());
        view.selectTab("tabap", "modifytabpage");
        // Head fields show with their labels and values; the changed entry shows once as
        // repay_entry有修改 with empty before and after.
        assertEquals("[币别:CNY>USD, 提款金额:100.000000>150.000000, 业务日期:2024-01-01>2024-02-01, 贷款类型:1>2, repay_entry有修改:>]", modifyRows(view));
        view.setValue("drawamount", new BigDecimal("170"));
        // After submit the tab is rebuilt from the model, so the draw row now ends in 170.
        view.invokeOperation("submit");
        assertTrue(modifyRows(view).contains("提款金额:100.000000>170.000000"));
    }
}
