/* Stand-in for the cas app's balanceService: the book balance of a bank account from its bank journal. */
package kd.bos.servicehelper.apps;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CasBalanceService {
    /**
     * Book balance = sum of debitamount (in) minus creditamount (out) over the cas_bankjournal records of the
     * org, bank account and currency; no records give zero.
     */
    public BigDecimal getBalance(Long orgId, Long bankAcctId, Long currencyId) {
        QFilter filter = new QFilter("org", "=", orgId).and("accountbank", "=", bankAcctId).and("currency", "=", currencyId);
        BigDecimal balance = BigDecimal.ZERO;
        for (DynamicObject row : QueryServiceHelper.query("cas_bankjournal", "debitamount,creditamount", filter.toArray())) {
            balance = balance.add(amount(row.getBigDecimal("debitamount"))).subtract(amount(row.getBigDecimal("creditamount")));
        }
        return balance;
    }

    private static BigDecimal amount(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
