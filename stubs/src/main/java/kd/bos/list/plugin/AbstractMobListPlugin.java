// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.plugin;

public class AbstractMobListPlugin extends kd.bos.list.plugin.AbstractListPlugin {
    public void backPressed(kd.bos.list.events.BackPressedEvent evt) {
        
    }
    public void endSelect(kd.bos.list.events.EndSelectEvent evt) {
        
    }
    public void addClickListeners(String... p0) {
    }
}
