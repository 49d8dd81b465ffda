// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class DynamicResourceEntity {
    public kd.bos.dataentity.entity.LocaleString getContent() {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDynamicObject() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public Long getProcessInstanceId() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R setActivityId(String p0) {
        return null;
    }
    public <R>R setContent(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setProcessDefineId(Long p0) {
        return null;
    }
    public <R>R setProcessInstanceId(Long p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
    public void setName(String p0) {
    }
}
