// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.clr;

public class DataEntityPropertyCollection extends java.util.ArrayList<kd.bos.dataentity.metadata.IDataEntityProperty> {
    public boolean containsKey(String p0) {
        return get(p0) != null;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty get(String p0) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : this) {
            if (p.getName() != null && p.getName().equals(p0)) {
                return p;
            }
        }
        return null;
    }
    private static final long serialVersionUID = 1L;
}
