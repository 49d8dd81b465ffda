// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.plugin;

public class PreparePropertysEventArgs {
    public java.util.List<String> getFieldKeys() {
        return null;
    }
}
