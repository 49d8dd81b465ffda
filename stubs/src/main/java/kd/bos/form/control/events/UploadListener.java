// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface UploadListener {
    default void remove(kd.bos.form.control.events.UploadEvent evt) {
        
    }
    default void upload(kd.bos.form.control.events.UploadEvent evt) {
        
    }
}
