// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.designer.property.alias;

/** Turns a stored property value into the text the designer shows for it. */
public interface IPropertyConverter {
    Object convert(Object value);

    void setContext(java.util.Map<String, Object> context, Object id);
}
