// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BtnModel {
    public java.util.List<kd.bos.workflow.bpmn.model.ExtendBtn> getExtendBtns() {
        return null;
    }
    public boolean isExtendBtnsWhenMatch() {
        return false;
    }
}
