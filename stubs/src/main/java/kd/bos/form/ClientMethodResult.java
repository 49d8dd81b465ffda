// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ClientMethodResult {
    public Object getResult() {
        return null;
    }
    public boolean getSuccess() {
        return false;
    }
}
