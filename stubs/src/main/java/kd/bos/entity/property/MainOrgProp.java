// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class MainOrgProp extends kd.bos.entity.property.OrgProp {
    public <R>R getOrgFunc() {
        return null;
    }
}
