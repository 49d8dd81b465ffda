// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.management.delegatesetting;

/** Checks that a delegation does not close a ring with the enabled delegations (wf_delegatesetting rows, status "1"). */
public class ValidateDelegateSettingCmd {
    /**
     * Throws a KDBizException (bos.wf.existsMutualDelegate / bos.wf.existsDelegateRing) when an enabled delegation of
     * the setting p0's period (starttime, endtime; rows other than p0 itself) leads from the trustee p2 back to the assignor p1.
     */
    public <R>R validate(kd.bos.dataentity.entity.DynamicObject p0, Long p1, Long p2) {
        java.util.Map<Long, java.util.List<Long>> trustees = new java.util.HashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_delegatesetting",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("status", "=", "1")})) {
            if (!java.util.Objects.equals(row.getPkValue(), p0.getPkValue()) && overlaps(row, p0)) {
                trustees.computeIfAbsent(idOf(row.get("assignorid")), k -> new java.util.ArrayList<>()).add(idOf(row.get("trusteeid")));
            }
        }
        if (trustees.getOrDefault(p2, java.util.List.of()).contains(p1)) {
            throw new kd.bos.exception.KDBizException(new kd.bos.exception.ErrorCode("bos.wf.existsMutualDelegate", "委托人与受托人已存在相互委托"));
        }
        java.util.Deque<Long> next = new java.util.ArrayDeque<>(java.util.List.of(p2));
        java.util.Set<Long> seen = new java.util.HashSet<>();
        while (!next.isEmpty()) {
            Long user = next.pop();
            if (user.equals(p1)) {
                throw new kd.bos.exception.KDBizException(new kd.bos.exception.ErrorCode("bos.wf.existsDelegateRing", "委托将形成闭环委托"));
            }
            if (seen.add(user)) {
                next.addAll(trustees.getOrDefault(user, java.util.List.of()));
            }
        }
        return null;
    }
    /** Whether the two settings' periods meet (an open end meets every time). */
    private static boolean overlaps(kd.bos.dataentity.entity.DynamicObject a, kd.bos.dataentity.entity.DynamicObject b) {
        java.util.Date aStart = a.getDate("starttime");
        java.util.Date aEnd = a.getDate("endtime");
        java.util.Date bStart = b.getDate("starttime");
        java.util.Date bEnd = b.getDate("endtime");
        return (aStart == null || bEnd == null || !aStart.after(bEnd)) && (bStart == null || aEnd == null || !bStart.after(aEnd));
    }
    /** A user's id: a basedata row's key or the id itself. */
    public static Long idOf(Object user) {
        Object id = user instanceof kd.bos.dataentity.entity.DynamicObject ? ((kd.bos.dataentity.entity.DynamicObject) user).getPkValue() : user;
        return id == null ? null : Long.valueOf(String.valueOf(id));
    }
}
