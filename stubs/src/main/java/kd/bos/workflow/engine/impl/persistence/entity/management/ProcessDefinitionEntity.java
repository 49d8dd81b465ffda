// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** A process definition read from its wf_processdefinition row of the store. */
@SuppressWarnings("unchecked")
public class ProcessDefinitionEntity extends kd.bos.workflow.engine.repository.ProcessDefinition {
    private final kd.bos.dataentity.entity.DynamicObject row;

    public ProcessDefinitionEntity() {
        this(new kd.bos.dataentity.entity.DynamicObject());
    }
    public ProcessDefinitionEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    public <R>R getBizApp() {
        return (R) row.get("bizapp");
    }
    public <R>R getBusinessId() {
        return (R) row.get("businessid");
    }
    public <R>R getEnable() {
        return (R) row.get("enable");
    }
    public <R>R getEntraBillId() {
        return (R) row.get("entrabillid");
    }
    public <R>R getId() {
        return (R) row.get("id");
    }
    @Override
    public <R>R getName() {
        Object v = row.get("name");
        return (R) (v instanceof String ? new kd.bos.dataentity.entity.LocaleString((String) v) : v);
    }
    @Override
    public <R>R getVersion() {
        Object v = row.get("version");
        return (R) (v == null ? null : String.valueOf(v));
    }
    public String getKey() {
        return row.getString("key");
    }
    public Long getOrgUnitId() {
        Object v = row.get("orgunitid");
        return v == null ? null : row.getLong("orgunitid");
    }
    public <R>R getPrimarySubprocess() {
        return (R) row.get("primarysubprocess");
    }
    public <R>R getResourceId() {
        return (R) row.get("resourceid");
    }
    public <R>R getType() {
        return (R) row.get("type");
    }
}
