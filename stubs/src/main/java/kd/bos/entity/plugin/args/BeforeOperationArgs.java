// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.plugin.args;

public class BeforeOperationArgs {
    public kd.bos.dataentity.entity.DynamicObject[] getDataEntities() {
        return null;
    }
    public <R>R getOperationKey() {
        return null;
    }
}
