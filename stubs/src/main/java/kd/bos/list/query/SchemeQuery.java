// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.query;

/** The users' saved list filter schemes; the stand-in keeps none. */
public class SchemeQuery {
    public java.util.List<kd.bos.entity.filter.FilterScheme> getScheme(String p0, String p1) {
        return new java.util.ArrayList<>();
    }
}
