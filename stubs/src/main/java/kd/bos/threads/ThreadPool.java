// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.threads;

public class ThreadPool {
    public <R>R submit(Object p0) {
        return null;
    }
}
