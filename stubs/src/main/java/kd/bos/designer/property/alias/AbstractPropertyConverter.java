// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.designer.property.alias;

/** Base of the property converters: keeps the context the caller sets. */
public abstract class AbstractPropertyConverter implements IPropertyConverter {
    public Object context;
    protected Object id;
    @Override
    public void setContext(java.util.Map<String, Object> context, Object id) {
        this.context = context;
        this.id = id;
    }
}
