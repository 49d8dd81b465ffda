// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.codec;

public class GraphCodecUtils {
    public static <R>R convertBpmnModelToJSON(kd.bos.workflow.bpmn.model.BpmnModel p0) {
        return null;
    }
    public static <R>R convertBpmnModelToXML(kd.bos.workflow.bpmn.model.BpmnModel p0) {
        return null;
    }
    public static <R>R convertBpmnModelToXML(kd.bos.workflow.bpmn.model.BpmnModel p0, kd.bos.workflow.bpmn.graph.codec.GraphCodecContext p1) {
        return null;
    }
    public static <R>R getDefaultBpmnModel(String p0, java.util.List<java.util.Map<String,Object>> p1) {
        return null;
    }
    public static <R>R getDomainType(String p0) {
        return null;
    }
    public static String getModelTypeByProcessType(Object p0) {
        return p0 == null ? null : String.valueOf(p0);
    }
    public static <R>R handlSpecialValue(kd.bos.workflow.bpmn.graph.model.IValueContext p0, Object p1) {
        return null;
    }
    public static boolean isSSCApprove(String p0) {
        return false;
    }
    public static <R>R updateStyleProperty(String p0, String p1, Object p2) {
        return null;
    }
}
