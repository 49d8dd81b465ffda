// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.menuconfig;

public class MessageMenuConfigObject {
    public <R>R getName() {
        return null;
    }
    public String getNumber() {
        return null;
    }
}
