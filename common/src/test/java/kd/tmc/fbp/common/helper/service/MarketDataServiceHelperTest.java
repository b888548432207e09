/*
 * Checks bond values from BondBizServiceHelper and market-data lookups from
 * MarketDataServiceHelper against stored md_ and tm_ objects, including how error texts are raised
 * or shown. setUp empties the store and saves the fixtures that several tests read: a price rule,
 * a USD/CNY spot quote under forexquote 5 issued at 10:00 on D1, and an LPR1Y refer rate on D1.
 * Each test then saves any further objects it needs and compares the helpers' answers with exact
 * values.
 */
package kd.tmc.fbp.common.helper.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.bean.tc.BondCalVolInfo;
import kd.tmc.fbp.common.bean.tc.ForexVolInfo;
import kd.tmc.fbp.common.bean.tc.PriceRuleInfo;
import kd.tmc.fbp.common.bean.tc.RateVolInfo;
import kd.tmc.fbp.common.bean.tc.YieldCurveInfo;
import kd.tmc.fbp.common.model.ForexQuoteInfo;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Bond values from the TM app, market data from the MD app, and their error paths.
 */
public class MarketDataServiceHelperTest {

    /**
     * Both fixtures are at midnight, D1 on Friday 1 March 2024 and D2 on Monday 4 March.
     */
    private static final Date D1 = d("2024-03-01 00:00");
    private static final Date D2 = d("2024-03-04 00:00");

    private static Date d(String text) {
        return DateUtils.stringToDate(text, "yyyy-MM-dd HH:mm");
    }

    /**
     * Values alternate field name and value, so each even index must be a String; the method
     * returns the id assigned on save.
     */
    private static long save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return (Long) obj.getPkValue();
    }

    /**
     * Id of the price rule saved in setUp, which the tests pass as the rule argument.
     */
    private long rule;

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        rule = save("md_pricerule", "name", "估值规则");
        // The 10:00 issue time is what separates the day-based and issue-time lookups in
        // errorTextsBecomeBizExceptions.
        save("md_forexquote", "forexquote", 5L, "fxquote", "USD/CNY", "issuetime", d("2024-03-01 10:00"), "price", new BigDecimal("7.19"));
        // The only refer rate stored is on D1, which is why later days show the isReturnEmpty
        // behaviour.
        save("md_referratequote", "referrate", "LPR1Y", "quotedate", D1, "rate", new BigDecimal("3.45"));
    }

    /** Strike value (absolute amount per 100 face value) and the ATM values from the newest bond quote. */
    @Test
    public void bondStrikeAndAtmValues() {
        long bond = save("tm_bondissuef7", "facevalue", new BigDecimal("1000"));
        save("md_bondquote", "bond", bond, "quotedate", D1, "price", new BigDecimal("98.5"));
        save("md_bondquote", "bond", bond, "quotedate", D2, "price", new BigDecimal("99"));
        // Type A gives an absolute amount, turned into a price per 100 face value: 970 * 100 /
        // 1000 = 97.
        assertEquals(new BigDecimal("97"), BondBizServiceHelper.getStrikeValue(bond, D1, rule, "A", new BigDecimal("970")));
        Map<String, BigDecimal> atm = new LinkedHashMap<>();
        atm.put("A", new BigDecimal("985"));
        atm.put("P", new BigDecimal("98.5"));
        atm.put("MR", new BigDecimal("98.5"));
        // Valued on 2 March, only the D1 quote of 98.5 is used and the later D2 quote of 99 is
        // ignored. A is the absolute amount 98.5 * 1000 / 100 = 985, while P and MR stay at 98.5.
        assertEquals(atm, BondBizServiceHelper.getATMValue(bond, d("2024-03-02 00:00"), rule, D2));
    }

    /** Each market-data call reaches the MD service and returns its answer in the helper's types. */
    @Test
    public void marketDataFromTheMdService() {
        save("md_forwardquote", "pricerule", rule, "fxquote", "USD/CNY", "refdate", D1, "forwarddate", D2, "price", new BigDecimal("7.21"));
        save("md_forexvol", "pricerule", rule, "vol", new BigDecimal("0.08"));
        long vol = save("md_bond_calvol", "vol", new BigDecimal("0.2"));
        save("md_intratevol", "voldate", D1, "vol", new BigDecimal("0.3"));
        long line = save("md_yieldline", "market", 3L, "yieldtype", "gov");
        save("md_indexquote", "index", "HS300", "quotedate", D1, "value", new BigDecimal("3500"));
        assertNull(MarketDataServiceHelper.getPriceRule(rule, new PriceRuleInfo()).getErr());
        ForexQuoteInfo param = new ForexQuoteInfo();
        param.setFxquote("USD/CNY");
        assertEquals("USD/CNY", MarketDataServiceHelper.querySpotForexQuote(5L, param).getFxquote());
        assertEquals("USD/CNY", MarketDataServiceHelper.getForexQuoteInfo(5L, "USD/CNY", D1, null).getFxquote());
        // Found with D2 as both dates even though the stored refdate is D1.
        assertEquals(new BigDecimal("7.21"), MarketDataServiceHelper.queryForexForwardQuote(rule, "USD", "CNY", D2, D2).get("price"));
        assertEquals(ForexVolInfo.class, MarketDataServiceHelper.callForexVol(null, rule, new ForexVolInfo()).getClass());
        // Returns one vol per element of the input array, here two, each taken from the saved
        // md_bond_calvol.
        assertArrayEquals(new BigDecimal[] { new BigDecimal("0.2"), new BigDecimal("0.2") },
                MarketDataServiceHelper.calVolBondIssue(vol, new BondCalVolInfo[2]));
        // The result is keyed by the stored voldate.
        assertEquals(Collections.singletonMap(D1, new BigDecimal("0.3")), MarketDataServiceHelper.callRateVol(null, new RateVolInfo()));
        assertEquals(YieldCurveInfo.class, MarketDataServiceHelper.yieldCurve(new YieldCurveInfo()).getClass());
        // Returns the id of the yield line saved with market 3.
        assertEquals(line, MarketDataServiceHelper.yieldCurve(null, rule, 3L, null));
        assertEquals(new BigDecimal("3500"), MarketDataServiceHelper.index("HS300", D1, null));
        assertEquals(new BigDecimal("3.45"), MarketDataServiceHelper.referRate("LPR1Y", D1));
    }

    /** Error texts of the MD service become KDBizException; with a view the spot quote shows it and returns the param. */
    @Test
    public void errorTextsBecomeBizExceptions() {
        // Rule 99 was never saved, and the exception message ends with that id.
        KDBizException e = assertThrows(KDBizException.class, () -> MarketDataServiceHelper.getPriceRule(99L, new PriceRuleInfo()));
        assertEquals("定价规则不存在：99", e.getMessage());
        ForexQuoteInfo param = new ForexQuoteInfo();
        param.setFxquote("EUR/CNY");
        e = assertThrows(KDBizException.class, () -> MarketDataServiceHelper.querySpotForexQuote(5L, param));
        assertEquals("未找到外汇报价：EUR/CNY", e.getMessage());
        // With a view the error is not thrown; the same param object comes back and the view
        // records the text with an "error: " prefix.
        FormView view = new FormView("md_forexquote", "md_forexquote", new FormShowParameter());
        assertSame(param, MarketDataServiceHelper.querySpotForexQuote(view, 5L, param));
        assertEquals("error: 未找到外汇报价：EUR/CNY", view.getShown().get(0));
        e = assertThrows(KDBizException.class,
                () -> MarketDataServiceHelper.getForexQuoteInfoWithIssueTime(5L, "USD/CNY", d("2024-03-01 09:00"), null));
        assertEquals("未找到外汇报价：USD/CNY", e.getMessage());
    }

    /** The refer rate is asked for and looked up by the day without time; isReturnEmpty is passed on. */
    @Test
    public void referRateUsesTheTruncatedDay() {
        assertEquals(new BigDecimal("3.45"), MarketDataServiceHelper.referRate("LPR1Y", d("2024-03-01 15:30")));
        // Only 1 March has a rate, yet with isReturnEmpty false a request for 4 March still
        // returns 3.45.
        assertEquals(new BigDecimal("3.45"), MarketDataServiceHelper.referRate("LPR1Y", d("2024-03-04 15:30"), false));
        // With isReturnEmpty true the same request returns null.
        assertNull(MarketDataServiceHelper.referRate("LPR1Y", d("2024-03-04 15:30"), true));
    }
}
