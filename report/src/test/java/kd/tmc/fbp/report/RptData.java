/*
 * Helpers shared by the report tests. save stores a dynamic object from name/value pairs, and
 * orgsAndRates seeds a fixed org tree, two views, three currencies and one exchange rate. ds and r
 * build algo data sets from literal rows, param fills a report query filter, and rows renders a
 * data set as text lines that can be compared.
 */
package kd.tmc.fbp.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Test data of the report tests: stored objects, data sets, query parameters and rows as text.
 */
public class RptData {

    /**
     * kv must alternate field name and value. With an odd count, the last name has no value and
     * indexing past the end fails.
     */
    public static DynamicObject save(String entity, Object... kv) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            obj.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Orgs 100 Group > 200 A > 300 A1, 100 > 400 B, 100 > 500 C in views 8 and 9 (bos_orgview); currencies 10 CNY,
     * 11 USD (7 CNY), 12 EUR.
     */
    public static void orgsAndRates() {
        // Org ids are 100 times the position plus 100: Group 100, A 200, A1 300, B 400, C 500.
        // Parents line up by index, so A1 hangs under 200, the others under 100, and 0 marks the
        // root.
        String[] names = {"Group", "A", "A1", "B", "C"};
        long[] parents = {0, 100, 200, 100, 100};
        for (int i = 0; i < names.length; i++) {
            save("bos_org", "id", i * 100L + 100, "name", names[i]);
            // The same parent links are saved in both view 8 and view 9, so either view gives the
            // same tree.
            save("bos_org_structure", "view", 8L, "org", i * 100L + 100, "parent", parents[i]);
            save("bos_org_structure", "view", 9L, "org", i * 100L + 100, "parent", parents[i]);
        }
        save("bos_orgview", "id", 8L, "name", "Legal");
        save("bos_orgview", "id", 9L, "name", "Mgmt");
        save("bd_currency", "id", 10L, "name", "CNY");
        save("bd_currency", "id", 11L, "name", "USD");
        save("bd_currency", "id", 12L, "name", "EUR");
        // Only USD to CNY has a rate, 7, effective from the epoch. EUR has no rate at all.
        save("bd_exrate", "sourcecurrency", 11L, "targetcurrency", 10L, "rate", new BigDecimal("7"), "effectdate", new Date(0));
    }

    /** A data set of the comma-separated columns; types come from the first row. */
    public static DataSet ds(String names, Object[]... rows) {
        // rows[0] is read, so at least one row is required. A null in the first row, or any type
        // other than Long, BigDecimal or Date, makes that column a string column.
        String[] fields = names.split(",");
        DataType[] types = new DataType[fields.length];
        for (int i = 0; i < fields.length; i++) {
            Object v = rows[0][i];
            types[i] = v instanceof Long ? DataType.LongType : v instanceof BigDecimal ? DataType.BigDecimalType
                    : v instanceof Date ? DataType.DateType : DataType.StringType;
        }
        DataSetBuilder builder = Algo.create("test").createDataSetBuilder(new RowMeta(fields, types));
        for (Object[] row : rows) {
            builder.append(row);
        }
        return builder.build();
    }

    public static BigDecimal bd(long value) {
        return BigDecimal.valueOf(value);
    }

    /**
     * The varargs array is returned as it is, so r(a, b) reads as one row literal.
     */
    public static Object[] r(Object... values) {
        return values;
    }

    /**
     * As in save, kv holds filter names followed by their values, and each pair becomes one filter
     * item.
     */
    public static ReportQueryParam param(Object... kv) {
        ReportQueryParam param = new ReportQueryParam();
        for (int i = 0; i < kv.length; i += 2) {
            param.getFilter().addFilterItem((String) kv[i], kv[i + 1]);
        }
        return param;
    }

    /** Each row as "v1 v2 ..." of the given columns; numbers without trailing zeros. */
    public static List<String> rows(DataSet ds, String names) {
        List<String> lines = new ArrayList<>();
        for (Row row : ds) {
            StringBuilder sb = new StringBuilder();
            for (String name : names.split(",")) {
                Object v = row.get(name);
                // A space goes before every value except the first. A BigDecimal such as 5.00
                // prints as 5, and null prints as "null".
                sb.append(sb.length() == 0 ? "" : " ")
                        .append(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v);
            }
            lines.add(sb.toString());
        }
        return lines;
    }
}
