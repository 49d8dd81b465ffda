// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.bpm.model;

/** A start item of a business flow, held as its wf_bpmstartupitem row of the store. */
@SuppressWarnings("unchecked")
public class BpmStartupItem {
    private final kd.bos.dataentity.entity.DynamicObject row;

    public BpmStartupItem() {
        this(kd.bos.stub.store.MemoryStore.newRow("wf_bpmstartupitem"));
    }
    public BpmStartupItem(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    public kd.bos.dataentity.entity.DynamicObject getRow() {
        return row;
    }
    public <R>R getBatchNumName() {
        return (R) row.get("batchnumname");
    }
    public <R>R getBatchNumber() {
        return (R) row.get("batchnumber");
    }
    public <R>R getCondShowText() {
        return (R) row.get("condshowtext");
    }
    public <R>R getCondition() {
        return (R) row.get("condition");
    }
    /** The item's condition rule id (0 when it has none, as the host's long column reads). */
    public <R>R getConditionId() {
        return (R) Long.valueOf(row.getLong("conditionid"));
    }
    public <R>R getEntityName() {
        return (R) row.get("entityname");
    }
    public String getEntityNumber() {
        return row.getString("entitynumber");
    }
    public String getEventName() {
        return row.getString("eventname");
    }
    public <R>R getEventNumber() {
        return (R) row.get("eventnumber");
    }
    public String getOperation() {
        return row.getString("operation");
    }
    public <R>R getProcessConfigId() {
        return (R) row.get("processconfigid");
    }
    public <R>R getStartType() {
        return (R) row.get("starttype");
    }
    public boolean isAllowStart() {
        return row.getBoolean("allowstart");
    }
    public <R>R setAllowStart(boolean p0) {
        row.set("allowstart", p0);
        return null;
    }
    public <R>R setBatchNumName(String p0) {
        row.set("batchnumname", p0);
        return null;
    }
    public <R>R setBatchNumber(String p0) {
        row.set("batchnumber", p0);
        return null;
    }
    public <R>R setCondRuleDeleted(boolean p0) {
        row.set("condruledeleted", p0);
        return null;
    }
    public <R>R setCondition(String p0) {
        row.set("condition", p0);
        return null;
    }
    public <R>R setConditionId(Long p0) {
        row.set("conditionid", p0);
        return null;
    }
    public <R>R setEntityNumber(String p0) {
        row.set("entitynumber", p0);
        return null;
    }
    public <R>R setEventName(String p0) {
        row.set("eventname", p0);
        return null;
    }
    public <R>R setEventNumber(String p0) {
        row.set("eventnumber", p0);
        return null;
    }
    public <R>R setOperation(String p0) {
        row.set("operation", p0);
        return null;
    }
    public <R>R setOperationValue(String p0) {
        row.set("operationvalue", p0);
        return null;
    }
    public <R>R setProcDefId(Long p0) {
        row.set("procdefid", p0);
        return null;
    }
    public <R>R setProcessConfigId(Long p0) {
        row.set("processconfigid", p0);
        return null;
    }
    public <R>R setStartType(String p0) {
        row.set("starttype", p0);
        return null;
    }
}
