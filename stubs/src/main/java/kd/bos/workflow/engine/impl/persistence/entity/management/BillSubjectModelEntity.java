// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class BillSubjectModelEntity {
    private Long id;
    private String entraBillId;
    private String entityNumber;
    private kd.bos.dataentity.entity.ILocaleString entraBillName;
    private kd.bos.dataentity.entity.ILocaleString billSubject;
    private kd.bos.dataentity.entity.ILocaleString billSubjectName;
    private kd.bos.dataentity.entity.ILocaleString billSubjectMob;
    private kd.bos.dataentity.entity.ILocaleString billSubjectMobName;
    private String bizTraceNo;
    private kd.bos.dataentity.entity.ILocaleString bizTraceNoDesc;
    private String configStr;
    private String pushStatusPlugin;
    private String permissionsPlugin;
    public Long getId() {
        return id;
    }
    public void setId(Long p0) {
        this.id = p0;
    }
    public String getEntraBillId() {
        return entraBillId;
    }
    public void setEntraBillId(String p0) {
        this.entraBillId = p0;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    public void setEntityNumber(String p0) {
        this.entityNumber = p0;
    }
    public kd.bos.dataentity.entity.ILocaleString getEntraBillName() {
        if (entraBillName == null && entraBillId != null) {
            // The bill's name, as the host reads it through the reference: its bos_entityobject row's.
            kd.bos.dataentity.entity.DynamicObject bill = kd.bos.stub.store.MemoryStore.findById("bos_entityobject", entraBillId);
            return bill == null || bill.get("name") == null ? null : new kd.bos.dataentity.entity.LocaleString(bill.getString("name"));
        }
        return entraBillName;
    }
    public void setEntraBillName(kd.bos.dataentity.entity.ILocaleString p0) {
        this.entraBillName = p0;
    }
    public kd.bos.dataentity.entity.ILocaleString getBillSubject() {
        return billSubject;
    }
    public void setBillSubject(kd.bos.dataentity.entity.ILocaleString p0) {
        this.billSubject = p0;
    }
    public kd.bos.dataentity.entity.ILocaleString getBillSubjectName() {
        return billSubjectName;
    }
    public void setBillSubjectName(kd.bos.dataentity.entity.ILocaleString p0) {
        this.billSubjectName = p0;
    }
    public kd.bos.dataentity.entity.ILocaleString getBillSubjectMob() {
        return billSubjectMob;
    }
    public void setBillSubjectMob(kd.bos.dataentity.entity.ILocaleString p0) {
        this.billSubjectMob = p0;
    }
    public kd.bos.dataentity.entity.ILocaleString getBillSubjectMobName() {
        return billSubjectMobName;
    }
    public void setBillSubjectMobName(kd.bos.dataentity.entity.ILocaleString p0) {
        this.billSubjectMobName = p0;
    }
    public String getBizTraceNo() {
        return bizTraceNo;
    }
    public void setBizTraceNo(String p0) {
        this.bizTraceNo = p0;
    }
    public kd.bos.dataentity.entity.ILocaleString getBizTraceNoDesc() {
        return bizTraceNoDesc;
    }
    public void setBizTraceNoDesc(kd.bos.dataentity.entity.ILocaleString p0) {
        this.bizTraceNoDesc = p0;
    }
    public String getConfigStr() {
        return configStr;
    }
    public void setConfigStr(String p0) {
        this.configStr = p0;
    }
    public String getPushStatusPlugin() {
        return pushStatusPlugin;
    }
    public void setPushStatusPlugin(String p0) {
        this.pushStatusPlugin = p0;
    }
    public String getPermissionsPlugin() {
        return permissionsPlugin;
    }
    public void setPermissionsPlugin(String p0) {
        this.permissionsPlugin = p0;
    }
}
