// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class ListColumnCompareType {
    public <R>R getId() {
        return null;
    }
}
