/* Stand-in for the platform (kd.bos): a join of two data sets. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

/**
 * A name in the left select list is looked up in the left set first, a name in the right list in the right set
 * first; rows keep the left set's order.
 */
public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String> on = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields = new String[0];

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
        this.leftFields = left.getRowMeta().getFieldNames();
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(AlgoSql.expr(leftField, new AlgoSql.Scope("l.", left.getRowMeta(), null, null)) + " = "
                + AlgoSql.expr(rightField, new AlgoSql.Scope("r.", right.getRowMeta(), null, null)));
        return this;
    }

    public JoinDataSet select(String[] fields) {
        return select(fields, new String[0]);
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        AlgoSql.Scope leftFirst = new AlgoSql.Scope("l.", left.getRowMeta(), "r.", right.getRowMeta());
        AlgoSql.Scope rightFirst = new AlgoSql.Scope("r.", right.getRowMeta(), "l.", left.getRowMeta());
        List<String> items = new ArrayList<>();
        for (String f : leftFields) {
            items.add(AlgoSql.item(f, leftFirst));
        }
        for (String f : rightFields) {
            items.add(AlgoSql.item(f, rightFirst));
        }
        return AlgoSql.run("select " + String.join(", ", items) + " from {0} l " + type.sql + " {1} r on "
                + (on.isEmpty() ? "1 = 1" : String.join(" and ", on)) + " order by l.\"_n\", r.\"_n\"", left, right);
    }
}
