// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.license.api;

@SuppressWarnings("unchecked")
public class ILicenseService {
    public <R>R getModeType() {
        // Licence checks of the stand-in always refuse: no licensed mode.
        return (R) Integer.valueOf(0);
    }
}
