// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class BillSubjectModelEntity {
    public <R>R getBillSubject() {
        return null;
    }
    public <R>R getBillSubjectMob() {
        return null;
    }
    public <R>R getBillSubjectMobName() {
        return null;
    }
    public <R>R getBillSubjectName() {
        return null;
    }
    public <R>R getBizTraceNo() {
        return null;
    }
    public <R>R getBizTraceNoDesc() {
        return null;
    }
    public <R>R getConfigStr() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getPermissionsPlugin() {
        return null;
    }
    public <R>R getPushStatusPlugin() {
        return null;
    }
    public <R>R setBillSubject(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setBillSubjectMob(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setBillSubjectMobName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setBillSubjectName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setBizTraceNo(String p0) {
        return null;
    }
    public <R>R setBizTraceNoDesc(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setConfigStr(String p0) {
        return null;
    }
    public <R>R setPermissionsPlugin(String p0) {
        return null;
    }
    public <R>R setPushStatusPlugin(String p0) {
        return null;
    }
}
