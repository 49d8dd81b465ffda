// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

public class ReferenceData {
    public <R>R getReferencedAllNonProcBaseDatas() {
        return null;
    }
    public <R>R getReferencedProcBaseDatas() {
        return null;
    }
}
