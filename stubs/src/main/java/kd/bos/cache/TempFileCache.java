// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public InputStream getInputStream(String p0) {
        byte[] data = files.get(p0);
        return data == null ? null : new ByteArrayInputStream(data);
    }
    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            String url = "tempfile/" + files.size() + "/" + name;
            files.put(url, in.readAllBytes());
            return url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
