// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ClientCallback {
    public enum SignClientType {
        First, Secondry;
    }
}
