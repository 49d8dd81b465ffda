// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class Field<T> extends kd.bos.metadata.entity.EntityItem {
    public java.util.Map<String, Object> getMustInputCondition() {
        return null;
    }
    public <R>R getParentId() {
        return null;
    }
    /**
     * This is always false here, unlike the platform, which gives the field's setting.
     */
    public boolean isMustInput() {
        return false;
    }
}
