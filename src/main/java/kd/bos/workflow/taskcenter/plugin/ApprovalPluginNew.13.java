package kd.bos.workflow.taskcenter.plugin;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.login.util.ThirdLightAppUtils;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.metadata.form.mcontrol.MBarItemAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.entity.ApprovalRecordParam;
import kd.bos.workflow.taskcenter.plugin.entity.MobileApprovalRecordParam;
import kd.bos.workflow.taskcenter.plugin.entity.YzjParam;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {
    protected List<Boolean> isOpenAfterParticipantList = null;

    /**
     * 分享链接
     */
    protected void sendURLCommand(TaskInfo taskInfo) {
        boolean wxqyh = isExpectValueFromParams("apptype", "wxqyh");
        String taskType = getPageCache().get("tasktype");
        String userAgent = RequestContext.get().getUserAgent();
        String lowerCaseUserAgent = "";
        if(StringUtils.isNotBlank(userAgent)) {
            lowerCaseUserAgent = userAgent.toLowerCase();
        }
        logger.info("sendURLCommand taskType："+taskType+"wxqyh: "+ wxqyh +"  userAgent: "+lowerCaseUserAgent);
        // Sharing is set up only for handled, in-progress application and to-do task lists; any
        // other task type returns before the share menu is touched.
        if (!"handled".equals(taskType) && !"toApply".equals(taskType) && !"toHandle".equals(taskType)) {
            return;
        }
        // Either the apptype parameter says wxqyh or the lower-cased user agent contains "wxwork",
        // so the agent check ignores case.
        if (!wxqyh && !lowerCaseUserAgent.contains("wxwork")) {
            return;
        }
        StringBuilder urlSb = new StringBuilder();
        String url = ""; //分享url
        String title = ""; //分享单据名称
        String desc = ""; //分享描述 单据主题
        if (null != taskInfo) {
            url = getTaskService().getUrlByType(taskInfo.getId(), null, "circulate");
            logger.info("ApprovalPluginNew.sendURLCommand url:" + url);
            MsgChannelInfo weixinCacheInfo = MsgServiceCache.getMsgChannel("weixinqy");
            String agentid = null;
            String corpid = null;
            if (weixinCacheInfo != null) {
                agentid = weixinCacheInfo.getAgentid();
                corpid = weixinCacheInfo.getCorpid();
            }
            urlSb.append(url).append("&apptype=").append("wxqyh").append("&corpid=").append(corpid)
                    .append("&agentid=").append(agentid);
            try {
                // If encoding fails, url keeps the value from getUrlByType, without the apptype,
                // corpid and agentid parameters.
                url = ThirdLightAppUtils.generateUrl(urlSb.toString());
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
            }

            ILocaleString titleLocal = WfMultiLangUtils.getMultiLangValueCaption(taskInfo.getStartName(),
                    taskInfo.getEntityName());
            title = WfUtils.isEmpty(titleLocal) ? "" : titleLocal.getLocaleValue();

            ILocaleString subject = taskInfo.getSubject();
            desc = WfUtils.isEmpty(subject) ? "" : subject.getLocaleValue();
        }

        // With no task, or no caption for the start name and entity, the title falls back to the
        // localized name of the task list.
        if (WfUtils.isEmpty(title)) {
            if ("handled".equals(taskType)) {
                title = ResManager.loadKDString("已办任务", "ApprovalPluginNew_34", "bos-wf-formplugin");
            } else if ("toApply".equals(taskType)) {
                title = ResManager.loadKDString("在办申请", "ApprovalPluginNew_35", "bos-wf-formplugin");
            } else if ("toHandle".equals(taskType)) {
                title = ResManager.loadKDString("待办任务", "ApprovalPluginNew_36", "bos-wf-formplugin");
            }
        }
        Map<String, Object> map = new HashMap<>(2);
        map.put("method", "onMenuShareAppMessage");

        Map<String, Object> args = new HashMap<>(1);
        args.put("title", title);
        args.put("desc", desc);
        args.put("link", url);
        args.put("imgUrl", "");
        map.put("args", args);

        // With no task, the share link and description go out as empty strings.
        getView().executeClientCommand("callAPPApi", new Object[] { map });
    }

    /**
     * 是否显示所有审批意见按钮
     */
    protected boolean showAllApprovalRecord() {
        String showAllApprovalRecord = getPageCache().get("showAllApprovalRecord");
        if(StringUtils.isNotBlank(showAllApprovalRecord)) {
            return Boolean.parseBoolean(showAllApprovalRecord);
        }
        String businesskey = getPageCache().get("businesskey");
        if (StringUtils.isBlank(businesskey)) {
            // The result is cached as "true" or "false" text, so later calls read it from the page
            // cache and skip the query.
            getPageCache().put("showAllApprovalRecord", String.valueOf(false));
            return false;
        }
        // The bill counts as re-entered only when it entered the process more than once; a null
        // count reads as 0, so 2 shows the button and 1 hides it.
        Long times = getRuntimeService().findBillEnterProcessTimes(businesskey);
        times = Optional.ofNullable(times).orElseGet(() -> 0L);

        boolean show = times > 1;
        getPageCache().put("showAllApprovalRecord", show + "");

        return show;
    }

    /**
     * 是否显示流转类按钮：归档库中或节点不允许传阅时不显示
     */
    protected boolean canShowCirculationButton(TaskHandleContext context) {
        boolean show = true;
        boolean isArchiveDB = ArchiveFormService.create().isArchiveDBInView(getView());
        // Either an archive-database view or a node that does not allow circulation hides the
        // circulation buttons.
        if (isArchiveDB || !ApprovalPluginUtil.isAllowCirculate(context.getFlowElement(), context.getTask())) {
            show = false;
        }
        return show;
    }


    /**
     * 构建移动端显示所有审批意见页面的参数
     */
    protected MobileApprovalRecordParam buildAllApprovalRecord(final Boolean hideChat, final Boolean isNew) {
        boolean isTaskExist = Boolean.parseBoolean(super.getPageCache().get("isTaskExist"));
        // A missing or non-"true" isTaskExist flag yields an empty parameter object rather than
        // null.
        if(!isTaskExist) {
            return new MobileApprovalRecordParam();
        }
        Long processInstanceId = WfUtils.normalizeId(super.getPageCache().get("processInstanceId"));  //流程实例id
        String businesskey = super.getPageCache().get("businesskey");  //业务主键
        String entityNumber = super.getPageCache().get("entitynumber"); //表单标示
        return new MobileApprovalRecordParam()
                    .setApprovalRecordParam(new ApprovalRecordParam().setHideMoreChat(true)
                    .setHideChat(hideChat).setIsPC(ApprovalPageMobilePluginNew.ISPCSHOWVALUE).setApprovalIsNew(isNew)
                    .setPageId(getPageCache().get("billPageId")).setIsDDOrQYWX(isNotFromYZJ()).setProcInstId(processInstanceId))
                    .setYzjParam(new YzjParam().setBillId(businesskey).setFeatureCode(processInstanceId + "").setScene("wf_taskCenter"))
                    .setBusinessKey(businesskey)
                    .setEntityNumber(entityNumber);
    }

    /**
     * 展示审批意见页面
     */
    protected void showAllApprovalRecordPage(MobileApprovalRecordParam param) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setFormId("wf_mobilapprovalrecord");
        // The whole parameter object travels as one JSON string under "param".
        parameter.setCustomParam("param", SerializationUtils.toJsonString(param));
        getView().showForm(parameter);
    }


    protected MBarItemAp setMBarItem(String title, String key, String backColor, String foreColor) {
        MBarItemAp itemAp = new MBarItemAp();
        itemAp.setName(new LocaleString(title));
        // Id and key share the same value so the item can be found by either.
        itemAp.setId(key);
        itemAp.setKey(key);
        itemAp.setHeight(new LocaleString("100%"));
        itemAp.setButtonStyle(1);
        itemAp.setRadius("0");
        itemAp.setBackColor(backColor);
        itemAp.setForeColor(foreColor);
        return itemAp;
    }

    /**
     * 判断是否显示撤回按钮
     */
    protected boolean isShowWithdraw(String processInstanceId, String assigneeId) {
        if (WfUtils.isNotEmpty(processInstanceId)) {
            HistoricProcessInstanceEntity processInstance = getHistoryService()
                    .getHistoricProcessInstance(Long.valueOf(processInstanceId));
            if (null != processInstance && null != processInstance.getEndTime()) {
                return false;
            }
        }

        // Withdraw is offered only while the process instance has no end time and the assignee id
        // parses to a number above 0; a blank assignee id hides it.
        return WfUtils.isNotEmpty(assigneeId) ? Long.parseLong(assigneeId) > 0 : false;
    }

    /**
     * 终止前触发提交前自定义事件，校验通过则返回数据并关闭页面
     */
    protected void trigTerminalBeforeSubmitCustomEventOrClose(String terminateMsg) {
        String auditNumber = (String) getView().getFormShowParameter().getCustomParam("auditNumber");
        DecisionOption decisionOption = getClickDecisionOption(auditNumber);
        // No decision option for the audit number means nothing is returned and the page stays
        // open.
        if(WfUtils.isNullObject(decisionOption)) {
            return;
        }
        Map<String, Object> variables = Maps.newHashMap();
        BeforeSubmitCustomEvent extraVariablesResult = getExtraVariablesBeforeSubmit(variables, decisionOption, null);
        boolean isCancel = extraVariablesResult.isCancel();
        String verifyInformation = extraVariablesResult.getVerifyInformation();
        // Only a cancel that carries a verification message stops here with a notification; a
        // cancel without a message still returns data.
        if(isCancel && WfUtils.isNotEmpty(verifyInformation)) {
            getView().showErrorNotification(verifyInformation);
            return;
        }
        Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(2);
        returnData.put("terminatemsg", terminateMsg);
        // The event's variable map replaces the local one before the signature is added, so the
        // signature lands in the map sent to the parent.
        variables = extraVariablesResult.getVariables();
        dealSignature(variables);
        returnData.put("terminalVariables", variables);
        // Data must reach the parent before the view closes.
        getView().returnDataToParent(returnData);
        getView().close();
    }

    /**
     * 获取是否具有“是否在后面增减参与人”的权限
     */
    private Boolean getIsOpenAfterParticipant(Set<Map<String, Object>> nextUserTaskNodeFilter, List<Boolean> isOpenAfterParticipantList, Boolean isOpenAfterParticipant) {
        if (isOpenAfterParticipantList != null){
            //存在未开启“是否在后面增减参与人”的节点时，根据下一节点数量决定结果
            if (isOpenAfterParticipantList.contains(false) && nextUserTaskNodeFilter.size() == 1) {
                isOpenAfterParticipant = false;
            } else if (isOpenAfterParticipantList.contains(false) && nextUserTaskNodeFilter.size() > 1 && nextUserTaskNodeFilter.size() > isOpenAfterParticipantList.size()) {
                isOpenAfterParticipant = true;
            }
            return isOpenAfterParticipant;
        }else {
            return isOpenAfterParticipant;
        }
    }

    /**
     * 显示加签时可修改节点单据字段的控制
     */
    protected void showAllowModifyBillFieldForAddSign(TaskHandleContext context){
        if (context == null || context.getFlowElement() == null) {
            return;
        }
        UserTask flowElement = context.getFlowElement();
        if (flowElement.getBillSetting() != null) {
            boolean fieldModified = flowElement.getBillSetting().isFieldModified();
            // The flag is written only when the node has bill settings; otherwise any earlier
            // cached value stays.
            getPageCache().put("allowModifyBillField", String.valueOf(fieldModified));
        }
    }

    /**
     * 是否是委托任务
     */
    protected boolean isDelegateTask(Long taskId) {
        if (null == taskId) {
            return false;
        }
        QFilter qTaskId = new QFilter("taskid", "=", taskId);
        QFilter qType = new QFilter("type", "=", "comment");
        String selectFields = "id,delegateid,ownerid";
        // Only one comment-type history row is read for the task.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("wf_hicomment", selectFields, new QFilter[]{qTaskId, qType});
        if (dynamicObject != null) {
            Long delegateId = dynamicObject.getLong("delegateid");
            Long ownerId = dynamicObject.getLong("ownerid");
            // A task counts as delegated only when both the delegate id and the owner id are
            // present and positive.
            if (delegateId != null && delegateId > 0 && ownerId != null && ownerId > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 服务端处理签章
     */
    protected void dealSignature(Map<String, Object> variables) {
        String signature = SignatureUtils.getSignatureFromModel(getView());
        // The key is set only for a non-empty signature, so an existing "signature" entry is
        // otherwise left as it was.
        if(WfUtils.isNotEmpty(signature)) {
            variables.put("signature", signature);
        }
    }
}
