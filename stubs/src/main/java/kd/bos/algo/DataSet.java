/* Stand-in for the platform (kd.bos): a data set, its rows held in memory and its operations run as SQL. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * Iterating consumes rows; copy() and every operation start from the rows not read yet and leave this set as
 * it is. Operations run as SQL over H2 (see AlgoSql), so their expressions are evaluated by H2.
 */
public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final RowMeta meta;
    private final List<Row> rows;
    private int pos;

    DataSet(RowMeta meta, List<Row> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    List<Row> rest() {
        return rows.subList(pos, rows.size());
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return rows.get(pos++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** Whether no rows are left; reads none. */
    public boolean isEmpty() {
        return !hasNext();
    }

    /** Releases the rows: none are left to read. */
    @Override
    public void close() {
        pos = rows.size();
    }

    public DataSet copy() {
        return new DataSet(meta, rest());
    }

    private AlgoSql.Scope scope() {
        return new AlgoSql.Scope(meta);
    }

    private String columns() {
        List<String> names = new ArrayList<>();
        for (String name : meta.getFieldNames()) {
            names.add(AlgoSql.quote(name));
        }
        return String.join(", ", names);
    }

    public DataSet filter(String expr) {
        return AlgoSql.run("select " + columns() + " from {0} where " + AlgoSql.expr(expr, scope())
                + " order by \"_n\"", this);
    }

    /** Comma-separated items: a field, or an expression with an alias ("a + b as c", "NULL as c", "pid parentid"). */
    public DataSet select(String fields) {
        return select(AlgoSql.split(fields).toArray(new String[0]));
    }

    public DataSet select(String[] fields) {
        List<String> items = new ArrayList<>();
        for (String field : fields) {
            items.add(AlgoSql.item(field, scope()));
        }
        return AlgoSql.run("select " + String.join(", ", items) + " from {0} order by \"_n\"", this);
    }

    public DataSet addField(String expr, String alias) {
        return addFields(new String[]{expr}, new String[]{alias});
    }

    public DataSet addFields(String[] exprs, String[] aliases) {
        StringBuilder sql = new StringBuilder("select ").append(columns());
        for (int i = 0; i < exprs.length; i++) {
            sql.append(", ").append(AlgoSql.expr(exprs[i], scope())).append(' ').append(AlgoSql.quote(aliases[i]));
        }
        return AlgoSql.run(sql.append(" from {0} order by \"_n\"").toString(), this);
    }

    public DataSet updateField(String field, String expr) {
        return updateFields(new String[]{field}, new String[]{expr});
    }

    /** Each field takes its expression's value (evaluated on the old row); a field the set lacks is added. */
    public DataSet updateFields(String[] fields, String[] exprs) {
        List<String> items = new ArrayList<>();
        for (String name : meta.getFieldNames()) {
            items.add(AlgoSql.quote(name));
        }
        for (int i = 0; i < fields.length; i++) {
            int at = meta.indexOf(fields[i]);
            String name = at < 0 ? fields[i].trim() : meta.getFieldNames()[at];
            String item = "(" + AlgoSql.expr(exprs[i], scope()) + ") " + AlgoSql.quote(name);
            if (at < 0) {
                items.add(item);
            } else {
                items.set(at, item);
            }
        }
        return AlgoSql.run("select " + String.join(", ", items) + " from {0} order by \"_n\"", this);
    }

    /** Fields with " desc" or " asc"; equal rows keep their order. */
    public DataSet orderBy(String[] fields) {
        StringBuilder keys = new StringBuilder();
        for (String field : fields) {
            keys.append(AlgoSql.expr(field, scope())).append(", ");
        }
        return AlgoSql.run("select " + columns() + " from {0} order by " + keys + "\"_n\"", this);
    }

    public DataSet distinct() {
        return AlgoSql.run("select " + columns() + " from {0} group by " + columns() + " order by min(\"_n\")", this);
    }

    public DataSet limit(int start, int count) {
        List<Row> rest = rest();
        int from = Math.min(Math.max(start, 0), rest.size());
        return new DataSet(meta, rest.subList(from, Math.min(from + Math.max(count, 0), rest.size())));
    }

    /** The other set's rows after this set's, matched by position; a NULL-literal column takes the other's type. */
    public DataSet union(DataSet other) {
        Field[] fields = meta.getFields();
        Field[] others = other.getRowMeta().getFields();
        for (int i = 0; i < fields.length && i < others.length; i++) {
            if (fields[i].getDataType() == DataType.NullType) {
                fields[i] = new Field(fields[i].getName(), others[i].getDataType());
            }
        }
        RowMeta m = new RowMeta(fields);
        List<Row> all = new ArrayList<>();
        for (Row r : rest()) {
            all.add(m.row(r.values));
        }
        for (Row r : other.rest()) {
            all.add(m.row(r.values));
        }
        return new DataSet(m, all);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    public JoinDataSet leftJoin(DataSet other) {
        return join(other, JoinType.LEFT);
    }

    /** Keeps the rows in memory; with a cache id, Algo.getCacheDataSet finds them until the timeout. */
    public CachedDataSet cache(CacheHint hint) {
        String id = hint.getCacheId() == null ? UUID.randomUUID().toString() : hint.getCacheId();
        CachedDataSet cached = new CachedDataSet(meta, new ArrayList<>(rest()), id, hint.getTimeout());
        Algo.CACHE.put(id, cached);
        return cached;
    }
}
