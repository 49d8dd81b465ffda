// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class SignCallbackEvent {
    public <R>R getClearText() {
        return null;
    }
    public kd.bos.form.ClientMethodResult getResult() {
        return null;
    }
}
