// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impexp.model;

public class SchemeReferenceData {
    public kd.bos.workflow.engine.impexp.model.ReferenceData getReferenceData() {
        return null;
    }
    public <R>R getSchemeId() {
        return null;
    }
}
