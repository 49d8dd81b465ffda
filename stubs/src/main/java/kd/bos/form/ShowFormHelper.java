// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ShowFormHelper {
    public static <R>R createShowListForm(String p0, boolean p1) {
        return null;
    }
    public static <R>R createShowListForm(String p0, boolean p1, int p2) {
        return null;
    }
}
