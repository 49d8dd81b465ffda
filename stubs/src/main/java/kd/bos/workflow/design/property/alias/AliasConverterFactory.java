// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.property.alias;

public class AliasConverterFactory {
    public static kd.bos.designer.property.alias.IPropertyConverter create(String p0) {
        return null;
    }
    public String convert(java.util.Map<String,Object> p0) {
        return null;
    }
}
