// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.attachment;

public class AttachmentFieldServiceHelper {
    public static <R>R saveTempAttachments(String p0) {
        return null;
    }
}
