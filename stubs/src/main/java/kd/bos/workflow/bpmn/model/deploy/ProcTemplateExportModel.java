// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model.deploy;

public class ProcTemplateExportModel {
    public static <R>R getDCBinder() {
        return null;
    }
    public <R>R getTemplates() {
        return null;
    }
}
