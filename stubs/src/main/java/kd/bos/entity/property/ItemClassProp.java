// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class ItemClassProp extends kd.bos.entity.property.BasedataProp {
    public <R>R getTypePropName() {
        return null;
    }
}
