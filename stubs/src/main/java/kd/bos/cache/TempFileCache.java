// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.cache;

public class TempFileCache {
    private final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    public java.io.InputStream getInputStream(String p0) {
        byte[] data = files.get(p0);
        return data == null ? null : new java.io.ByteArrayInputStream(data);
    }
    public String saveAsUrl(String name, java.io.InputStream in, int timeout) {
        try {
            String url = "tempfile/" + java.util.UUID.randomUUID() + "/" + name;
            files.put(url, in.readAllBytes());
            return url;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
