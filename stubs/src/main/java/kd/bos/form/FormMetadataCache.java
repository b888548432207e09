/*
 * Stand-in for the platform (kd.bos): form configurations. The app of a form is the one registered for it,
 * else the form id's prefix before the first "_" (form ids start with their app id: gm_, cfm_, bei_ ...).
 */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormMetadataCache {
    private static final Map<String, String> APPS = new ConcurrentHashMap<>();

    public static void register(String formId, String appId) {
        APPS.put(formId, appId);
    }

    public static FormConfig getFormConfig(String formId) {
        String appId = APPS.get(formId);
        if (appId == null && formId.indexOf('_') > 0) {
            appId = formId.substring(0, formId.indexOf('_'));
        }
        return new FormConfig(appId);
    }
}
