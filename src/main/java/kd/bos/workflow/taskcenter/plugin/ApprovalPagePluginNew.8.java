package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfConstanst;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.ParticipantHelper;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgsClosedCallBack;
import kd.bos.workflow.util.WfBOUtil;

/**
 * PC approval page plugin. It loads record and feedback tabs on demand, submits task coordination,
 * and turns the page view-only after a handled task through the progress-bar callback.
 */
public class ApprovalPagePluginNew extends ApprovalPluginNew implements RowClickEventListener, TabSelectListener,
        ProgresssListener {

    protected final Boolean ISPCSHOWVALUE = Boolean.TRUE;

    private void setEntryEntityForFeedback(List<Map<String, Object>> entryData) {
        IDataModel model = this.getModel();
        String entryName = "entryentity_feedback";
        super.showClearEntryEntity(model, entryName);

        int i = 0;
        String userid;
        Boolean onlyView = Boolean.parseBoolean(this.getPageCache().get("onlyView")); // 是否仅可看

        Boolean isShowFeedBack = Boolean.FALSE;
        if (0 < entryData.size()) {
            isShowFeedBack = Boolean.TRUE;
            Date createdate = null;
            userid = RequestContext.get().getUserId();
            // Rows are pre-created in one batch. Index i must advance once per map so each value
            // lands in its own row.
            model.batchCreateNewEntryRow(entryName, entryData.size());
            for (Map<String, Object> data : entryData) {
                createdate = (Date)data.get("createdate");
                if (null != createdate) {
                    model.setValue("textfield_feedbacktime", createdate, i);
                }

                model.setValue("picturefield_feedback", (String)data.get("avatar"), i);
                model.setValue("textfield_feedbackname", (String)data.get("username"), i);
                model.setValue("textfield_feedbackcontent", ((ILocaleString)data.get("feedbackmsg")).toString(), i);
                model.setValue("textfield_feedbackid", data.get("id"), i);

                // Recall is offered only on feedback the current user created. The ids are
                // compared as strings.
                if (userid.equals(data.get("creatorid").toString())) {
                    model.setValue("textfield_isshowrecall", "1", i); // 是否显示撤回
                } else {
                    model.setValue("textfield_isshowrecall", "0", i); // 是否显示撤回
                }
                i++;
            }
        }

        this.getView().setVisible(isShowFeedBack, new String[] {entryName});
        // The "no feedback" placeholder appears only in view-only mode, and only when the list is
        // empty.
        this.getView().setVisible(!isShowFeedBack && onlyView, new String[] {"flexpanelap_feedbacknomsg"});
    }

    private void setEntryEntityForTransfer(List<Map<String, Object>> entryData) {
        IDataModel model = this.getModel();
        String entryName = "entryentity_transfer";
        super.showClearEntryEntity(model, entryName);

        int i = 0;
        if (0 < entryData.size()) {
            model.batchCreateNewEntryRow(entryName, entryData.size());
            for (Map<String, Object> data : entryData) {
                model.setValue("picturefield_transfer", data.get("avatar"), i);
                model.setValue("textfield_transferid", data.get("returnDataUserId"), i);
                model.setValue("textfield_transfername", data.get("returnDataUserName"), i);
                i++;
            }
        }
    }

    /**
     * 显示任务协办人意见
     */
    private void setEntryEntityForTaskCoordinate(List<IdentityLinkEntity> identityLinkEntities) {
        IDataModel model = this.getModel();
        String entryName = "entryent_taskcoordinate";
        super.showClearEntryEntity(model, entryName);

        int i = 0;
        if (null != identityLinkEntities && !identityLinkEntities.isEmpty()) {

            // Rows are created in one batch up front. Index i walks them in list order.
            model.batchCreateNewEntryRow(entryName, identityLinkEntities.size());
            Object userName = null; // 协办人名称
            StringBuilder nameSb = new StringBuilder();
            FlowElement element = this.getAuditTaskElements();
            String nodeName = ((UserTask)element).getName();
            for (IdentityLinkEntity data : identityLinkEntities) {
                Map userInfo = super.getTaskService().getUserInfosByUserId(data.getOwnerId());
                String contxtPath = UrlService.getDomainContextUrl();
                userName = userInfo.get("username");

                if (WfConstanst.ADMIN.equals(data.getOwnerId())) {
                    model.setValue("pic_taskcoordinate", contxtPath + "/icons/pc/other/xieban.png", i); // 协办头像
                    // For the system owner, the row shows the participant name resolved from the
                    // node. userName is then replaced with the localized "system auto" label, so
                    // the summary in nameSb uses that label instead. Keep this order.
                    userName = ParticipantHelper.getUserName(element, data.getTaskId());
                    setTextCoordinateMessage(model, nodeName, userName, i);
                    userName = ResManager.loadKDString("系统自动","AbstractFullApprovalPageUDPlugin_13", "bos-wf-formplugin", new Object[0]);
                } else {
                    String avatar = (String)userInfo.get("avatar");
                    if (WfUtils.isEmpty(avatar)) {
                        avatar = contxtPath + "/images/pc/emotion/default_person_82_82.png"; // 默认头像
                    }
                    model.setValue("pic_taskcoordinate", avatar, i); // 协办头像

                    QFilter filter1 = new QFilter("taskid", "=", data.getTaskId());
                    QFilter filter2 = new QFilter("userid", "=", data.getOwnerId());
                    QFilter[] filters = new QFilter[] {filter1, filter2};
                    // A formatted participant name from wf_participant, when present, is preferred
                    // for the row text. nameSb still collects the plain username.
                    DynamicObject identityLink = QueryServiceHelper.queryOne("wf_participant", "usernameformatter", filters);
                    String userNameFormatter = null != identityLink ? (String)identityLink.get("usernameformatter") : null;
                    if (WfUtils.isNotEmpty(userNameFormatter)) {
                        setTextCoordinateMessage(model, nodeName, userNameFormatter, i);
                    } else {
                        setTextCoordinateMessage(model, nodeName, userName, i);
                    }
                }
                // Every entry appends a trailing comma, which the substrings below drop. For
                // example, "A,B," becomes "A,B".
                nameSb.append(userName).append(',');
                i++;
            }

            // 显示协办意见
            ResManager.loadKDString("协办", "AbstractFullApprovalPageUDPlugin_7", "bos-wf-formplugin", new Object[0]);
            // The opinion and its labels come only from the first coordinate entry.
            if (WfUtils.isNotEmpty(identityLinkEntities.get(0).getTransferOpinion())) {
                String opinion = WfUtils.getLocaleValue((identityLinkEntities.get(0)).getTransferOpinion());
                String typeNamer = ResManager.loadKDString("协办人：", "ApprovalPagePluginNew_58", "bos-wf-formplugin", new Object[0]);
                String typeOpinion= ResManager.loadKDString("协办内容：", "ApprovalPagePluginNew_57", "bos-wf-formplugin", new Object[0]);
                this.getModel().setValue("labelap_opopinion1", typeOpinion + opinion);
                ((Label)this.getControl("labelap_opperson1")).setText(typeNamer + nameSb.substring(0, nameSb.length() - 1));
            }

            // 业务设置协办信息
            String coordinateMsg = CoordinateRecordUtil.getCoordinateMsg(this.getPageCache().get("taskid"), RequestContext.get().getUserId(), "coordinate");
            if (coordinateMsg != null) {
                model.setValue("msg_taskcoordinate", coordinateMsg);
            }

            // 签字
            ApprovalPluginUtil.initSignatureFP(this.getView(), "flexpanelap_signature_crd", "signaturefield_crd");
            Object[] attIds = CoordinateRecordUtil.getCoordinateAttachments(this.getPageCache().get("taskid"), RequestContext.get().getUserId());
            if (attIds != null) {
                // Attachments are written only to row 0 of the coordinate entry.
                model.setValue("attachment_taskcoordinate", attIds, 0);
            }

            if (0 != nameSb.length()) {
                this.getPageCache().put("taskCoordinateOwnerName", nameSb.substring(0, nameSb.length() - 1));
            }
        }
    }

    private void showSubmitTaskCoordinate() {
        boolean requiredValidatorSuccess = ApprovalPluginUtil.isRequiredValidatorSuccess(this.getView(), null);
        if (!requiredValidatorSuccess) {
            return;
        }
        String taskid = this.getPageCache().get("taskid");
        // Submission is blocked if the task row is gone, if its coordinate record is gone, or if
        // the task is suspended. The first two cases share one message.
        boolean exists = WfBOUtil.existByORM("wf_task", taskid);
        if (!exists) {
            this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPagePluginNew_18", "bos-wf-formplugin", new Object[0]));
            return;
        }
        exists = CoordinateRecordUtil.coordinateRecoredIsExist(Long.parseLong(taskid));
        if (!exists) {
            this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPagePluginNew_18", "bos-wf-formplugin", new Object[0]));
            return;
        }

        if (TaskUtils.isTaskSuspended(Long.valueOf(taskid).longValue())) {
            this.getView().showErrorNotification(ResManager.loadKDString("该任务为挂起状态，不能提交，请稍后再试或联系管理员解决。", "ApprovalPagePluginNew_25", "bos-wf-formplugin", new Object[0]));
            return;
        }

        // An empty coordinate opinion stops submission before the signature check.
        ILocaleString taskCoordinateOpinion = (ILocaleString)this.getModel().getValue("msg_taskcoordinate");
        if (WfUtils.isEmpty(taskCoordinateOpinion)) {
            this.getView().showTipNotification(WFMultiLangConstants.getTaskCoordinateMsgName());
            return;
        }

        // 验证强制签字
        boolean b = ApprovalPluginUtil.checkForceSignature(this.getView(), "signaturefield_crd");
        if (b) {
            return;
        }

        Boolean isSuccess = super.showSubmitTaskCoordinate(taskid, taskCoordinateOpinion, "attachment_taskcoordinate");
        // The page closes with the success message only when the parent submit reports success.
        if (isSuccess) {
            showClosePage(getTaskCoordinaterpSucMsg());
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        // The disabled-user check runs before the archive route is injected and before any tab
        // content loads, so a disabled account leaves the tab unmarked and it loads on a later
        // selection.
        boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
        if (!userEnable) {
            this.getView().showTipNotification(ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56", "bos-wf-formplugin", new Object[0]));
            return;
        }

        ArchiveFormService.create().injectArchiveRouteInfo(this.getView());

        String key = evt.getTabKey();
        // Each tab loads its content only on first selection. The tab key itself is the page-cache
        // key. It is marked loaded even when the feedback tab is switched off by configuration, so
        // later selections do not retry.
        if (null == this.getPageCache().get(key)) {
            switch(key) {
                case "tabpageap_approvalrecord":
                    super.showApprovalRecord(ISPCSHOWVALUE, Boolean.FALSE, super.isHideYzj(), Boolean.FALSE); // 获取审批记录
                    break;
                case "tabpageap_feedback":
                    if (WfConfigurationUtil.getShowTabFeedback()) {
                        showFeedbackInfo(); // 获取反馈信息
                    }
                    break;
                default:
                    break;
            }
            this.getPageCache().put(key, "true");
        }
    }

    @Override
    public void onProgress(ProgressEvent arg0) {
        String taskId = this.getPageCache().get("taskid");
        // This polls while the progress bar runs. Once the participant can no longer operate on
        // the task, the bar stops and the page reloads as view-only. While the task is still
        // operable, nothing happens and polling continues.
        if (WfUtils.isNotEmpty(taskId) && !super.canDoOperation("wf_participant", false)) {
            ProgressBar progressBar = (ProgressBar)this.getView().getControl("progressbarap");
            if (null != progressBar) {
                progressBar.stop();
            }
            // The message comes from showClosePageForView. The generic success text is the
            // fallback when none was stored.
            String message = this.getPageCache().get("successMsg");
            if (WfUtils.isEmpty(message)) {
                message = ResManager.loadKDString("操作成功。", "ApprovalPagePluginNew_24", "bos-wf-formplugin", new Object[0]);
            }
            this.getView().showSuccessNotification(message);
            FormShowParameter parameter = this.getView().getFormShowParameter();
            parameter.setCustomParam("onlyView", Boolean.TRUE);
            parameter.setCustomParam("loadAgain", "true");
            parameter.setCustomParam("notClose", "true");
            // A "dynApply" page keeps its type. Every other page is reloaded as a handled task.
            if (!"dynApply".equals(parameter.getCustomParam("type"))) {
                parameter.setCustomParam("type", "handled");
            }
            // The custom params set above only take effect through this fresh data load and view
            // refresh.
            this.getModel().createNewData();
            this.getView().updateView();
        }
    }

    private void showClosePageForView(String message) {
        // The message is parked in the page cache because onProgress shows it later, in a separate
        // request.
        this.getPageCache().put("successMsg", message);
        this.getView().setVisible(Boolean.TRUE, new String[] {"progressbarap"});
        ProgressBar progressBar = (ProgressBar)this.getView().getControl("progressbarap");
        if (null != progressBar) {
            progressBar.start();
        }
    }

    private void doSubmit() {
        ILocaleString approvalMsg = (ILocaleString)this.getModel().getValue("msg_approval"); // 审批意见
        Boolean isBackToBackVote = Boolean.parseBoolean(this.getPageCache().get("isBackToBackVote")); // 是否背靠背表决
        Boolean isYunzhijiaTask = Boolean.parseBoolean(this.getPageCache().get("isYunzhijiaTask")); // 是否Yunzhijia任务

        boolean subscribeSign = false;
        // The subscribe checkbox is read only for a Yunzhijia task that is not a back-to-back
        // vote. Otherwise it stays false.
        if (!isBackToBackVote && isYunzhijiaTask) {
            subscribeSign = (Boolean)this.getModel().getValue("subscribe");
        }
        String checkedValue = (String)this.getModel().getValue("combo_decision");

        // The required-field check uses the chosen decision value, so it runs after the combo is
        // read.
        boolean requiredValidatorSuccess = ApprovalPluginUtil.isRequiredValidatorSuccess(this.getView(), checkedValue);
        if (!requiredValidatorSuccess) {
            return;
        }

        JSONObject arg = super.showSubmitApprovalData(approvalMsg, subscribeSign, this.getView().getPageId(), checkedValue, this.getPageCache().get("dataItems"));
        // The must-input flag is added after the payload is built and before submission.
        arg.put("mustInputForApprovalMsg", ApprovalPluginUtil.isMustInputForApprovalMsg(this.getView(), "msg_approval"));
        Boolean isSubmitSuccess = super.submitData(arg);
        if (isSubmitSuccess) {
            showAfterSubmitClosePage(ResManager.loadKDString("操作成功。", "ApprovalPagePluginNew_24", "bos-wf-formplugin", new Object[0]));
        }
    }

    /**
     * 根据节点元素获取审批动作选项.
     *
     * @param element
     *            节点元素
     * @return List<DecisionOption>
     *         审批动作选项
     */
    @Override
    @Deprecated
    public List<DecisionOption> getDecisionOptions(FlowElement element) {
        return super.getDecisionOptions(element);
    }

    /**
     * 显示流转记录
     */
    protected void showCirculateLog() {
        String taskId = this.getPageCache().get("taskid");
        FormShowParameter para = WorkflowTCDataPluginUtil.getCirculateLogParameter(Long.valueOf(taskId));
        this.getView().showForm(para);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        if (e instanceof BeforeSubmitCustomEventArgsClosedCallBack) {
            BeforeSubmitCustomEventArgsClosedCallBack event = (BeforeSubmitCustomEventArgsClosedCallBack)e;
            // Submission runs only when the pre-submit callback asks for it.
            if (event.isDoSubmitTask()) {
                doSubmit();
            }
        }
    }

    public void setTextCoordinateMessage(IDataModel model, String nodeName, Object userName, int i) {
        model.setValue("textfield_coordinate_node", nodeName, i);
        // Node and person are split by a fixed "-" in the connector column.
        model.setValue("textfield_coordinate_con", "-", i);
        model.setValue("textfield_coordinate_pers", userName, i);
    }
}
