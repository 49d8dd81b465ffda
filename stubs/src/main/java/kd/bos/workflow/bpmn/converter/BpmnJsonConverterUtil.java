// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.converter;

public class BpmnJsonConverterUtil {
    /** Whether a flow into a node of the stencil loses the advanced bill relations: on the stand-in no stencil does. */
    public static boolean incomingFlowDisableBillRelationAdv(String p0) {
        return false;
    }
}
