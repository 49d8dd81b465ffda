// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

/** A process instance's dynamic resource, kept as its wf_dynamicresource row (content: the model JSON as a multi-language text). */
public class DynamicResourceEntity {
    protected kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_dynamicresource");
    public kd.bos.dataentity.entity.LocaleString getContent() {
        Object content = row.get("content");
        return content == null || content instanceof kd.bos.dataentity.entity.LocaleString ? (kd.bos.dataentity.entity.LocaleString) content
            : new kd.bos.dataentity.entity.LocaleString(String.valueOf(content));
    }
    public kd.bos.dataentity.entity.DynamicObject getDynamicObject() {
        return row;
    }
    @SuppressWarnings("unchecked")
    public <R>R getId() {
        return (R) row.getPkValue();
    }
    public Long getProcessInstanceId() {
        return row.get("processinstanceid") == null ? null : row.getLong("processinstanceid");
    }
    @SuppressWarnings("unchecked")
    public <R>R getType() {
        return (R) row.getString("type");
    }
    public <R>R setActivityId(String p0) {
        row.set("activityid", p0);
        return null;
    }
    public <R>R setContent(kd.bos.dataentity.entity.LocaleString p0) {
        row.set("content", p0);
        return null;
    }
    public <R>R setProcessDefineId(Long p0) {
        row.set("processdefinitionid", p0);
        return null;
    }
    public <R>R setProcessInstanceId(Long p0) {
        row.set("processinstanceid", p0);
        return null;
    }
    public <R>R setType(String p0) {
        row.set("type", p0);
        return null;
    }
    public void setName(String p0) {
        row.set("name", p0);
    }
}
