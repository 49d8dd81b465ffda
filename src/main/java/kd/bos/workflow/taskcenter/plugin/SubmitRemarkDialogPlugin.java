/*
 * Backs the modal remark dialog that SubmitRemarkCloseCallBack opens: a text area capped at 2000
 * characters, a live count label, and confirm, cancel and previous-step buttons. Show parameters
 * from the caller decide whether the previous-step button and the required marker are visible.
 * They also carry participant JSON, which is echoed back unchanged. Confirm and previous-step both
 * return a map with the remark as a serialized locale string, told apart by an action entry.
 * Cancel returns null, which the caller treats as abandoning the flow.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;

/**
 * 填写反馈意见动态表单插件
 * 提供反馈意见文本框、字数统计、提示信息和操作按钮
 *
 */
public class SubmitRemarkDialogPlugin extends AbstractBillPlugIn {

    private static final Log logger = LogFactory.getLog(SubmitRemarkDialogPlugin.class);

    // 表单标识
    public static final String FORM_ID = "wf_submitremarkdialog";

    // 控件标识
    private static final String FIELD_REMARK = "textarea_remark";
    private static final String LABEL_CHAR_COUNT = "label_charcount";
    private static final String BTN_OK = "btnok";
    private static final String BTN_CANCEL = "btncancel";
    private static final String BTN_PREV = "btnlaststep";

    // 弹窗参数Key
    public static final String PARAM_REMARK_REQUIRED = "remarkRequired";
    public static final String PARAM_SHOW_PREV_STEP = "showPrevStep";
    public static final String PARAM_ASSIGN_PERSON_DATA = "assignPersonData";

    // 字数限制
    private static final int MAX_CHAR_LENGTH = 2000;

    // 操作标识
    public static final String ACTION_CONFIRM = "submitRemarkConfirm";
    /**
     * handlePrevStep writes this same value as a literal, and SubmitRemarkCloseCallBack compares
     * against it.
     */
    public static final String ACTION_PREV_STEP = "submitRemarkPrevStep";
    public static final String ACTION_CANCEL = "submitRemarkCancel";

    // 返回值Key
    public static final String RETURN_REMARK = "remark";
    /**
     * This key equals PARAM_ASSIGN_PERSON_DATA, so one key reads the show parameter and writes the
     * return map.
     */
    public static final String RETURN_ASSIGN_PERSON_DATA = "assignPersonData";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initDialog();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        updateCharCount();
    }

    /**
     * 初始化弹窗内容
     */
    private void initDialog() {
        // 根据参数决定是否显示上一步按钮
        Boolean showPrevStep = (Boolean) getView().getFormShowParameter()
                .getCustomParam(PARAM_SHOW_PREV_STEP);
        // A missing parameter counts as false, so the button shows only when the caller passes
        // true.
        if (showPrevStep == null || !showPrevStep) {
            getView().setVisible(false, BTN_PREV);
        }

        // 根据是否必填设置标签显示
        Boolean required = (Boolean) getView().getFormShowParameter()
                .getCustomParam(PARAM_REMARK_REQUIRED);
        // As with the button, the required marker stays visible only for an explicit true.
        if (required == null || !required) {
            // 非必填时隐藏必填符号
            getView().setVisible(false, "labelap1");
        }

        updateCharCount();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Truncation runs before counting, so the label never shows more than 2000/2000.
        if (FIELD_REMARK.equals(propName)) {
            // 强制字数限制
            enforceMaxLength();
            updateCharCount();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        switch (key) {
            case BTN_OK:
                handleConfirm();
                break;
            case BTN_CANCEL:
                handleCancel();
                break;
            case BTN_PREV:
                handlePrevStep();
                break;
            default:
                break;
        }
    }

    /**
     * 处理确认按钮点击
     */
    private void handleConfirm() {
        ILocaleString remarkLocale = (ILocaleString) getModel().getValue(FIELD_REMARK);
        // Validation uses the single value WfUtils.getLocaleValue takes from the locale string,
        // and an absent value is treated as empty text.
        String remarkText = remarkLocale != null ? WfUtils.getLocaleValue(remarkLocale) : "";
        if (remarkText == null) {
            remarkText = "";
        }

        // 必填校验
        Boolean required = (Boolean) getView().getFormShowParameter()
                .getCustomParam(PARAM_REMARK_REQUIRED);
        // Blank text is rejected only when the caller marked the remark required. Otherwise an
        // empty remark is returned.
        if (required != null && required && WfUtils.isEmpty(remarkText)) {
            getView().showTipNotification(
                    ResManager.loadKDString("请填写反馈意见。", "SubmitRemarkDialogPlugin_1", "bos-wf-formplugin")
            );
            return;
        }

        // 字数校验
        if (remarkText.length() > MAX_CHAR_LENGTH) {
            // Guards length alongside enforceMaxLength. Text of 2001 characters shows the limit
            // message and returns nothing to the parent.
            getView().showTipNotification(
                    String.format(ResManager.loadKDString(
                            "反馈意见不能超过%d个字符。", "SubmitRemarkDialogPlugin_2", "bos-wf-formplugin"),
                            MAX_CHAR_LENGTH)
            );
            return;
        }

        // 构建返回数据
        Map<String, Object> returnData = new HashMap<>();
        // The whole locale string is serialized, not just the validated value. With no value the
        // remark is an empty string, which the callback then ignores.
        returnData.put(RETURN_REMARK, remarkLocale != null ? SerializationUtils.toJsonString(remarkLocale) : "");

        // 传递参与者数据
        String assignPersonData = (String) getView().getFormShowParameter()
                .getCustomParam(RETURN_ASSIGN_PERSON_DATA);
        if (WfUtils.isNotEmpty(assignPersonData)) {
            returnData.put(RETURN_ASSIGN_PERSON_DATA, assignPersonData);
        }

        // The parent receives the data before the close. A failing close is only logged, since the
        // result has already been delivered.
        getView().returnDataToParent(returnData);
        try {
            getView().close();
        } catch (Exception e) {
            // close 可能抛异常，但数据已返回父页面
            logger.warn("handleConfirm: close() failed, data already returned to parent", e);
        }
    }

    /**
     * 处理取消按钮点击
     */
    private void handleCancel() {
        // Null is the cancel signal, and SubmitRemarkCloseCallBack clears its remark cache keys
        // when it sees it.
        getView().returnDataToParent(null);
        getView().close();
    }

    /**
     * 处理上一步按钮点击
     * 关闭当前弹窗并返回上一步标记，回调中将重新打开参与者弹窗
     */
    private void handlePrevStep() {
        // 保存当前反馈意见文本到返回数据（供回到反馈意见弹窗时预填充）
        ILocaleString remarkLocale = (ILocaleString) getModel().getValue(FIELD_REMARK);
        Map<String, Object> returnData = new HashMap<>();
        returnData.put(RETURN_REMARK, remarkLocale != null ? SerializationUtils.toJsonString(remarkLocale) : "");
        // Neither the required check nor the length check runs here, so any current text goes
        // back. The callback caches the remark string only when it is non-empty.
        returnData.put("action", "submitRemarkPrevStep");

        // 传递参与者数据（供回调中恢复）
        String assignPersonData = (String) getView().getFormShowParameter()
                .getCustomParam(RETURN_ASSIGN_PERSON_DATA);
        if (WfUtils.isNotEmpty(assignPersonData)) {
            returnData.put(RETURN_ASSIGN_PERSON_DATA, assignPersonData);
        }

        getView().returnDataToParent(returnData);
        try {
            getView().close();
        } catch (Exception e) {
            logger.info("handlePrevStep: close() failed, data already returned to parent", e);
        }
    }

    /**
     * 强制字数限制
     */
    private void enforceMaxLength() {
        ILocaleString remarkLocale = (ILocaleString) getModel().getValue(FIELD_REMARK);
        String text = remarkLocale != null ? WfUtils.getLocaleValue(remarkLocale) : null;
        // Example: 2005 characters keep the first 2000. The result is exactly the limit, so
        // running this again leaves it unchanged.
        if (text != null && text.length() > MAX_CHAR_LENGTH) {
            ILocaleString truncated = new LocaleString(text.substring(0, MAX_CHAR_LENGTH));
            getModel().setValue(FIELD_REMARK, truncated);
        }
    }

    /**
     * 更新字数统计标签
     */
    private void updateCharCount() {
        ILocaleString remarkLocale = (ILocaleString) getModel().getValue(FIELD_REMARK);
        String text = remarkLocale != null ? WfUtils.getLocaleValue(remarkLocale) : null;
        // Counts Java chars of the displayed value. An empty field gives "0/2000", and 15
        // characters give "15/2000".
        int currentLen = text != null ? text.length() : 0;

        // 创建final变量供内部类使用
        final String countText = currentLen + "/" + MAX_CHAR_LENGTH;
        // The anonymous HashMap subclass puts the text entry at construction, and
        // updateControlMetadata pushes that entry to the label control.
        getView().updateControlMetadata(LABEL_CHAR_COUNT, new HashMap<String, Object>() {{
            put("text", countText);
        }});
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_OK, BTN_CANCEL, BTN_PREV);
    }
}
