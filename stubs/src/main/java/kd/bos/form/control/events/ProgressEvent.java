// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class ProgressEvent {
    public <R>R setProgress(int p0) {
        return null;
    }
}
