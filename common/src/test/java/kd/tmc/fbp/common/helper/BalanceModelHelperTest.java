/*
 * Exercises the balance helpers against saved records. setUp builds an account without a bank
 * interface (plain), one with it (linked), a cash journal and three balance-table rows, so each
 * balance type has a known amount. BalanceModelHelper.getAmount picks the book, the table or
 * either one by type, and writes the entity it read into the bean. BizBalanceModelHelper reads
 * running balances one at a time or in a batch. It also finds an enabled model by model type,
 * bill, account property and balance type, then totals that model's formula. payModel builds such
 * a model, and every test starts from a cleared EntityStore.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.apps.CasBalanceService;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.bean.BalanceModelBean;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;

/**
 * Balances by type, running balances, the balance-model formula and its formula view.
 */
public class BalanceModelHelperTest {

    /**
     * Currency shared by the journal, the table rows and the bills; the one bill and the lookup
     * that use 8 show that amounts are filtered by currency.
     */
    private static final long CCY = 7L;
    /**
     * Apply condition of both bill entries: only bills whose billstatus equals C count, which
     * leaves out payModel's A bill of 999.
     */
    private static final String PAID = "{\"filterCondition\":{\"rows\":[{\"fieldName\":\"billstatus\",\"compareType\":\"=\",\"value\":\"C\"}]}}";
    /**
     * Modify time stamped on every balance-table row, so a running balance's last time can be
     * checked for an exact value.
     */
    private static final Date MODIFIED = new Date(5000L);
    /**
     * Account with finorgtype BANK, a bank name and a bank category, and no issetbankinterface
     * flag; reset in setUp.
     */
    private long plain;
    /**
     * Account with a bank interface; its either-type balance comes from the table (55) instead of
     * the book.
     */
    private long linked;

    /**
     * Creates, fills and saves an entity, so the returned object already carries its new primary
     * key.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, values);
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    /**
     * values alternate field name and value and must come in pairs, since each step reads values[i
     * + 1].
     */
    private static DynamicObject set(DynamicObject obj, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    private static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    private static BigDecimal n(String text) {
        return new BigDecimal(text);
    }

    /**
     * One bei_bankbalance row for the account in CCY; the balance type returns the newest row's
     * valibalance, not its amount (880 rather than 900 for plain).
     */
    private static void table(long acct, long bizdate, String amount, String vali) {
        save("bei_bankbalance", "accountbank", acct, "currency", CCY, "bizdate", new Date(bizdate), "modifytime", MODIFIED,
                "amount", n(amount), "valibalance", n(vali));
    }

    @BeforeEach
    public void setUp() {
        // Clears every stored entity, so ids and sums start fresh in each test.
        EntityStore.clear();
        // The bank gets a category, so the model's header row can show both the bank name and its
        // category.
        long bank = id(save("bd_finorginfo", "name", "工商银行", "bank_cate", id(save("bd_bankcgsetting", "name", "国有银行"))));
        plain = id(save("bd_accountbanks", "bankaccountnumber", "6222001", "company", 100L, "bank", bank,
                "finorgtype", Long.valueOf(FinOrgTypeEnum.BANK.getValue())));
        linked = id(save("bd_accountbanks", "bankaccountnumber", "6222002", "company", 100L, "issetbankinterface", true));
        // Debit 500 minus credit 120 gives plain a book balance of 380.
        save("cas_bankjournal", "org", 100L, "accountbank", plain, "currency", CCY, "debitamount", n("500"), "creditamount", n("120"));
        // Two rows for plain: the later bizdate (2000) wins, so its available 880 is the balance,
        // not 790.
        table(plain, 1000L, "800", "790");
        table(plain, 2000L, "900", "880");
        table(linked, 1000L, "60", "55");
    }

    /**
     * Saves the entity names that messages quote, then four CCY bills: C 100 and C 50 on plain, A
     * 999 on plain and C 30 on linked, plus a C 70 bill in currency 8. With plain's balance of 880
     * the model totals 880 + (100 + 50) - 30 + 12.5 = 1012.5.
     */
    private long payModel() {
        for (String[] e : new String[][] { { "cas_paybill", "付款单" }, { "cas_agentpaybill", "代发单" }, { "cas_payinfo", "付款信息" } }) {
            save("bos_entityobject", "id", e[0], "number", e[0], "name", e[1]);
        }
        long[] bills = new long[4];
        String[][] rows = { { "C", "100" }, { "C", "50" }, { "A", "999" }, { "C", "30" } };
        for (int i = 0; i < 4; i++) {
            bills[i] = id(save("cas_agentpaybill", "billstatus", rows[i][0], "payeracctbank", i < 3 ? plain : linked,
                    "currency", CCY, "actpayamt", n(rows[i][1])));
        }
        // Right status and account but currency 8, so the ADD entry skips it.
        save("cas_agentpaybill", "billstatus", "C", "payeracctbank", plain, "currency", 8L, "actpayamt", n("70"));
        // Only this link counts in the SUB entry: it ties plain to the C 30 bill, whose own payer
        // is linked, because that entry takes the account from the link's accountbank. srcbillid 0
        // matches no bill, and the third link belongs to another account.
        save("cas_payinfo", "accountbank", plain, "srcbillid", bills[3]);
        save("cas_payinfo", "accountbank", plain, "srcbillid", 0L);
        save("cas_payinfo", "accountbank", linked, "srcbillid", bills[0]);
        // balancetype balance makes plain's available 880 the model's starting amount; a lookup by
        // any other balance type misses this model.
        DynamicObject model = set(BusinessDataServiceHelper.newDynamicObject("fcs_balancemodel"), "name", "付款余额模型",
                "enable", true, "partcal", true, "balancetype", "balance",
                "modeltype", id(save("fcs_modeltype", "number", "pay", "name", "付款")));
        set(model.getDynamicObjectCollection("bizbillset").addNew(), "bizbill", "cas_paybill", "accountbankprop", "payeracctbank");
        set(model.getDynamicObjectCollection("entry").addNew(), "calformula", "add", "calbill", "cas_agentpaybill", "explain", "已付",
                "accountprop", "payeracctbank", "currencyprop", "currency", "amountprop", "actpayamt", "applycondition_tag", PAID);
        set(model.getDynamicObjectCollection("entry").addNew(), "calformula", "sub", "calbill", "cas_agentpaybill",
                "linkapp", "cas_payinfo", "linkaccountprop", "accountbank", "linkappprop", "srcbillid",
                "currencyprop", "currency", "amountprop", "actpayamt", "applycondition_tag", PAID);
        set(model.getDynamicObjectCollection("entry").addNew(), "calformula", "add", "custom", true, "mserviceconfig_tag",
                "{\"cloud\":\"TC\",\"appid\":\"tm\",\"servicename\":\"bondBizService\",\"methodname\":\"getStrikeValue\","
                        + "\"params\":[{\"val\":null},{\"val\":null},{\"val\":null},{\"val\":\"P\"},{\"val\":12.5}]}");
        SaveServiceHelper.save(new DynamicObject[] { model });
        return id(model);
    }

    /**
     * Shortcut with a throwaway bean, for checks that only need the amount.
     */
    private static BigDecimal amount(String type, long acct, long ccy) {
        return BalanceModelHelper.getAmount(new BalanceModelBean(), type, acct, ccy);
    }

    /** Book balance from the cas journal, newest balance-table row, and "either" by bank interface. */
    @Test
    public void balanceByTypeFromBookTableOrEither() {
        BalanceModelBean bean = new BalanceModelBean();
        // Book balance 500 - 120 = 380; the bean also records the journal report as its detail
        // entity and the account's company 100.
        assertEquals(n("380"), BalanceModelHelper.getAmount(bean, "book", plain, CCY));
        assertEquals("cas_bankjournalformrpt", bean.getDetailEntity());
        assertEquals(100L, bean.getCompanyId());
        assertEquals(n("880"), amount("balance", plain, CCY));
        // Either-type reads the book for an account without a bank interface and the table for one
        // with it.
        assertEquals(n("380"), amount("isbalancebook", plain, CCY));
        assertEquals(n("55"), amount("isbalancebook", linked, CCY));
    }

    /** Other types try the table then the book; a clearing house reads the table; a missing account gives null. */
    @Test
    public void typeFallbacksAndMissingAccount() {
        BalanceModelBean bean = new BalanceModelBean();
        // A null type tries the table first and finds 880 there.
        assertEquals(n("880"), BalanceModelHelper.getAmount(bean, null, plain, CCY));
        assertEquals("bei_bankbalance", bean.getDetailEntity());
        // Currency 8 has no table row, so the book is used and yields zero; only a missing account
        // gives null.
        assertEquals(BigDecimal.ZERO, BalanceModelHelper.getAmount(bean, "", plain, 8L));
        assertEquals("cas_bankjournalformrpt", bean.getDetailEntity());
        // A clearing-house account has no bank interface, yet its either-type balance comes from
        // the table (35).
        long clearing = id(save("bd_accountbanks", "company", 100L, "finorgtype", Long.valueOf(FinOrgTypeEnum.CLEARINGHOUSE.getValue())));
        table(clearing, 1000L, "40", "35");
        assertEquals(n("35"), amount("isbalancebook", clearing, CCY));
        for (String type : Arrays.asList("book", "isbalancebook", "other")) {
            // An account id with no record gives null for every type.
            assertNull(amount(type, 999L, CCY), type);
        }
    }

    /** A single running balance with its update time; a batch fills the request beans in request order. */
    @Test
    public void runningBalanceSingleAndBatch() {
        BizBalanceModelBean one = BizBalanceModelHelper.getRunningBalance("balance", plain, CCY);
        assertEquals(n("880"), one.getAmount());
        assertEquals(MODIFIED, one.getLastTime());
        // Four patterns repeated three times make 12 beans. Each position expects: book on plain
        // 380, table on linked 55, null for the unknown account, table on plain 880.
        String[] types = { "book", "balance", "isbalancebook", "balance" };
        long[] accts = { plain, linked, 999L, plain };
        List<BigDecimal> expected = new ArrayList<>();
        ModelRequestBean request = new ModelRequestBean();
        request.setBizBeans(new ArrayList<>());
        for (int i = 0; i < 12; i++) {
            BizBalanceModelBean bean = new BizBalanceModelBean();
            bean.setBalanceType(types[i % 4]);
            bean.setAccountId(accts[i % 4]);
            bean.setCurrencyId(CCY);
            request.getBizBeans().add(bean);
            expected.add(Arrays.asList(n("380"), n("55"), null, n("880")).get(i % 4));
        }
        List<BizBalanceModelBean> result = BizBalanceModelHelper.getRunningBalanceBatch(request).getBizBeans();
        List<BigDecimal> amounts = new ArrayList<>();
        result.forEach(b -> amounts.add(b.getAmount()));
        assertEquals(expected, amounts);
        // The result holds the request's own bean objects, filled in place, not copies.
        assertSame(request.getBizBeans().get(5), result.get(5));
        // a failed lookup fails the batch instead of cutting its result short
        DispatchServiceHelper.register("cas", "balanceService", new Object() {
            public BigDecimal getBalance(Long org, Long acct, Long ccy) {
                throw new KDBizException("现金管理服务不可用");
            }
        });
        try {
            assertThrows(KDBizException.class, () -> BizBalanceModelHelper.getRunningBalanceBatch(request));
        } finally {
            // The normal service is restored even if the assertion fails, so later tests see the
            // standard book balance.
            DispatchServiceHelper.register("cas", "balanceService", new CasBalanceService());
        }
    }

    /** The model total adds ADD entries and subtracts others; the display list carries each part. */
    @Test
    public void modelFormulaTotalAndDisplayList() {
        long model = payModel();
        // 880 + 150 - 30 + 12.5 = 1012.5, as laid out in payModel.
        assertEquals(n("1012.5"), BizBalanceModelHelper.getBalanceModelAmount("pay", "cas_paybill", "payeracctbank", "balance", plain, CCY));
        List<BalanceModelBean> beans = BalanceModelHelper.getBalaceModelBeanList(model, plain, CCY);
        // A header row, then one row for each part: current balance, the two bill entries and the
        // custom entry.
        assertEquals(5, beans.size());
        assertEquals("6222001 工商银行 国有银行 付款 1012.5", beans.get(0).getAccount() + " " + beans.get(0).getBank() + " "
                + beans.get(0).getBankType() + " " + beans.get(0).getBalanceType() + " " + beans.get(0).getAmount());
        assertEquals("当前余额 880", beans.get(1).getExplain() + " " + beans.get(1).getAmount());
        // Two detail ids, the C bills of 100 and 50.
        assertEquals("cas_agentpaybill 2 150", beans.get(2).getDetailEntity() + " " + beans.get(2).getDetailIds().size() + " " + beans.get(2).getAmount());
        assertEquals(n("30"), beans.get(3).getAmount());
        assertEquals(n("12.5"), beans.get(4).getAmount());
        // A part computed by a service has no bill rows to show.
        assertFalse(beans.get(4).isShowDetail());
        // the custom entry's service gives no amount: the entry adds nothing
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(model, "fcs_balancemodel");
        set(stored.getDynamicObjectCollection("entry").get(2), "mserviceconfig_tag", "{\"cloud\":\"TC\",\"appid\":\"tm\","
                + "\"servicename\":\"bondBizService\",\"methodname\":\"getStrikeValue\",\"params\":[{},{},{},{\"val\":\"P\"},{}]}");
        SaveServiceHelper.save(new DynamicObject[] { stored });
        // With every param but the fourth left empty, the total drops to 880 + 150 - 30 = 1000,
        // both in the lookup and in the display header.
        assertEquals(n("1000"), BizBalanceModelHelper.getBalanceModelAmount("pay", "cas_paybill", "payeracctbank", "balance", plain, CCY));
        assertEquals(n("1000"), BalanceModelHelper.getBalaceModelBeanList(model, plain, CCY).get(0).getAmount());
    }

    /** No enabled model of the type, bill, property and balance type -> error; bad amount field or service -> config errors. */
    @Test
    public void modelLookupAndConfigurationErrors() {
        payModel();
        // The only model has balance type balance, so a book lookup finds none.
        KDBizException e = assertThrows(KDBizException.class,
                () -> BizBalanceModelHelper.getBalanceModelAmount("pay", "cas_paybill", "payeracctbank", "book", plain, CCY));
        assertEquals("未查找到对应的余额模型，请检查余额模型配置。", e.getMessage());
        assertThrows(KDBizException.class,
                () -> BizBalanceModelHelper.getBalanceModelAmount("pay", "cas_paybill", "payeracctbank", null, plain, CCY));
        // amountprop names a status field, not an amount; the message quotes model M and the
        // bill's saved entity name.
        DynamicObject entry = BusinessDataServiceHelper.newDynamicObject("fcs_balancemodel").getDynamicObjectCollection("entry").addNew();
        set(entry, "calbill", "cas_agentpaybill", "amountprop", "billstatus");
        e = assertThrows(KDBizException.class, () -> BalanceModelHelper.getCalAmount(new BalanceModelBean(), "M", entry, plain, CCY));
        assertEquals("余额模型【M】,参与计算单据（或基础资料）【代发单】,金额字段配置有误，请检查配置。", e.getMessage());
        set(entry, "custom", true, "mserviceconfig_tag", "{\"cloud\":\"tc\",\"appid\":\"tm\",\"servicename\":\"bondBizService\",\"methodname\":\"none\",\"params\":[]}");
        // methodname none cannot be called, so the message names the service bondBizService.
        e = assertThrows(KDBizException.class, () -> BalanceModelHelper.getCalAmount(new BalanceModelBean(), "M", entry, plain, CCY));
        assertEquals("余额模型【M】,微服务【bondBizService】,调用异常，请检查微服务配置。", e.getMessage());
    }

    /** The model found for the business context opens fcs_dynamic_showmodel modally with string ids. */
    @Test
    public void showBalanceModelOpensFormulaForm() {
        long model = payModel();
        FormView view = new FormView("cas_paybill", "cas_paybill", new FormShowParameter());
        BizBalanceModelHelper.showBalanceModel(view, "pay", "cas_paybill", "payeracctbank", "balance", plain, CCY);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("fcs_dynamic_showmodel", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // Every id is passed as text, including currency 7 as "7".
        assertEquals(Map.of("balanceModelId", String.valueOf(model), "accountId", String.valueOf(plain), "currencyId", "7"),
                shown.getCustomParams());
    }
}
