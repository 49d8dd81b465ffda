// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    default void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent hyperLinkClickEvent) {
        
    }
}
