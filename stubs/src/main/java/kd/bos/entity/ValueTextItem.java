// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class ValueTextItem {
    public ValueTextItem() {
    }
    public ValueTextItem(String p0, String p1) {
    }
}
