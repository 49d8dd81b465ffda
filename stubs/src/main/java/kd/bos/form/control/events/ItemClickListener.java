// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
    }
}
