// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.clr;

public class DataEntityPropertyCollection extends java.util.ArrayList<kd.bos.dataentity.metadata.IDataEntityProperty> {
    public boolean containsKey(String p0) {
        return false;
    }
    public <R>R get(Object p0) {
        return null;
    }
}
