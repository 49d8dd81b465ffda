// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ParticipantHelper {
    /**
     * The participant's shown text: its "valueshowtext"; without one, for persons and positions the names of the users
     * (bos_user) or positions (bos_position) whose ids its value lists, else its value.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getTextFromParams(java.util.Map<String,Object> p0) {
        Object text = p0 == null ? null : p0.get("valueshowtext");
        if (text != null || p0 == null || p0.get("value") == null) {
            return (R) (text == null ? null : text.toString());
        }
        String entity = "person".equals(p0.get("type")) ? "bos_user" : "position".equals(p0.get("type")) ? "bos_position" : null;
        if (entity == null) {
            return (R) p0.get("value").toString();
        }
        java.util.StringJoiner names = new java.util.StringJoiner(",");
        for (String id : p0.get("value").toString().split(",")) {
            kd.bos.dataentity.entity.DynamicObject row = id.trim().matches("\\d+")
                ? kd.bos.stub.store.MemoryStore.findById(entity, Long.valueOf(id.trim())) : null;
            Object name = row == null ? null : row.get("name");
            names.add(name == null ? id.trim() : name instanceof kd.bos.dataentity.entity.ILocaleString
                ? ((kd.bos.dataentity.entity.ILocaleString) name).getLocaleValue() : name.toString());
        }
        return (R) names.toString();
    }
    public static <R>R getUserName(kd.bos.workflow.bpmn.model.FlowElement p0, Object p1) {
        return null;
    }
    /** A receiver's shown prefix: the name of its participant type (the wf_participantmodelconfig row numbered by the selected type, else the type) and "：", else "". */
    @SuppressWarnings("unchecked")
    public static <R>R receiverPrefix(String p0, String p1) {
        String number = p1 == null || p1.isEmpty() ? p0 : p1;
        java.util.List<kd.bos.dataentity.entity.DynamicObject> types = kd.bos.stub.store.MemoryStore.find("wf_participantmodelconfig",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", number)});
        Object name = types.isEmpty() ? null : types.get(0).get("name");
        return (R) (name == null ? "" : (name instanceof kd.bos.dataentity.entity.ILocaleString
            ? ((kd.bos.dataentity.entity.ILocaleString) name).getLocaleValue() : name.toString()) + "：");
    }
}
