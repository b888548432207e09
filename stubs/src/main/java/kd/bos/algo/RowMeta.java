/* Stand-in for the platform (kd.bos): the fields of a data set; names are matched case-insensitively. */
package kd.bos.algo;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        fields = new Field[fieldNames.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(fieldNames[i], dataTypes[i]);
        }
    }

    RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    public DataType[] getDataTypes() {
        DataType[] types = new DataType[fields.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = fields[i].getDataType();
        }
        return types;
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public Field getField(String name) {
        int i = indexOf(name);
        return i < 0 ? null : fields[i];
    }

    int indexOf(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        return -1;
    }

    /** A row of these fields, each value converted to its field's type. */
    Row row(Object[] values) {
        Object[] v = new Object[fields.length];
        for (int i = 0; i < v.length && i < values.length; i++) {
            v[i] = fields[i].getDataType().convert(values[i]);
        }
        return new Row(this, v);
    }
}
