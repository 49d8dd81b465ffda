// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class MainEntityType extends kd.bos.entity.EntityType {
    public <R>R addProperty(kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty p0) {
        return null;
    }
    public <R>R findProperty(String p0) {
        return null;
    }
    public java.util.Map<String, kd.bos.entity.EntityType> getAllEntities() {
        return null;
    }
    public <R>R getAllFields() {
        return null;
    }
    public <R>R getDBRouteKey() {
        return null;
    }
    public <R>R getFields() {
        return null;
    }
    public <R>R getInheritPath() {
        return null;
    }
    public <R>R getMainOrg() {
        return null;
    }
    public <R>R registerComplexProperty(kd.bos.entity.property.BasedataProp p0) {
        return null;
    }
    public <R>R registerSimpleProperty(Object p0) {
        return null;
    }
}
