// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** A node's setting of one bill field, read from its wf_billpageattrcfg row of the store. */
@SuppressWarnings("unchecked")
public class BillPageAttributeConfigEntity {
    private final kd.bos.dataentity.entity.DynamicObject row;

    public BillPageAttributeConfigEntity() {
        this(new kd.bos.dataentity.entity.DynamicObject());
    }
    public BillPageAttributeConfigEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    public <R>R getFieldname() {
        return (R) row.get("fieldname");
    }
    public <R>R getFieldnumber() {
        return (R) row.get("fieldnumber");
    }
    public boolean isHide() {
        return row.getBoolean("hide");
    }
    public boolean isModify() {
        return row.getBoolean("modify");
    }
}
