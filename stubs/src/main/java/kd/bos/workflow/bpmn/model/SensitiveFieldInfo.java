// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class SensitiveFieldInfo {
    public Boolean getIsSensitiveChange() {
        return null;
    }
}
