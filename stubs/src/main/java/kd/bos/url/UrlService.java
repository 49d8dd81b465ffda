// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.url;

public class UrlService {
    public static <R>R getDomainContextUrl() {
        return null;
    }
}
