// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
    default void entryGridBindData(kd.bos.form.control.events.EntryGridBindDataEvent e) {
        
    }
}
