// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.api.facade.param;

public class PrintLogParam {
}
