// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class LinkQueryPkIdCollection {
    public <R>R addLinkQueryPkId(Object p0) {
        return null;
    }
}
