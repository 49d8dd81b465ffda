// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.dao;

public class MetadataReader {
    public MetadataReader() {
    }
    public MetadataReader(boolean p0) {
    }
    public <R>R loadIdByNumber(String p0, Object p1) {
        return null;
    }
    public <R>R readMeta(String p0, Object p1) {
        return null;
    }
}
