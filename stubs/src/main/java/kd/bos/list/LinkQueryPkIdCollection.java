// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class LinkQueryPkIdCollection {
    private final java.util.List<Object> pkIds = new java.util.ArrayList<>();
    public <R>R addLinkQueryPkId(Object p0) {
        pkIds.add(p0);
        return null;
    }
    /** The primary keys added: the only rows a list opened with them shows. */
    public java.util.List<Object> getPkIds() {
        return pkIds;
    }
}
