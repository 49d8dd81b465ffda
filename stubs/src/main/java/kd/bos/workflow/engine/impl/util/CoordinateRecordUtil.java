// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class CoordinateRecordUtil {
    /** Whether the task has coordination records (wf_coordinaterecord rows of its taskid). */
    @SuppressWarnings("unchecked")
    public static <R>R coordinateRecoredIsExist(Object p0) {
        return (R) Boolean.valueOf(!kd.bos.stub.store.MemoryStore.find("wf_coordinaterecord",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0)}).isEmpty());
    }
    /**
     * The coordination records of the task (its wf_coordinaterecord rows): each asked user (userId, assignee: his name),
     * the request (coordInviteOpinion) and his reply (message).
     */
    @SuppressWarnings("unchecked")
    public static <R>R getCoordinateRecordsTagTransfer(String p0, boolean p1) {
        java.util.List<kd.bos.workflow.component.approvalrecord.IApprovalRecordItem> records = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_coordinaterecord",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", Long.valueOf(p0))})) {
            kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem item =
                new kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem();
            kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", row.getLong("userid"));
            item.setUserId(row.getLong("userid"));
            item.setAssignee(user == null ? String.valueOf(row.getLong("userid")) : user.getString("name"));
            item.setTaskId(p0);
            item.setCoordinate(Boolean.TRUE);
            item.setCoordInviteOpinion(text(row.get("message")));
            item.setMessage(text(row.get("reply")));
            records.add(item);
        }
        return (R) records;
    }
    private static String text(Object value) {
        return value instanceof kd.bos.dataentity.entity.ILocaleString ? ((kd.bos.dataentity.entity.ILocaleString) value).getLocaleValue()
            : value == null ? null : String.valueOf(value);
    }
    public static boolean getIsContainCoordinateRecored(java.util.List<Long> p0) {
        return false;
    }
    /** Coordination requests are not kept by the stand-in engine: none is pending. */
    public static boolean getIsExistUndoCoordinateRecord(Object p0) {
        return false;
    }
    /**
     * The people of the to-do task: its assignee ("participant") and the users of its coordination
     * records ("coordinate"), by user id.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getParticipantsByTaskId(Long p0) {
        java.util.Map<Long, String> users = new java.util.HashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_coordinaterecord",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0)})) {
            users.put(row.getLong("userid"), "coordinate");
        }
        kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
        if (task != null) {
            users.put(task.getLong("assigneeid"), "participant");
        }
        return (R) users;
    }
    public static <R>R getPreviewUrl(String p0, String p1, Integer p2) {
        return null;
    }
    public static boolean isCanShowAutoCoordinateRecored(String p0) {
        return false;
    }
    public static boolean isImage(String p0) {
        return false;
    }
    public static boolean isShowCoordinate(Long p0, Long p1) {
        return false;
    }
    public static <R>R queryCoordinateTaskIds(java.util.List<Long> p0) {
        return null;
    }
    public static <R>R removeUrlVersion(String p0) {
        return null;
    }
    public static boolean isParticipant(Object p0, Object p1, Object p2, Object p3) {
        return false;
    }
    /**
     * Whether the user takes part in the to-do task as one of the types p2 (a type or an array of them): "participant"
     * as its assignee (wf_task row's assigneeid, also without a type), "coordinate" by a wf_participant row of that type.
     */
    public static boolean isParticipant(Object p0, Object p1, Object p2) {
        kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
        java.util.List<Object> types = p2 instanceof Object[] ? java.util.Arrays.asList((Object[]) p2) : java.util.Collections.singletonList(p2);
        if (task != null && (p2 == null || types.contains("participant")) && String.valueOf(task.getLong("assigneeid")).equals(String.valueOf(p1))) {
            return true;
        }
        return task != null && types.contains("coordinate") && !kd.bos.stub.store.MemoryStore.find("wf_participant", new kd.bos.orm.query.QFilter[] {
            new kd.bos.orm.query.QFilter("taskid", "=", task.getPkValue()), new kd.bos.orm.query.QFilter("userid", "=", Long.valueOf(String.valueOf(p1))),
            new kd.bos.orm.query.QFilter("type", "=", "coordinate")}).isEmpty();
    }
    public static <R>R getCoordinateMsg(Object p0, Object p1, Object p2) {
        return null;
    }
    public static <R>R getCoordinateAttachments(Object p0, Object p1) {
        return null;
    }
    public static boolean hasComment(Object p0, Object p1, Object p2) {
        return false;
    }
    public static boolean isCoordinateRecord(Object p0, Object p1) {
        return false;
    }
    public static boolean isHiparticipant(Object p0, Object p1, Object p2) {
        return false;
    }
    public static boolean isTransfered(Object p0, Object p1) {
        return false;
    }
    public static <R>R getCoordinateAttachmentDynamicObjects(Object p0, Object p1) {
        return null;
    }
    public static boolean isParticipant(Long p0, String p1, String[] p2, String p3) {
        return isParticipant(p0, p1, (Object) p2);
    }
}
