// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

public class DcxmlSerializer {
    public DcxmlSerializer() {
    }
    public DcxmlSerializer(kd.bos.dataentity.serialization.DcBinder p0) {
    }
    public <R>R deserializeFromString(String p0, Object p1) {
        return null;
    }
    public <R>R setColloctionIgnorePKValue(boolean p0) {
        return null;
    }
}
