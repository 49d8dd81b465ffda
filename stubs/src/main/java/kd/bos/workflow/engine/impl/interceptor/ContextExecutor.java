// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.interceptor;

public class ContextExecutor {
    public Object executeQuery(java.util.function.Supplier<?> p0) {
        return null;
    }
}
