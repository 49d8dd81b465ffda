// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity;

public class Tuple<T, U> {
    public T item1;
    public U item2;
    public Tuple() {
    }
    public Tuple(T p0, U p1) {
        this.item1 = p0;
        this.item2 = p1;
    }
}
