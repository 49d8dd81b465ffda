// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model.deploy;

public class ExportScheme extends kd.bos.metadata.deploy.DeployFile {
    public static <R>R getDCBinder() {
        return null;
    }
    public <R>R getMobileBillSummaryCfg() {
        return null;
    }
    public <R>R getProcessDefinitions() {
        return null;
    }
    public <R>R getResources() {
        return null;
    }
    public <R>R getSchemes() {
        return null;
    }
}
