// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity;

public class Tuple<T, U> {
    public Tuple() {
    }
    public Tuple(String p0, String p1) {
    }
}
