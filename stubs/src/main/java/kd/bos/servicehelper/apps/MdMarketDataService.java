/* Stand-in for the MD app's marketDataService: price rules, quotes, volatilities, curves and rates from market-data records in the store. */
package kd.bos.servicehelper.apps;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Records read: md_pricerule; md_forexquote (forexquote long, fxquote text, issuetime datetime, price...);
 * md_forwardquote (pricerule long, fxquote text "B/T", refdate, forwarddate, price...); md_forexvol (pricerule
 * long, vol) and md_bond_calvol (vol); md_intratevol (voldate, vol); md_yieldline (market long, yieldtype text);
 * md_indexquote (index text, quotedate, value); md_referratequote (referrate text, quotedate, rate).
 * Beans of the calling app come in as objects of its own classes and go back as objects of the same class
 * (through fastjson), with the record's values and, on failure, the error field set. Bean values whose names
 * are fields of the record's entity narrow the lookup.
 */
public class MdMarketDataService {

    /** The price rule: the bean given, with the rule's values, or with err when the rule is not stored. */
    public Object priceRule(Long priceRuleId, Object param) {
        DynamicObject rule = first("md_pricerule", new QFilter("id", "=", priceRuleId), null);
        Map<String, Object> values = rule == null ? errMap("err", "定价规则不存在：" + priceRuleId) : values(rule);
        return copy(param, values);
    }

    /** The newest quote of the pair from the quote source, issued on or before the day of issueTime (any, when null); JSON. */
    public String getForexQuoteInfo(Long forexQuoteId, String currencyPair, Date issueTime, Date dm) {
        return forexQuote(forexQuoteId, currencyPair, issueTime == null ? null : new Date(day(issueTime) + 86399999L));
    }

    /** As getForexQuoteInfo, but issued on or before issueTime itself. */
    public String getForexQuoteInfoWithIssueTime(Long forexQuoteId, String currencyPair, Date issueTime, Date dm) {
        return forexQuote(forexQuoteId, currencyPair, issueTime);
    }

    private String forexQuote(Long forexQuoteId, String currencyPair, Date until) {
        QFilter filter = new QFilter("forexquote", "=", forexQuoteId).and("fxquote", "=", currencyPair);
        if (until != null) {
            filter.and("issuetime", "<=", until);
        }
        DynamicObject quote = first("md_forexquote", filter, "issuetime desc");
        Map<String, Object> values = quote == null ? errMap("errMsg", "未找到外汇报价：" + currencyPair) : values(quote);
        values.put("fxquote", currencyPair);
        return JSON.toJSONString(values);
    }

    /** The forward quote of bCurrency/tmCurrency for the forward date, from the newest quote day on or before refDate. */
    public Map<String, Object> queryForexForwardQuote(Long priceRuleId, String bCurrency, String tmCurrency, Date forwardDate,
                                                      Date refDate) {
        QFilter filter = new QFilter("pricerule", "=", priceRuleId).and("fxquote", "=", bCurrency + "/" + tmCurrency)
                .and("forwarddate", "=", forwardDate).and("refdate", "<=", refDate);
        DynamicObject quote = first("md_forwardquote", filter, "refdate desc");
        return quote == null ? new HashMap<>() : values(quote);
    }

    /** The forex volatility of the price rule (md_forexvol with pricerule), on the bean given. */
    public Object callForexVol(Long priceRuleId, Object param) {
        QFilter filter = matching("md_forexvol", param).and("pricerule", "=", priceRuleId);
        return copy(param, values(required("md_forexvol", filter)));
    }

    /** The bond volatility of the vol record, once for each bond given. */
    public BigDecimal[] calVolBondIssue(Long volId, Object[] bondCalVolInfos) {
        BigDecimal vol = required("md_bond_calvol", new QFilter("id", "=", volId)).getBigDecimal("vol");
        BigDecimal[] result = new BigDecimal[bondCalVolInfos.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = vol;
        }
        return result;
    }

    /** The rate volatilities by date (md_intratevol voldate and vol). */
    public Map<Date, BigDecimal> callRateVol(Object rateVolInfo) {
        Map<Date, BigDecimal> result = new LinkedHashMap<>();
        QFilter filter = matching("md_intratevol", rateVolInfo);
        for (DynamicObject vol : BusinessDataServiceHelper.load("md_intratevol", null, filter.toArray(), "voldate asc")) {
            result.put(vol.getDate("voldate"), vol.getBigDecimal("vol"));
        }
        return result;
    }

    /** The yield curve described by the bean: the bean given, with the values of md_yieldline. */
    public Object yieldCurve(Object yieldCurveInfo) {
        DynamicObject line = first("md_yieldline", matching("md_yieldline", yieldCurveInfo), null);
        return copy(yieldCurveInfo, line == null ? errMap("err", "未找到收益率曲线") : values(line));
    }

    /** The id of the yield curve of the market (and curve type when given); null when there is none. */
    public Long yieldCurve(Long priceRuleId, Long marketId, Object yieldType) {
        QFilter filter = new QFilter("market", "=", marketId);
        if (yieldType != null) {
            filter.and("yieldtype", "=", yieldType.toString());
        }
        DynamicObject line = first("md_yieldline", filter, null);
        return line == null ? null : line.getLong("id");
    }

    /** Index values by date (md_indexquote). */
    public Map<Date, BigDecimal> index(String index, Collection<Date> quoteDates, Object markPrice, boolean isReturnEmpty) {
        QFilter filter = new QFilter("index", "=", index);
        if (markPrice != null) {
            filter.and("markprice", "=", markPrice.toString());
        }
        return byDate("md_indexquote", filter, "value", quoteDates, isReturnEmpty);
    }

    /** Reference rates by date (md_referratequote). */
    public Map<Date, BigDecimal> referRate(String referRate, Collection<Date> quoteDates, boolean isReturnEmpty) {
        return byDate("md_referratequote", new QFilter("referrate", "=", referRate), "rate", quoteDates, isReturnEmpty);
    }

    /**
     * For each date the quote of that day; without one, the newest earlier quote, unless isReturnEmpty, which
     * leaves the date out. Keys are the dates asked for.
     */
    private Map<Date, BigDecimal> byDate(String entity, QFilter filter, String field, Collection<Date> dates, boolean isReturnEmpty) {
        DynamicObject[] quotes = BusinessDataServiceHelper.load(entity, null, filter.toArray(), "quotedate asc");
        Map<Date, BigDecimal> result = new HashMap<>();
        for (Date date : dates) {
            DynamicObject found = null;
            for (DynamicObject quote : quotes) {
                long quoteDay = day(quote.getDate("quotedate"));
                if (quoteDay == day(date) || (!isReturnEmpty && quoteDay < day(date))) {
                    found = quote;
                }
            }
            if (found != null) {
                result.put(date, found.getBigDecimal(field));
            }
        }
        return result;
    }

    private static long day(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Records whose fields equal the bean's values, for the bean properties the entity has as fields. */
    private static QFilter matching(String entity, Object bean) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        QFilter filter = QFilter.of("1 = 1");
        for (Map.Entry<String, Object> e : ((JSONObject) JSON.toJSON(bean)).entrySet()) {
            if (e.getValue() != null && !(e.getValue() instanceof Collection) && type.getProperty(e.getKey()) != null) {
                filter.and(e.getKey(), "=", e.getValue());
            }
        }
        return filter;
    }

    private static DynamicObject first(String entity, QFilter filter, String orderBy) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, null, filter == null ? null : filter.toArray(), orderBy);
        return rows.length == 0 ? null : rows[0];
    }

    private static DynamicObject required(String entity, QFilter filter) {
        DynamicObject row = first(entity, filter, null);
        if (row == null) {
            throw new KDBizException("未找到市场数据：" + entity + " " + filter);
        }
        return row;
    }

    private static Map<String, Object> errMap(String key, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, message);
        return map;
    }

    /** The record's plain values; references give their ids, entries are left out. */
    private static Map<String, Object> values(DynamicObject obj) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            if (!(v instanceof DynamicObjectCollection)) {
                values.put(e.getKey(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        }
        return values;
    }

    /** A new object of the bean's class: its own values with the given ones put over them. */
    private static Object copy(Object bean, Map<String, Object> values) {
        JSONObject json = (JSONObject) JSON.toJSON(bean);
        json.putAll(values);
        return json.toJavaObject(bean.getClass());
    }
}
