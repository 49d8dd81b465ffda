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
    /** The file's mobile bill-summary settings (a dcxml list MobileBillSummaryCfg); none unless the file has them. */
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> mobileBillSummaryCfg = new java.util.ArrayList<>();
    public void setMobileBillSummaryCfg(java.util.List<kd.bos.dataentity.entity.DynamicObject> cfg) {
        this.mobileBillSummaryCfg = cfg;
    }
}
