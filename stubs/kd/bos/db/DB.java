package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the platform's database access: runs SQL over JDBC. The JDBC URL of a route is the
 * system property "db.ROUTE.url"; by default it is an in-memory H2 database that db/adjust.sql
 * creates.
 */
public class DB {

    /**
     * Reads a whole result set and gives what the query returns.
     */
    public interface ResultSetHandler<T> {
        T handle(ResultSet rs) throws SQLException;
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        try (Connection connection = connect(route);
             PreparedStatement statement = prepare(connection, sql.getSql(), sql.getParams());
             ResultSet rs = statement.executeQuery()) {
            return handler.handle(rs);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs an insert, update or delete; the host loads its data with it.
     */
    public static int execute(DBRoute route, String sql, Object... params) {
        try (Connection connection = connect(route);
             PreparedStatement statement = prepare(connection, sql, Arrays.asList(params))) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Connection connect(DBRoute route) throws SQLException {
        String key = route.getRouteKey();
        return DriverManager.getConnection(System.getProperty("db." + key + ".url",
                "jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/adjust.sql'"));
    }

    private static PreparedStatement prepare(Connection connection, String sql, List<Object> params)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }
}
