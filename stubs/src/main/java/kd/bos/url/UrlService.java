// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.url;

public class UrlService {
    /** The domain's context URL: the launcher's HTTP address (launcher.httpHost, launcher.httpPort). */
    @SuppressWarnings("unchecked")
    public static <R>R getDomainContextUrl() {
        return (R) ("http://" + kd.bos.stub.launcher.Settings.get(kd.bos.stub.launcher.Settings.HTTP_HOST, "127.0.0.1") + ":"
            + kd.bos.stub.launcher.Settings.get(kd.bos.stub.launcher.Settings.HTTP_PORT, "8089"));
    }
}
