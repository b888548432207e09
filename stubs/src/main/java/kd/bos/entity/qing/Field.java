/* Stand-in for the platform (kd.bos): one column of a Qing page (entity, key, name, type number, hidden). */
package kd.bos.entity.qing;

import kd.bos.dataentity.entity.LocaleString;

public class Field {
    private String key;
    private LocaleString name;
    private int fieldType;
    private boolean hide;

    public void setEntity(String entity) {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
