// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class FlexProp extends kd.bos.entity.property.BasedataProp {
}
