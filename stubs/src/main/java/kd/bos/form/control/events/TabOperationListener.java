// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TabOperationListener {
    default void tabReOpen(kd.bos.form.control.events.TabOperationEvent tabOperationEvent) {
        
    }
}
