// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.list;

public class ListUserConfig {
    public <R>R setPageRows(Integer p0) {
        return null;
    }
    public <R>R store(String p0) {
        return null;
    }
}
