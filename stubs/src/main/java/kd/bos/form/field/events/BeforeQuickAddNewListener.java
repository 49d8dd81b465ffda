// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public interface BeforeQuickAddNewListener {
    default void beforeQuickAddNew(kd.bos.form.field.events.BeforeQuickAddNewEvent evt) {
        
    }
}
