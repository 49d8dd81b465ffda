// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class AddressProp extends kd.bos.entity.property.TextProp {
}
