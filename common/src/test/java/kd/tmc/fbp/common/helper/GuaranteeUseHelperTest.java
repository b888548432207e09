/*
 * Tests GuaranteeUseHelper on gm_guaranteeuse records. One record is saved per guarantee row of a
 * loan bill, with the amount split by ratio and rounded to the contract currency. Confirm and
 * cancel move record and contract status, and returns lower each record's debt balance. It also
 * covers an org's available duty amount and rebuilding or copying a bill's guarantee rows. setUp
 * saves CNY (2 decimals), JPY (0 decimals), two orgs, and two 8000 contracts that guarantee org
 * one 5000 and org two 3000.
 */
package kd.tmc.fbp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseReturnBean;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * GuaranteeUseHelper on gm_guaranteeuse records in the stand-in store.
 */
public class GuaranteeUseHelperTest {

    private long cny;
    private long jpy;
    private long org1;
    private long org2;
    private long c1;
    private long c2;

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        // Amount precision drives rounding: CNY keeps 2 decimals, JPY none.
        cny = id(save("bd_currency", "number", "CNY", "amtprecision", 2));
        jpy = id(save("bd_currency", "number", "JPY", "amtprecision", 0));
        org1 = id(save("bos_org", "name", "Org one"));
        org2 = id(save("bos_org", "name", "Org two"));
        // c1 is a registed CNY credit guarantee; c2 is a closed JPY non-credit one, a status the
        // tests expect to stay unchanged.
        c1 = contract(cny, true, "registed");
        c2 = contract(jpy, false, "closed");
    }

    /**
     * values must alternate field name and value.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    private static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * The credit flag goes on the contract's variety and is read back later as a row's
     * gcreditguarantee.
     */
    private long contract(long currency, boolean credit, String status) {
        DynamicObject c = BusinessDataServiceHelper.newDynamicObject("gm_guaranteecontract");
        c.set("currency", currency);
        c.set("amount", new BigDecimal("8000"));
        c.set("bizstatus", status);
        c.set("guaranteevarieties", save("gm_guaranteevarieties", "creditguarantee", credit).getPkValue());
        for (Object[] org : new Object[][] {{org1, "5000"}, {org2, "3000"}}) {
            DynamicObject row = c.getDynamicObjectCollection("entry_guaranteedorg").addNew();
            row.set("b_guaranteedorg", org[0]);
            row.set("b_gamount", new BigDecimal((String) org[1]));
        }
        SaveServiceHelper.save(new DynamicObject[] {c});
        return id(c);
    }

    /**
     * Org1's CNY loan bill with creditor Bank A; rows come in (contract, ratio percent) pairs at
     * exchange rate 1, so amounts convert one to one.
     */
    private DynamicObject bill(String amount, Object... rows) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("cfm_loanbill");
        bill.set("billno", "LB-" + amount);
        bill.set("org", org1);
        bill.set("currency", cny);
        bill.set("drawamount", new BigDecimal(amount));
        bill.set("textcreditor", "Bank A");
        for (int i = 0; i < rows.length; i += 2) {
            DynamicObject row = bill.getDynamicObjectCollection("entry_gcontract").addNew();
            row.set("gcontract", rows[i]);
            row.set("gratio", new BigDecimal((String) rows[i + 1]));
            row.set("gexchrate", BigDecimal.ONE);
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    /**
     * The bill's records in id order, which here follows its row order.
     */
    private static DynamicObject[] uses(DynamicObject bill) {
        return BusinessDataServiceHelper.load("gm_guaranteeuse", null,
                new QFilter[] {new QFilter("gsrcbillid", "=", bill.getPkValue())}, "id");
    }

    /**
     * BigDecimals drop trailing zeros (5.00 prints 5), so expected strings carry no scale; dotted
     * fields such as gcurrency.number read a referenced record.
     */
    private static String values(DynamicObject[] objs, String field) {
        return Arrays.stream(objs).map(o -> {
            Object v = o.get(field);
            return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v);
        }).collect(Collectors.toList()).toString();
    }

    /**
     * A record on c1 with the given status, source bill type, debt balance, exchange rate and debt
     * end date, for the available-amount test.
     */
    private DynamicObject use(long org, String status, String srcType, String balance, String rate, Date end) {
        return save("gm_guaranteeuse", "gcontract", c1, "gdebtorg", org, "billstatus", status, "gsrcbilltype", srcType,
                "gdebtbalance", new BigDecimal(balance), "gexchrate", new BigDecimal(rate), "gdebtenddate", end);
    }

    @Test // A shared key gives the entity's own field; unknown entities and unmapped keys give null
    public void bizPropNameByEntity() {
        assertEquals("drawamount", GuaranteeUseHelper.getBizPropName("cfm_loanbill", "bizamount"));
        assertEquals("amounttotal", GuaranteeUseHelper.getBizPropName("cdm_payablebill_ap_manual", "bizamount"));
        assertEquals("org", GuaranteeUseHelper.getBizPropName("cfm_initbill_bond", "debtor"));
        assertNull(GuaranteeUseHelper.getBizPropName("cfm_initbill", "bizamount"));
        assertNull(GuaranteeUseHelper.getBizPropName("cfm_loanbill_bond", "bizcparty"));
        assertNull(GuaranteeUseHelper.getBizPropName("no_such_bill", "bizamount"));
    }

    @Test // One record per row, amount rounded to the contract currency; saving again replaces, no contract or no row deletes
    public void saveReplacesAndDeletesTheBillsRecords() {
        // 10.05 x 30% = 3.015, which rounds to 3.02 in CNY and 3 in JPY; the ratios total 60, so
        // no remainder rule applies.
        DynamicObject bill = bill("10.05", c1, "30", c2, "30");
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill});
        DynamicObject[] uses = uses(bill);
        assertEquals("[3.02, 3]", values(uses, "gdebtamount"));
        // A new record's balance starts equal to its amount.
        assertEquals("[3.02, 3]", values(uses, "gdebtbalance"));
        assertEquals("[CNY, JPY]", values(uses, "gcurrency.number"));
        assertEquals("[Org one, Org one]", values(uses, "gdebtorg.name"));
        assertEquals("[Bank A, Bank A]", values(uses, "gcparty"));
        bill.getDynamicObjectCollection("entry_gcontract").remove(1);
        // An explicit bill type is stored as gsrcbilltype, and saving again replaces the bill's
        // records, leaving one.
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill}, "cfm_loanbill_b_l");
        assertEquals("[cfm_loanbill_b_l]", values(uses(bill), "gsrcbilltype"));
        // A row without a contract saves no record and deletes the bill's old one.
        bill.getDynamicObjectCollection("entry_gcontract").get(0).set("gcontract", null);
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill});
        assertEquals(0, uses(bill).length);
        bill.getDynamicObjectCollection("entry_gcontract").get(0).set("gcontract", c1);
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill});
        assertEquals(1, uses(bill).length);
        bill.getDynamicObjectCollection("entry_gcontract").clear();
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {bill});
        assertEquals(0, uses(bill).length);
    }

    @Test // When a bill's ratios make 100, its last row takes the rest of that bill's amount, also with other bills saved together
    public void lastRowTakesTheRemainderPerBill() {
        // In a, 10.01 x 50% = 5.005 rounds to 5.01, and the last row takes 10.01 - 5.01 = 5.00
        // instead. b gets 1400 and 600, unaffected by a in the same call.
        DynamicObject a = bill("10.01", c1, "50", c1, "50");
        DynamicObject b = bill("2000", c1, "70", c1, "30");
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {a, b});
        assertEquals("[5.01, 5]", values(uses(a), "gdebtamount"));
        assertEquals("[1400, 600]", values(uses(b), "gdebtamount"));
    }

    @Test // Confirm audits records and makes contracts doing; cancel makes them registed unless another audited use is left; closed and changing stay
    public void confirmAndCancelSetRecordAndContractStatus() {
        // c3 is changing; together with closed c2 it shows that neither status is overwritten.
        long c3 = contract(cny, false, "changing");
        DynamicObject a = bill("100", c1, "50", c2, "50");
        DynamicObject b = bill("200", c1, "50", c3, "50");
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {a, b});
        GuaranteeUseHelper.confirmGuaranteeUse(new DynamicObject[] {a});
        // Confirm and cancel each take bill objects or bill ids.
        GuaranteeUseHelper.confirmGuaranteeUse(Collections.singletonList(id(b)));
        assertEquals("[C, C]", values(uses(a), "billstatus"));
        assertEquals("[doing, closed, changing]", values(contracts(c1, c2, c3), "bizstatus"));
        GuaranteeUseHelper.cancelGuaranteeUse(new DynamicObject[] {a});
        assertEquals("[B, B]", values(uses(a), "billstatus"));
        // c1 stays doing because b's confirmed use of c1 is still there.
        assertEquals("[doing, closed, changing]", values(contracts(c1, c2, c3), "bizstatus"));
        GuaranteeUseHelper.cancelGuaranteeUse(Collections.singletonList(id(b)));
        // With no audited use left, c1 goes back to registed.
        assertEquals("[registed, closed, changing]", values(contracts(c1, c2, c3), "bizstatus"));
    }

    /**
     * Contracts in id order, that is creation order c1, c2, c3.
     */
    private static DynamicObject[] contracts(Object... ids) {
        return BusinessDataServiceHelper.load("gm_guaranteecontract", "bizstatus",
                new QFilter[] {new QFilter("id", "in", ids)}, "id");
    }

    @Test // A return lowers each record by its ratio, the same return bill replaces its row, the balance stops at 0, cancel restores
    public void returnsRecomputeTheDebtBalance() {
        // Records of 400 (40%) and 600 (60%).
        DynamicObject a = bill("1000", c1, "40", c2, "60");
        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {a});
        // Return 300: 400 - 120 = 280 and 600 - 180 = 420.
        GuaranteeUseHelper.returnGuaranteeUse(id(a), 11L, "cfm_repaymentbill", new BigDecimal("300"));
        assertEquals("[280, 420]", values(uses(a), "gdebtbalance"));
        // The same return bill 11 replaces its 300 with 500: 400 - 200 = 200 and 600 - 300 = 300,
        // still one return row.
        GuaranteeUseHelper.returnGuaranteeUse(id(a), 11L, "cfm_repaymentbill", new BigDecimal("500"));
        assertEquals("[200, 300]", values(uses(a), "gdebtbalance"));
        assertEquals(1, uses(a)[0].getDynamicObjectCollection("return_entry").size());
        GuaranteeUseReturnBean ret = new GuaranteeUseReturnBean();
        ret.setBizBillId(id(a));
        ret.setReturnBillId(12L);
        ret.setReturnBillType("cfm_repaymentbill");
        ret.setReturnAmount(new BigDecimal("800"));
        // Bill 12 returns 800 more: 200 - 320 and 300 - 480 fall below zero, so both stop at 0.
        GuaranteeUseHelper.returnGuaranteeUse(Collections.singletonList(ret));
        assertEquals("[0, 0]", values(uses(a), "gdebtbalance"));
        // Cancelling bill 12 removes its return rows, and the balances recompute from bill 11's
        // 500 alone.
        GuaranteeUseHelper.cancelReturnGuaranteeUse(12L, "cfm_repaymentbill");
        assertEquals("[200, 300]", values(uses(a), "gdebtbalance"));
        DynamicObjectCollection rets = uses(a)[1].getDynamicObjectCollection("return_entry");
        assertEquals("[11]", values(rets.toArray(new DynamicObject[0]), "e_returnbillid"));
    }

    @Test // Available = org's guaranteed amount - audited balances x rate, without credit limits and payables due today or before
    public void availableAmountOfTheGuaranteedOrg() {
        Date today = DateUtils.getCurrentDate();
        use(org1, "C", "cfm_loanbill", "1000", "1", null);
        use(org1, "C", "cfm_loanbill", "200", "2", null);
        use(org1, "B", "cfm_loanbill", "700", "1", null);
        use(org1, "C", "cfm_creditlimit", "900", "1", null);
        use(org1, "C", "cdm_payablebill", "600", "1", today);
        use(org1, "C", "cdm_payablebill", "100", "1", DateUtils.getNextDay(today, 1));
        use(org2, "C", "cfm_loanbill", "50", "1", null);
        // 5000 - (1000 x 1 + 200 x 2 + 100) = 3500. The B record, the credit-limit record and the
        // payable due today are left out; the payable due tomorrow counts.
        assertEquals(0, new BigDecimal("3500").compareTo(GuaranteeUseHelper.getGContractAvailableDutyAmt(c1, org1)));
        // 999 is not one of c1's guaranteed orgs, so the result is null.
        assertNull(GuaranteeUseHelper.getGContractAvailableDutyAmt(c1, 999L));
        Map<Long, BigDecimal> batch = GuaranteeUseHelper.getGContractAvailableDutyAmt(Arrays.asList(c1, c2),
                Collections.singletonList(org2));
        // For org2, c1 gives 3000 - 50 = 2950; c2 has no records, so it gives its full 3000.
        assertEquals(0, new BigDecimal("2950").compareTo(batch.get(c1)));
        assertEquals(0, new BigDecimal("3000").compareTo(batch.get(c2)));
    }

    @Test // Entry rows rebuilt from records with status and credit flag; setGContractInfo and copyGContractInfo carry the contract part
    public void entryRowsFromUseRecords() {
        // A bill with no guarantee rows; three records saved directly for it: (c1, 40%, balance
        // 400), (c2, 60%, balance 0), (c1, 0%, balance 100).
        DynamicObject src = bill("1000");
        for (Object[] r : new Object[][] {{c1, "40", "400"}, {c2, "60", "0"}, {c1, "0", "100"}}) {
            save("gm_guaranteeuse", "gsrcbillid", src.getPkValue(), "gsrcbilltype", "cfm_loanbill", "gcontract", r[0],
                    "gratio", new BigDecimal((String) r[1]), "gdebtbalance", new BigDecimal((String) r[2]),
                    "gamount", new BigDecimal((String) r[2]), "gexchrate", BigDecimal.ONE);
        }
        GuaranteeUseHelper.genContractUseInfo(src);
        DynamicObject[] rows = src.getDynamicObjectCollection("entry_gcontract").toArray(new DynamicObject[0]);
        // Each record's row gets its own status, while the credit flag, currency and amount come
        // from its contract.
        assertEquals("[A, B, C]", values(rows, "gstatus"));
        assertEquals("[true, false, true]", values(rows, "gcreditguarantee"));
        assertEquals("[CNY, JPY, CNY]", values(rows, "gcontractcurrency.number"));
        assertEquals("[8000, 8000, 8000]", values(rows, "gcontractamount"));
        DynamicObject target = bill("1000");
        // Fills target's rows from the source bill's records by bill id, keeping ratios 40, 60 and
        // 0.
        GuaranteeUseHelper.setGContractInfo(target, id(src));
        rows = target.getDynamicObjectCollection("entry_gcontract").toArray(new DynamicObject[0]);
        assertEquals("[true, false, true]", values(rows, "gcreditguarantee"));
        assertEquals("[40, 60, 0]", values(rows, "gratio"));
        DynamicObject copy = bill("1000");
        // Copying keeps the source rows' amounts but leaves gstatus as empty text, which values
        // prints as nothing rather than null.
        GuaranteeUseHelper.copyGContractInfo(copy, src);
        rows = copy.getDynamicObjectCollection("entry_gcontract").toArray(new DynamicObject[0]);
        assertEquals("[400, 0, 100]", values(rows, "gamount"));
        assertEquals("[, , ]", values(rows, "gstatus"));
    }
}
