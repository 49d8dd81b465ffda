// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** A dynamic configuration scheme read from its wf_processdynamicconfig row of the store. */
@SuppressWarnings("unchecked")
public class DynamicConfigSchemeEntity {
    private final kd.bos.dataentity.entity.DynamicObject row;

    public DynamicConfigSchemeEntity() {
        this(new kd.bos.dataentity.entity.DynamicObject());
    }
    public DynamicConfigSchemeEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    public Long getConditionId() {
        Object v = row.get("conditionid");
        return v == null ? null : ((Number) v).longValue();
    }
    public <R>R getConditionText() {
        return (R) row.get("conditiontext");
    }
    public kd.bos.dataentity.entity.ILocaleString getDescription() {
        return localeString(row.get("description"));
    }
    public Long getId() {
        Object v = row.get("id");
        return v == null ? null : ((Number) v).longValue();
    }
    public java.util.Date getModifyDate() {
        return row.getDate("modifydate");
    }
    public kd.bos.dataentity.entity.ILocaleString getName() {
        return localeString(row.get("name"));
    }
    public <R>R getNumber() {
        return (R) row.get("number");
    }
    public <R>R getProcDefId() {
        return (R) row.get("processdefinitionid");
    }
    public <R>R getState() {
        return (R) row.get("state");
    }
    public boolean isAcquiescence() {
        return Boolean.TRUE.equals(row.get("isdefault"));
    }
    public <R>R setDescription(kd.bos.dataentity.entity.ILocaleString p0) {
        row.set("description", p0);
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.ILocaleString p0) {
        row.set("name", p0);
        return null;
    }
    public <R>R setNumber(String p0) {
        row.set("number", p0);
        return null;
    }
    public <R>R setState(String p0) {
        row.set("state", p0);
        return null;
    }
    private static kd.bos.dataentity.entity.ILocaleString localeString(Object v) {
        return v instanceof String ? new kd.bos.dataentity.entity.LocaleString((String) v) : (kd.bos.dataentity.entity.ILocaleString) v;
    }
}
