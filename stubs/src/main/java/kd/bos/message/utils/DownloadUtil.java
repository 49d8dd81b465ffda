// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.utils;

/** Builds a text file from titled sections and puts it into the temp file cache; flushTempTxtFile gives its url. */
public class DownloadUtil {
    private final StringBuilder text = new StringBuilder();

    public <R>R addDownloadPermission(String p0, String p1, Object p2) {
        return null;
    }
    public <R>R addViewDownloadPermission(String p0, String p1, String p2) {
        return null;
    }
    /** Writes the sections added so far as the file of that name and gives back its url. */
    public String flushTempTxtFile(String p0) {
        String url = kd.bos.cache.CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(p0 + ".txt",
            new java.io.ByteArrayInputStream(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)), 7200);
        text.setLength(0);
        return url;
    }
    public String flushTempTxtFile(String p0, java.util.List<kd.bos.dataentity.Tuple<String,String>> p1) {
        flushTempTxtFileWithBrackets(p1);
        return flushTempTxtFile(p0);
    }
    /** Each section as its title in brackets, then its text. */
    public <R>R flushTempTxtFileWithBrackets(java.util.List<kd.bos.dataentity.Tuple<String,String>> p0) {
        for (kd.bos.dataentity.Tuple<String, String> t : p0) {
            text.append('[').append(t.item1).append("]\r\n").append(t.item2);
        }
        return null;
    }
    /** Each section as its title, then its text. */
    public <R>R flushTempTxtFileWithoutBrackets(java.util.List<kd.bos.dataentity.Tuple<String,String>> p0) {
        for (kd.bos.dataentity.Tuple<String, String> t : p0) {
            text.append(t.item1).append("\r\n").append(t.item2);
        }
        return null;
    }
}
