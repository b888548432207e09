/*
 * Drives the guarantee-use validator through the letter-of-credit save and submit operations, and
 * once directly. Each test starts with an emptied store, an org whose GM parameter isrelatedebt is
 * on, and two audited contracts: ensure GC-1 with a credit variety and mortgage GC-2 with a
 * non-credit one. Bills carry amount 1000.00 and guarantee-contract rows built from contract,
 * amount, ratio and exchange rate. run returns the operation's error messages, so an empty list
 * means the bill passed.
 */
package kd.tmc.fbp.business.validate.guaranteeuse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.AppParameterServiceHelper;

/**
 * The guarantee-use validator run by the operation on letters of credit, and its rules.
 */
public class GuaranteeUseSaveOrSubmitValidatorTest {

    /**
     * Option variable marking the call as coming from the edit form; with it, the rows on the
     * given bill are checked, and without it, the stored bill and records are checked instead (see
     * the last test).
     */
    private static final String EDIT = "op_from_edit_form";
    private DynamicObject org;
    private DynamicObject ensure;
    private DynamicObject mortgage;

    @BeforeAll
    static void registerValidator() {
        // Both keys are registered because the tests run save as well as submit.
        OperationServiceHelper.register("lc_lettercredit", "save", GuaranteeUseSaveOrSubmitValidator.class);
        OperationServiceHelper.register("lc_lettercredit", "submit", GuaranteeUseSaveOrSubmitValidator.class);
    }

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        org = save("bos_org", "number", "O1");
        // With this parameter on, a way such as 2 with no rows is refused, as
        // guaranteeWayAgainstRows shows.
        AppParameterServiceHelper.setAppParameter("gm", org.getLong("id"), "isrelatedebt", true);
        ensure = contract("GC-1", "ensure", "C", "1");
        mortgage = contract("GC-2", "mortgage", "C", "0");
    }

    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * The guarantee number comes from the bill number with "GC" replaced by "G", so GC-1 becomes
     * G-1; row messages quote G-1, while way-mismatch messages quote GC-1. credit "1" marks the
     * variety as a credit guarantee.
     */
    private static DynamicObject contract(String no, String way, String status, String credit) {
        return save("gm_guaranteecontract", "billno", no, "guaranteeno", no.replace("GC", "G"), "guaranteeway", way,
                "billstatus", status, "bizstatus", "doing", "guaranteevarieties", save("gm_guaranteevarieties", "creditguarantee", credit));
    }

    /**
     * guarantee is the multi-select way as numeric codes such as "2,4" or ",2,7,"; rows are added
     * in order, so the row numbers in messages are 1-based positions here.
     */
    private DynamicObject bill(String guarantee, Object[]... rows) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("lc_lettercredit");
        bill.set("org", org);
        bill.set("amount", new BigDecimal("1000.00"));
        bill.set("guarantee", guarantee);
        for (Object[] row : rows) {
            DynamicObject entry = bill.getDynamicObjectCollection("entry_gcontract").addNew();
            entry.set("gcontract", row[0]);
            entry.set("gamount", new BigDecimal((String) row[1]));
            entry.set("gratio", new BigDecimal((String) row[2]));
            entry.set("gexchrate", new BigDecimal((String) row[3]));
        }
        return bill;
    }

    private static Object[] row(DynamicObject contract, String amount, String ratio, String rate) {
        return new Object[]{contract, amount, ratio, rate};
    }

    /**
     * Every named variable is set to "true" on the option.
     */
    private static List<String> run(String operateKey, DynamicObject bill, String... variables) {
        OperateOption option = OperateOption.create();
        Arrays.stream(variables).forEach(v -> option.setVariableValue(v, "true"));
        return OperationServiceHelper.executeOperate(operateKey, "lc_lettercredit", new Object[]{bill}, option).getAllErrorInfo();
    }

    @Test // The operation saves a bill whose rows fit, and refuses a submit whose contract way does not
    void operationRunsTheValidator() {
        // Ratio 40 matches 400.00 / 1000.00 = 0.40, so the save passes and the bill is stored.
        DynamicObject good = bill("2", row(ensure, "400.00", "40", "1"));
        assertEquals(Collections.emptyList(), run("save", good, EDIT));
        assertTrue(EntityStore.exists("lc_lettercredit", good.getPkValue()));
        assertEquals(List.of("担保合同【GC-2】的担保方式与单据不匹配。"), run("submit", bill("2", row(mortgage, "400.00", "40", "1")), EDIT));
    }

    @Test // ensure/mortgage/pledge need rows when the GM parameter is on and a contract sharing a way; other ways allow credit varieties only
    void guaranteeWayAgainstRows() {
        assertEquals(List.of("担保方式为保证、抵押、质押时，请先填写担保信息。"), run("save", bill("2"), EDIT));
        AppParameterServiceHelper.setAppParameter("gm", org.getLong("id"), "isrelatedebt", false);
        assertEquals(Collections.emptyList(), run("save", bill("2"), EDIT));
        // Two rows at 400.00 and 600.00 give ratios 40 and 60 against 1000.00, each matching its
        // row.
        assertEquals(Collections.emptyList(), run("save", bill("2,4", row(ensure, "400.00", "40", "1"), row(mortgage, "600.00", "60", "1")), EDIT));
        assertEquals(List.of("担保合同【GC-1】的担保方式与单据不匹配。"), run("save", bill("5", row(ensure, "400.00", "40", "1")), EDIT));
        // Way 1 is not ensure, mortgage or pledge, so only credit-variety contracts may appear;
        // GC-2's variety has credit "0" and is refused, while GC-1 (credit "1") passes below.
        assertEquals(List.of("担保方式不包含保证、抵押、质押时，“担保信息”不允许存在非额度担保信息。"),
                run("save", bill("1", row(mortgage, "400.00", "40", "1")), EDIT));
        assertEquals(Collections.emptyList(), run("save", bill("1", row(ensure, "400.00", "40", "1")), EDIT));
    }

    @Test // a zero-ratio row is dropped; missing amount or rate is reported; the ratio must match amount / business amount
    void rowValuesAndRatio() {
        DynamicObject third = contract("GC-3", "ensure", "C", "1");
        // Row 1 has ratio 0 and is dropped without a message, yet the numbering still counts it;
        // row 2's zero amount is reported as empty, row 3's zero rate likewise, and row 4 gives
        // 300.00 / 1000.00 = 30, which does not match 40.
        assertEquals(List.of("第1行，担保金额不能为空。", "第2行，折算汇率不能为空。", "第3行，担保合同G-3所在分录行中担保金额除以单据业务金额所得与担保比例不匹配。"),
                run("save", bill("2,4", row(mortgage, "0", "0", "0"), row(ensure, "0", "40", "1"), row(mortgage, "400.00", "40", "0"),
                        row(third, "300.00", "40", "1")), EDIT));
    }

    @Test // contracts must be audited and not closed, and a contract used twice is reported once
    void contractStatusAndDuplicates() {
        DynamicObject saved = contract("GC-3", "ensure", "B", "1");
        DynamicObject closed = contract("GC-4", "ensure", "C", "1");
        closed.set("bizstatus", "closed");
        SaveServiceHelper.save(new DynamicObject[]{closed});
        // Status B is not audited and GC-4's bizstatus is closed; GC-1 appears twice but is
        // reported once, after the row messages.
        assertEquals(List.of("第1行，担保合同G-3非审核状态。", "第2行，担保合同G-4业务状态已是关闭状态。", "担保信息中担保合同G-1存在重复。"),
                run("save", bill("2,4", row(saved, "100.00", "10", "1"), row(closed, "100.00", "10", "1"), row(ensure, "100.00", "10", "1"),
                        row(ensure, "100.00", "10", "1"), row(mortgage, "100.00", "10", "1")), EDIT));
    }

    @Test // on submit only, "no guarantee" (7) cannot be combined with another way; the skip option skips every check
    void submitOnlyCheckAndSkipOption() {
        // With comma-wrapped codes, way 7 alongside 2 passes on save, is refused on submit, and 7
        // alone passes on submit.
        DynamicObject bill = bill(",2,7,", row(ensure, "400.00", "40", "1"));
        assertEquals(Collections.emptyList(), run("save", bill, EDIT));
        assertEquals(List.of("无担保及其他担保方式不能同时存在。"), run("submit", bill, EDIT));
        assertEquals(Collections.emptyList(), run("submit", bill(",7,"), EDIT));
        // This row has a zero rate and no mortgage way, yet the skip variable lets the submit
        // pass.
        assertEquals(Collections.emptyList(), run("submit", bill("2,7", row(mortgage, "0", "40", "0")), EDIT, "_ignore_validate_gc"));
    }

    @Test // outside the edit form the stored bill and its stored guarantee-use records are checked instead of the rows given
    void storedRecordsWhenNotFromEditForm() {
        DynamicObject bill = bill("2", row(ensure, "400.00", "40", "1"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // The stored record points at GC-5, whose status A is not audited.
        save("gm_guaranteeuse", "gsrcbillid", bill.getLong("id"), "gcontract", contract("GC-5", "ensure", "A", "1"),
                "gamount", new BigDecimal("400.00"), "gratio", new BigDecimal("40"), "gexchrate", BigDecimal.ONE);
        // Changed in memory only: the stored bill keeps way 2.
        bill.set("guarantee", "4");
        String mismatch = "担保合同【GC-1】的担保方式与单据不匹配。";
        // Edit-form and import calls check the in-memory rows, and GC-1 does not fit way 4; a
        // plain call checks the stored record and reports GC-5's status instead.
        assertEquals(List.of(mismatch), run("save", bill, EDIT));
        assertEquals(List.of(mismatch), run("save", bill, "importtag_of_datasource"));
        assertEquals(List.of("第1行，担保合同G-5非审核状态。"), run("save", bill));
        GuaranteeUseSaveOrSubmitValidator validator = new GuaranteeUseSaveOrSubmitValidator();
        // Called directly, the validator returns a map from bill id to message; false behaves like
        // the plain call, true like the edit-form call.
        assertEquals(Collections.singletonMap(bill.getLong("id"), "第1行，担保合同G-5非审核状态。"),
                validator.validate(new DynamicObject[]{bill}, false));
        assertEquals(Collections.singletonMap(bill.getLong("id"), mismatch), validator.validate(new DynamicObject[]{bill}, true));
    }
}
