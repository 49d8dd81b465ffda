// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class QueryWrapper {
    public <R>R eq(String p0, String p1) {
        return null;
    }
}
