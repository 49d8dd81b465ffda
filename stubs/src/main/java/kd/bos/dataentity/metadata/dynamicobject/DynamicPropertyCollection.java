// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicPropertyCollection extends kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection {

    public boolean containsKey(String p0) {
        return false;
    }
    public <R>R get(String p0) {
        return null;
    }
}
