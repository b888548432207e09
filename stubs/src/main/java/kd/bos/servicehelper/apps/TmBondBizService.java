/* Stand-in for the TM app's bondBizService: bond strike and at-the-money values from the bond and its quotes in the store. */
package kd.bos.servicehelper.apps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Records read: tm_bondissuef7 (facevalue, the face value of one bond) and md_bondquote (bond long, quotedate,
 * price per 100 face value). Strike values are prices per 100 face value: method A gives an absolute amount
 * per bond, P a price, MR a percentage of the face value.
 */
public class TmBondBizService {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    public BigDecimal getStrikeValue(Long bondIssueId, Date referDate, Long priceRuleId, String method, BigDecimal value) {
        if ("A".equals(method)) {
            return value.multiply(HUNDRED).divide(faceValue(bondIssueId), 10, RoundingMode.HALF_UP).stripTrailingZeros();
        }
        if ("P".equals(method) || "MR".equals(method)) {
            return value;
        }
        throw new KDBizException("未知的行权价属性：" + method);
    }

    /** The at-the-money strike, the bond's newest price on or before referDate, in each method (A, P, MR). */
    public Map<String, BigDecimal> getATMValue(Long bondIssueId, Date referDate, Long priceRuleId, Date settleDate) {
        QFilter filter = new QFilter("bond", "=", bondIssueId).and("quotedate", "<=", referDate);
        DynamicObject[] quotes = BusinessDataServiceHelper.load("md_bondquote", "price", filter.toArray(), "quotedate desc");
        if (quotes.length == 0) {
            throw new KDBizException("未找到债券行情：" + bondIssueId);
        }
        BigDecimal price = quotes[0].getBigDecimal("price");
        Map<String, BigDecimal> values = new LinkedHashMap<>();
        values.put("A", price.multiply(faceValue(bondIssueId)).divide(HUNDRED).stripTrailingZeros());
        values.put("P", price);
        values.put("MR", price);
        return values;
    }

    private static BigDecimal faceValue(Long bondIssueId) {
        DynamicObject[] bonds = BusinessDataServiceHelper.load("tm_bondissuef7", "facevalue",
                new QFilter("id", "=", bondIssueId).toArray());
        if (bonds.length == 0) {
            throw new KDBizException("债券不存在：" + bondIssueId);
        }
        return bonds[0].getBigDecimal("facevalue");
    }
}
