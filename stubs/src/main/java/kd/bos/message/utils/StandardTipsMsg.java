// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.utils;

public class StandardTipsMsg {
    public static <R>R view(kd.bos.form.IFormView p0) {
        return null;
    }
}
