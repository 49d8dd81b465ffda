// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ControlTypes {
    public static <R>R fromJsonStringToObj(String p0) {
        return null;
    }
    public static <R>R register(Object p0) {
        return null;
    }
    public static <R>R toJsonString(kd.bos.entity.filter.FilterParameter p0) {
        return null;
    }
}
