// Stand-in for the host platform: the page cache of a page id, kept in memory.
package kd.bos.mvc.cache;

public class PageCache extends kd.bos.stub.view.ConsolePageCache {
    public PageCache() {
    }
    public PageCache(String p0) {
    }
}
