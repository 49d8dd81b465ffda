package kd.bos.workflow.taskcenter.plugin.validate;

public class ApprovalButtonSetting {
    public static String BUSINESSSCENE_AUDIT_TYPE_APPROVE = "businessscene_audit_type_approve";
    public static String BUSINESSSCENE_AUDIT_TYPE_REJECT = "businessscene_audit_type_reject";
    public static String BUSINESSSCENE_BUTTON_ADDSIGN = "businessscene_button_addsign";
    public static String BUSINESSSCENE_BUTTON_ALL_APPROVAL_RECORD = "businessscene_button_all_approval_record";
    public static String BUSINESSSCENE_BUTTON_CIRCULATELOG = "businessscene_button_circulatelog";
    public static String BUSINESSSCENE_BUTTON_CIRCULATION = "businessscene_button_circulation";
    public static String BUSINESSSCENE_BUTTON_COORDINATE = "businessscene_button_coordinate";
    public static String BUSINESSSCENE_BUTTON_COORTRANSFER = "businessscene_button_coortransfer";
    public static String BUSINESSSCENE_BUTTON_EXTIT = "businessscene_button_extit";
    public static String BUSINESSSCENE_BUTTON_GROUPDISCUSS = "businessscene_button_groupdiscuss";
    public static String BUSINESSSCENE_BUTTON_HANDLE = "businessscene_button_handle";
    public static String BUSINESSSCENE_BUTTON_PRECOMPUTATOR = "businessscene_button_precomputator";
    public static String BUSINESSSCENE_BUTTON_REMINDER = "businessscene_button_reminder";
    public static String BUSINESSSCENE_BUTTON_REVIEWDISCUSS = "businessscene_button_reviewdiscuss";
    public static String BUSINESSSCENE_BUTTON_TRANSFER = "businessscene_button_transfer";
    public static String BUSINESSSCENE_BUTTON_VIEWFLOWCHART = "businessscene_button_viewflowchart";
    public static String BUSINESSSCENE_BUTTON_WITHDRAW = "businessscene_button_withdraw";
    public <R>R getBackColor() {
        return null;
    }
    public <R>R getBtnStyle() {
        return null;
    }
    public <R>R getForeColor() {
        return null;
    }
    public <R>R getHeight() {
        return null;
    }
    public <R>R getImageKey() {
        return null;
    }
    public <R>R getImgHeight() {
        return null;
    }
    public <R>R getImgWidth() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <R>R getOperationStyle() {
        return null;
    }
    public <R>R getParentKey() {
        return null;
    }
    public <R>R getRadius() {
        return null;
    }
    public <R>R getSeq() {
        return null;
    }
    public <R>R getTitle() {
        return null;
    }
    public boolean isDropdownItem() {
        return false;
    }
    public <R>R setBackColor(String p0) {
        return null;
    }
    public <R>R setBtnStyle(int p0) {
        return null;
    }
    public <R>R setBusinessScene(String p0) {
        return null;
    }
    public <R>R setDropdownItem(boolean p0) {
        return null;
    }
    public <R>R setForeColor(String p0) {
        return null;
    }
    public <R>R setHeight(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setImageKey(String p0) {
        return null;
    }
    public <R>R setImgHeight(String p0) {
        return null;
    }
    public <R>R setImgWidth(String p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setOperationStyle(int p0) {
        return null;
    }
    public <R>R setParentKey(String p0) {
        return null;
    }
    public <R>R setRadius(String p0) {
        return null;
    }
    public <R>R setTitle(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
}
