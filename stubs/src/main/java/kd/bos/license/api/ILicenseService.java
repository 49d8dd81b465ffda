// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.license.api;

public class ILicenseService {
    public <R>R getModeType() {
        return null;
    }
}
