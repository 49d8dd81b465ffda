package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.control.Html;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.cmd.task.TashHandleParam;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaCommonUtil;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {

    /**
     * Both fields start as null, and null means not yet loaded.
     */
    FlowElement elements = null;
    TaskHandleContext context = null;


    /**
     * 根据自定义传参获取任务信息
     */
    private TaskHandleContext getTaskInfo(Map<String, Object> customParams) {
        TaskHandleContext context = new TaskHandleContext();
        // A user whose account is disabled gets a context marked as no task, and no task lookup is
        // made.
        boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
        if (!userEnable) {
            context.setTaskExist(Boolean.FALSE);
            context.setTaskNotExistReason("taskNotExistReason_userAccount");
            return context;
        }

        TashHandleParam param = new TashHandleParam();
        Long activityId = WfUtils.normalizeId(getValueFromMap(customParams, "activityId"));
        param.setActivityId(activityId);
        String obj = getValueFromMap(customParams, "onlyView");
        // A missing value means false, and any text other than "true" also gives false.
        param.setOnlyView((obj == null) ? Boolean.FALSE : Boolean.valueOf(obj));
        Object taskId = getValueFromMap(customParams, "taskId");
        if (WfUtils.isEmptyString(taskId)) {
            taskId = customParams.get("tId");
        }
        //未传参数时默认为PC端展示
        Boolean isPCShow = Boolean.TRUE;
        Object isPCShowFromCustom = customParams.get("isPCShow");
        if (null != isPCShowFromCustom) {
            // parseBoolean treats any value other than "true", ignoring case, as false, which
            // selects mobile display.
            isPCShow = Boolean.parseBoolean(isPCShowFromCustom.toString());
        }
        param.setPCShow(isPCShow);
        // The lowercase "taskid" key is read only for mobile display.
        if (WfUtils.isEmptyString(taskId) && !isPCShow) {
            taskId = customParams.get("taskid");
        }
        String type = getValueFromMap(customParams, "type");

        Object processInstanceId = customParams.get("processInstanceId");
        //没有任务和活动时，以流程实例id作为任务id
        if (WfUtils.isEmptyString(taskId) && WfUtils.isEmptyString(activityId) && WfUtils.isNotEmptyString(processInstanceId)) {
            taskId = processInstanceId;
            if (isFromDingDing(customParams) || isFromCustomIntegration(customParams)) {
                type = "dynApply";
            }
        }

        param.setTaskId(WfUtils.getLongValueFromObj(taskId));
        param.setType(type);

        obj = getValueFromMap(customParams, "billExist");
        // billExist is set only when true; otherwise the param keeps its own default.
        if (obj != null && Boolean.parseBoolean(obj)) {
            param.setBillExist(Boolean.parseBoolean(obj));
        }
        String queryScene = getValueFromMap(customParams, "queryScene");
        if (WfUtils.isNotEmpty(queryScene)) {
            param.setCustomParams("queryScene", queryScene);
        }

        String checkRight = getValueFromMap(customParams, "checkRight");
        if (WfUtils.isNotEmpty(checkRight)) {
            param.setCustomParams("checkRight", checkRight);
        }
        //从页面缓存获取流程变量名
        if (null != getPageCache()) {
            String procVariableNames = getPageCache().get("procVariableNames");
            if (WfUtils.isNotEmpty(procVariableNames)) {
                param.setCustomParams("procVariableNames", procVariableNames);
            }
        }

        //通过链接打开时根据当前单据判断
        Object businessKeyObj = customParams.get("pkId");
        if (WfUtils.isNotEmptyString(businessKeyObj)) {
            param.setBusinessKey(businessKeyObj.toString());
            // showByURL is set only when a bill id is present, the source matches the encoded "wf"
            // and an account id is given.
            if (YunzhijiaCommonUtil.encode("wf").equals(customParams.get("src"))
                    && WfUtils.isNotEmptyString(customParams.get("accountId"))) {

                param.setCustomParams("showByURL", Boolean.valueOf(true));
            }
        }


        TaskService taskService = super.getTaskService();
        // This local context shadows the field of the same name; the returned value is not stored
        // here, and only getTaskHandleContext keeps it in the field.
        context = taskService.setUpTaskHandleContext(param);
        return context;
    }

    /**
     * 页面缓存任务信息
     */
    private void setPageCacheForTaskInfo(TaskHandleContext taskInfos, Map<String, Object> customParams) {
        TaskInfo entity = taskInfos.getTask();
        //记录任务的基本信息
        Map<String, String> cacheMap = new HashMap<>(33);
        if (null != entity) {
            String entitynumber = entity.getEntityNumber();
            String businesskey = entity.getBusinessKey();
            Boolean isBillExist = taskInfos.getBillExist();
            Object onlyView = taskInfos.getOnlyView();
            String type = taskInfos.getType();
            Long taskid = taskInfos.getTaskId();
            Long processInstanceId = entity.getProcessInstanceId();
            Long executionid = entity.getExecutionId();
            Long processDefinitionId = entity.getProcessDefinitionId();
            String taskdefinitionkey = (null == entity.getTaskDefinitionKey()) ? "" : entity.getTaskDefinitionKey();
            Long parenttaskid = entity.getParentTaskId();
            String entityname = entity.getEntityName().getLocaleValue();
            String subject = entity.getSubject().getLocaleValue();
            String startName = null;
            ILocaleString startNameLoc = entity.getStartName();
            if (null != startNameLoc) {
                startName = startNameLoc.getLocaleValue();
                // The literal text "null" counts as no name, and the Chinese value is used
                // instead.
                if ("null".equals(startName)) {
                    startName = startNameLoc.getLocaleValue_zh_CN();
                }
            }
            UserTask flowElement = taskInfos.getFlowElement();
            Long starterid = entity.getStarterId();
            Boolean isAllowTransfer = ApprovalPluginUtil.isAllowTransfer(flowElement, taskInfos.getTask());
            Boolean isAllowAddSign = Boolean.FALSE;
            String curNode = "";
            if (null != flowElement) {
                if (AuditTask.class.isInstance(flowElement)) {
                    AuditTask auditElement = (AuditTask) taskInfos.getFlowElement();
                    isAllowAddSign = auditElement.isCountersigned();
                }
                curNode = flowElement.getNumber();
            }

            Boolean isDelegateTask = taskInfos.getDelegate();
            cacheMap.put("isDelegateTask", (null == isDelegateTask) ? "false" : isDelegateTask.toString());
            /*
             代理任务在开启信任处理时不允许加签
             */
            if (null != isDelegateTask && isDelegateTask && WfConfigurationUtil.isTrustHandle()) {
                isAllowAddSign = Boolean.FALSE;
            }

            cacheMap.put("allowaddsign", String.valueOf(isAllowAddSign));
            cacheMap.put("isAllowTransfer", String.valueOf(isAllowTransfer));
            cacheMap.put("taskid", String.valueOf(taskid));
            cacheMap.put("businesskey", businesskey);
            cacheMap.put("executionid", String.valueOf(executionid));
            cacheMap.put("processInstanceId", String.valueOf(processInstanceId));
            cacheMap.put("processDefinitionId", String.valueOf(processDefinitionId));
            cacheMap.put("taskdefinitionkey", taskdefinitionkey);
            cacheMap.put("category", Optional.ofNullable(entity.getCategory()).orElse(""));
            cacheMap.put("fromHistory", String.valueOf(taskInfos.isFromHistory()));
            cacheMap.put("entitynumber", entitynumber);
            cacheMap.put("entityname", WfUtils.isNotEmptyString(entityname) ? entityname : "");
            cacheMap.put("startName", WfUtils.isNotEmpty(startName) ? startName : "");
            cacheMap.put("subject", WfUtils.isNotEmpty(subject) ? subject : "");
            cacheMap.put("starterid", WfUtils.isNotEmpty(starterid) ? starterid.toString() : "");
            // A missing parent task is stored as "0" rather than an empty string.
            cacheMap.put("parenttaskid", WfUtils.isEmpty(parenttaskid) ? "0" : String.valueOf(parenttaskid));
            if (null != onlyView) {
                cacheMap.put("onlyView", onlyView.toString());
            }
            cacheMap.put("tasktype", type);
            //流程发起人
            ILocaleString startNameFormat = null;
            if (entity instanceof HistoricTaskInstanceEntity) {
                startNameFormat = ((HistoricTaskInstanceEntity) entity).getStartNameFormat();
            } else if (entity instanceof TaskEntity) {
                startNameFormat = ((TaskEntity) entity).getStartNameFormat();
            }
            // Falls back to the plain start name when the entity type gives no formatted one.
            if (null == startNameFormat) {
                startNameFormat = entity.getStartName();
            }
            cacheMap.put("bizStarterName", (null == startNameFormat) ? "" : startNameFormat.getLocaleValue());
            cacheMap.put("bizStarter", String.valueOf(entity.getStarterId()));
            //获取验证方法
            if (WfUtils.isNotEmpty(entity.getValidateOperation())) {
                cacheMap.put("validateOperation", entity.getValidateOperation());
            }
            //单据是否存在
            cacheMap.put("isBillExist", isBillExist.toString());
            //是否为pc页面展示
            Boolean isPCShow = taskInfos.getPcShow();
            cacheMap.put("isPCShow", isPCShow.toString());
            // The mobile subject is looked up only for mobile display of a bill that exists.
            if (!isPCShow && null != isBillExist && isBillExist) {
                String subjectformob = null;
                ILocaleString mobSubject = getTaskService().getSubjectValue(businesskey, entitynumber, Boolean.FALSE);
                if (mobSubject != null) {
                    subjectformob = mobSubject.getLocaleValue();
                }
                cacheMap.put("subjectformob", subjectformob);
            }
            //PC的formkey
            String formKey = taskInfos.getFormKey();
            if (WfUtils.isNotEmpty(formKey)) {
                cacheMap.put("formkey", formKey);
            }
            //移动端的formkey
            String mobileFormKey = taskInfos.getMobileFormKey();
            if (WfUtils.isNotEmpty(mobileFormKey)) {
                cacheMap.put("mobileformkey", mobileFormKey);
            }
            //预设一个根据移动端和pc端判断的任务formkey
            String realFormKey = null;
            if (isPCShow) {
                realFormKey = formKey;
            } else {
                realFormKey = mobileFormKey;
                //移动端formkey以&mfm结尾时记录模型类型
                if (mobileFormKey.endsWith("&mfm")) {
                    cacheMap.put("modelType", "&mfm");
                }
            }
            cacheMap.put("realFormKey", realFormKey);

            //挂起状态和激活状态
            cacheMap.put("SUSPENSIONSTATE", entity.getSuspensionState());
            cacheMap.put("ACTIVESTATE", String.valueOf(entity.isActive()));
            //单据编号
            cacheMap.put("BILLNO", entity.getBillNo());
            //当前节点
            cacheMap.put("CURNODE", curNode);
            //记录当前任务自定义的处理中页面
            cacheMap.put("processingMobilePage", entity.getProcessingMobilePage());
            //记录历史任务的处理人
            if (entity instanceof HistoricTaskInstanceEntity) {
                Long assigneeId = ((HistoricTaskInstanceEntity) entity).getAssigneeId();
                if (WfUtils.isNotEmpty(assigneeId)) {
                    cacheMap.put("assigneeid", assigneeId.toString());
                }
            }
            //记录任务的数据管控权限
            cacheMap.put("taskcontrol", String.valueOf(entity.getControl()));
        } else {
            //没有任务时也缓存tid和processInstanceId
            if (null != taskInfos) {
                Object taskId = customParams.get("taskId");
                if (WfUtils.isEmptyString(taskId)) {
                    taskId = customParams.get("tId");
                }
                if (WfUtils.isNotEmptyString(taskId)) {
                    cacheMap.put("taskid", taskId.toString());
                }
                Object processInstanceId = customParams.get("processInstanceId");
                if (WfUtils.isNotEmptyString(processInstanceId)) {
                    cacheMap.put("processInstanceId", processInstanceId.toString());
                }
            }
        }

        //是否为链接入口
        cacheMap.put("isShowByURL", String.valueOf(taskInfos.isShowByURL()));
        //是否存在
        cacheMap.put("isTaskExist", String.valueOf(taskInfos.getTaskExist()));

        //if it's a cross tenant task, infomation should be set
        Object crossTenantInfo = taskInfos.getVaraibleValue("crossTenantInfo");
        Object isCrossTenant = taskInfos.getVaraibleValue("isCrossTenant");
        if(crossTenantInfo != null){
            cacheMap.put("crossTenantInfo", String.valueOf(crossTenantInfo));
        }
        if(isCrossTenant != null){
            cacheMap.put("isCrossTenant", String.valueOf(isCrossTenant));
        }
        //补充用于过滤的缓存信息
        WfUtils.getCacheMapForFilter(cacheMap);

        // The page cache is written only when at least one entry exists.
        if (WfUtils.isNotEmptyForMap(cacheMap)) {
            getPageCache().put(cacheMap);
        }
    }

    /**
     * 以iframe方式展示其他单据
     */
    protected void showOtherBill(String formkey) {
        // 隐藏单据界面控件，显示html面板
        this.getView().setVisible(Boolean.FALSE, "flexpanel_yyym");
        this.getView().setVisible(Boolean.TRUE, "flexpanel_html");
        // 设置html
        Html htmlap = (Html) this.getView().getControl("htmlap");
        // 设置iframe内容
        htmlap.setConent("<iframe style=\"width:100%;height:100%\" src=" + formkey + "></iframe>");
    }

    /**
     * 设置页面缓存填补云之家信息
     */
    private void setPageCacheForYzj(UserTask element, Map<String, String> cacheMap) {
        Boolean isYunzhijiaTask = Boolean.FALSE;
        Boolean isBackToBackVote = Boolean.FALSE;
        // Subclasses of YunzhijiaTask count as well; both flags are always written as "true" or
        // "false".
        if (YunzhijiaTask.class.isAssignableFrom(element.getClass())) {
            isYunzhijiaTask = Boolean.TRUE;
            if (((YunzhijiaTask) (Object) element).getBackToBackVote()) {
                isBackToBackVote = Boolean.TRUE;
            }
        }
        cacheMap.put("isYunzhijiaTask", isYunzhijiaTask.toString());
        cacheMap.put("isBackToBackVote", isBackToBackVote.toString());
    }

    //用于获取任务信息
    protected TaskHandleContext getTaskHandleContext() {
        // The context is loaded once per plugin instance and reused after that.
        if (context != null) {
            return context;
        }
        //获取打开页面的自定义参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        // Its return value is not used.
        ApprovalPluginUtil.getTypeFromParams(customParams);

        context = this.getTaskInfoByParams(customParams);
        return context;
    }

    //用于获取当前节点元素
    public FlowElement getAuditTaskElements() {
        // Reads ids cached by setPageCacheForTaskInfo, so that cache must be filled first; once
        // found, the element is never reloaded.
        if (elements != null) {
            return elements;
        }

        Long processDefinitionId = WfUtils.normalizeId(getPageCache().get("processDefinitionId"));
        Long processInstanceId = WfUtils.normalizeId(getPageCache().get("processInstanceId"));
        String taskdefinitionkey = getPageCache().get("taskdefinitionkey");
        elements = ParticipantRangeUtil.getFlowElement(processDefinitionId, processInstanceId, taskdefinitionkey, null);
        return elements;
    }

    /**
     * 设置元素按钮是否显示
     */
    protected void setPageCacheForElementButtonVisible(UserTask element, Map<String, String> cacheMap, TaskHandleContext context) {
        Boolean isAuditTask = AuditTask.class.isInstance(element);
        //设置转办
        Boolean btntransferVisible = ApprovalPluginUtil.isAllowTransfer(element, context.getTask());
        //设置协办
        Boolean btnCoordinateVisible = element.isAllowCoordinate();
        //是否展示审批面板
        Boolean isShowTaskDealPanelFinal = Boolean.FALSE;
        if (isAuditTask) {
            //人工节点是否展示审批面板依赖转办属性
            isShowTaskDealPanelFinal = btntransferVisible;
        }

        //代理任务且开启信任处理时，隐藏转办和协办
        String isDelegateTask = getPageCache().get("isDelegateTask");
        // Reads the flag cached by setPageCacheForTaskInfo; a delegate task under trust handling
        // hides transfer and coordination.
        if (!WfUtils.isEmpty(isDelegateTask) && Boolean.parseBoolean(isDelegateTask) && WfConfigurationUtil.isTrustHandle()) {
            btntransferVisible = Boolean.FALSE;
            btnCoordinateVisible = Boolean.FALSE;
        }

        //设置传阅
        Boolean isShowCirculateBtn = ApprovalPluginUtil.isAllowCirculate(element, context.getTask());

        //判断任务是否手动挂起
        Boolean isManualSuspend = isManualSuspend();

        cacheMap.put("btntransfer", btntransferVisible.toString());
        cacheMap.put("btncoordinate", btnCoordinateVisible.toString());
        cacheMap.put("showTaskDealPanel", isShowTaskDealPanelFinal.toString());
        cacheMap.put("btncirculation", isShowCirculateBtn.toString());
        cacheMap.put("manualSuspend", isManualSuspend.toString());

    }

    /**
     * 是否是手动挂起的任务
     */
    protected boolean isManualSuspend() {
        boolean isManualSuspend = false;
        String suspensionState = getPageCache().get("SUSPENSIONSTATE");
        // Any non-empty state other than the active code counts as manual suspension; an empty
        // state counts as not suspended.
        if (WfUtils.isNotEmpty(suspensionState)
                && !(ManagementConstants.ACTIVE.getStateCode().equals(suspensionState))) {
            isManualSuspend = true;
        }
        return isManualSuspend;
    }


    /**
     * 设置审批决策的缓存部分数据
     */
    private void setApprovalDecisionsByInit(UserTask elements, Map<String, String> cacheMap) {
        List<Map<String, Object>> decisionList = new ArrayList<>();
        HashMap<String, Object> mapParam = null;

        //是否有多个通过和多个不通过
        Map<String, Boolean> decisionIsMore = new HashMap<>();
        Map<String, Object> decisionsInfoMap = new HashMap<>();
        int decisionApproval = 0;
        int decisionReject = 0;
        int decisionTerminate = 0;
        String decisionValue = null;
        String decisionText = null;
        Boolean isSelect = false;
        String auditType = null;

        //获取任务的审批决策
        List<DecisionOption> decisionOptions = elements.getDecisionOptions();
        // The full, unfiltered option list is cached before any option is skipped.
        getPageCache().put("decisionOptions", SerializationUtils.toJsonString(decisionOptions));
        if (null != decisionOptions && 0 != decisionOptions.size()) {
            //为审批决策添加多语种
            Long processInstanceId = WfUtils.normalizeId(super.getPageCache().get("processInstanceId"));
            String multiKey = null;
            ILocaleString decisionName = null;
            boolean cancelDefaultDecision = WfConfigurationUtil.isCancelDefaultDecision();
            JSONObject multiLangDatas = BpmnModelUtil.getMultiLangDatas(processInstanceId);
            for (DecisionOption d : decisionOptions) {
                //根据审批方式判断审批处理方式
                auditType = d.getAuditType();
                // Options without an audit type are not listed, not counted and never selected by
                // default, though they stay in the cached decisionOptions.
                if (WfUtils.isEmpty(auditType)) {
                    continue;
                }

                multiKey = BpmnModelUtil.getDecisionNameMultiKey(elements.getId(), d.getId());
                decisionName = BpmnModelUtil.getMultiLangFieldValue(multiLangDatas, multiKey, d.getName());
                if (null != decisionName) {
                    decisionText = decisionName.getLocaleValue();
                } else {
                    decisionText = d.getName();
                }
                // Joins text, number and audit type with "_and_", e.g. text "Agree", number "D1",
                // type "approve" gives "Agree_and_D1_and_approve".
                decisionValue = decisionText + "_and_" + d.getNumber() + "_and_" + auditType;
                mapParam = new HashMap<>();
                mapParam.put("approvaldecisionvalue", decisionValue);
                mapParam.put("approvaldecisiontext", decisionText);
                mapParam.put(d.getNumber(), decisionName);

                //第一个默认决策选中
                //若为禁用了审批决策领域设置的默认值，那么这儿不设置默认选中
                if (!cancelDefaultDecision && !isSelect && d.isDefaultDecision()) {
                    isSelect = true;
                    mapParam.put("approvaldecisionselect", Boolean.TRUE);
                } else {
                    mapParam.put("approvaldecisionselect", Boolean.FALSE);
                }
                decisionList.add(mapParam);

                // Keyed by the lowercased decision number, e.g. "D1" becomes "d1mobMode".
                cacheMap.put(d.getNumber().toLowerCase() + "mobMode", decisionValue);

                //记录审批同意的个数
                if ("approve".equals(auditType)) {
                    decisionApproval += 1;
                }
                //记录审批不同意的个数
                if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
                    decisionReject += 1;
                }
                //记录终止个数
                if ("terminate".equals(auditType)) {
                    decisionTerminate += 1;
                }
            }

            //没有默认决策时选中第一个；禁用了默认值时不设置默认选中
            if (!cancelDefaultDecision && !isSelect && !decisionList.isEmpty()) {
                ((HashMap<String, Object>) decisionList.get(0)).put("approvaldecisionselect", !isSelect);
            }
        }
        decisionIsMore.put("decisionApprovalMore", decisionApproval > 1);
        // Rejects, forced rejects and terminations share one count, so one reject plus one
        // terminate already counts as more than one.
        decisionIsMore.put("decisionNotApprovalMore", decisionReject + decisionTerminate > 1);
        decisionsInfoMap.put("decisionIsMore", decisionIsMore);
        decisionsInfoMap.put("decisionList", decisionList);
        // Always written, so with no options the cache holds an empty list and both flags false.
        cacheMap.put("decisionsInfoMap", SerializationUtils.toJsonString(decisionsInfoMap));

    }




}
