/* Stand-in for the platform (kd.bos): builds a data set row by row. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {
    private final RowMeta meta;
    private final List<Row> rows = new ArrayList<>();

    DataSetBuilder(RowMeta meta) {
        this.meta = meta;
    }

    /** Values in field order, converted to the field types. */
    public DataSetBuilder append(Object[] values) {
        rows.add(meta.row(values));
        return this;
    }

    public DataSetBuilder append(Row row) {
        return append(row.values);
    }

    public DataSet build() {
        return new DataSet(meta, rows);
    }
}
