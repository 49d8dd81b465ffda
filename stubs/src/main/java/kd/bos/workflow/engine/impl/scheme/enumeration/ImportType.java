// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.scheme.enumeration;

public class ImportType {
    public static String COVER = "cover";
    public static String CREATE = "create";
    public static kd.bos.workflow.engine.impl.scheme.enumeration.ImportType DONOTHING = new kd.bos.workflow.engine.impl.scheme.enumeration.ImportType();
    public static kd.bos.workflow.engine.impl.scheme.enumeration.ImportType getImportType(String p0) {
        return null;
    }
}
