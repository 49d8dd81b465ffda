// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    /** The orgs below the orgs p1 in the view p0 (bos_org_structure rows: org, view, parent), with p1 themselves when p2. */
    @SuppressWarnings("unchecked")
    public static <R>R getAllSubordinateOrgs(String p0, Object p1, boolean p2) {
        java.util.List<Long> orgs = new java.util.ArrayList<>();
        java.util.Deque<Long> parents = new java.util.ArrayDeque<>();
        for (Object org : p1 instanceof java.util.Collection ? (java.util.Collection<Object>) p1 : java.util.List.of(p1)) {
            parents.add(Long.valueOf(String.valueOf(org)));
            if (p2) {
                orgs.add(Long.valueOf(String.valueOf(org)));
            }
        }
        while (!parents.isEmpty()) {
            for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("bos_org_structure", new kd.bos.orm.query.QFilter[] {
                    new kd.bos.orm.query.QFilter("view", "=", Long.valueOf(p0)), new kd.bos.orm.query.QFilter("parent", "=", parents.poll())})) {
                if (!orgs.contains(row.getLong("org"))) {
                    orgs.add(row.getLong("org"));
                    parents.add(row.getLong("org"));
                }
            }
        }
        return (R) orgs;
    }
    /** The org business types (type number -> name): none are known to the stand-in. */
    @SuppressWarnings("unchecked")
    public static <R>R getOrgBizSelectorList() {
        return (R) new java.util.ArrayList<java.util.Map<String, String>>();
    }
    /**
     * Gives null here, while the platform returns the id of the root org.
     */
    public static <R>R getRootOrgId() {
        return null;
    }
}
