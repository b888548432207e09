/*
 * Drives AbstractPayBillWriteBackService through LoanBillWriteBack. That subclass loads the source
 * bill by the id and type in the parameters, takes its currency and drawamount, updates the lock
 * amount on save and delete, and checks the online pay type before the base pay validation.
 * Recorder overrides every hook to note which one ran and the pay-bill info parsed from the
 * request. setUp saves two currencies, a 1,000 online loan bill, two other pay bills on that loan
 * and the pay bill PB-1 for 400; execute takes a list of maps whose operate key picks the hook,
 * and validation failures come back as a KDBizException.
 */
package kd.tmc.fbp.service.paywriteback;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.inst.helper.BizBill2PayBillWriteBackHelper;

/**
 * Pay-bill write-back through a subclass written the way a business app writes it.
 */
public class PayBillWriteBackServiceTest {

    static class LoanBillWriteBack extends AbstractPayBillWriteBackService {
        @Override
        protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBill) {
            // The source id and type come from the parsed pay-bill info, so the flat keys or the
            // info object decide which bill is loaded.
            return BusinessDataServiceHelper.loadSingle(payBill.getSourceBillId(), payBill.getSourceBillType());
        }

        @Override
        protected Long getSourceBillCurrencyId(DynamicObject sourceBill) {
            return sourceBill.getLong("currency");
        }

        @Override
        protected BigDecimal getSourceBillPayAmount(DynamicObject sourceBill) {
            return sourceBill.getBigDecimal("drawamount");
        }

        @Override
        protected void doSaveExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
            BizBill2PayBillWriteBackHelper.updateBizBillLockAmt(param, sourceBill);
        }

        @Override
        protected void doDeleteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
            BizBill2PayBillWriteBackHelper.updateBizBillLockAmt(param, sourceBill);
        }

        @Override
        protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
            BizBill2PayBillWriteBackHelper.checkPayTypeWhenOnline(param, sourceBill);
            // The online pay-type check runs first; if it throws, the base pay validation is not
            // reached.
            super.doPayValidateExecute(param, sourceBill);
        }
    }

    static class Recorder extends LoanBillWriteBack {
        /**
         * Hook names in call order, and the pay-bill info from the latest call.
         */
        final List<String> hooks = new ArrayList<>();
        PayBillWriteBackParam.PayBillInfo payBill;

        private void rec(PayBillWriteBackParam param) {
            // Index 0 is getStackTrace and 1 is rec, so index 2 is the hook that called rec, which
            // gives its name.
            hooks.add(Thread.currentThread().getStackTrace()[2].getMethodName());
            payBill = param.getPayBill();
        }

        @Override protected void doSaveExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doSubmitExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doAuditExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doDeleteExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doPayExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doCancelPayExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doChargebackExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doRefundExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doRenoteExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doCancelRefundExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doCancelRenoteExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doPayValidateExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doCancelPayValidateExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doSaveValidateExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doSubmitValidateExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doAuditValidateExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
        @Override protected void doOtherExecute(PayBillWriteBackParam p, DynamicObject b) { rec(p); }
    }

    private DynamicObject cny;
    private DynamicObject usd;
    private DynamicObject loan;
    private DynamicObject payBill;

    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        cny = save("bd_currency", "number", "CNY", "amtprecision", 2);
        usd = save("bd_currency", "number", "USD", "amtprecision", 2);
        loan = save("cfm_loanbill", "billno", "LB-1", "currency", cny, "drawamount", new BigDecimal("1000.00"), "tradechannel", "online");
        // Other pay bills on the same loan. With these rows the expected amount left is 400, which
        // is 1,000 less the status C bill's 600, so the status G bill's 300 is not subtracted.
        save("cas_paybill", "sourcebillid", loan.getLong("id"), "billstatus", "C", "actpayamt", new BigDecimal("600.00"));
        save("cas_paybill", "sourcebillid", loan.getLong("id"), "billstatus", "G", "actpayamt", new BigDecimal("300.00"));
        // PB-1 is the pay bill under test, with status A and a payment identify of type 1, which
        // the online check accepts.
        payBill = save("cas_paybill", "billno", "PB-1", "billstatus", "A", "sourcebillid", loan.getLong("id"), "sourcebilltype", "cfm_loanbill",
                "sourcebillnumber", "LB-1", "actpayamt", new BigDecimal("400.00"), "currency", cny,
                "paymentidentify", save("cas_paymentidentify", "type", "1"));
    }

    /**
     * Returns an immutable one-element list, but the map inside stays mutable, which flat relies
     * on.
     */
    private static List<Map<String, Object>> params(String operate, Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        map.put("operate", operate);
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return Collections.singletonList(map);
    }

    private List<Map<String, Object>> flat(String operate, Object... keyValues) {
        // The defaults describe PB-1 paying 400 CNY against the loan in the same currency.
        List<Map<String, Object>> params = params(operate, "sourcebillid", loan.getLong("id"), "sourceentity", "cfm_loanbill",
                "targetpk", payBill.getLong("id"), "amount", new BigDecimal("400.00"), "currencypk", cny.getLong("id"), "isdiffcur", false,
                "paymentidentify", payBill.getLong("paymentidentify"));
        // putAll lets a test override any default, including with null, which HashMap keeps as a
        // value.
        params.get(0).putAll(params(operate, keyValues).get(0));
        return params;
    }

    private static String error(LoanBillWriteBack service, List<Map<String, Object>> params) {
        // Several failures of one validation come back in one message, joined by a newline.
        return assertThrows(KDBizException.class, () -> service.execute(params)).getMessage();
    }

    @Test // A pay bill within what the other live pay bills leave of the source bill passes; above it fails
    void payBillCheckedAgainstSourceBill() {
        LoanBillWriteBack service = new LoanBillWriteBack();
        // 400 is exactly what is left, so the boundary passes.
        assertDoesNotThrow(() -> service.execute(flat("payValidate")));
        assertEquals("付款校验失败: 付款金额[450.00]超过单据[LB-1]可支付金额[400.00]。",
                error(service, flat("payValidate", "amount", new BigDecimal("450.00"))));
    }

    @Test // the flat keys (sourcepk before sourcebillid) and the pay bill object fill the parameters their own way
    void flatKeysAndPayBill() {
        Recorder recorder = new Recorder();
        // The source id comes from sourcepk, not from sourcebillid 5; with no source number key,
        // that field stays null.
        recorder.execute(params("custom", "sourcepk", loan.getLong("id"), "sourcebillid", 5L, "sourceentity", "cfm_loanbill",
                "targetpk", 9L, "targetbillno", "PB-9", "amount", BigDecimal.TEN, "currencypk", 3L, "isdiffcur", true,
                "refundamt", BigDecimal.ONE, "description", "memo", "paymentidentify", 4L));
        PayBillWriteBackParam.PayBillInfo p = recorder.payBill;
        assertEquals(Arrays.asList(loan.getLong("id"), "cfm_loanbill", null, 9L, "PB-9", BigDecimal.TEN, 3L, true, BigDecimal.ONE, "memo", 4L),
                Arrays.asList(p.getSourceBillId(), p.getSourceBillType(), p.getSourceBillNumber(), p.getPayBillId(), p.getPayBillNo(),
                        p.getAmount(), p.getCurrencypk(), p.isDiffCur(), p.getRefundamt(), p.getDescription(), p.getPaymentidentify()));
        // Without sourcepk, the source id falls back to sourcebillid.
        recorder.execute(params("custom", "sourcebillid", loan.getLong("id"), "sourceentity", "cfm_loanbill", "isdiffcur", false));
        assertEquals(loan.getLong("id"), recorder.payBill.getSourceBillId());
        // With info holding the saved pay bill, the fields are read from it: number LB-1,
        // actpayamt 400.00, currency CNY and isdiffcur false, while refundamt and dpcurrency stay
        // null.
        recorder.execute(params("custom", "info", payBill));
        p = recorder.payBill;
        assertEquals(Arrays.asList(loan.getLong("id"), "cfm_loanbill", "LB-1", payBill.getLong("id"), "PB-1", new BigDecimal("400.00"),
                        cny.getLong("id"), false, null, null, payBill.getLong("paymentidentify")),
                Arrays.asList(p.getSourceBillId(), p.getSourceBillType(), p.getSourceBillNumber(), p.getPayBillId(), p.getPayBillNo(),
                        p.getAmount(), p.getCurrencypk(), p.isDiffCur(), p.getRefundamt(), p.getDpcurrency(), p.getPaymentidentify()));
    }

    @Test // every operation value reaches its own hook; an unknown value reaches doOtherExecute
    void eachOperationReachesItsHook() {
        Recorder recorder = new Recorder();
        List<String> expected = new ArrayList<>();
        // Each value is sent exactly as getValue returns it, and the expected hook name is do, the
        // capitalized value and Execute, so the names must match exactly.
        for (PayBillWriteBackOperateEnum operate : PayBillWriteBackOperateEnum.values()) {
            recorder.execute(flat(operate.getValue()));
            expected.add("do" + StringUtils.capitalize(operate.getValue()) + "Execute");
        }
        // Lower-case cancelpay matches no operation value, so it reaches doOtherExecute.
        recorder.execute(flat("cancelpay"));
        expected.add("doOtherExecute");
        assertEquals(expected, recorder.hooks);
    }

    @Test // amount over what is left (never below zero) and a currency other than the source's fail, together, in each validation
    void amountAndCurrencyErrors() {
        LoanBillWriteBack service = new LoanBillWriteBack();
        // 400.005 is shown rounded to two places as 400.01, and the amount and currency errors
        // arrive in one message.
        assertEquals("保存校验失败: 付款金额[400.01]超过单据[LB-1]可支付金额[400.00]。\n保存校验失败: 付款单的付款币别不等于单据[LB-1]的币别。",
                error(service, flat("saveValidate", "amount", new BigDecimal("400.005"), "currencypk", usd.getLong("id"))));
        // With isdiffcur true, the messages speak of the receiving amount and currency instead of
        // the paying ones, and 500 is shown as 500.00.
        assertEquals("提交校验失败: 收款金额[500.00]超过单据[LB-1]可支付金额[400.00]。\n提交校验失败: 付款单的收款币别不等于单据[LB-1]的币别。",
                error(service, flat("submitValidate", "amount", new BigDecimal("500"), "currencypk", usd.getLong("id"), "isdiffcur", true)));
        // A further status B bill of 100 is added on the loan.
        save("cas_paybill", "sourcebillid", loan.getLong("id"), "billstatus", "B", "actpayamt", new BigDecimal("100.00"));
        // With no targetpk, PB-1's own 400 is counted as well: 1,000 - 600 - 400 - 100 = -100,
        // which is shown as 0.00.
        assertEquals("审核校验失败: 付款金额[0.01]超过单据[LB-1]可支付金额[0.00]。",
                error(service, flat("auditValidate", "targetpk", null, "amount", new BigDecimal("0.01"))));
        // Cancel-pay validation passes even with USD and 999, so the amount and currency checks do
        // not apply to it.
        assertDoesNotThrow(() -> service.execute(flat("cancelPayValidate", "currencypk", usd.getLong("id"), "amount", new BigDecimal("999"))));
    }

    @Test // Save locks the pay amount on the source bill, delete clears it; online bills need a passive payment identify
    void lockAmountAndOnlinePayType() {
        LoanBillWriteBack service = new LoanBillWriteBack();
        service.execute(flat("save"));
        // The loan's lockpayamt becomes the pay bill's 400.00.
        assertEquals(new BigDecimal("400.00"), BusinessDataServiceHelper.loadSingle(loan.getPkValue(), "cfm_loanbill").getBigDecimal("lockpayamt"));
        service.execute(flat("delete"));
        // After delete the value equals BigDecimal.ZERO, scale included.
        assertEquals(BigDecimal.ZERO, BusinessDataServiceHelper.loadSingle(loan.getPkValue(), "cfm_loanbill").getBigDecimal("lockpayamt"));
        String online = "交易渠道为银企直联时，生成的付款单付款标识须是被动付款。";
        // On an online loan, a payment identify of type 2 fails, and so does having none at all.
        assertEquals(online, error(service, flat("payValidate", "paymentidentify", save("cas_paymentidentify", "type", "2").getLong("id"))));
        assertEquals(online, error(service, flat("payValidate", "paymentidentify", null)));
        // Once the loan is offline, the check no longer needs a payment identify.
        loan.set("tradechannel", "offline");
        SaveServiceHelper.save(new DynamicObject[]{loan});
        assertDoesNotThrow(() -> service.execute(flat("payValidate", "paymentidentify", null)));
    }
}
