// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model.deploy;

public class NodeTemplateModel {
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> templates;
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> groups;

    @SuppressWarnings("unchecked")
    public static <R>R getDCBinder() {
        return (R) new kd.bos.dataentity.serialization.DcBinder(NodeTemplateModel.class);
    }
    @SuppressWarnings("unchecked")
    public <R>R getGroups() {
        return (R) groups;
    }
    public void setGroups(java.util.List<kd.bos.dataentity.entity.DynamicObject> groups) {
        this.groups = groups;
    }
    @SuppressWarnings("unchecked")
    public <R>R getTemplates() {
        return (R) templates;
    }
    public void setTemplates(java.util.List<kd.bos.dataentity.entity.DynamicObject> templates) {
        this.templates = templates;
    }
}
