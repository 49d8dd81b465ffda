// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class Pair<T, U> {
    private T key;
    private U value;
    public Pair() {
    }
    public Pair(T key, U value) {
        this.key = key;
        this.value = value;
    }
    public T getKey() {
        return key;
    }
    public U getValue() {
        return value;
    }
    public Pair(boolean p0, java.util.List<?> p1) {
    }
}
