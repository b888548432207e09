/* Stand-in for the platform (kd.bos): exchange rates from the rate records (bd_exrate) in the store. */
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * bd_exrate records: sourcecurrency, targetcurrency (currency), rate (decimal; 1 source = rate target),
 * effectdate (date) and org (org; empty for a rate every org uses).
 */
public class ExchangeRateServiceHelper {

    /** The newest rate effective on the date for the org (or for every org); 1 for one currency; null when none. */
    public static BigDecimal getExchangeRate(Long srcCurrencyId, Long tarCurrencyId, Long orgId, Date date) {
        if (srcCurrencyId.equals(tarCurrencyId)) {
            return BigDecimal.ONE;
        }
        QFilter filter = new QFilter("sourcecurrency", "=", srcCurrencyId).and("targetcurrency", "=", tarCurrencyId)
                .and("effectdate", "<=", date);
        QFilter orgFilter = QFilter.isNull("org").or("org", "=", orgId);
        DynamicObject[] rates = BusinessDataServiceHelper.load("bd_exrate", "rate", new QFilter[]{filter, orgFilter},
                "effectdate desc");
        return rates.length == 0 ? null : rates[0].getBigDecimal("rate");
    }
}
