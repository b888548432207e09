/* Stand-in for the platform (kd.bos): the database a statement goes to; all routes share the one H2 database. */
package kd.bos.db;

public class DBRoute {
    public DBRoute(String routeKey) {
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
