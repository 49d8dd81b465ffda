// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mservice.print;

public class BosPrintBusinessService {
    public <R>R doPrint(String p0, kd.bos.print.api.PrintParam p1) {
        return null;
    }
}
