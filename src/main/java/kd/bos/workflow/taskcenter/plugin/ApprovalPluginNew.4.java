package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.form.ClientCallback;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.operate.SignOperateCallback;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.exception.WFBizException;
import kd.bos.workflow.exception.WFBizOperationException;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFObjectNotFoundException;
import kd.bos.workflow.service.WfJobThreadTruck;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalButtonSettingUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.SignServiceUtil;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgs;
import kd.bos.workflow.taskcenter.plugin.validate.NextUserTaskNode;

/**
 * Base approval form plugin that submits the current task, picks the terminal type, fires
 * button-setting events and shows workflow exceptions. It implements SignCallbackLisenter so the
 * sign control can call back into it.
 */
public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {

    /**
     * Returns false when the task is gone or hidden, when the submit is cancelled or blocked, or
     * when the sign control was started. Otherwise it returns the "success" flag from
     * updateBillAndComplete. Step timings are logged only if the whole call takes longer than 2500
     * ms.
     */
    protected Boolean doSubmitData(JSONObject arg) {

        StringBuilder logStrBuilder = new StringBuilder();
        long cuttentTime = System.currentTimeMillis();
        long startTime = System.currentTimeMillis();

        TaskService taskService = super.getTaskService();
        // The "taskid" cache entry must be numeric. parseLong throws NumberFormatException on null
        // or on text.
        TaskEntity task = (TaskEntity) taskService.getTask(Long.parseLong(getPageCache().get("taskid")));
        // A task that no longer exists or is no longer displayed is treated as already processed.
        if (task == null || !task.isDisplay()) {
            getView().showTipNotification(
                ResManager.loadKDString("该任务已被处理。", "ApprovalPluginNew_60", "bos-wf-formplugin"));
            return false;
        } else {
            // The signature is added only when it is non-empty, so any "signature" already in arg
            // is otherwise left as it is.
            String signature = SignatureUtils.getSignatureFromModel(getView());
            if (WfUtils.isNotEmpty(signature)) {
                arg.put("signature", signature);
            }
            Boolean isSubmitSuccess = Boolean.FALSE;
            // 获取输入的数据
            Map<String, Object> variables = getSubmitData(arg);
            if (null == variables) {
                return Boolean.FALSE;
            }
            logStrBuilder.append(String.format("getSubmitData:%s;", (System.currentTimeMillis() - cuttentTime)));
            cuttentTime = System.currentTimeMillis();
            Boolean isPCShow = Boolean.TRUE;
            // The default is true. The value must be a String, and any text other than "true"
            // (ignoring case) gives false.
            if (arg.get("isPCShow") != null) {
                isPCShow = Boolean.valueOf((String) arg.get("isPCShow"));
            }
            // 获取按钮
            String checkedValue = arg.getString("checkedValue");
            if (WfUtils.isNotEmpty(checkedValue)) {
                // 按钮组的提交事件
                String[] strArray = checkedValue.split("_and_");
                if (WfUtils.isNotEmptyForArrays(strArray)) {
                    String auditNumber = strArray[1].equals("null") ? null : strArray[1];
                    DecisionOption decisionOption = getClickDecisionOption(auditNumber);
                    if (decisionOption != null) {
                        // 获取提交前的额外变量
                        BeforeSubmitCustomEvent extraVariablesResult =
                            getExtraVariablesBeforeSubmit(variables, decisionOption, null);
                        boolean isCancel = extraVariablesResult.isCancel();
                        // A cancel only stops the submit when it carries verify information. A
                        // cancel with no message is ignored, and the returned variables still
                        // replace the current ones.
                        if (isCancel && WfUtils.isNotEmpty(extraVariablesResult.getVerifyInformation())) {
                            getView().showErrorNotification(extraVariablesResult.getVerifyInformation());
                            return isSubmitSuccess;
                        }
                        variables = extraVariablesResult.getVariables();
                    }
                }
            }
            boolean isCanSubmit = true;
            BeforeSubmitCustomEventArgs args = null;
            // 单据提交校验
            String isSubmitWhenNoNextNode = getPageCache().get("isSubmitWhenNoNextPerson");
            // The before-submit event is skipped when this cache flag is "true". The same name is
            // the confirm callback id in validateSubmitInfo. When the event is skipped, args stays
            // null, so there is no cancel check, no confirm tips and no custom variables.
            if (WfUtils.isEmpty(isSubmitWhenNoNextNode) || !Boolean.parseBoolean(isSubmitWhenNoNextNode)) {
                // 触发提交前事件
                args = fireCustomEvent(variables);
            }
            logStrBuilder.append(String.format("beforeSubmitEvent:%s;", (System.currentTimeMillis() - cuttentTime)));
            // Cancel and confirm tips are honoured only when checks are on.
            if (needCheck()) {
                if (null != args && args.isCancel()) {
                    return isSubmitSuccess;
                }

                boolean isShowConfirmTips = null == args ? false : args.isShowConfirmTips();
                cuttentTime = System.currentTimeMillis();
                isCanSubmit = validateSubmitInfo(variables, isShowConfirmTips);
                logger.debug("submitData validateSubmitInfo cost:" + (System.currentTimeMillis() - cuttentTime) + "ms");
            }
            // 校验成功
            if (variables != null && isCanSubmit) {
                String taskid = getPageCache().get("taskid");
                // Event results are merged before the process info map is built, so custom
                // variables reach completion.
                setVariablesForCustomEvent(variables, args);
                try {
                    boolean isValidateSuccess = true;
                    // 获取流程信息，用于更新单据
                    Map<String, String> variable = new HashMap<>();
                    // auditType and auditNumber must be Strings or null, or the cast fails.
                    variable.put("auditType", (String) variables.get("auditType"));
                    variable.put("auditNumber", (String) variables.get("auditNumber"));
                    variable.put("CURNODE", getPageCache().get("CURNODE"));
                    cuttentTime = System.currentTimeMillis();
                    FlowElement flow = getAuditTaskElements();
                    logger.debug("submitData getAuditTaskElements cost:{}ms,提交参数：taskid:{}",
                        (System.currentTimeMillis() - cuttentTime), taskid);

                    // Bill validation is skipped for "terminate".
                    if (needCheck() && !"terminate".equals(variables.get("auditType"))) {
                        cuttentTime = System.currentTimeMillis();
                        String nextdealperson = (String) variables.get("nextnodedealperson");
                        if (WfUtils.isNotEmpty(nextdealperson)) {
                            variable.put("nextnodedealperson", nextdealperson);
                        }
                        variable.put("taskid", taskid);
                        isValidateSuccess = validateBillInfo(taskid, variable, flow);
                        logStrBuilder.append(String.format("validateBillInfo:%s;", (System.currentTimeMillis() - cuttentTime)));
                    }
                    if (isValidateSuccess) {
                        // The sign step runs only on PC, only with checks on, and only when the
                        // task control includes "dataSignedAdd". If the sign control starts, this
                        // call returns false before the bill is saved or the task is completed,
                        // and the callback id is "signForApproval".
                        if (isPCShow
                                && SignServiceUtil.isControlSetting(getPageCache().get("taskcontrol"), "dataSignedAdd")
                                && needCheck()) {
                            SignOperateCallback signOperate =
                                new SignOperateCallback(getView(), this, null, ClientCallback.SignClientType.Secondry, "signForApproval");
                            boolean signOperateSucess =
                                ApprovalPluginUtil.isSignOperateSucess(getView(), getPageCache().get("entitynumber"),
                                    getPageCache().get("billPageId"), signOperate);// 启动签章控件.进入签章回调方法
                            if (signOperateSucess) {
                                return false;
                            }
                        }
                        // 保存页面数据到单据
                        boolean isSaveBillSuccess = true;
                        // Only "approve" writes page data back to the bill. Other audit types go
                        // straight to completion.
                        if ("approve".equals(variables.get("auditType"))) {
                            cuttentTime = System.currentTimeMillis();
                            isSaveBillSuccess = saveBillInfo(variable, flow);
                            logStrBuilder.append(String.format("saveBillInfo:%s;", (System.currentTimeMillis() - cuttentTime)));
                        }
                        if (isSaveBillSuccess) {
                            if (isPCShow) {
                                ApprovalPluginUtil.saveSignOperate(getView(), getPageCache().get("entitynumber"));
                            }
                            cuttentTime = System.currentTimeMillis();
                            // The terminal value is null for plugins not listed in getTerminalWay.
                            variables.put("terminal", getTerminalWay());
                            boolean syncCompensation = isSyncCompensation();
                            // The flag is set only around updateBillAndComplete. It is removed in
                            // finally so it does not stay set after this call, even when
                            // completion throws.
                            if (syncCompensation) {
                                WfJobThreadTruck.put("forceSyncCompensation", Boolean.TRUE);
                            }
                            String jsonString;
                            try {
                                jsonString = taskService.updateBillAndComplete(Long.valueOf(taskid), null, variables);
                            } finally {
                                if (syncCompensation) {
                                    WfJobThreadTruck.remove("forceSyncCompensation");
                                }
                            }
                            logStrBuilder.append(String.format("updateBillAndComplete:%s;", (System.currentTimeMillis() - cuttentTime)));
                            // An empty result leaves isSubmitSuccess false.
                            if (WfUtils.isNotEmpty(jsonString)) {
                                JSONObject jsonObject = JSON.parseObject(jsonString);
                                isSubmitSuccess = jsonObject.getBoolean("success");
                                if (WfUtils.isNotEmptyString(isValidateSuccess) && !isSubmitSuccess) {
                                    getView().showTipNotification(jsonObject.getString("message"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure is shown to the user, and the method then returns false.
                    dealWithException(e, null);
                }
            }
            if (System.currentTimeMillis() - startTime > 2500) {
                logger.info(logStrBuilder.toString());
            }
            return isSubmitSuccess;
        }
    }

    /**
     * This is true only when the parameter's string form is exactly "true" (case-sensitive).
     * Boolean.TRUE and "true" both qualify.
     */
    protected boolean isSyncCompensation() {
        Object param = getView().getFormShowParameter().getCustomParam("syncCompensation");
        return param != null && Boolean.TRUE.toString().equals(param.toString());
    }

    /**
     * This does nothing when the event was not fired. dynNodeInfo is stored as one JSON string,
     * and custom variables overwrite same-named submit variables.
     */
    private void setVariablesForCustomEvent(Map<String, Object> variables, BeforeSubmitCustomEventArgs args) {

        if (null == args) {
            return;
        }
        Map<String, Object> dynNodeInfo = args.getDynNodeInfo();
        WfUtils.mapFilter(dynNodeInfo);
        if (WfUtils.isNotEmptyForMap(dynNodeInfo)) {
            variables.put("dynNodeInfo", SerializationUtils.toJsonString(dynNodeInfo));
        }
        Map<String, Object> customVariables = args.getCustomVariables();
        WfUtils.mapFilter(customVariables);
        if (WfUtils.isNotEmptyForMap(customVariables)) {
            variables.putAll(customVariables);
        }
    }

    /**
     * Web plugins are checked before mobile ones. Any other subclass gets null.
     */
    public String getTerminalWay() {
        if (this instanceof ApprovalPageAuditCommentPlugin || this instanceof ApprovalPagePluginNew
            || this instanceof ApprovalPageRejectPlugin) {
            return getTerminalWay("web");
        }
        if (this instanceof ApprovalBillMobPlugin || this instanceof ApprovalOpinionDetailMobPlugin
            || this instanceof ApprovalPageMobilePluginNew || this instanceof ApprovalPageMobPlugin
            || this instanceof ApprovalProgressPageMobilePluginNew || this instanceof FeedbackMobilePlugin) {
            return getTerminalWay("mobile");
        }
        return null;
    }

    /**
     * 提供给子类调用的获取终端常量方法
     */
    public String getTerminalWay(String terminal) {
        return ApprovalPluginUtil.getTerminalWay(getView(), terminal);
    }

    /**
     * Next-node data is read from the cache key auditNumber + "pcMode". For example, "B1" gives
     * "B1pcMode", and a null audit number gives "nullpcMode". With empty variables the node list
     * stays empty, but the event still fires.
     */
    private BeforeSubmitCustomEventArgs fireCustomEvent(Map<String, Object> variables) {
        List<NextUserTaskNode> nextUserTaskNodes = new ArrayList<>();
        if (WfUtils.isNotEmptyForMap(variables)) {
            String nextNodeInfo = getPageCache().get(variables.get("auditNumber") + "pcMode");
            if (WfUtils.isNotEmpty(nextNodeInfo)) {
                Map nextNodeInfoMap = SerializationUtils.fromJsonString(nextNodeInfo, Map.class);
                if (WfUtils.isNotEmptyForMap(nextNodeInfoMap)) {
                    Object dataItemsObj = nextNodeInfoMap.get("dataItems");
                    if (dataItemsObj instanceof List) {
                        NextUserTaskNode userTaskNode = null;
                        List dataItems = (List) dataItemsObj;
                        Map itemMap = null;
                        // Items that are not Maps are skipped. Node fields must be Strings, and
                        // isEndEvent must be a Boolean or null.
                        for (Object item : dataItems) {
                            if (item instanceof Map) {
                                itemMap = (Map) item;
                                if (null != itemMap) {
                                    userTaskNode = new NextUserTaskNode();
                                    userTaskNode.setNodeValue((String) itemMap.get("nextNodeValue"));
                                    userTaskNode.setNodeText((String) itemMap.get("nextNodeText"));
                                    userTaskNode.setNodeType((String) itemMap.get("nextNodeType"));
                                    userTaskNode.setPersonValue((String) itemMap.get("nextDealPersonValueSb"));
                                    userTaskNode.setPersonName((String) itemMap.get("nextDealPersonText"));
                                    userTaskNode.setPersonAvatar(SerializationUtils.toJsonString(itemMap.get("avatar")));
                                    userTaskNode.setEndEvent((Boolean) itemMap.get("isEndEvent"));
                                    nextUserTaskNodes.add(userTaskNode);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The same key is passed for both cache-key arguments.
        String pagecacheKeyForSubmit = "pagecacheKeyForSubmit";
        BeforeSubmitCustomEventArgs args =
            new BeforeSubmitCustomEventArgs(getView(), pagecacheKeyForSubmit, pagecacheKeyForSubmit, null,
                nextUserTaskNodes, getPageCache().get("bizIdentifyKey"), variables);
        FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        // Handlers may set cancel, confirm tips, dynamic node info and custom variables on the
        // returned args.
        return args;
    }

    /**
     * 为手机端按钮组添加动态审批按钮，并把按钮的key值存入pagecache
     *
     * @param mToolbarName 按钮组
     */
    protected void addDynamicApprovalButtonForMob(String scene, List<ApprovalButtonSetting> settingList,
        String btnkeys, String mToolbarName, String cacheKey) {
        mToolbarName = getMToolbarName(getView(), mToolbarName);
        // 提供数据给业务方
        ApprovalButtonSettingCustomEvent settingCustomEvent =
            fireCustomEventForAppBtnSetting(mToolbarName, settingList, scene);
        // The button keys are cached under cacheKey before the buttons are added.
        getPageCache().put(cacheKey, btnkeys);
        ApprovalButtonSettingUtil.addDynamicApprovalButtonSettingForMob(settingCustomEvent, mToolbarName, getView());
    }

    /**
     * 触发审批按钮设置事件
     */
    protected ApprovalButtonSettingCustomEvent fireCustomEventForAppBtnSetting(String settingListKey,
        List<ApprovalButtonSetting> settingList, String scene) {
        // This is a single-entry map keyed by the resolved toolbar name.
        Map<String, List<ApprovalButtonSetting>> settingMap = new HashMap<>(1);
        settingMap.put(settingListKey, settingList);
        return ApprovalButtonSettingUtil.fireCustomEvent(scene, settingMap, getView());
    }

    /**
     * An "error" variable takes precedence over confirm tips and is shown for 5000 ms. Confirm
     * tips open a Yes/No dialog and return false, so the submit waits for the user's answer.
     */
    private boolean validateSubmitInfo(Map<String, Object> variables, boolean isShowConfirmTips) {
        boolean canSubmit = true;
        if (null != variables) {
            // 不能提交，返回页面错误信息
            Object errorInfo = variables.get("error");
            if (null != errorInfo) {
                getView().showTipNotification((String) errorInfo, 5000);
                canSubmit = false;
            }
            // 提示信息不为空，需要提示用户
            else {
                if (isShowConfirmTips) {
                    Object confirmTips = variables.get("confirmTips");
                    if (null != confirmTips) {
                        getView().showConfirm(confirmTips.toString(), MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener("isSubmitWhenNoNextPerson"));
                        canSubmit = false;
                    }
                }
            }
        }
        return canSubmit;
    }

    /**
     * 处理页面初始化时的异常
     */
    protected void dealWithExceptionForInitial(Exception e) {
        dealWithException(e,
            ResManager.loadKDString(" 页面初始化失败。", "ApprovalPluginNew_16", "bos-wf-formplugin"));
    }

    /**
     * 处理异常
     *
     * @param otherInfo 描述文字
     */
    protected void dealWithException(Exception e, String otherInfo) {
        // Every exception is logged before it is shown.
        logger.error(e);
        // 任务已被处理，无法再次提交
        if (e instanceof WFObjectNotFoundException) {
            String approvalPluginNew_2 =
                ResManager.loadKDString("任务已处理，无法再次提交。%s", "ApprovalPluginNew_2", "bos-wf-formplugin");
            // A missing otherInfo is replaced by an empty string so the %s placeholder is still
            // filled.
            String format = String.format(approvalPluginNew_2, WfUtils.isNotEmpty(otherInfo) ? otherInfo : "");
            getView().showErrorNotification(format);
        } else if (e instanceof WFBizOperationException) {
            String tips = e.getMessage() + (WfUtils.isNotEmpty(otherInfo) ? otherInfo : "");
            Object[] args = ((WFBizOperationException) e).getArgs();
            boolean isRedError = false;
            // The error level is read from args[1]. Only FatalError shows a red error, and
            // anything else shows a tip.
            if (null != args && args.length > 1 && args[1] instanceof ErrorLevel) {
                isRedError = ErrorLevel.FatalError == (ErrorLevel) args[1];
            }
            if (isRedError) {
                getView().showErrorNotification(tips);
            } else {
                getView().showTipNotification(tips);
            }
        } else if (e instanceof WFBizException || e instanceof WFEngineException || e instanceof KDBizException) {
            getView().showErrorNotification(e.getMessage() + (WfUtils.isNotEmpty(otherInfo) ? otherInfo : ""));
        } else {
            // Any other exception type shows the full stack trace under a generic system-error
            // title.
            getView().showErrMessage(WfUtils.getExceptionStacktrace(e),
                ResManager.loadKDString("系统异常。", "ApprovalPluginNew_25", "bos-wf-formplugin"));
        }
    }
}
