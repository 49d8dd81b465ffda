// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.designer.property.alias;

public class AbstractPropertyConverter {
    public Object context;
    public Object convert(Object value) {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
    public <R>R getOperations() {
        return null;
    }
}
