// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;




public class TempFileCache {
    private final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** The url of the file saved last under each name. */
    private final java.util.Map<String, String> lastUrls = new java.util.concurrent.ConcurrentHashMap<>();

    public java.io.InputStream getInputStream(String p0) {
        byte[] data = p0 == null ? null : files.get(p0);
        return data == null ? null : new java.io.ByteArrayInputStream(data);
    }
    /**
     * The timeout is ignored, and entries never expire in this stub, unlike the platform cache,
     * where they expire after it.
     */
    public String saveAsUrl(String name, java.io.InputStream in, int timeout) {
        try {
            String key = "tempfile/" + java.util.UUID.randomUUID() + "/" + name;
            files.put(key, in.readAllBytes());
            lastUrls.put(name, key);
            return key;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    public String lastUrlOf(String name) {
        return lastUrls.get(name);
    }
    public void put(String key, byte[] data) {
        files.put(key, data);
    }
}
