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
    /** Whether the current user was asked to coordinate one of the tasks p0 (a wf_coordinaterecord row of the task has him as userid). */
    public static boolean getIsContainCoordinateRecored(java.util.List<Long> p0) {
        return !CoordinateRecordUtil.<java.util.Set<Long>>queryCoordinateTaskIds(p0).isEmpty();
    }
    /** Whether a coordination request on the task p0 (one id or a collection) is not answered yet: a wf_coordinaterecord row without reply. */
    public static boolean getIsExistUndoCoordinateRecord(Object p0) {
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_coordinaterecord",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "in", ids(p0))})) {
            if (kd.bos.workflow.engine.WfUtils.isEmpty(row.getString("reply"))) {
                return true;
            }
        }
        return false;
    }
    /** A task id (as text or number) or a collection of them, as numbers. */
    private static java.util.List<Long> ids(Object p0) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (Object id : p0 instanceof java.util.Collection ? (java.util.Collection<?>) p0 : java.util.Collections.singletonList(p0)) {
            if (id != null) {
                ids.add(Long.valueOf(String.valueOf(id)));
            }
        }
        return ids;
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
    /** The tasks among p0 the current user was asked to coordinate (wf_coordinaterecord rows of the task with him as userid). */
    @SuppressWarnings("unchecked")
    public static <R>R queryCoordinateTaskIds(java.util.List<Long> p0) {
        java.util.Set<Long> taskIds = new java.util.HashSet<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_coordinaterecord", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("taskid", "in", ids(p0)), new kd.bos.orm.query.QFilter("userid", "=", kd.bos.context.RequestContext.get().getCurrUserId())})) {
            taskIds.add(row.getLong("taskid"));
        }
        return (R) taskIds;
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
    /** The user p1's answer to the coordination request on the task p0 (reply of his wf_coordinaterecord row); null before he answers. */
    @SuppressWarnings("unchecked")
    public static <R>R getCoordinateMsg(Object p0, Object p1, Object p2) {
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_coordinaterecord", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("taskid", "in", ids(p0)), new kd.bos.orm.query.QFilter("userid", "=", Long.valueOf(String.valueOf(p1)))})) {
            if (!kd.bos.workflow.engine.WfUtils.isEmpty(row.getString("reply"))) {
                return (R) row.getString("reply");
            }
        }
        return null;
    }
    public static <R>R getCoordinateAttachments(Object p0, Object p1) {
        return null;
    }
    /** Whether the user p1 has answered the coordination request on the task p0 (see getCoordinateMsg). */
    public static boolean hasComment(Object p0, Object p1, Object p2) {
        return getCoordinateMsg(p0, p1, p2) != null;
    }
    /** Whether the user p1 was asked to coordinate the task p0 (a wf_coordinaterecord row of the task with him as userid). */
    public static boolean isCoordinateRecord(Object p0, Object p1) {
        return !kd.bos.stub.store.MemoryStore.find("wf_coordinaterecord", new kd.bos.orm.query.QFilter[] {
            new kd.bos.orm.query.QFilter("taskid", "=", p0), new kd.bos.orm.query.QFilter("userid", "=", Long.valueOf(String.valueOf(p1)))}).isEmpty();
    }
    /** Whether the user p1 took part in the handled task p0 as the type p2: a wf_hiparticipant row (taskid, userid, type). */
    public static boolean isHiparticipant(Object p0, Object p1, Object p2) {
        return !kd.bos.stub.store.MemoryStore.find("wf_hiparticipant", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0),
            new kd.bos.orm.query.QFilter("userid", "=", Long.valueOf(String.valueOf(p1))), new kd.bos.orm.query.QFilter("type", "=", p2)}).isEmpty();
    }
    /** Whether the user p1 transferred the task p0 to another user (a wf_taskhandlelog row of type transfer he owns). */
    public static boolean isTransfered(Object p0, Object p1) {
        return kd.bos.workflow.engine.WfPermUtils.isTaskTransfer(p0, Long.valueOf(String.valueOf(p1)));
    }
    public static <R>R getCoordinateAttachmentDynamicObjects(Object p0, Object p1) {
        return null;
    }
    public static boolean isParticipant(Long p0, String p1, String[] p2, String p3) {
        return isParticipant(p0, p1, (Object) p2);
    }
}
