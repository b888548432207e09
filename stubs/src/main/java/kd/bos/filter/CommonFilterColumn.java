/* Stand-in for the platform (kd.bos): a common (quick) filter column: its options and default values. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

/**
 * Keeps combo options and defaults; setDefValue and setDefaultValue both replace all defaults with
 * one value.
 */
public class CommonFilterColumn extends FilterColumn {
    private List<ComboItem> comboItems = new ArrayList<>();
    private final List<Object> defaultValues = new ArrayList<>();

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValue(String value) {
        defaultValues.clear();
        defaultValues.add(value);
    }

    public void setDefValue(String value) {
        setDefaultValue(value);
    }

    @Override
    public String toString() {
        return getFieldName() + " " + comboItems + " default " + defaultValues;
    }
}
