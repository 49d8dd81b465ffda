// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class ColorPickerProp extends kd.bos.entity.property.FieldProp {
}
