// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.query;

public class SchemeQuery {
    public <R>R getScheme(String p0, String p1) {
        return null;
    }
}
