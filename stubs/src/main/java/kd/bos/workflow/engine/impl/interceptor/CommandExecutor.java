// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.interceptor;

public class CommandExecutor {
    public <T> T execute(Command<T> p0) {
        return p0.execute(new CommandContext());
    }
}
