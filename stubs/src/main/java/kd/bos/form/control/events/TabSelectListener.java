// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TabSelectListener {
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent evt) {
        
    }
}
