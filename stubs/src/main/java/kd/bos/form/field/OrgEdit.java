// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class OrgEdit {
    public <R>R addBeforeF7SelectListener(kd.bos.workflow.design.plugin.WorkflowKeyAuditorPlugin p0) {
        return null;
    }
}
