// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class FieldProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty {
    public <R>R setMustInput(boolean p0) {
        return null;
    }
}
