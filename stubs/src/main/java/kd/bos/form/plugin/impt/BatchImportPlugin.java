// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.impt;

public class BatchImportPlugin {
    public kd.bos.form.plugin.impt.ImportContext ctx;
    protected void beforeSave(java.util.List<kd.bos.form.plugin.impt.ImportBillData> billdatas, kd.bos.entity.plugin.ImportLogger logger) {
        
    }
    public <R>R get(String p0) {
        return null;
    }
    public String getBillFormId() {
        return null;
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
    protected kd.bos.entity.api.ApiResult save(java.util.List<kd.bos.form.plugin.impt.ImportBillData> rowdatas, kd.bos.entity.plugin.ImportLogger logger) {
        return null;
    }
}
