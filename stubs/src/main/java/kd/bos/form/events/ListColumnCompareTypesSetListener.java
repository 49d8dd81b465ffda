// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public interface ListColumnCompareTypesSetListener {
    default void listColumnCompareTypesSet(kd.bos.form.events.ListColumnCompareTypesSetEvent args) {
        
    }
}
