// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ParticipantHelper {
    /** The participant's shown text: its "valueshowtext". */
    @SuppressWarnings("unchecked")
    public static <R>R getTextFromParams(java.util.Map<String,Object> p0) {
        Object text = p0 == null ? null : p0.get("valueshowtext");
        return (R) (text == null ? null : text.toString());
    }
    public static <R>R getUserName(kd.bos.workflow.bpmn.model.FlowElement p0, Object p1) {
        return null;
    }
    public static <R>R receiverPrefix(String p0, String p1) {
        return null;
    }
}
