// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.matchtpl;

public class TplMatcherParam {
    public <R>R setAppId(String p0) {
        return null;
    }
    public <R>R setEntityId(String p0) {
        return null;
    }
    public <R>R setFormId(String p0) {
        return null;
    }
    public <R>R setPkIds(java.util.List<Object> p0) {
        return null;
    }
    public <R>R setViewType(String p0) {
        return null;
    }
}
