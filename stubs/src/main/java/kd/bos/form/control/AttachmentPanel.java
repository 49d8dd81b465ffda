// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class AttachmentPanel extends kd.bos.form.control.Control {
    /**
     * Listener dropped here, unlike the platform.
     */
    public <R>R addUploadListener(Object p0) {
        return null;
    }
    public static class T {
    }
}
