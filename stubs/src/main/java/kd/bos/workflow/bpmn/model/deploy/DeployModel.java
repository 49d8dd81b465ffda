// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model.deploy;

public class DeployModel extends kd.bos.metadata.deploy.DeployFile {
    public static <R>R getDCBinder() {
        return null;
    }
    public <R>R getMobileBillSummaryCfg() {
        return null;
    }
    public <R>R getModels() {
        return null;
    }
}
