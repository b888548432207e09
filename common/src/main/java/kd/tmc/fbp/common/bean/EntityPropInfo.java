package kd.tmc.fbp.common.bean;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

/**
 * An entity field as offered for selection: its code and its display name.
 */
public class EntityPropInfo {

    private String code;
    private String name;

    public static EntityPropInfo build(String parentCode, String code, String name) {
        return build(code, name);
    }

    public static EntityPropInfo build(String code, String name) {
        EntityPropInfo info = new EntityPropInfo();
        info.code = code;
        info.name = name;
        return info;
    }

    public String getCode() {
        return code;
    }

    /**
     * A combo item showing the name, with the code as its value.
     */
    public ComboItem convertComboItem() {
        return new ComboItem(new LocaleString(name), code);
    }
}
