package kd.tmc.fbp.common.helper;

import kd.bos.servicehelper.parameter.AppParameterServiceHelper;

/**
 * 应用参数帮助类
 */
public class TmcParameterHelper {

    /**
     * 组织的应用布尔参数；未设置时为false
     * @param appId 应用标识
     * @param orgId 组织id
     * @param key 参数标识
     */
    public static boolean getAppBoolParameter(String appId, long orgId, String key) {
        Object value = AppParameterServiceHelper.getAppParameter(appId, orgId, key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }
}
