// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class FormMetadataCache {
    /**
     * Always null here, unlike the platform, which gives that form's configuration.
     */
    public static kd.bos.form.FormConfig getFormConfig(String p0) {
        return null;
    }
    public static <R>R getListFormConfig(String p0) {
        return null;
    }
}
