// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model.deploy;

public class DeployModel extends kd.bos.metadata.deploy.DeployFile {
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> models;

    @SuppressWarnings("unchecked")
    public static <R>R getDCBinder() {
        return (R) new kd.bos.dataentity.serialization.DcBinder(DeployModel.class);
    }
    @SuppressWarnings("unchecked")
    public <R>R getMobileBillSummaryCfg() {
        return (R) mobileBillSummaryCfg;
    }
    @SuppressWarnings("unchecked")
    public <R>R getModels() {
        return (R) models;
    }
    public void setModels(java.util.List<kd.bos.dataentity.entity.DynamicObject> models) {
        this.models = models;
    }
    /** The models' charts (wf_resource rows, named by the models' bpmnxmlid). */
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> resources = new java.util.ArrayList<>();
    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getResources() {
        return resources;
    }
    public void setResources(java.util.List<kd.bos.dataentity.entity.DynamicObject> resources) {
        this.resources = resources;
    }
    /** The file's mobile bill-summary settings (a dcxml list MobileBillSummaryCfg); none unless the file has them. */
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> mobileBillSummaryCfg = new java.util.ArrayList<>();
    public void setMobileBillSummaryCfg(java.util.List<kd.bos.dataentity.entity.DynamicObject> cfg) {
        this.mobileBillSummaryCfg = cfg;
    }
}
