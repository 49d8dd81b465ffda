// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

public class BaseDataInfo {
    public <R>R getErrorType() {
        return null;
    }
}
