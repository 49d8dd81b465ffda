// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class SubmitRemarkModel {
    public boolean isSubmitremarkenabled() {
        return false;
    }
    public boolean isSubmitremarkrequired() {
        return false;
    }
}
