/*
 * Stand-in for the platform (kd.bos): form configurations. The app of a form is the form id's prefix before
 * the first "_" (form ids start with their app id: gm_, cfm_, bei_ ...).
 */
package kd.bos.form;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId.indexOf('_') > 0 ? formId.substring(0, formId.indexOf('_')) : null);
    }
}
