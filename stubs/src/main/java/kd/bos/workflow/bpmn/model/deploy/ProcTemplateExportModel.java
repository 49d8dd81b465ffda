// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model.deploy;

/** An exported process template file (.proctpl): the template rows it carries. */
public class ProcTemplateExportModel {
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> templates;

    @SuppressWarnings("unchecked")
    public static <R>R getDCBinder() {
        return (R) new kd.bos.dataentity.serialization.DcBinder(ProcTemplateExportModel.class);
    }
    @SuppressWarnings("unchecked")
    public <R>R getTemplates() {
        return (R) templates;
    }
    public void setTemplates(java.util.List<kd.bos.dataentity.entity.DynamicObject> templates) {
        this.templates = templates;
    }
    /** The templates' charts (wf_resource rows, named by the templates' resourceid). */
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> resources = new java.util.ArrayList<>();
    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getResources() {
        return resources;
    }
    public void setResources(java.util.List<kd.bos.dataentity.entity.DynamicObject> resources) {
        this.resources = resources;
    }
}
