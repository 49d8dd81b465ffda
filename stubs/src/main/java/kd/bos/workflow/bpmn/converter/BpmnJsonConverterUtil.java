// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.converter;

public class BpmnJsonConverterUtil {
    public static <R>R incomingFlowDisableBillRelationAdv(String p0) {
        return null;
    }
}
