// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class Pair<T, U> {
    private T key;
    private U value;
    public Pair() {
    }
    public Pair(T p0, U p1) {
        this.key = p0;
        this.value = p1;
    }
    public T getKey() {
        return key;
    }
    public U getValue() {
        return value;
    }
}
