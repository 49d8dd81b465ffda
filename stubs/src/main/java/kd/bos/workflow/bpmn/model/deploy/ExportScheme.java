// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model.deploy;

public class ExportScheme extends kd.bos.metadata.deploy.DeployFile {
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> processDefinitions;

    /** Binds dcxml texts whose root is ExportScheme (lists of rows by setter name). */
    @SuppressWarnings("unchecked")
    public static <R>R getDCBinder() {
        return (R) new kd.bos.dataentity.serialization.DcBinder(ExportScheme.class);
    }
    @SuppressWarnings("unchecked")
    public <R>R getMobileBillSummaryCfg() {
        return (R) mobileBillSummaryCfg;
    }
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> mobileBillSummaryCfg;
    public void setMobileBillSummaryCfg(java.util.List<kd.bos.dataentity.entity.DynamicObject> p0) {
        this.mobileBillSummaryCfg = p0;
    }
    @SuppressWarnings("unchecked")
    public <R>R getProcessDefinitions() {
        return (R) processDefinitions;
    }
    public void setProcessDefinitions(java.util.List<kd.bos.dataentity.entity.DynamicObject> processDefinitions) {
        this.processDefinitions = processDefinitions;
    }
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> resources;
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> schemes;
    @SuppressWarnings("unchecked")
    public <R>R getResources() {
        return (R) resources;
    }
    public void setResources(java.util.List<kd.bos.dataentity.entity.DynamicObject> resources) {
        this.resources = resources;
    }
    @SuppressWarnings("unchecked")
    public <R>R getSchemes() {
        return (R) schemes;
    }
    public void setSchemes(java.util.List<kd.bos.dataentity.entity.DynamicObject> schemes) {
        this.schemes = schemes;
    }
}
