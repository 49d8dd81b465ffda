// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.devportal;

public class AppFunctionPacketElement {
    public <R>R getNumber() {
        return null;
    }
    public String getParentId() {
        return null;
    }
}
