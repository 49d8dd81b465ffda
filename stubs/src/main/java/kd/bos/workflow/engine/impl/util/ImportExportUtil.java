// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ImportExportUtil {
    public static <R>R getNodeTemplateFileContent(java.util.zip.ZipInputStream p0) {
        return null;
    }
}
