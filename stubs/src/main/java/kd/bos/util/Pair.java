// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class Pair<T, U> {
    public Pair() {
    }
    public Pair(Boolean p0, com.alibaba.fastjson.JSONObject p1) {
    }
    public Pair(boolean p0, com.alibaba.fastjson.JSONObject p1) {
    }
    public Pair(boolean p0, java.util.List<?> p1) {
    }
    public String getKey() {
        return null;
    }
    public <R>R getValue() {
        return null;
    }
}
