/* Stand-in for the BEI app's ebService: bank login lists and account sync, answered as JSON text. */
package kd.bos.servicehelper.apps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Answers {"statusCode": "SUCCESS" | "FAIL", "errMsg": ...}. An account that is not in the store fails.
 */
public class BeiEbService {
    /** loginMap: number -> name of the bei_banklogin records of the account's bank. */
    public String getBankLoginList(DynamicObject acct) {
        JSONObject result = status(Collections.singletonList(acct));
        if ("SUCCESS".equals(result.get("statusCode"))) {
            Map<String, String> logins = new LinkedHashMap<>();
            QFilter filter = new QFilter("bank", "=", acct.getLong("bank"));
            for (DynamicObject login : QueryServiceHelper.query("bei_banklogin", "number,name", filter.toArray())) {
                logins.put(login.getString("number"), login.getString("name"));
            }
            result.put("loginMap", logins);
        }
        return result.toJSONString();
    }

    public String syncBankAcct(DynamicObject acct, boolean isDelete) {
        return syncBankAccts(Collections.singletonList(acct), isDelete);
    }

    /** Adding or deleting the sync alike needs every account in the store. */
    public String syncBankAccts(List<DynamicObject> accts, boolean isDelete) {
        return status(accts).toJSONString();
    }

    private static JSONObject status(List<DynamicObject> accts) {
        List<Object> missing = new ArrayList<>();
        for (DynamicObject acct : accts) {
            if (!QueryServiceHelper.exists(acct.getDataEntityType().getName(), acct.getPkValue())) {
                missing.add(acct.getPkValue());
            }
        }
        JSONObject result = new JSONObject();
        result.put("statusCode", missing.isEmpty() ? "SUCCESS" : "FAIL");
        if (!missing.isEmpty()) {
            result.put("errMsg", "银行账户不存在：" + missing);
        }
        return result;
    }
}
