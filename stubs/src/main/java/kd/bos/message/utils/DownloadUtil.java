// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.utils;

public class DownloadUtil {
    public <R>R addDownloadPermission(String p0, String p1, Object p2) {
        return null;
    }
    public <R>R addViewDownloadPermission(String p0, String p1, String p2) {
        return null;
    }
    public <R>R flushTempTxtFile(String p0) {
        return null;
    }
    public <R>R flushTempTxtFile(String p0, java.util.List<kd.bos.dataentity.Tuple<String,String>> p1) {
        return null;
    }
    public <R>R flushTempTxtFileWithBrackets(java.util.List<kd.bos.dataentity.Tuple<String,String>> p0) {
        return null;
    }
    public <R>R flushTempTxtFileWithoutBrackets(java.util.List<kd.bos.dataentity.Tuple<String,String>> p0) {
        return null;
    }
}
