/* Stand-in for the platform (kd.bos): application parameters by app, org and key; the host sets them. */
package kd.bos.servicehelper.parameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppParameterServiceHelper {
    private static final Map<String, Object> PARAMS = new ConcurrentHashMap<>();

    private static String key(String appId, long orgId, String key) {
        return appId + "/" + orgId + "/" + key;
    }

    /** The parameter's value for the org, or null when it was never set. */
    public static Object getAppParameter(String appId, long orgId, String key) {
        return PARAMS.get(key(appId, orgId, key));
    }

    /** Sets (or, with null, removes) the parameter's value for the org. */
    public static void setAppParameter(String appId, long orgId, String key, Object value) {
        if (value == null) {
            PARAMS.remove(key(appId, orgId, key));
        } else {
            PARAMS.put(key(appId, orgId, key), value);
        }
    }
}
