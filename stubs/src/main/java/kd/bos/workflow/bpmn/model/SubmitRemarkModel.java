// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

/** A node's submit-remark settings: its properties submitremarkenabled and submitremarkrequired. */
public class SubmitRemarkModel {
    private boolean submitremarkenabled;
    private boolean submitremarkrequired;
    public boolean isSubmitremarkenabled() {
        return submitremarkenabled;
    }
    public boolean isSubmitremarkrequired() {
        return submitremarkrequired;
    }
}
