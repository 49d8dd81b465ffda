// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class RichTextEditor extends kd.bos.form.control.Control {
    public <R>R addInputFocusListener(kd.bos.workflow.taskcenter.plugin.udlayout.WorkflowFloatPageUDPlugin p0) {
        return null;
    }
    public <R>R getText() {
        return null;
    }
    public boolean isInvisible() {
        return false;
    }
    public <R>R setFocus() {
        return null;
    }
    public <R>R setText(String p0) {
        return null;
    }
}
