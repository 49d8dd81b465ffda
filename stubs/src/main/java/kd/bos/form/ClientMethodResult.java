// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ClientMethodResult {
    public kd.bos.form.MessageBoxResult getResult() {
        return null;
    }
    public <R>R getSuccess() {
        return null;
    }
}
