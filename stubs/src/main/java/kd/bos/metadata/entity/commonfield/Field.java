// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class Field<T> extends kd.bos.metadata.entity.EntityItem {
    public String getKey() {
        return null;
    }
    public <R>R getMustInputCondition() {
        return null;
    }
    public <R>R getParentId() {
        return null;
    }
    public boolean isMustInput() {
        return false;
    }
}
