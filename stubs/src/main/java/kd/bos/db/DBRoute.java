// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute base = new DBRoute("sys");
    public static final DBRoute basedata = new DBRoute("basedata");
    public static final DBRoute meta = new DBRoute("meta");
    public static final DBRoute workflow = new DBRoute("wfs");
    private final String routeKey;
    public DBRoute(String p0) {
        this.routeKey = p0;
    }
    public static DBRoute of(String p0) {
        return new DBRoute(p0);
    }
    public String getRouteKey() {
        return routeKey;
    }
}
