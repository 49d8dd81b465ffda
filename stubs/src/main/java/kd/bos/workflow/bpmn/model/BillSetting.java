// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BillSetting {
    public <R>R getMobilePageAttrConfig() {
        return null;
    }
    public <R>R getOperationWhenSave() {
        return null;
    }
    public <R>R getPageAttrConfig() {
        return null;
    }
    public boolean isDataSignedAdd() {
        return false;
    }
    public boolean isDataSignedVerify() {
        return false;
    }
    public boolean isFieldModified() {
        return false;
    }
    public boolean isOnlyValidate() {
        return false;
    }
}
