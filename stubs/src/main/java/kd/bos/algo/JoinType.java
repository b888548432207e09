/* Stand-in for the platform (kd.bos): the kind of a data-set join. */
package kd.bos.algo;

public enum JoinType {
    LEFT("left join");

    final String sql;

    JoinType(String sql) {
        this.sql = sql;
    }
}
