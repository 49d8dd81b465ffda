// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.plugin;

public class AbstractMobListPlugin extends kd.bos.list.plugin.AbstractListPlugin {
    public void backPressed(kd.bos.list.events.BackPressedEvent evt) {
        
    }
    public void endSelect(kd.bos.list.events.EndSelectEvent arg0) {
        
    }
    public void addClickListeners(String... p0) {
    }
}
