// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.impt;

public class BatchImportPlugin {
    public kd.bos.form.plugin.impt.ImportContext ctx = new kd.bos.form.plugin.impt.ImportContext();
    protected void beforeSave(java.util.List<kd.bos.form.plugin.impt.ImportBillData> billdatas, kd.bos.entity.plugin.ImportLogger logger) {
        
    }
    public <R>R get(String p0) {
        return null;
    }
    public String getBillFormId() {
        return billFormId;
    }
    public <R>R getJurisdictionalOrgByEntity(String p0, Object p1) {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getOption() {
        return null;
    }
    /** Saves each bill's data as a row of the bill's entity; one result row per bill. */
    protected kd.bos.entity.api.ApiResult save(java.util.List<kd.bos.form.plugin.impt.ImportBillData> rowdatas, kd.bos.entity.plugin.ImportLogger logger) {
        java.util.List<java.util.Map<String, Object>> rows = new java.util.ArrayList<>();
        for (kd.bos.form.plugin.impt.ImportBillData bill : rowdatas) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.save(billFormId,
                kd.bos.stub.store.MemoryStore.fromJson(billFormId, bill.getData()));
            java.util.Map<String, Object> result = new java.util.HashMap<>();
            result.put("dindex", bill.getDataIndex());
            result.put("success", Boolean.TRUE);
            result.put("id", row.getPkValue());
            rows.add(result);
        }
        kd.bos.entity.api.ApiResult result = new kd.bos.entity.api.ApiResult();
        result.setSuccess(true);
        result.setData(rows);
        return result;
    }
    /** The entity the import fills (the console sets it). */
    private String billFormId;
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
    /** The platform's batch import of the bills: beforeSave, then save. */
    public kd.bos.entity.api.ApiResult runImport(java.util.List<kd.bos.form.plugin.impt.ImportBillData> billdatas, kd.bos.entity.plugin.ImportLogger logger) {
        beforeSave(billdatas, logger);
        return save(billdatas, logger);
    }
}
