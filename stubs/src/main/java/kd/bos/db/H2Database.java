/* Stand-in for the platform's database: one in-memory H2 database shared by DB, the data sets and the store. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class H2Database {
    private static final String URL = "jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
    private static Connection connection;

    public static synchronized Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(URL, "sa", "");
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException("H2 database unavailable", e);
        }
    }
}
