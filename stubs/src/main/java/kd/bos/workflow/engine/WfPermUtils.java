// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfPermUtils {
    /**
     * What limits the buttons on the to-do tasks p0, one map a stored task (wf_task row): its control (JSON of the node's
     * switches), batchop ("approve-reject" flags) and the processtype of its process instance (wf_execution row).
     */
    public static java.util.List<java.util.Map<String,Object>> isCanClickButtonForSpecialScene(java.util.List<Long> p0) {
        java.util.List<java.util.Map<String, Object>> data = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject task : kd.bos.stub.store.MemoryStore.find("wf_task",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "in", p0)})) {
            kd.bos.dataentity.entity.DynamicObject instance = task.get("processinstanceid") == null ? null
                : kd.bos.stub.store.MemoryStore.findById("wf_execution", task.get("processinstanceid"));
            java.util.Map<String, Object> item = new java.util.HashMap<>();
            item.put("control", task.containsProperty("control") ? task.getString("control") : null);
            item.put("batchop", task.containsProperty("batchop") ? task.getString("batchop") : null);
            item.put("processtype", instance == null ? null : instance.getString("processtype"));
            data.add(item);
        }
        return data;
    }
    /** Whether the user p1 is the assignor of the delegation p0 (its wf_delegatesetting row's assignorid). */
    public static boolean isMyDelegateUser(Long p0, Long p1) {
        kd.bos.dataentity.entity.DynamicObject row = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_delegatesetting", p0);
        return row != null && p1 != null && p1.equals(
            kd.bos.workflow.engine.impl.cmd.management.delegatesetting.ValidateDelegateSettingCmd.idOf(row.get("assignorid")));
    }
    /**
     * Whether the user p1 takes part in the process of the bill p0: he started it (starterid of its wf_execution or
     * wf_hiprocinst row) or is the assignee of one of its tasks (wf_task, wf_hitaskinst rows of the businesskey).
     */
    public static boolean isRelatedPerson(String p0, Long p1) {
        for (String[] entity : new String[][] {{"wf_execution", "starterid"}, {"wf_hiprocinst", "starterid"}, {"wf_task", "assigneeid"}, {"wf_hitaskinst", "assigneeid"}}) {
            if (p0 != null && !kd.bos.stub.store.MemoryStore.find(entity[0], new kd.bos.orm.query.QFilter[] {
                    new kd.bos.orm.query.QFilter("businesskey", "=", p0), new kd.bos.orm.query.QFilter(entity[1], "=", p1)}).isEmpty()) {
                return true;
            }
        }
        return false;
    }
    /** Whether the user p1 takes part in every task p0 (one id or a collection): a wf_participant row (taskid, userid) each. */
    public static boolean isTaskParticipant(Object p0, Object p1) {
        java.util.Collection<?> ids = p0 instanceof java.util.Collection ? (java.util.Collection<?>) p0 : java.util.Collections.singletonList(p0);
        for (Object id : ids) {
            if (kd.bos.stub.store.MemoryStore.find("wf_participant", new kd.bos.orm.query.QFilter[] {
                    new kd.bos.orm.query.QFilter("taskid", "=", id), new kd.bos.orm.query.QFilter("userid", "=", p1)}).isEmpty()) {
                return false;
            }
        }
        return !ids.isEmpty();
    }
    /** Whether the user p1 is the assignee of the task p0 (its wf_task row's assigneeid, of a handled one its wf_hitaskinst row's). */
    public static boolean isTaskAssignee(Object p0, Object p1) {
        kd.bos.dataentity.entity.DynamicObject task = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
        if (task == null && p0 != null) {
            // A handled task: its history row's assignee (the mobile handled page withdraws it for him).
            task = kd.bos.stub.store.MemoryStore.findById("wf_hitaskinst", p0);
        }
        return task != null && p1 != null && String.valueOf(task.get("assigneeid")).equals(String.valueOf(p1));
    }
    /** Whether the user takes part in each task (one id or a collection): a wf_participant row of the task and user, or the handled task (wf_hitaskinst) is the user's. */
    public static boolean isTaskRelationship(Object p0, Object p1) {
        java.util.Collection<?> ids = p0 instanceof java.util.Collection ? (java.util.Collection<?>) p0 : java.util.Collections.singletonList(p0);
        for (Object id : ids) {
            kd.bos.dataentity.entity.DynamicObject handled = kd.bos.stub.store.MemoryStore.findById("wf_hitaskinst", id);
            if (!isTaskParticipant(id, p1) && (handled == null || !String.valueOf(p1).equals(handled.getString("assigneeid")))) {
                return false;
            }
        }
        return !ids.isEmpty();
    }
    /** Whether the user started the process instance: its wf_execution (running) or wf_hiprocinst row has the user as starterid. */
    public static boolean isProcessStartUser(Object p0, Object p1) {
        for (String entity : new String[] {"wf_execution", "wf_hiprocinst"}) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById(entity, p0);
            if (row != null && String.valueOf(p1).equals(row.getString("starterid"))) {
                return true;
            }
        }
        return false;
    }
    /** Whether the user p1 transferred the task p0 (a wf_taskhandlelog row of type transfer he owns). */
    public static boolean isTaskTransfer(Object p0, Object p1) {
        return !kd.bos.stub.store.MemoryStore.find("wf_taskhandlelog", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0),
            new kd.bos.orm.query.QFilter("type", "=", "transfer"), new kd.bos.orm.query.QFilter("ownerid", "=", p1)}).isEmpty();
    }
    public static boolean isTaskCoordinates(Object p0, Object p1) {
        return false;
    }
}
