// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.plugin.record;

public class AddressProcedureVo {
    public static AddressProcedureVo fromEntity(Object entity) {
        return new AddressProcedureVo();
    }
    public <R>R getBussinessKey() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getParseTime() {
        return null;
    }
    public Long getProcessDefinitionId() {
        return null;
    }
    public kd.bos.workflow.engine.impl.log.SceneType getSceneType() {
        return null;
    }
    public <R>R getSubprocess() {
        return null;
    }
    public static AddressProcedureVo fromEntity(kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity p0) {
        return new AddressProcedureVo();
    }
}
