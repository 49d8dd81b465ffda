// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.businessfield;

public class AmountField extends kd.bos.metadata.entity.EntityItem {
    public <R>R getControlField() {
        return null;
    }
}
