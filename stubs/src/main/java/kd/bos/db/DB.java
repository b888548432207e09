/* Stand-in for the platform (kd.bos): SQL on the shared in-memory H2 database, and id generation. */
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import kd.bos.algo.AlgoSql;
import kd.bos.algo.DataSet;
import kd.bos.orm.EntityStore;

public class DB {
    public static void execute(DBRoute route, String sql) {
        execute(route, sql, null);
    }

    /** Runs a statement (java.util.Date binds as timestamp, Character as text); the store reads changed rows back. */
    public static void execute(DBRoute route, String sql, Object[] params) {
        EntityStore.beforeExecute(sql);
        try (PreparedStatement ps = H2Database.getConnection().prepareStatement(sql)) {
            AlgoSql.bind(ps, params);
            ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        EntityStore.afterExecute(sql);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        EntityStore.beforeExecute(sql);
        try {
            return AlgoSql.query(sql, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = EntityStore.nextId();
        }
        return ids;
    }
}
