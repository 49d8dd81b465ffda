// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.devportal;

public class AppMetadata {
    public <R>R getBizCloudID() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
}
