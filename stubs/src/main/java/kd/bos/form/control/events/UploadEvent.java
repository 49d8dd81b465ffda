// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class UploadEvent {
    private Object[] urls = new Object[0];
    public Object[] getUrls() {
        return urls;
    }
}
