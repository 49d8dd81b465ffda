// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class ProgressEvent {
    private int progress;

    public int getProgress() {
        return progress;
    }
    public <R>R setProgress(int p0) {
        this.progress = p0;
        return null;
    }
}
