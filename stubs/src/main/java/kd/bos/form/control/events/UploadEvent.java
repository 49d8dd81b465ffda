// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class UploadEvent {
    public Object[] getUrls() {
        return urls;
    }
    private Object[] urls = new Object[0];
}
