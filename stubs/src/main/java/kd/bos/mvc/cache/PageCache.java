// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.cache;

public class PageCache extends kd.bos.form.IPageCache {
    public <R>R get(String p0) {
        return null;
    }
}
