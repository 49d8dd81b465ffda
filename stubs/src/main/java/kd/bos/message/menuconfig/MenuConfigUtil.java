// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.menuconfig;

public class MenuConfigUtil {
    public static <R>R getTaskMenuConfig() {
        return null;
    }
}
