// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ImportExportUtil {
    /** The text (UTF-8) of the zip's current entry; the stream stays open for the next entry. */
    @SuppressWarnings("unchecked")
    public static <R>R getNodeTemplateFileContent(java.util.zip.ZipInputStream p0) {
        try {
            return (R) new String(p0.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
