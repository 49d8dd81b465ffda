// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ParticipantHelper {
    public static <R>R getTextFromParams(java.util.Map<String,Object> p0) {
        return null;
    }
    public static <R>R getUserName(kd.bos.workflow.bpmn.model.FlowElement p0, Object p1) {
        return null;
    }
    public static <R>R receiverPrefix(String p0, String p1) {
        return null;
    }
}
