/* Stand-in for the platform (kd.bos): a grouping of a data set with its sums. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] keys;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] keys) {
        this.source = source;
        this.keys = keys == null ? new String[0] : keys;
    }

    /** The field's sum, under the field's own name. */
    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    /** One row per key (in order of first appearance); no keys give a single row. */
    public DataSet finish() {
        List<String> items = new ArrayList<>();
        List<String> by = new ArrayList<>();
        AlgoSql.Scope scope = new AlgoSql.Scope(source.getRowMeta());
        for (String key : keys) {
            items.add(AlgoSql.item(key, scope));
            by.add(AlgoSql.expr(key, scope));
        }
        for (String sum : sums) {
            Field f = source.getRowMeta().getField(sum);
            items.add("cast(sum(" + AlgoSql.quote(f.getName()) + ") as " + f.getDataType().sqlType + ") "
                    + AlgoSql.quote(f.getName()));
        }
        String sql = "select " + String.join(", ", items) + " from {0}";
        if (!by.isEmpty()) {
            sql += " group by " + String.join(", ", by) + " order by min(\"_n\")";
        }
        return AlgoSql.run(sql, source);
    }
}
