// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.interceptor;

public class ContextExecutor {
    /** Runs the query and gives its result. */
    public Object executeQuery(java.util.function.Supplier<?> p0) {
        return p0.get();
    }
}
