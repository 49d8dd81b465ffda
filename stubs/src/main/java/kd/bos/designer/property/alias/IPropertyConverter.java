// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.designer.property.alias;

public class IPropertyConverter {
    public <R>R convert(Object p0) {
        return null;
    }
    public <R>R setContext(java.util.Map<String,Object> p0, Object p1) {
        return null;
    }
}
