// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

/** A node's extend buttons: whether they are on and the buttons. */
public class BtnModel {
    boolean extendBtnsWhenMatch;
    java.util.List<kd.bos.workflow.bpmn.model.ExtendBtn> extendBtns;
    public java.util.List<kd.bos.workflow.bpmn.model.ExtendBtn> getExtendBtns() {
        return extendBtns;
    }
    public boolean isExtendBtnsWhenMatch() {
        return extendBtnsWhenMatch;
    }
}
