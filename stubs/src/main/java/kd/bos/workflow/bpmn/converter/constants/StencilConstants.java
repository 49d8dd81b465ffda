// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.converter.constants;

public class StencilConstants {
    public static kd.bos.workflow.bpmn.converter.constants.StencilConstants HIDE_AUDIT_GROUP_CATEGORIES = new kd.bos.workflow.bpmn.converter.constants.StencilConstants();
    public boolean contains(Object p0) {
        return false;
    }
}
