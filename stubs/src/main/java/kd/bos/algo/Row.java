/* Stand-in for the platform (kd.bos): one row of a data set; field names are case-insensitive. */
package kd.bos.algo;

import java.math.BigDecimal;

public class Row {
    private final RowMeta meta;
    final Object[] values;

    Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public Object get(String field) {
        int i = meta.indexOf(field);
        if (i < 0) {
            throw new AlgoException("Field " + field + " not found");
        }
        return values[i];
    }

    public String getString(String field) {
        Object v = get(field);
        return v == null ? null : v.toString();
    }

    public Long getLong(String field) {
        return (Long) DataType.LongType.convert(get(field));
    }

    public Integer getInteger(String field) {
        return (Integer) DataType.IntegerType.convert(get(field));
    }

    public BigDecimal getBigDecimal(String field) {
        return (BigDecimal) DataType.BigDecimalType.convert(get(field));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        String[] names = meta.getFieldNames();
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(names[i]).append('=').append(values[i]);
        }
        return sb.append(']').toString();
    }
}
