package kd.bos.db;

/**
 * Stand-in for the platform's database route: names the database that SQL runs on.
 */
public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
