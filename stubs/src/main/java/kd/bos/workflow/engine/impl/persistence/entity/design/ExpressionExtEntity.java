// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

/** An expression extension: its values are kept in a wf_expressionext row (saved to the store by the repository service). */
@SuppressWarnings("unchecked")
public class ExpressionExtEntity extends kd.bos.workflow.engine.impl.persistence.entity.Entity {
    private final kd.bos.dataentity.entity.DynamicObject row;

    public ExpressionExtEntity() {
        this(kd.bos.stub.store.MemoryStore.newRow("wf_expressionext"));
    }
    public ExpressionExtEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
        Object id = row.get("id");
        if (id != null) {
            super.setId(row.getLong("id"));
        }
    }
    /** The row holding the values (stand-in helper for the repository service). */
    public kd.bos.dataentity.entity.DynamicObject row() {
        return row;
    }
    @Override
    public void setId(Long p0) {
        super.setId(p0);
        row.set("id", p0);
    }
    public <R>R getComparetype() {
        return (R) row.get("comparetype");
    }
    public <R>R getControltype() {
        return (R) row.get("controltype");
    }
    public <R>R getEntitynumber() {
        return (R) row.get("entitynumber");
    }
    public <R>R getIsPreinsData() {
        return (R) Boolean.valueOf(row.getBoolean("ispreinsdata"));
    }
    public <R>R getName() {
        return (R) row.get("name");
    }
    public <R>R getNumber() {
        return (R) row.get("number");
    }
    public String getParseclass() {
        return row.getString("parseclass");
    }
    public <R>R getValuecomboitems() {
        return (R) row.get("valuecomboitems");
    }
    public <R>R getValueentitynumber() {
        return (R) row.get("valueentitynumber");
    }
    public <R>R getValuetype() {
        return (R) row.get("valuetype");
    }
    public void setComparetype(String p0) {
        row.set("comparetype", p0);
    }
    public void setControltype(String p0) {
        row.set("controltype", p0);
    }
    public void setEntitynumber(String p0) {
        row.set("entitynumber", p0);
    }
    public void setHasquotes(boolean p0) {
        row.set("hasquotes", p0);
    }
    public void setName(kd.bos.dataentity.entity.ILocaleString p0) {
        row.set("name", p0);
    }
    public void setNumber(String p0) {
        row.set("number", p0);
    }
    public void setParseclass(String p0) {
        row.set("parseclass", p0);
    }
    public void setValuecomboitems(String p0) {
        row.set("valuecomboitems", p0);
    }
    public void setValueentitynumber(String p0) {
        row.set("valueentitynumber", p0);
    }
    public void setValuetype(String p0) {
        row.set("valuetype", p0);
    }
}
