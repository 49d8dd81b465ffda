// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.plugin;

public class Plugin {
    public String getClassName() {
        return null;
    }
}
