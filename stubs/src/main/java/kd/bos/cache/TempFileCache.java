// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.cache;

public class TempFileCache {
    private final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    public java.io.InputStream getInputStream(String p0) {
        byte[] data = files.get(p0);
        return data == null ? null : new java.io.ByteArrayInputStream(data);
    }
    public String saveAsUrl(String p0, java.io.InputStream p1, int p2) {
        try {
            String url = "tempfile/" + java.util.UUID.randomUUID() + "/" + p0;
            files.put(url, p1.readAllBytes());
            return url;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
