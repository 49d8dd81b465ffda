// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class ComboListColumn extends kd.bos.list.ListColumn {
    private int showStyle;

    public int getShowStyle() {
        return showStyle;
    }
    public void setShowStyle(int p0) {
        this.showStyle = p0;
    }
}
