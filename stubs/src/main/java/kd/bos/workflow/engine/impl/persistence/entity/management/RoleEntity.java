// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class RoleEntity {
    public <R>R getName() {
        return null;
    }
    public String getNumber() {
        return null;
    }
    public <R>R getOrgUnit() {
        return null;
    }
    public String getRoleDimension() {
        return null;
    }
    public <R>R getRoleEntry() {
        return null;
    }
    public <R>R getRoleType() {
        return null;
    }
}
