// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class BooleanProp extends kd.bos.entity.property.FieldProp {
}
