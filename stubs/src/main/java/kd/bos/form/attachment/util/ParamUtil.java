// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.attachment.util;

public class ParamUtil {
    public static <R>R getPreviewType() {
        return null;
    }
}
