// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class HttpClientUtils {
    private static final java.net.http.HttpClient CLIENT = java.net.http.HttpClient.newBuilder()
            .connectTimeout(java.time.Duration.ofSeconds(10)).build();

    /** POSTs the JSON text with the given headers and gives back the response body. */
    @SuppressWarnings("unchecked")
    public static <R>R postjson(String p0, java.util.Map<String,String> p1, String p2) throws java.io.IOException {
        try {
            java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(p0))
                    .timeout(java.time.Duration.ofSeconds(30))
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString(p2 == null ? "" : p2, java.nio.charset.StandardCharsets.UTF_8));
            if (p1 != null) {
                p1.forEach(request::header);
            }
            return (R) CLIENT.send(request.build(), java.net.http.HttpResponse.BodyHandlers.ofString(java.nio.charset.StandardCharsets.UTF_8)).body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new java.io.IOException(e);
        } catch (IllegalArgumentException e) {
            throw new java.io.IOException("bad url: " + p0, e);
        }
    }
}
