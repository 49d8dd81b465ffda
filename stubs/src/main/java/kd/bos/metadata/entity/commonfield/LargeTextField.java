// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class LargeTextField extends kd.bos.metadata.entity.EntityItem {
    public <R>R getEditingMode() {
        return null;
    }
}
