// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ListboxClickListener {
    default void listboxClick(kd.bos.form.control.events.ListboxEvent event) {
        
    }
}
