// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

@SuppressWarnings("unchecked")
public class BillCardData {
    private Object bill;
    private final java.util.Set<String> canNotReadFields = new java.util.HashSet<>();
    public <R>R addCanNotReadFields(Object p0) {
        if (p0 instanceof java.util.Collection) {
            for (Object field : (java.util.Collection<?>) p0) {
                canNotReadFields.add(String.valueOf(field));
            }
        }
        return null;
    }
    /** The card lines: the bill's "name", "department" and "status" values (masked when unreadable). */
    public <R>R getDepartment() {
        return (R) value("department");
    }
    public <R>R getName() {
        return (R) value("name");
    }
    public String getStatus() {
        return value("status");
    }
    public <R>R setBill(Object p0) {
        this.bill = p0;
        return null;
    }
    private String value(String field) {
        if (!(bill instanceof kd.bos.dataentity.entity.DynamicObject)
            || !((kd.bos.dataentity.entity.DynamicObject) bill).containsProperty(field)) {
            return null;
        }
        return canNotReadFields.contains(field) ? "******" : ((kd.bos.dataentity.entity.DynamicObject) bill).getString(field);
    }
}
