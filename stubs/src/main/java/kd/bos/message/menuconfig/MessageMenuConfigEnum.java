// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.menuconfig;

public class MessageMenuConfigEnum {
    public static kd.bos.message.menuconfig.MessageMenuConfigEnum APPLYEDNEW = new kd.bos.message.menuconfig.MessageMenuConfigEnum();
    public static kd.bos.message.menuconfig.MessageMenuConfigEnum TOAPPLYNEW = new kd.bos.message.menuconfig.MessageMenuConfigEnum();
    public static <R>R findEnumByBill(String p0) {
        return null;
    }
    public String getBillId() {
        return null;
    }
    public String getNumber() {
        return null;
    }
}
