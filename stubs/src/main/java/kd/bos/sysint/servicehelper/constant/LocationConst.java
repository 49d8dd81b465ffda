// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.sysint.servicehelper.constant;

public class LocationConst {
    public static kd.bos.sysint.servicehelper.constant.LocationConst PAGE_HELP = new kd.bos.sysint.servicehelper.constant.LocationConst();
    public <R>R code() {
        return null;
    }
}
