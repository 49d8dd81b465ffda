// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.menuconfig;

/** Message center menu entries; the stand-in names each entry's bill and number after itself. */
public enum MessageMenuConfigEnum {
    APPLYEDNEW, TOAPPLYNEW;

    public static kd.bos.message.menuconfig.MessageMenuConfigEnum findEnumByBill(String p0) {
        for (MessageMenuConfigEnum item : values()) {
            if (item.getBillId().equalsIgnoreCase(p0)) {
                return item;
            }
        }
        return null;
    }
    public String getBillId() {
        return name().toLowerCase();
    }
    public String getNumber() {
        return name().toLowerCase();
    }
}
