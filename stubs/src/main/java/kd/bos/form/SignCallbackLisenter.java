// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public interface SignCallbackLisenter {
    default void signCallback(kd.bos.form.SignCallbackEvent evt) {
        
    }
}
