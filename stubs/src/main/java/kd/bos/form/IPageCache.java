// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class IPageCache {
    public <R>R get(String p0) {
        return null;
    }
    public <R>R getAll() {
        return null;
    }
    public <R>R put(String p0, String p1) {
        return null;
    }
    public <R>R put(java.util.Map<String,String> p0) {
        return null;
    }
    public <R>R remove(String p0) {
        return null;
    }
}
