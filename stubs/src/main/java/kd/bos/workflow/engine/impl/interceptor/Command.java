// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.interceptor;

public interface Command<T> {
    T execute(CommandContext p0);
}
