// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class GeoPointProp extends kd.bos.entity.property.FieldProp {
    public kd.bos.entity.property.AddressProp getAddressProp() {
        return null;
    }
    public <R>R getLatitudeProp() {
        return null;
    }
    public <R>R getLongitudeProp() {
        return null;
    }
}
