// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class ComboListColumn extends kd.bos.list.ListColumn {
    public <R>R setShowStyle(int p0) {
        return null;
    }
}
