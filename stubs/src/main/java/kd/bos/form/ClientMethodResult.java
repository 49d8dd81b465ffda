// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ClientMethodResult {
    @SuppressWarnings("unchecked")
    public <R>R getResult() {
        return null;
    }
    public boolean getSuccess() {
        return false;
    }
}
