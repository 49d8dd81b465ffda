// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class DateTimeProp extends kd.bos.entity.property.FieldProp {
    public <R>R getRelateOrg() {
        return null;
    }
    public <R>R setRelateOrg(Object p0) {
        return null;
    }
}
