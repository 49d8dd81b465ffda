// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

/**
 * A progress bar: once started, the client's timer ticks its listeners (onProgress) until a
 * listener stops it; the stand-in ticks at once, at most 100 times.
 */
public class ProgressBar extends kd.bos.form.control.Control {
    private final java.util.List<kd.bos.form.control.events.ProgresssListener> listeners = new java.util.ArrayList<>();
    private boolean running;

    public <R>R addProgressListener(Object p0) {
        listeners.add((kd.bos.form.control.events.ProgresssListener) p0);
        return null;
    }
    public <R>R start() {
        running = true;
        for (int tick = 0; running && tick < 100; tick++) {
            kd.bos.form.control.events.ProgressEvent event = new kd.bos.form.control.events.ProgressEvent();
            for (kd.bos.form.control.events.ProgresssListener listener : new java.util.ArrayList<>(listeners)) {
                listener.onProgress(event);
            }
        }
        running = false;
        return null;
    }
    public <R>R stop() {
        running = false;
        return null;
    }
}
