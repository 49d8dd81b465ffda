// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.plugin.args;

public class BeforeOperationArgs {
    private String operationKey;
    private kd.bos.dataentity.entity.DynamicObject[] dataEntities;

    public BeforeOperationArgs() {
    }
    public BeforeOperationArgs(String operationKey, kd.bos.dataentity.entity.DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }
    public kd.bos.dataentity.entity.DynamicObject[] getDataEntities() {
        return dataEntities;
    }
    public String getOperationKey() {
        return operationKey;
    }
}
