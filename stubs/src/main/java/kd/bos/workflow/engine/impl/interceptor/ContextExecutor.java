// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.interceptor;

public class ContextExecutor {
    public <R>R executeQuery(Object p0) {
        return null;
    }
}
