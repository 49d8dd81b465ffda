// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class TaskDelegateUtil {
    /** Whether another enabled delegation is the same as the stored delegation p0 (see the other existSameDelegateSetting). */
    public static boolean existSameDelegateSetting(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_delegatesetting", p0);
        if (row == null) {
            return false;
        }
        java.util.Map<String, Object> variables = new java.util.HashMap<>();
        variables.put("assignorId", row.get("assignorid"));
        variables.put("trusteeId", row.get("trusteeid"));
        variables.put("scop", row.get("scope"));
        variables.put("entrabillId", row.get("entrabillid"));
        variables.put("procDefId", row.get("processdefinitionid"));
        variables.put("delegateRule", row.get("delegaterule"));
        variables.put("delegatenodeId", row.get("delegatenodeid"));
        variables.put("startTime", row.get("starttime"));
        variables.put("endTime", row.get("endtime"));
        return existSameDelegateSetting(p0, variables);
    }
    /**
     * Whether an enabled delegation other than p0 (wf_delegatesetting row, status or enable "1") has the assignor, trustee,
     * scope, bill, process, rule and node of p1 (one p1 leaves out: none) and a period meeting p1's.
     */
    public static boolean existSameDelegateSetting(Object p0, java.util.Map<String,Object> p1) {
        String[][] keys = {{"assignorId", "assignorid"}, {"trusteeId", "trusteeid"}, {"scop", "scope"}, {"entrabillId", "entrabillid"},
            {"procDefId", "processdefinitionid"}, {"delegateRule", "delegaterule"}, {"delegatenodeId", "delegatenodeid"}};
        java.util.List<kd.bos.orm.query.QFilter> filters = new java.util.ArrayList<>();
        for (String[] key : keys) {
            filters.add(new kd.bos.orm.query.QFilter(key[1], "=", p1.get(key[0])));
        }
        java.util.Date start = date(p1.get("startTime"));
        java.util.Date end = date(p1.get("endTime"));
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_delegatesetting",
                filters.toArray(new kd.bos.orm.query.QFilter[0]))) {
            boolean enabled = "1".equals(row.getString("status")) || "1".equals(String.valueOf(row.get("enable")))
                || Boolean.TRUE.equals(row.get("enable"));
            if (enabled && !String.valueOf(row.getPkValue()).equals(String.valueOf(p0))
                    && (start == null || row.getDate("endtime") == null || !start.after(row.getDate("endtime")))
                    && (end == null || row.getDate("starttime") == null || !end.before(row.getDate("starttime")))) {
                return true;
            }
        }
        return false;
    }
    private static java.util.Date date(Object value) {
        return value instanceof java.util.Date ? (java.util.Date) value : null;
    }
    /** The names of the delegation p0's assignor and trustee whose bos_user row is disabled (see isEnableOfPersons(Long, Long)). */
    public static String isEnableOfPersons(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_delegatesetting", p0);
        return row == null ? null : isEnableOfPersons(
            kd.bos.workflow.engine.impl.cmd.management.delegatesetting.ValidateDelegateSettingCmd.idOf(row.get("assignorid")),
            kd.bos.workflow.engine.impl.cmd.management.delegatesetting.ValidateDelegateSettingCmd.idOf(row.get("trusteeid")));
    }
    /** The names of the users p0 and p1 whose bos_user row is disabled (enable false), joined by commas; empty when both are enabled. */
    public static String isEnableOfPersons(Long p0, Long p1) {
        java.util.StringJoiner names = new java.util.StringJoiner(",");
        for (Long userId : new Long[] {p0, p1}) {
            kd.bos.dataentity.entity.DynamicObject user = userId == null ? null : kd.bos.stub.store.MemoryStore.findById("bos_user", userId);
            if (user != null && user.containsProperty("enable") && !user.getBoolean("enable")) {
                names.add(user.getString("name"));
            }
        }
        return names.toString();
    }
    /** Whether one of the tasks p0 reached the user p1 by a delegation (see isDelegateTask). */
    public static boolean isContainDelegateTask(Object p0, Object p1) {
        for (Object taskId : (java.util.Collection<?>) p0) {
            if (isDelegateTask(taskId, p1)) {
                return true;
            }
        }
        return false;
    }
    /** Whether the task p0 reached the user p1 by a delegation: a wf_delegatetask row of the task whose wf_delegatesetting has him as trustee. */
    public static boolean isDelegateTask(Object p0, Object p1) {
        for (kd.bos.dataentity.entity.DynamicObject setting : delegations(p0)) {
            if (String.valueOf(p1).equals(String.valueOf(
                    kd.bos.workflow.engine.impl.cmd.management.delegatesetting.ValidateDelegateSettingCmd.idOf(setting.get("trusteeid"))))) {
                return true;
            }
        }
        return false;
    }
    /** Whether the task p0 was delegated (a wf_delegatetask row of it) and the user p1 is not its trustee. */
    public static boolean isContainDeleTaskAndNotTrustee(Object p0, Object p1) {
        return !delegations(p0).isEmpty() && !isDelegateTask(p0, p1);
    }
    /** The delegations (wf_delegatesetting rows) of the task's wf_delegatetask rows. */
    private static java.util.List<kd.bos.dataentity.entity.DynamicObject> delegations(Object taskId) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> settings = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject delegated : kd.bos.stub.store.MemoryStore.find("wf_delegatetask",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", taskId)})) {
            kd.bos.dataentity.entity.DynamicObject setting = kd.bos.stub.store.MemoryStore.findById("wf_delegatesetting", delegated.get("delegateid"));
            if (setting != null) {
                settings.add(setting);
            }
        }
        return settings;
    }
}
