/* Stand-in for the BEI app's bankService: bank balances and the bank-enterprise connection test. */
package kd.bos.servicehelper.apps;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BeiBankService {
    /** Current balance: amount of the account's newest bei_bankbalance record (by bizdate) in the currency; none gives null. */
    public BigDecimal getCurBalance(Long bankAcctId, Long currencyId) {
        return newest(bankAcctId, currencyId, "amount");
    }

    /** Valid balance: valibalance of the same record. */
    public BigDecimal getValidBalance(Long bankAcctId, Long currencyId) {
        return newest(bankAcctId, currencyId, "valibalance");
    }

    private static BigDecimal newest(Long bankAcctId, Long currencyId, String field) {
        QFilter filter = new QFilter("accountbank", "=", bankAcctId).and("currency", "=", currencyId);
        DynamicObjectCollection rows = QueryServiceHelper.query("bei_bankbalance", field, filter.toArray(), "bizdate desc", 1);
        return rows.isEmpty() ? null : rows.get(0).getBigDecimal(field);
    }

    /** success is true when an enabled bei_serviceconfig exists; message gives its server address or the reason. */
    public Map<String, Object> testConnect() {
        DynamicObject config = QueryServiceHelper.queryOne("bei_serviceconfig", "serveraddress2",
                new QFilter("isenable2", "=", Boolean.TRUE).toArray());
        Map<String, Object> result = new HashMap<>();
        result.put("success", config != null);
        result.put("message", config == null ? "没有启用的银企API对接配置。" : config.getString("serveraddress2"));
        return result;
    }
}
