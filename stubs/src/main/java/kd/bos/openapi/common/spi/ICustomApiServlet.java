// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.openapi.common.spi;

public interface ICustomApiServlet {
}
