/* Stand-in for the platform (kd.bos): a data set kept in memory under a cache id until its timeout. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class CachedDataSet {
    private final RowMeta meta;
    private final List<Row> rows;
    private final String cacheId;
    private final long expiresAt;

    CachedDataSet(RowMeta meta, List<Row> rows, String cacheId, long timeout) {
        this.meta = meta;
        this.rows = rows;
        this.cacheId = cacheId;
        this.expiresAt = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
    }

    boolean expired() {
        return System.currentTimeMillis() > expiresAt;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Rows start .. start + count - 1 (0-based), fewer at the end. */
    public List<Row> getList(int start, int count) {
        int from = Math.min(Math.max(start, 0), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + Math.max(count, 0), rows.size())));
    }

    public DataSet toDataSet(Algo algo, boolean closeAfterRead) {
        return new DataSet(meta, rows);
    }

    public void close() {
        Algo.CACHE.remove(cacheId, this);
    }
}
