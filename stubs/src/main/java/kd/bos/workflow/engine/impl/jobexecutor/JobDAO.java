// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.jobexecutor;

public class JobDAO {
    public <R>R findRunningAddressJobByBusinessKey(String p0, String p1) {
        return null;
    }
}
