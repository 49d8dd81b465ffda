// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class BillPageAttributeConfigEntity {
    public <R>R getFieldname() {
        return null;
    }
    public <R>R getFieldnumber() {
        return null;
    }
    public boolean isHide() {
        return false;
    }
    public boolean isModify() {
        return false;
    }
}
