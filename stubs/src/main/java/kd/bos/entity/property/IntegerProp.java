// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class IntegerProp {
    public <R>R setName(String p0) {
        return null;
    }
}
