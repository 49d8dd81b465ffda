// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.cache;

public class TempFileCache {
    public <R>R getInputStream(String p0) {
        return null;
    }
}
