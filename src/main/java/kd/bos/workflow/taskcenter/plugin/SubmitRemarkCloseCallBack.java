/*
 * Drives a two-step submit flow: the user picks next-step participants, fills in a remark, and
 * then the original operation runs again. Each dialog is opened with a CloseCallBack that names
 * this class, and closedCallBack dispatches on the action ID. The participant dialog returns to
 * ACTION_ASSIGN_PERSON_STEP1, which opens the remark dialog. The remark dialog returns to
 * ACTION_REMARK_CONFIRM, which either goes back to the participant dialog or builds an
 * OperateOption and invokes the operation again. State between steps lives in the view's page
 * cache, and a null return from a dialog clears the remark keys and ends the flow.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.WfUtils;

/**
 * 提交审批时反馈意见弹窗回调处理器
 * 处理反馈意见弹窗的确认、上一步、取消等操作
 *
 */
public class SubmitRemarkCloseCallBack implements ICloseCallBack {

    private static final Log logger = LogFactory.getLog(SubmitRemarkCloseCallBack.class);

    // 动作ID定义
    public static final String ACTION_ASSIGN_PERSON_STEP1 = "wfAssignPersonStep1ForRemark";
    public static final String ACTION_REMARK_CONFIRM = "wfSubmitRemarkConfirm";
    public static final String ACTION_REMARK_PREV_STEP = "wfSubmitRemarkPrevStep";

    // 回调标识（标识本次提交已经过反馈意见弹窗）
    private static final String CALLBACK_FLAG = "wfSubmitRemarkCallbackFlag";
    // 反馈意见 option 变量名
    private static final String REMARK_TEXT = "wf_submitRemark";
    // 审批意见 option 变量名
    private static final String AUDIT_MESSAGE = "auditmessage";

    /**
     * Does nothing without a view, because every branch reads that view's page cache or opens a
     * form through it.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        IFormView view = e.getView();

        if (view == null) {
            return;
        }

        Object returnData = e.getReturnData();
        // The null check runs before the action ID is read, so a cancel from either dialog clears
        // the cache in the same way. SubmitRemarkDialogPlugin.handleCancel returns null.
        if (returnData == null) {
            // 取消操作，清理所有缓存
            clearAllCache(view);
            return;
        }

        // An action ID that matches none of the three constants is ignored, and the cache stays as
        // it is.
        if (ACTION_ASSIGN_PERSON_STEP1.equals(actionId)) {
            // 参与者第一步回调：解包参与者数据并打开反馈意见弹窗
            handleAssignPersonStep1(view, returnData);
        } else if (ACTION_REMARK_CONFIRM.equals(actionId)) {
            // 反馈意见确认回调：触发提交
            handleRemarkConfirm(view, returnData);
        } else if (ACTION_REMARK_PREV_STEP.equals(actionId)) {
            // 上一步回调：重新打开参与者选择弹窗
            handleRemarkPrevStep(view, returnData);
        }
    }

    /**
     * 处理参与者第一步回调
     * 接收参与者数据后，打开反馈意见弹窗（第二步）
     *
     * @param view            当前表单视图
     * @param returnData      回调数据
     */
    private void handleAssignPersonStep1(IFormView view, Object returnData) {
        IPageCache cache = view.getPageCache();

        // 解包：将 {"assignPersonData": {...}, "nextStepForRemark": true} 中的参与者数据提取出来
        Object assignPersonData = returnData;
        // The participant dialog may return the bare participant data or a wrapper map. Only a map
        // whose nextStepForRemark is Boolean.TRUE is unwrapped, so a map without that flag is
        // serialized whole.
        if (returnData instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> wrappedData = (Map<String, Object>) returnData;
            if (Boolean.TRUE.equals(wrappedData.get("nextStepForRemark"))) {
                assignPersonData = wrappedData.get("assignPersonData");
            }
        }

        // 序列化参与者数据为JSON字符串（传递给反馈意见弹窗）
        String assignPersonDataJson = SerializationUtils.toJsonString(assignPersonData);

        // 从缓存读取反馈意见配置
        boolean remarkRequired = "true".equals(cache.get("wf_remarkRequired"));

        // 打开反馈意见弹窗（第二步）
        FormShowParameter remarkParam = new FormShowParameter();
        // The remark dialog is modal and always shows its previous-step button. The participant
        // data travels as a JSON string, which the dialog hands back unchanged in its return map.
        remarkParam.setFormId(SubmitRemarkDialogPlugin.FORM_ID);
        remarkParam.getOpenStyle().setShowType(ShowType.Modal);
        remarkParam.setCaption(ResManager.loadKDString("填写反馈意见", "SubmitRemarkUtil_1", "bos-wf-formplugin"));
        // remarkRequired is true only when the cache holds exactly the string "true". A missing
        // key gives false.
        remarkParam.setCustomParam(SubmitRemarkDialogPlugin.PARAM_REMARK_REQUIRED, remarkRequired);
        remarkParam.setCustomParam(SubmitRemarkDialogPlugin.PARAM_SHOW_PREV_STEP, true);
        remarkParam.setCustomParam(SubmitRemarkDialogPlugin.PARAM_ASSIGN_PERSON_DATA, assignPersonDataJson);

        // 传递 parentPageId
        String parentPageId = cache.get("wf_parentPageId");
        // Without a stored parent page ID, the current view's page ID is passed instead.
        if (WfUtils.isEmpty(parentPageId)) {
            parentPageId = view.getPageId();
        }
        remarkParam.setCustomParam("parentPageId", parentPageId);

        // 传递之前缓存的反馈意见文本
        String cachedRemark = cache.get("wf_cachedRemarkText");
        // Text cached by an earlier previous-step round trip is offered to the dialog.
        // clearAllCache removes it once the flow is confirmed or cancelled.
        if (WfUtils.isNotEmpty(cachedRemark)) {
            remarkParam.setCustomParam("wf_submitRemarkText", cachedRemark);
        }

        // Both the confirm click and the previous-step click in the remark dialog come back under
        // ACTION_REMARK_CONFIRM. handleRemarkConfirm tells them apart by the action entry.
        CloseCallBack remarkCallBack = new CloseCallBack(
                SubmitRemarkCloseCallBack.class.getName(), ACTION_REMARK_CONFIRM
        );
        remarkParam.setCloseCallBack(remarkCallBack);
        view.showForm(remarkParam);
    }

    /**
     * 处理反馈意见确认回调
     * 保存反馈意见，然后带回调标识重新触发原始提交操作
     *
     * @param view            当前表单视图
     * @param returnData      回调数据（包含remark字段和assignPersonData）
     */
    private void handleRemarkConfirm(IFormView view, Object returnData) {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) returnData;

        // 检查是否为上一步操作
        String action = (String) data.get("action");
        // The previous-step button arrives here with action set to submitRemarkPrevStep, so it is
        // routed away before any option is built.
        if ("submitRemarkPrevStep".equals(action)) {
            handleRemarkPrevStep(view, returnData);
            return;
        }

        String remarkJson = (String) data.get("remark");

        // 从缓存读取提交期间保存的原始参数
        IPageCache cache = view.getPageCache();
        // These two flags mark the re-run operation as returning from the dialogs. The restored
        // variables are applied afterwards, so a cached entry with the same key would replace
        // them.
        OperateOption option = OperateOption.create();
        option.setVariableValue(CALLBACK_FLAG, "true");
        option.setVariableValue("wfAssignCallbackFlag", "true");

        // 从 optionVariables 缓存恢复上下文参数
        String optionVarsStr = cache.get("optionVariables");
        // The optionVariables key is preferred, and the remark-specific copy is used only when the
        // first key is empty or missing.
        if (WfUtils.isEmpty(optionVarsStr)) {
            // 回退到 wf_remarkOptionVariables 缓存
            optionVarsStr = cache.get("wf_remarkOptionVariables");
        }
        Map<String, String> optionVariables = null;
        if (WfUtils.isNotEmpty(optionVarsStr)) {
            try {
                optionVariables = SerializationUtils.fromJsonString(optionVarsStr, Map.class);
                if (optionVariables != null) {
                    // 移除参与者选择相关的上下文变量
                    optionVariables.remove("participantscene");
                    optionVariables.remove("participantway");
                    optionVariables.remove("nextnodeid");
                    optionVariables.remove("nextnodename");
                    for (Map.Entry<String, String> entry : optionVariables.entrySet()) {
                        option.setVariableValue(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged. optionVariables then stays null, which also
                // skips the per-node participant variable below.
                logger.warn("Failed to restore option variables", e);
            }
        }

        // 设置所选参与者数据，按节点分配
        String assignPersonDataJson = (String) data.get("assignPersonData");
        if (WfUtils.isNotEmpty(assignPersonDataJson)) {
            option.setVariableValue("wfAssignCallbackFlag", "true");
            option.setVariableValue("wfAssignNextAllowPerson", "true");
            Map<String, List<String>> participantInfo = SerializationUtils.fromJsonString(assignPersonDataJson, Map.class);
            // Participants are keyed by node. Example: if the restored variables hold nodeid "N1",
            // the variable "N1assignparticipant" gets the JSON {"N1": participantInfo}. Without
            // restored variables or a nodeid, only the two flags are set.
            if (participantInfo != null && participantInfo.size() > 0 && optionVariables != null) {
                String assignParticipantNodeId = optionVariables.get("nodeid");
                if (WfUtils.isNotEmpty(assignParticipantNodeId)) {
                    Map<String, Map<String, List<String>>> dynParticipant = new java.util.HashMap<>();
                    dynParticipant.put(assignParticipantNodeId, participantInfo);
                    option.setVariableValue(assignParticipantNodeId + "assignparticipant", SerializationUtils.toJsonString(dynParticipant));
                }
            }
        }

        // remarkJson is the serialized locale string from the dialog, so the same JSON becomes
        // both the remark and the audit message. An empty remark sets neither variable.
        if (WfUtils.isNotEmpty(remarkJson)) {
            option.setVariableValue(REMARK_TEXT, remarkJson);
            // 同时设置 auditmessage
            option.setVariableValue(AUDIT_MESSAGE, remarkJson);
        }

        // 清理弹窗相关缓存
        clearAllCache(view);

        // 重新触发原始操作
        String opKey = cache.get("operateKey");
        // clearAllCache does not remove operateKey, so it is still readable here. Without it, the
        // submit operation is invoked.
        if (WfUtils.isNotEmpty(opKey)) {
            view.invokeOperation(opKey, option);
        } else {
            view.invokeOperation("submit", option);
        }
    }

    /**
     * 处理上一步回调
     * 重新打开参与者选择动态表单
     *
     * @param view            当前表单视图
     * @param returnData      回调数据
     */
    private void handleRemarkPrevStep(IFormView view, Object returnData) {
        // returnData is read as the map built by SubmitRemarkDialogPlugin, with remark and
        // assignPersonData as strings.
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) returnData;
        String remark = (String) data.get("remark");
        String assignPersonData = (String) data.get("assignPersonData");

        IPageCache cache = view.getPageCache();

        // 缓存反馈意见文本（供回到反馈意见步骤时预填充）
        if (WfUtils.isNotEmpty(remark)) {
            // Only a non-empty remark overwrites the cache, so going back with an empty value
            // keeps any text cached earlier.
            cache.put("wf_cachedRemarkText", remark);
        }

        logger.info("Submit remark prev step: re-showing assign person dialog");

        // 重新打开参与者选择弹窗
        // 从缓存中恢复 wfOptionsMap
        String wfOptionsStr = cache.get("wf_wfOptionsMap");
        // Starts as an empty map, so a missing or unreadable cache entry still gives a map with no
        // parent page and the pc scene.
        Map<String, String> wfOptionsMap = new java.util.HashMap<>();
        if (WfUtils.isNotEmpty(wfOptionsStr)) {
            try {
                wfOptionsMap = SerializationUtils.fromJsonString(wfOptionsStr, Map.class);
            } catch (Exception e) {
                logger.warn("Failed to restore wfOptionsMap for prev step", e);
            }
        }

        // 从 parentPageId 获取 dataEntity
        String parentPageId = wfOptionsMap.get("parentPageId");
        DynamicObject dataEntity = null;
        // dataEntity stays null when no parent page ID is stored or that view cannot be read, and
        // it is passed on as null.
        if (WfUtils.isNotEmpty(parentPageId)) {
            try {
                dataEntity = view.getViewNoPlugin(parentPageId).getModel().getDataEntity(true);
            } catch (Exception e) {
                logger.warn("Failed to get dataEntity from parentPageId", e);
            }
        }

        IWorkflowService workFlowService = ServiceFactory.getService(IWorkflowService.class);
        String scene = wfOptionsMap.getOrDefault("showscene", "pc");

        // 创建回到参与者第一步的CloseCallBack
        CloseCallBack prevStepCallBack = new CloseCallBack(
                SubmitRemarkCloseCallBack.class.getName(), ACTION_ASSIGN_PERSON_STEP1
        );

        // The callback restarts the loop: the participant dialog returns to
        // ACTION_ASSIGN_PERSON_STEP1, which reopens the remark dialog with the cached text.
        FormShowParameter para = workFlowService.getAllowPersonParameter(wfOptionsMap, dataEntity, prevStepCallBack, scene);
        // If the service returns no parameter, nothing is shown and the remark text stays cached.
        if (para != null) {
            // 恢复之前选择的参与者数据
            if (WfUtils.isNotEmpty(assignPersonData)) {
                para.setCustomParam("participantvariable", assignPersonData);
            }
            // 标记需要反馈意见
            para.setCustomParam("needSubmitRemark", "true");
            // 标记为上一步模式
            para.setCustomParam("wf_prevStepMode", "true");
            logger.info("Submit remark prev step: re-opening assign person dialog, assignPersonData={}", assignPersonData);
            view.showForm(para);
        }
    }

    /**
     * 清理所有相关缓存
     */
    private void clearAllCache(IFormView view) {
        // Removes only the remark-flow keys. optionVariables, wf_wfOptionsMap, wf_parentPageId and
        // operateKey stay in the cache.
        IPageCache cache = view.getPageCache();
        cache.remove("wf_needSubmitRemark");
        cache.remove("wf_remarkRequired");
        cache.remove("wf_assignPersonReturnData");
        cache.remove("wf_cachedRemarkText");
        cache.remove("wf_remarkOptionVariables");
    }
}
