/* Stand-in for the platform (kd.bos): the editor of a field. The stand-in masks no field. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public FieldEdit(String key) {
        super(key);
    }

    public boolean isDesensitizeField() {
        return false;
    }

    public Object getDesensitizeValue(Object value) {
        return value;
    }

    public void setMustInput(boolean mustInput) {
        record("mustinput " + getKey() + ": " + mustInput);
    }
}
