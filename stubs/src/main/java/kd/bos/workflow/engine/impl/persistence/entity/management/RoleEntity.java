// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class RoleEntity {
    @SuppressWarnings("unchecked")
    public <R>R getName() {
        return (R) name;
    }
    private String number;
    private String roleDimension;
    public String getNumber() {
        return number;
    }
    public void setNumber(String p0) {
        this.number = p0;
    }
    public void setRoleDimension(String p0) {
        this.roleDimension = p0;
    }
    public <R>R getOrgUnit() {
        return null;
    }
    public String getRoleDimension() {
        return roleDimension;
    }
    private kd.bos.dataentity.entity.DynamicObjectCollection roleEntry;
    private String roleType;
    /** The role's entry rows (org, user, position ...), as its row holds them. */
    @SuppressWarnings("unchecked")
    public <R>R getRoleEntry() {
        return (R) roleEntry;
    }
    public void setRoleEntry(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        this.roleEntry = p0;
    }
    @SuppressWarnings("unchecked")
    public <R>R getRoleType() {
        return (R) roleType;
    }
    public void setRoleType(String p0) {
        this.roleType = p0;
    }
    private Object name;
    public void setName(Object p0) {
        this.name = p0;
    }
}
