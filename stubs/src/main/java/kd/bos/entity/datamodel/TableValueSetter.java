/* Stand-in for the platform (kd.bos): rows of values for several entry fields, to add in one go. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {
    final List<String> fields = new ArrayList<>();
    final List<Object[]> rows = new ArrayList<>();

    public void addField(String field) {
        fields.add(field);
    }

    /** One row: values in the order of the fields. */
    public void addRow(Object... values) {
        rows.add(values);
    }
}
