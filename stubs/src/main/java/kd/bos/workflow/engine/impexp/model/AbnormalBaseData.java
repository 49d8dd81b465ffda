// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

public class AbnormalBaseData {
    public <R>R getBaseDatas() {
        return null;
    }
    public <R>R getProcBaseDataRefedDatas() {
        return null;
    }
    public <R>R getProcName() {
        return null;
    }
    public <R>R getProcNumber() {
        return null;
    }
    public boolean isEmpty() {
        return false;
    }
    public <R>R setProcName(String p0) {
        return null;
    }
    public <R>R setProcNumber(String p0) {
        return null;
    }
}
