/* Stand-in for the platform (kd.bos): the editor of a drop-down field; items set on it are recorded. */
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
    public ComboEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> items) {
        record("combo " + getKey() + ": " + items);
    }
}
