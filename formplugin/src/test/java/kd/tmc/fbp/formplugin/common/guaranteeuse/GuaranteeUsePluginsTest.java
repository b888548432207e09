/*
 * Runs GuaranteeUseBizEntryPlugin, GuaranteeUseListPlugin and CreditLimitLinkGuaranteePlugin in
 * FormView and ListView over a seeded store. The store holds two orgs, two currencies with rates
 * both ways, a normal and a credit guarantee variety, three institutions and three audited
 * guarantee contracts. Helpers build bills with entry_gcontract rows, plus gm_guaranteeuse records
 * that tie a source bill id to a contract with amount, ratio, rate and debt balance. Tests edit
 * fields, open F7s, delete rows and submit, then read rows back as contract, amount, ratio, rate,
 * status and credit. Opts logs each operation's key and variables so a resubmission can be
 * compared.
 */
package kd.tmc.fbp.formplugin.common.guaranteeuse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * GuaranteeUseListPlugin, GuaranteeUseBizEntryPlugin and CreditLimitLinkGuaranteePlugin in the
 * stand-in's form host, on loan bills, letter-of-guarantee applications and guarantee contracts in the store.
 */
public class GuaranteeUsePluginsTest {

    /**
     * Entry holding the guarantee rows on every bill used here.
     */
    private static final String ENTRY = "entry_gcontract";

    /**
     * Filled by Opts with one line per operation that starts.
     */
    private final List<String> ops = new ArrayList<>();

    /**
     * Logs the operate key with its option variables sorted by name by the TreeMap, so the strings
     * compare stably.
     */
    private class Opts extends AbstractFormPlugin {
        @Override
        public void beforeDoOperation(BeforeDoOperationEventArgs args) {
            FormOperate op = (FormOperate) args.getSource();
            ops.add(op.getOperateKey() + " " + new TreeMap<>(op.getOption().getVariables()));
        }
    }

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        save("bos_org", "id", 1L, "name", "O1");
        save("bos_org", "id", 2L, "name", "O2");
        save("bd_currency", "id", 1L, "number", "CNY", "amtprecision", 2);
        save("bd_currency", "id", 2L, "number", "USD", "amtprecision", 2);
        // CNY to USD is 0.14 and USD to CNY is 7.1, both effective from the epoch; rows take these
        // as gexchrate when currencies differ.
        save("bd_exrate", "sourcecurrency", 1L, "targetcurrency", 2L, "rate", "0.14", "effectdate", new Date(0));
        save("bd_exrate", "sourcecurrency", 2L, "targetcurrency", 1L, "rate", "7.1", "effectdate", new Date(0));
        // Variety 6 is the credit guarantee; contracts with it yield rows marked credit.
        save("gm_guaranteevarieties", "id", 5L, "creditguarantee", false);
        save("gm_guaranteevarieties", "id", 6L, "creditguarantee", true);
        save("bd_finorgtype", "id", 7L, "type", "0");
        // Institutions 21 and 22 share category 31; 23 has category 32.
        save("bd_finorginfo", "id", 21L, "finorgtype", 7L, "bank_cate", 31L);
        save("bd_finorginfo", "id", 22L, "finorgtype", 7L, "bank_cate", 31L);
        save("bd_finorginfo", "id", 23L, "finorgtype", 7L, "bank_cate", 32L);
        // Contract 11: 1000 CNY, creditor 22, ensure, variety 5, granting org 1 1000.
        contract(11, 1L, 1000);
        // Contract 12 is in USD with creditor 21 and two guarantee ways, granting org 1 500.
        contract(12, 1L, 500, "currency", 2L, "creditor", 21L, "guaranteeway", ",mortgage,ensure,");
        // Contract 14 uses the credit variety.
        contract(14, 1L, 1000, "guaranteevarieties", 6L);
        // Loan contract 40, which loan bills link to, with guarantee way ensure.
        save("cfm_loancontractbill", "id", 40L, "guarantee", ",ensure,");
    }

    private static DynamicObject save(String entity, Object... kv) {
        return bill(entity, kv);
    }

    /**
     * Saves an entity from head pairs, adding one entry_gcontract row per extra array.
     */
    private static DynamicObject bill(String entity, Object[] head, Object[]... rows) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, head);
        for (Object[] row : rows) {
            set(obj.getDynamicObjectCollection(ENTRY).addNew(), row);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    private static void set(DynamicObject obj, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            obj.set((String) kv[i], kv[i + 1]);
        }
    }

    /**
     * Packs pairs into one array so heads and rows can be passed side by side as varargs.
     */
    private static Object[] a(Object... values) {
        return values;
    }

    /**
     * Audited contract with default fields and one guaranteed-org row; the extra pairs are set
     * after the defaults and override them.
     */
    private static void contract(long id, long org, int granted, Object... kv) {
        DynamicObject gc = BusinessDataServiceHelper.newDynamicObject("gm_guaranteecontract");
        set(gc, "id", id, "billno", "GC" + id, "billstatus", "C", "amount", 1000, "currency", 1L, "creditor", 22L,
                "guaranteeway", ",ensure,", "guaranteevarieties", 5L);
        set(gc, kv);
        set(gc.getDynamicObjectCollection("entry_guaranteedorg").addNew(), "b_guaranteedorg", org, "b_gamount", granted);
        SaveServiceHelper.save(new DynamicObject[]{gc});
    }

    /**
     * Use record of a source bill on a contract, with debtor org 1, rate 1 and bill number B plus
     * the id; extra pairs override these.
     */
    private static void use(long srcBillId, long contractId, Object... kv) {
        DynamicObject use = BusinessDataServiceHelper.newDynamicObject("gm_guaranteeuse");
        set(use, "gsrcbillid", srcBillId, "gsrcbillno", "B" + srcBillId, "gcontract", contractId, "gdebtorg", 1L,
                "gexchrate", 1);
        set(use, kv);
        SaveServiceHelper.save(new DynamicObject[]{use});
    }

    /**
     * Loan bill 50 of 1000 CNY on loan contract 40; its stored row (contract 12, amount 1) gives
     * way on open to rows rebuilt from the use records below.
     */
    private static void loanBill() {
        bill("cfm_loanbill", a("id", 50L, "billno", "LB50", "org", 1L, "currency", 1L, "drawamount", 1000,
                "loancontractbill", 40L), a("gcontract", 12L, "gamount", 1));
        use(50, 11, "gamount", 600, "gratio", 60, "gdebtbalance", 600);
        use(50, 14, "gamount", 0, "gratio", 0, "gdebtbalance", 100);
        // Contract 12 is stored at 300 and 40% with rate 0.14, but the rebuilt last row takes the
        // rest: 1000 − 600 − 0 = 400.
        use(50, 12, "gamount", 300, "gratio", 40, "gdebtbalance", 0, "gexchrate", "0.14");
    }

    /**
     * Application 60 of 1000 CNY is linked to letter 70; letter 70 holds 200 of contract 11 and
     * source 99 holds 700, both audited.
     */
    private static void lgApply(Object[]... rows) {
        save("gm_letterofguarantee", "id", 70L, "billno", "LG70");
        use(70, 11, "billstatus", "C", "gdebtbalance", 200);
        use(99, 11, "billstatus", "C", "gdebtbalance", 700);
        bill("gm_letterofguaapply", a("id", 60L, "billno", "LA60", "org", 1L, "applyorg", 1L, "amount", 1000,
                "currency", 1L, "guaranteeway", ",ensure,", "letterofguarantee", 70L), rows);
    }

    /**
     * Opens an edit form on the pk; a null pk opens a new bill.
     */
    private static FormView open(String formId, String entity, Long pk, AbstractFormPlugin... plugins) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pk);
        return new FormView(formId, entity, parameter, plugins).open();
    }

    /**
     * Status is appended only when non-empty and credit only when flagged; numbers lose trailing
     * zeros.
     */
    private static List<String> rows(FormView view) {
        return view.getModel().getEntryEntity(ENTRY).stream().map(r -> r.getLong("gcontract") + " "
                + num(r.getBigDecimal("gamount")) + " " + num(r.getBigDecimal("gratio")) + " "
                + num(r.getBigDecimal("gexchrate")) + (r.getString("gstatus").isEmpty() ? "" : " " + r.getString("gstatus"))
                + (r.getBoolean("gcreditguarantee") ? " credit" : "")).collect(Collectors.toList());
    }

    private static String num(BigDecimal value) {
        return value == null ? "null" : value.stripTrailingZeros().toPlainString();
    }

    private static String shown(FormView view) {
        return String.join("\n", view.takeShown());
    }

    /** A stored loan bill is opened with its rows rebuilt from gm_guaranteeuse, the last taking the rest. */
    @Test
    public void storedLoanBillReloadsItsRowsFromTheGuaranteeUseRecords() {
        loanBill();
        FormView view = open("cfm_loanbill_b_l", "cfm_loanbill", 50L, new GuaranteeUseBizEntryPlugin());
        // Rows follow the use records in stored order; row 2 shows 400 as the remainder.
        assertEquals(Arrays.asList("11 600 60 1 A", "14 0 0 1 C credit", "12 400 40 0.14 B"), rows(view));
        assertEquals(new BigDecimal(1000), view.getModel().getValue("gcontractamount", 2));
        assertEquals(2L, ((DynamicObject) view.getModel().getValue("gcontractcurrency", 2)).getPkValue());
        // Rebuilding the rows on open leaves the model unchanged.
        assertFalse(view.getModel().getDataChanged());
    }

    /** The contract F7 asks for debtor, creditor and guarantee way first, then offers only matching contracts. */
    @Test
    public void contractF7NamesTheMissingFieldThenOffersOnlyMatchingContracts() {
        // Contracts meant to be left out: 13 with creditor 23 of category 32, 15 unaudited, 16
        // pledge only, 17 for org 2.
        contract(13, 1L, 1000, "creditor", 23L);
        contract(15, 1L, 1000, "billstatus", "A");
        contract(16, 1L, 1000, "guaranteeway", ",pledge,");
        contract(17, 2L, 1000);
        FormView view = open("cfm_loancontract_bl_l", "cfm_loancontractbill", null, new GuaranteeUseBizEntryPlugin());
        IDataModel model = view.getModel();
        model.createNewEntryRow(ENTRY);
        // Each refusal names the first field still missing: debtor, then creditor, then guarantee
        // way.
        assertNull(view.f7("gcontract", 0));
        view.setValue("org", 1L);
        model.createNewEntryRow(ENTRY);
        assertNull(view.f7("gcontract", 0));
        view.setValue("creditorg", 21L);
        model.createNewEntryRow(ENTRY);
        assertNull(view.f7("gcontract", 0));
        String tips = shown(view);
        assertTrue(tips.contains("tip: 请先选择“借款人”。") && tips.contains("tip: 请先选择“债权人”。")
                && tips.contains("tip: 请先选择担保方式。"), tips);
        view.setValue("guarantee", ",2,");
        view.setValue("gcontract", 12L, 0);
        model.createNewEntryRow(ENTRY);
        view.setValue("gcontract", 11L, 1);
        view.f7("gcontract", 1);
        String f7 = shown(view);
        // The F7 of row 1 ends with contract 11 as its only entry.
        assertTrue(f7.endsWith(" selected 11 rows [11]"), f7);
    }

    /** Picking contracts and editing amounts or ratios keep each row and the rows' sum in step with 100. */
    @Test
    public void contractPickAndAmountRatioEditsKeepTheRowsInStep() {
        FormView view = open("cfm_loanbill_b_l", "cfm_loanbill", null, new GuaranteeUseBizEntryPlugin());
        view.setValue("org", 1L);
        view.setValue("currency", 1L);
        view.setValue("drawamount", 100);
        view.setValue("loancontractbill", 40L);
        view.getModel().createNewEntryRow(ENTRY);
        // The first contract takes the whole business amount, 100 at 100%.
        view.setValue("gcontract", 11L, 0);
        assertEquals(Arrays.asList("11 100 100 1"), rows(view));
        view.setValue("gamount", 60, 0);
        view.getModel().createNewEntryRow(ENTRY);
        // With row 0 at 60, the new row on USD contract 12 gets the remaining 40, at rate 0.14,
        // and its rate becomes editable.
        view.setValue("gcontract", 12L, 1);
        assertEquals(Arrays.asList("11 60 60 1", "12 40 40 0.14"), rows(view));
        assertTrue(shown(view).contains("enable: true row 1 [gexchrate]"));
        // 60 + 50 exceeds the business amount 100, so a tip is shown.
        view.setValue("gamount", 50, 1);
        assertTrue(shown(view).contains("tip: 担保金额之和大于业务金额。"));
        view.setValue("gratio", "33.335", 0);
        view.setValue("gratio", "66.665", 1);
        // Amounts follow the ratios at CNY's two decimals: 33.34 and 66.66, which still sum to
        // 100.
        assertEquals(Arrays.asList("11 33.34 33.335 1", "12 66.66 66.665 0.14"), rows(view));
        // 33.335 + 70 exceeds 100, so a tip is shown, yet row 1 keeps 70 and amount 70.
        view.setValue("gratio", 70, 1);
        assertTrue(shown(view).contains("tip: 担保比例之和超过100%。"));
        assertEquals("12 70 70 0.14", rows(view).get(1));
    }

    /** Business amount, status, currency and debtor changes rework the rows. */
    @Test
    public void businessFieldChangesReworkTheRows() {
        loanBill();
        FormView view = open("cfm_loanbill_b_l", "cfm_loanbill", 50L, new GuaranteeUseBizEntryPlugin());
        // Amounts scale by their ratios: 60% of 2000 is 1200, 40% is 800.
        view.setValue("drawamount", 2000);
        assertEquals(Arrays.asList("11 1200 60 1 A", "14 0 0 1 C credit", "12 800 40 0.14 B"), rows(view));
        view.setValue("gstatus", "C", 0);
        view.setValue("currency", 2L);
        // After the switch to USD, rows in status C drop to 0 at the USD to CNY rate 7.1, while
        // USD contract 12 keeps 800 at rate 1.
        assertEquals(Arrays.asList("11 0 0 7.1 C", "14 0 0 7.1 C credit", "12 800 40 1 B"), rows(view));
        // Changing the debtor to org 2 clears every row.
        view.setValue("org", 2L);
        assertEquals(0, view.getModel().getEntryRowCount(ENTRY));
    }

    /** Guards refuse an empty ratio, status edits without a source record, and replacing or deleting originals. */
    @Test
    public void guardsKeepTheSourceBillsContractsAndRefuseEmptyInput() {
        // Application 60 holds two status A rows; letter 70 holds contract 11 only.
        lgApply(a("gcontract", 11L, "gamount", 500, "gratio", 50, "gexchrate", 1, "gstatus", "A"),
                a("gcontract", 12L, "gamount", 500, "gratio", 50, "gexchrate", 1, "gstatus", "A"));
        FormView view = open("gm_letterofguaapply", "gm_letterofguaapply", 60L, new GuaranteeUseBizEntryPlugin());
        // An empty ratio, a status edit on row 1 (contract 12), and a status edit on a new row
        // without a contract are each refused with a tip.
        view.setValue("gratio", null, 0);
        view.setValue("gstatus", "C", 1);
        view.getModel().createNewEntryRow(ENTRY);
        view.setValue("gstatus", "C", 2);
        String tips = shown(view);
        assertTrue(tips.contains("tip: “担保比例(%)”不能为空。") && tips.contains("tip: 新增的担保的“担保状态”不能修改。")
                && tips.contains("tip: 请先选择“担保合同编号”。"), tips);
        view.setValue("gstatus", "C", 0);
        assertEquals("C", view.getModel().getValue("gstatus", 0));
        // Contract 11 cannot be replaced; the row keeps 11 and now reads 0 0 in status C.
        view.setValue("gcontract", 14L, 0);
        assertTrue(shown(view).contains("tip: 原担保合同【GC11】不能修改。"));
        assertEquals("11 0 0 1 C", rows(view).get(0));
        // Deleting rows 0 and 1 is refused because row 0 holds GC11; deleting rows 1 and 2 leaves
        // one row.
        view.deleteRows(ENTRY, 0, 1);
        assertTrue(shown(view).contains("tip: 原担保信息【GC11】不能删除。"));
        view.deleteRows(ENTRY, 1, 2);
        assertEquals(1, view.getModel().getEntryRowCount(ENTRY));
        // addguaentry needs a currency first and then a non-zero amount.
        view.setValue("currency", null);
        assertNull(view.invokeOperation("addguaentry"));
        assertTrue(shown(view).contains("tip: 请先填写币别。"));
        // When noguarantee is picked together with ensure, only noguarantee is kept.
        view.setValue("guaranteeway", ",ensure,noguarantee,");
        assertEquals(",noguarantee,", view.getModel().getValue("guaranteeway"));
        view.setValue("currency", 1L);
        view.setValue("amount", 0);
        assertNull(view.invokeOperation("addguaentry"));
        assertTrue(shown(view).contains("tip: 请先填写金额。"));
    }

    /** Submit over the contract's availability (plus what the letter holds) asks; Yes resubmits with the variables. */
    @Test
    public void submitOverAvailabilityAsksAndYesResubmitsWithTheSameVariables() {
        // Contract 11 grants 1000; sources 70 and 99 hold 900 and letter 70's own 200 is added
        // back, leaving 300: 250 passes, 400 asks.
        lgApply(a("gcontract", 11L, "gamount", 250, "gratio", 25, "gexchrate", 1));
        FormView view = open("gm_letterofguaapply", "gm_letterofguaapply", 60L, new GuaranteeUseBizEntryPlugin(), new Opts());
        view.invokeOperation("submit");
        view.setValue("gamount", 400, 0);
        view.invokeOperation("submit");
        // Answering No cancels the submit.
        view.answerConfirm(MessageBoxResult.No);
        String shown = shown(view);
        assertTrue(shown.contains("confirm: confirm_guarantee_amount 担保信息第1行分录中的担保金额已经超出被担保金额，是否继续提交？"), shown);
        assertTrue(shown.contains("operation: submit OperationResult{success=true")
                && shown.endsWith("operation: submit cancelled\nanswer: confirm_guarantee_amount No"), shown);
        view.invokeOperation("submit");
        // Answering Yes resubmits with afterConfirm=1 and stop_beforeDoOperation added to the same
        // variables.
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(shown(view).endsWith("success=true, ids=[60], messages=[]}"));
        view.invokeOperation("unsubmit");
        assertEquals(Arrays.asList("submit {formId=gm_letterofguaapply, op_from_edit_form=gm_letterofguaapply}",
                "submit {afterConfirm=1, formId=gm_letterofguaapply, op_from_edit_form=gm_letterofguaapply, "
                        + "stop_beforeDoOperation=true}", "unsubmit {formId=gm_letterofguaapply}"),
                ops.subList(ops.size() - 3, ops.size()));
    }

    /** List submit of loan bills names the row over its contract's availability; Yes resubmits. */
    @Test
    public void listSubmitAsksForRowsOverAvailabilityAndYesSubmitsTheSelection() {
        loanBill();
        bill("cfm_loanbill", a("id", 51L, "billno", "LB51", "org", 1L, "currency", 1L, "drawamount", 2000));
        // Bill 51's 1200 on contract 11 exceeds the 1000 granted to org 1, so only B51 is named.
        use(51, 11, "gamount", 1200, "gratio", 60);
        ListView list = new ListView("cfm_loanbill_b_l", "cfm_loanbill", null, new GuaranteeUseListPlugin(), new Opts());
        list.open();
        list.selectRows(50L, 51L);
        // The first submit asks and returns no result.
        assertNull(list.invokeOperation("submit"));
        assertTrue(shown(list).contains("confirm: confirm_guarantee_amount 【B51】担保信息第1行分录\n"
                + "中的担保金额已经超出被担保金额，是否继续提交？"));
        list.answerConfirm(MessageBoxResult.Yes);
        // Yes submits the selection, and bill 51 reaches status B.
        assertEquals("B", BusinessDataServiceHelper.loadSingle(51L, "cfm_loanbill").getString("billstatus"));
        list.invokeOperation("unaudit");
        assertEquals(Arrays.asList("submit {afterConfirm=1, formId=cfm_loanbill_b_l}", "unaudit {formId=cfm_loanbill_b_l}"),
                ops.subList(ops.size() - 2, ops.size()));
    }

    /** On application lists the rows come from each bill, and a letter's own holding is added back. */
    @Test
    public void applicationListAddsBackWhatTheLinkedLetterHolds() {
        lgApply(a("gcontract", 11L, "gamount", 250, "gexchrate", 1));
        bill("gm_letterofguaapply", a("id", 61L, "billno", "LA61", "org", 1L, "applyorg", 1L),
                a("gcontract", 11L, "gamount", 250, "gexchrate", 1));
        ListView list = new ListView("gm_letterofguaapply", "gm_letterofguaapply", null, new GuaranteeUseListPlugin());
        list.open();
        list.selectRows(60L, 61L);
        assertNull(list.invokeOperation("submit"));
        String shown = shown(list);
        assertTrue(shown.contains("【LA61】担保信息第1行分录\n中的") && !shown.contains("【LA60】"), shown);
    }

    /** Bills of two debtor orgs on one contract: each row is checked against what the contract grants its own org. */
    @Test
    public void listSubmitChecksEachRowAgainstItsOwnDebtorOrg() {
        // Contract 19 grants org 1 600 and org 2 300.
        contract(19, 1L, 600);
        DynamicObject gc = BusinessDataServiceHelper.loadSingle(19L, "gm_guaranteecontract");
        set(gc.getDynamicObjectCollection("entry_guaranteedorg").addNew(), "b_guaranteedorg", 2L, "b_gamount", 300);
        SaveServiceHelper.save(new DynamicObject[]{gc});
        // LA62 (org 1, 500) and LA63 (org 2, 200) each fit their own org's grant, so submit runs
        // without asking.
        bill("gm_letterofguaapply", a("id", 62L, "billno", "LA62", "org", 1L), a("gcontract", 19L, "gamount", 500, "gexchrate", 1));
        bill("gm_letterofguaapply", a("id", 63L, "billno", "LA63", "org", 2L), a("gcontract", 19L, "gamount", 200, "gexchrate", 1));
        ListView list = new ListView("gm_letterofguaapply", "gm_letterofguaapply", null, new GuaranteeUseListPlugin());
        list.open();
        list.selectRows(62L, 63L);
        assertTrue(list.invokeOperation("submit") != null, shown(list));
    }

    /** Choosing a credit limit carries its guarantee rows, scaled by the credit ratio, and locks them. */
    @Test
    public void creditLimitCarriesItsScaledGuaranteeRowsAndLocksThem() {
        // Contract 18 is a USD credit contract; limit 80 uses contracts 14 and 18 at 50% each,
        // limit 81 uses 14 at 100%.
        contract(18, 1L, 1000, "currency", 2L, "guaranteevarieties", 6L);
        save("cfm_creditlimit", "id", 80L, "billno", "CL80");
        save("cfm_creditlimit", "id", 81L, "billno", "CL81");
        // Loan bill 52's credit use carries credit ratio 80.
        save("cfm_credituse", "srcbillid", 52L, "srcbilltype", "cfm_loanbill", "creditratio", 80);
        use(80, 14, "gratio", 50, "gcomment", "c1");
        use(80, 18, "gratio", 50);
        use(81, 14, "gratio", 100);
        bill("cfm_loanbill", a("id", 52L, "org", 1L, "currency", 1L, "drawamount", 1000, "loancontractbill", 40L));
        FormView view = open("cfm_loanbill_b_l", "cfm_loanbill", 52L, new GuaranteeUseBizEntryPlugin(),
                new CreditLimitLinkGuaranteePlugin());
        view.setValue("creditlimit", 80L);
        // Each row gets 50% × 80% = 40% of 1000, which is 400; the USD contract row gets rate
        // 0.14.
        assertEquals(Arrays.asList("14 400 40 1 credit", "18 400 40 0.14 credit"), rows(view));
        assertEquals("c1", view.getModel().getValue("gcomment", 0));
        String shown = shown(view);
        assertTrue(shown.contains("enable: false row 0 [gcontract, gexchrate, gcomment]")
                && shown.contains("enable: false row 1 [gcontract, gexchrate, gcomment]"), shown);
        // Limit 81 replaces both rows: 100% × 80% = 80%, which is 800.
        view.setValue("creditlimit", 81L);
        assertEquals(Arrays.asList("14 800 80 1 credit"), rows(view));
        view.deleteRows(ENTRY, 0);
        // Deleting a row carried in from the credit limit is refused with a tip.
        assertTrue(shown(view).contains("tip: 授信携带过来的担保信息不可以删除。"));
        assertEquals(1, view.getModel().getEntryRowCount(ENTRY));
    }

    /** Rows carried by a credit limit stay locked on open; a deletion touching one is refused as a whole. */
    @Test
    public void deletionTouchingACreditRowIsRefused() {
        // Row 0 is flagged credit and row 1 is not.
        bill("cfm_loanbill", a("id", 53L, "org", 1L, "currency", 1L, "drawamount", 1000),
                a("gcontract", 14L, "gcreditguarantee", true), a("gcontract", 11L));
        FormView view = open("cfm_loanbill_b_l", "cfm_loanbill", 53L, new CreditLimitLinkGuaranteePlugin());
        // Deleting both rows is refused as a whole, and only row 0 is locked.
        view.deleteRows(ENTRY, 0, 1);
        String shown = shown(view);
        assertTrue(shown.contains("enable: false row 0 [gcontract, gexchrate, gcomment]") && !shown.contains("row 1 [")
                && shown.contains("rows: entry_gcontract [0, 1] not deleted"), shown);
        // Deleting row 1 alone succeeds.
        view.deleteRows(ENTRY, 1);
        assertEquals(Arrays.asList("14 0 0 0 credit"), rows(view));
    }
}
