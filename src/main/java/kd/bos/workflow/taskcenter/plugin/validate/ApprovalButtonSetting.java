/*
 * Mutable description of one approval-page button: its key and parent key, localized title, order,
 * image and sizes, colours, style codes, business scene and whether it is a dropdown item.
 * Instances sit in the lists of ApprovalButtonSettingCustomEvent's map, where listeners edit them.
 * The BUSINESSSCENE constants are the values a button can carry in businessScene.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 审批按钮设置，自定义事件中可调整按钮的标题、顺序、样式等
 */
public class ApprovalButtonSetting {
    /**
     * Scene codes for the approve and reject audit types; each of the remaining constants names
     * one button action.
     */
    public static final String BUSINESSSCENE_AUDIT_TYPE_APPROVE = "businessscene_audit_type_approve";
    public static final String BUSINESSSCENE_AUDIT_TYPE_REJECT = "businessscene_audit_type_reject";
    public static final String BUSINESSSCENE_BUTTON_ADDSIGN = "businessscene_button_addsign";
    public static final String BUSINESSSCENE_BUTTON_ALL_APPROVAL_RECORD = "businessscene_button_all_approval_record";
    public static final String BUSINESSSCENE_BUTTON_CIRCULATELOG = "businessscene_button_circulatelog";
    public static final String BUSINESSSCENE_BUTTON_CIRCULATION = "businessscene_button_circulation";
    public static final String BUSINESSSCENE_BUTTON_COORDINATE = "businessscene_button_coordinate";
    public static final String BUSINESSSCENE_BUTTON_COORTRANSFER = "businessscene_button_coortransfer";
    public static final String BUSINESSSCENE_BUTTON_EXTIT = "businessscene_button_extit";
    public static final String BUSINESSSCENE_BUTTON_GROUPDISCUSS = "businessscene_button_groupdiscuss";
    public static final String BUSINESSSCENE_BUTTON_HANDLE = "businessscene_button_handle";
    public static final String BUSINESSSCENE_BUTTON_PRECOMPUTATOR = "businessscene_button_precomputator";
    public static final String BUSINESSSCENE_BUTTON_REMINDER = "businessscene_button_reminder";
    public static final String BUSINESSSCENE_BUTTON_REVIEWDISCUSS = "businessscene_button_reviewdiscuss";
    public static final String BUSINESSSCENE_BUTTON_TRANSFER = "businessscene_button_transfer";
    public static final String BUSINESSSCENE_BUTTON_VIEWFLOWCHART = "businessscene_button_viewflowchart";
    public static final String BUSINESSSCENE_BUTTON_WITHDRAW = "businessscene_button_withdraw";

    /**
     * key identifies the button; parentKey holds the key of the element it sits under.
     */
    private String key;
    private String parentKey;
    private LocaleString title;
    /**
     * Sort position among buttons; as an int it reads as 0 when never set.
     */
    private int seq;
    /**
     * Image key and sizes; the sizes are plain strings, so nothing here checks or converts their
     * format.
     */
    private String imageKey;
    private String imgWidth;
    private String imgHeight;
    /**
     * Height is a LocaleString, unlike the plain-string image sizes, so it can hold a separate
     * value per language.
     */
    private LocaleString height;
    private String radius;
    /**
     * Colours are plain strings and are passed through without any check.
     */
    private String foreColor;
    private String backColor;
    /**
     * Style codes are ints and read as 0 when unset.
     */
    private int btnStyle;
    private int operationStyle;
    /**
     * Meant to hold one of the BUSINESSSCENE constants above; the setter accepts any string and
     * does not check it.
     */
    private String businessScene;
    /**
     * Defaults to false when never set.
     */
    private boolean dropdownItem;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        // Replaces the whole LocaleString, so every language's text changes together.
        this.title = title;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(String imgWidth) {
        this.imgWidth = imgWidth;
    }

    public String getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = imgHeight;
    }

    public LocaleString getHeight() {
        return height;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public int getBtnStyle() {
        return btnStyle;
    }

    public void setBtnStyle(int btnStyle) {
        this.btnStyle = btnStyle;
    }

    public int getOperationStyle() {
        return operationStyle;
    }

    public void setOperationStyle(int operationStyle) {
        this.operationStyle = operationStyle;
    }

    public String getBusinessScene() {
        return businessScene;
    }

    public void setBusinessScene(String businessScene) {
        this.businessScene = businessScene;
    }

    public boolean isDropdownItem() {
        return dropdownItem;
    }

    public void setDropdownItem(boolean dropdownItem) {
        this.dropdownItem = dropdownItem;
    }
}
