// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.separatestorage;

public class FieldNameAliasMapper {
    public static java.util.Map<String,String> getFieldNameAliasMap(String p0) {
        return null;
    }
}
