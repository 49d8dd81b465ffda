// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control;

public class AttachmentPanelAp extends kd.bos.metadata.form.ControlAp {
}
