/*
 * Drives a mobile form where the user writes an approval opinion and submits an approve, reject,
 * force-reject or terminate decision. afterCreateNewData caches the incoming custom params and
 * branches on auditType. Reject types fill a reject-node card entry, terminate hides the routing
 * panels, and other types show next-node and assignee panels. It then fills a default opinion.
 * Clicks route to submission, the common-phrase form, saving a phrase, or the reject-node chooser.
 * Submission runs a chain of checks before calling showSubmitDataForMob, and confirm and close
 * callbacks re-enter that chain. The page cache carries the process ids, the node key, the
 * "<auditNumber>_currentrow" entry and dataItems between steps.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPageAuditPointMobUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.AssignPersonMobUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.taskcenter.plugin.util.UserCommonApproCommUtil;

/**
 * 撰写意见 Form 插件
 */
public class ApprovalOpinionDetailMobPlugin extends ApprovalPluginNew implements RowClickEventListener, HyperLinkClickListener {
    /**
     * Service handle obtained per plugin instance; setDefaulAuditText uses its repository service
     * to load the BPMN model of the current process.
     */
    WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
    /**
     * Multilingual opinion text area; read as OrmLocaleValue when saving a phrase, read as
     * ILocaleString on submit, and written by the default-text logic and the common-phrase close
     * callback.
     */
    private static final String TEXTAREAFIELD_MSG = "textareafield_msg";
    private static final String MBARITEMAP_SUBMIT = "mbaritemap_submit";//发起提交
    private static final String VECTORAP = "vectorap";//常用语
    private static final String BTN_COMMONAUDITCOMMENT = "btn_commonauditcomment";//常用语
    private static final String SAVECOMMENT = "savecomment";//保存
    /**
     * Keys of the reject-node card entry and its per-row fields, filled row by row in
     * setRejectEntryEntity.
     */
    private static final String ENTRYENTITY_REJECT = "entryentity_reject";
    private static final String FLEXPANELAP_REJECT = "flexpanelap_reject";
    private static final String PICTUREFIELD_REJECT = "picturefield_reject";
    private static final String NAME_REJECT = "name_reject";
    private static final String NODENAME_REJECT = "nodename_reject";
    private static final String NODEVALUE_REJECT = "nodevalue_reject";
    private static final String LABELAP_TODO_REJECT = "labelap_todo_reject";
    private static final String IMAGEAP_QUESTION_REJECT = "imageap_question_reject";
    private static final String NEXTNODE_LAB = "nextnode_lab";
    private static final String IMAGE_AP_REJECT = "imageap_reject";
    /**
     * Flag put into this form's custom params before they are passed to the reject chooser form.
     */
    private static final String ISFROMAPPROVALDEALPAGE = "isFromApprovalDealPage";
    /**
     * Custom-param key of a map holding nextNodeMapList, dataItems and isShowHref entries, read by
     * the reject and assignee setup code.
     */
    private static final String GETNEXTNODEMAP = "getNextNodeMap";
    /**
     * Form id of the mobile reject-node chooser opened by showChooseRejectPage.
     */
    private static final String WF_APPROVALREJECTMOBILE = "wf_approvalrejectmobile";

    /**
     * 页面初始化
     *
     */
    @Override
    public void initialize() {
        initFormShowParam();
        // Only keys registered here or in registerListener reach click; a key missing from either
        // list makes its switch case unreachable.
        addClickListeners(MBARITEMAP_SUBMIT, BTN_COMMONAUDITCOMMENT, SAVECOMMENT, VECTORAP, IMAGE_AP_REJECT);
    }

    /**
     * 注册控件事件
     *
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast requires a card entry with this key on the form; row clicks and hyperlink
        // clicks on it come back to this plugin, and hyperLinkClick handles only the
        // calculate_person field.
        CardEntry cardEntry = (CardEntry) this.getControl("entryentity_nextnode");
        cardEntry.addRowClickListener(this);
        cardEntry.addHyperClickListener(this);
        // These three controls open person selection and next-node views through
        // AssignPersonMobUtil in click.
        this.addClickListeners(new String[]{"image_changeperson", "flexpanelap171", "flexpanelap17"});
    }

    /**
     * 数据绑定完成后事件
     *
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        //设置图片
        Image imageap = (Image) this.getView().getControl(VECTORAP);
        // The null check lets layouts without the vector image still load.
        if (imageap != null) {
            imageap.setUrl(PictureResourceEnum.USERCOMMENT_MOB.getValue());
        }
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        logger.info("ApprovalOpinionDetailMobPlugin.afterCreateNewData 接收的参数 params:" + params);
        // Runs before setDefaulAuditText, which reads processDefinitionId, processInstanceId and
        // taskdefinitionkey back from the page cache.
        super.setPageCacheData(params);//设置缓存数据
        // Selects one of three branches: reject or forceReject, terminate, or any other value
        // including null, which falls into the approve-style branch.
        String auditType = (String) params.get("auditType");
        // 驳回情况下
        if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
            // Reject flows route back to an earlier node, so the next-person panel is hidden and
            // the reject entry shown instead.
            this.getView().setVisible(false, "nextperson_labpanel");
            // 驳回节点信息处理
            handleRejectEntryInfo(params);
            // 初始化流程处理附件
            initProcessAttachment();
        } else if ("terminate".equals(auditType)) { // 终止情况下
            // Termination hides attachments and the back-to-node panel and skips
            // initProcessAttachment, so no routing or attachment UI remains.
            getView().setVisible(false, "flexpanel_procattach", "backtonodepanel");
            //终止节点不显示下一节点办理人选择
            this.getView().setVisible(false, "nextperson_labpanel");
        } else { // 其他情况下
            // 初始化流程处理附件
            initProcessAttachment();

            // 设置驳回退回节点选择界面
            showRejectBackToNode(auditType, "null");//非驳回
            // 加签功能
            initAssignPersonFlex(params);
        }

        //初始化签章控件
        ApprovalPluginUtil.initSignatureFP(this.getView());

        //新增审批页面渲染触发回调事件
        trigAfterCreatNewDataForApprovalCustomEvent();

        //设置默认的审批意见
        setDefaulAuditText(params);
        // 设置默认值
        Object nextStepSceneObject = params.get("NEXT_STEP_SCENE");
        // Only NEXT_STEP_SCENE equal to "assign" keeps the timeline panels visible; an absent
        // value or any other value hides them.
        if (null != nextStepSceneObject) {
            String nextStepScene = String.valueOf(nextStepSceneObject);//是否为分配节点
            // The cast requires a Label with this key whenever NEXT_STEP_SCENE is present.
            Label label = (Label) this.getControl(NEXTNODE_LAB);
            if ("assign".equals(nextStepScene)) {//分配节点-后续节点
                String text = ResManager.loadKDString("后续节点", "ApprovalDealPageMobilePluginNew_29", "bos-wf-formplugin");
                label.setText(text);

            } else {//其它-下一步节点
                String text = ResManager.loadKDString("下一步节点", "ApprovalDealPageMobilePluginNew_30", "bos-wf-formplugin");
                label.setText(text);
                //时间轴不显示
                getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap171", "flexpanelap17", "flexpanelap16"});
            }

        } else {
            //时间轴不显示
            getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap171", "flexpanelap17", "flexpanelap16"});
        }

    }

    /**
     * 打开表单前事件
     *
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The superclass runs first, then extra node-template approval plugins are added to the
        // show parameter before the form opens.
        super.preOpenForm(e);
        //添加扩展节点审批插件
        ApprovalPluginUtil.addExtraNodeTplApprovalPluginsBeforeShowForm(e.getFormShowParameter());
    }

    /**
     * 点击事件监听
     *
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The control key selects the action; unmatched keys fall to default and do nothing beyond
        // super.click.
        String key = ((Control) evt.getSource()).getKey();
        logger.info("ApprovalOpinionDetailMobPlugin.click 事件：" + key);
        switch (key) {
            case MBARITEMAP_SUBMIT:
                // 发起提交
                this.beforeshowSubmitDataForMob();
                break;

            // Both the vector image and the button open the same common-phrase form.
            case VECTORAP:
            case BTN_COMMONAUDITCOMMENT:
                //打开常用语界面，进行意见填写
                this.openCommonAuditCommentPullup();
                break;

            case SAVECOMMENT:
                //保存意见
                this.saveNewComment();
                break;

            case IMAGE_AP_REJECT:
                // The chooser's result returns to closedCallBack under action id imageap_reject
                // and redraws the reject entry.
                showChooseRejectPage();
                break;
            case "image_changeperson":
                AssignPersonMobUtil.showMobileBosUserF7(this.getView());
                break;
            case "flexpanelap17":
                AssignPersonMobUtil.showAllNextNode(this.getView());
                break;
            case "flexpanelap171":
                AssignPersonMobUtil.showPreComputerNode(this.getView());
                break;
            default:
                break;
        }
    }

    private void openCommonAuditCommentPullup() {
        // Starts from this form's own custom params, so the phrase form receives the same
        // auditType and ids, plus a formId entry naming wf_mob_commonauditcomment.
        Map<String, Object> para = new HashMap<>();
        //获取意见撰写界面入参数据
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if (parameter != null) {
            para = parameter.getCustomParams();
        }
        if (null == para) {
            para = new HashMap<>();
        }
        para.put("formId", "wf_mob_commonauditcomment");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        // The action id BTN_COMMONAUDITCOMMENT lets closedCallBack copy the chosen phrase into the
        // opinion field.
        CloseCallBack closeCallBack = new CloseCallBack(this, BTN_COMMONAUDITCOMMENT);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * 作用：保存当前意见撰写页面的意见信息
     */
    private void saveNewComment() {
        OrmLocaleValue msgValue = (OrmLocaleValue) this.getModel().getValue(TEXTAREAFIELD_MSG);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        String auditType = (String) params.get("auditType");
        // Only approve, reject and terminate can save a phrase; forceReject, any other type and a
        // blank type get the notification instead.
        if (StringUtils.isNotBlank(auditType) &&
                ("approve".equals(auditType) ||
                        "reject".equals(auditType) ||
                        "terminate".equals(auditType))) {
            UserCommonApproCommUtil.saveNewComment(auditType, msgValue, this.getView());
        } else {
            this.getView().showSuccessNotification(ResManager.loadKDString("该决策项的场景不能保存常用审批意见", "ApprovalPageAuditCommentPlugin_6", "bos-wf-formplugin"));
        }
    }

    //发起提交,将发起提交页面展示到弹窗
    private void beforeshowSubmitDataForMob() {
        // For terminate, the checks are audit point, nonblank opinion and signature, then the
        // terminal event. Other types check the reject rules, participation and pending
        // coordination before showSubmitDataForMob.
        String auditType = (String) this.getView().getFormShowParameter().getCustomParam("auditType");
        if ("terminate".equals(auditType)) {
            RepositoryService repositoryService = getRepositoryService();
            boolean checkPass = ApprovalPageAuditPointMobUtil.checkAuditPointForRejectOrTerminate(this.getView(), repositoryService);
            if (!checkPass) return;
            ILocaleString approvalMsg = (ILocaleString) this.getModel().getValue(TEXTAREAFIELD_MSG);
            // Both a missing value and a value whose current-locale text is blank count as an
            // empty opinion.
            if (StringUtils.isBlank(approvalMsg) || StringUtils.isBlank(approvalMsg.getLocaleValue())) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请填写“审批意见”。", "ApprovalOpinionDetailMobPlugin_5", "bos-wf-formplugin"));
                return;
            }

            //校验签章控件是否必填
            boolean b = ApprovalPluginUtil.checkForceSignature(this.getView(), "signaturefield");
            // A true result means the required signature check failed, so the submit stops here.
            if (b)  return;
            // Terminate passes the opinion text to the terminal event handling and never reaches
            // showSubmitDataForMob.
            trigTerminalBeforeSubmitCustomEventOrClose(approvalMsg.getLocaleValue());
        } else {

            //驳回时先校验决策项配置
            if ("reject".equalsIgnoreCase(auditType) || "forceReject".equalsIgnoreCase(auditType)) {
                RepositoryService repositoryService = getRepositoryService();
                boolean checkPass = ApprovalPageAuditPointMobUtil.checkAuditPointForRejectOrTerminate(this.getView(), repositoryService);
                if (!checkPass)
                    return;

                // An empty id skips the fork-branch check, leaving only the audit-point check for
                // rejects.
                Long processInstanceId = WfUtils.normalizeId(getPageCache().get("processInstanceId"));
                if (WfUtils.isNotEmpty(processInstanceId)) {
                    //判断分支任务是不是有效的驳回任务
                    String taskdefinitionkey = getPageCache().get("taskdefinitionkey");
                    // True means another branch inside the same fork already rejected, so this
                    // reject is refused.
                    boolean removeReject = this.getTaskService().judgeForkTaskCanReject(processInstanceId, taskdefinitionkey);
                    //检测到无效驳回记录，则不能执行后续的驳回动作，弹出提示
                    if (removeReject) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("当前节点为分支内部节点，已经有其他分支节点驳回，暂时不能驳回。", "ApprovalPagePluginNew_22", "bos-wf-formplugin"),
                                3000);
                        return;
                    }
                }
            }

            String taskId = (String) this.getView().getFormShowParameter().getCustomParam("taskid");
            //当前操作人是否是协同参与人
            boolean isParticipant = CoordinateRecordUtil.isParticipant(WfUtils.isEmpty(taskId) ? null : Long.valueOf(taskId), RequestContext.get().getUserId(), "participant");
            if (!isParticipant) {// 操作人不是该任务参与人，则不允许处理
                this.getView().showErrorNotification(WFMultiLangConstants.getIsNotTaskParticipant());
                return;
            }
            boolean isExistUndoCoordinateRecord = CoordinateRecordUtil.getIsExistUndoCoordinateRecord(taskId);
            // Submission pauses on a confirm dialog; confirmCallBack resumes it under the
            // callBack_isContainUndoCoordinate id when the user answers OK or Yes.
            if (isExistUndoCoordinateRecord) {//拥有未处理完的协同任务
                this.getView().showConfirm(String.format(ResManager.loadKDString("当前任务包含未处理的“%s”任务，是否继续提交？", "ApprovalOpinionDetailMobPlugin_3",
                        "bos-wf-formplugin"), WfConfigurationUtil.getCoordinateName()), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callBack_isContainUndoCoordinate"));
            } else {
                super.showSubmitDataForMob(this.getView(), (ILocaleString) this.getModel().getValue(TEXTAREAFIELD_MSG));
            }
        }

    }

    /**
     * 弹窗关闭回调监听
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult callBackResult = messageBoxClosedEvent.getResult();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only Yes or OK continue; Cancel, No or any other result end the handler with nothing
        // done.
        Boolean callBackSure = MessageBoxResult.Yes.equals(callBackResult) || MessageBoxResult.OK.equals(callBackResult);
        if (null == callBackSure || !callBackSure) return;

        if (callBackId.equals("confirmCallBackIdForValidator")) {//自定义校验器的回调
            // Records the confirmation under the fixed prefix joined with the cached operation; an
            // operation value "x" gives the key confirmCallBackIdForValidatorx. The submit is then
            // retried.
            String operation = this.getPageCache().get("confirmCallBackIdForValidator");
            getPageCache().put("confirmCallBackIdForValidator" + operation, String.valueOf(true));
            super.showSubmitDataForMob(this.getView(), (ILocaleString) this.getModel().getValue(TEXTAREAFIELD_MSG));
        } else if (callBackId.equals("isSubmitWhenNoNextPerson")) {//非结束节点-无后续处理人提交回调
            // Stores "true" under isSubmitWhenNoNextPerson before retrying the submit.
            getPageCache().put(callBackId, callBackSure.toString());
            super.showSubmitDataForMob(this.getView(), (ILocaleString) this.getModel().getValue(TEXTAREAFIELD_MSG));
        } else if (callBackId.equals("callBack_isContainUndoCoordinate")) {//包含未完成的协同记录
            super.showSubmitDataForMob(this.getView(), (ILocaleString) this.getModel().getValue(TEXTAREAFIELD_MSG));
        } else if (callBackId.equals("submitDeleTaskRecall")) {//提交删除任务提示回调
            // Reruns the whole check chain rather than submitting directly.
            this.beforeshowSubmitDataForMob();
        }
    }

    /**
     * 设置默认值
     *
     */
    private void setDefaulAuditText(Map<String, Object> params) {
        String auditType = (String) params.get("auditType");
        String auditNumber = (String) params.get("auditNumber");
        // Long.valueOf throws NumberFormatException if either cached id is missing, so the cache
        // must already hold them.
        Long processDefinitionId = Long.valueOf(this.getPageCache().get("processDefinitionId"));
        Long processInstanceId = Long.valueOf(this.getPageCache().get("processInstanceId"));
        String taskdefinitionkey = this.getPageCache().get("taskdefinitionkey");
        BpmnModel bpmnModel = wfService.getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);
        // A node key that resolves to no element gives a null task, which leaves commentModel null
        // and mustWriteComment false.
        AuditTask auditTask = (AuditTask) bpmnModel.getFlowElement(taskdefinitionkey);
        AuditCommentModel commentModel = auditTask != null ? auditTask.getAuditCommentModel() : null;
        boolean mustWriteComment = false;
        if (auditTask != null) {
            mustWriteComment = auditTask.isMustWriteComment();
        }

        // A blank auditType also hides the phrase controls, the same as forceReject.
        if (StringUtils.isNotBlank(auditType) && !"forceReject".equals(auditType)) {
            this.getView().setVisible(Boolean.TRUE,
                    VECTORAP, BTN_COMMONAUDITCOMMENT, SAVECOMMENT);
        } else {
            // 强制驳回隐藏常用语
            this.getView().setVisible(Boolean.FALSE,
                    VECTORAP, BTN_COMMONAUDITCOMMENT, SAVECOMMENT);
        }

        // Reject with the ignore setting on uses the user's first saved reject phrase, then the
        // node text, then the literal "驳回". With the setting off the field is cleared.
        if ("reject".equals(auditType)) {
            // 驳回忽略系统默认意见时，优先带入常用意见首选项，其次节点配置的意见，最后默认“驳回”；否则清空意见
            Boolean ignoreDefaultAdvice = WfConfigurationUtil.isIgnoreDefaultAdvice();
            if (ignoreDefaultAdvice) {
                DynamicObjectCollection userCommonComms = UserCommonApproCommUtil.getUserCommonApproComms(auditType);
                if (userCommonComms != null && userCommonComms.size() > 0) {
                    // Takes the current-locale text of the name field of the first saved phrase.
                    this.getModel().setValue(TEXTAREAFIELD_MSG, userCommonComms.get(0).getLocaleString("name").getLocaleValue());
                } else {
                    String auditText = UserCommonApproCommUtil.getMobApprovalMsg(commentModel, auditNumber, auditType);
                    if (WfUtils.isNotEmpty(auditText)) {
                        this.getModel().setValue(TEXTAREAFIELD_MSG, auditText);
                    } else {
                        this.getModel().setValue(TEXTAREAFIELD_MSG, ResManager.loadKDString("驳回", "ApprovalPageDefaultAdvice_1", "bos-wf-formplugin"));
                    }
                }
            } else {
                this.getModel().setValue(TEXTAREAFIELD_MSG, null);
            }

        } else {
            /*
            获取流程节点设置的默认审批意见，如果没有设置,则取用户设置的常用审批意见第一条
             */
            if (commentModel != null) {
                String auditText = UserCommonApproCommUtil.getMobApprovalMsg(commentModel, auditNumber, auditType);
                if (WfUtils.isEmpty(auditText)) {
                    this.getModel().setValue(TEXTAREAFIELD_MSG, this.getAuditText(auditNumber).getLocaleValue());
                } else {
                    this.getModel().setValue(TEXTAREAFIELD_MSG, auditText);
                }
            } else {
                DynamicObjectCollection userCommonApproComms = UserCommonApproCommUtil.getUserCommonApproComms(auditType);
                if (userCommonApproComms != null && userCommonApproComms.size() > 0) {
                    String auditText = userCommonApproComms.get(0).getLocaleString("name").getLocaleValue();
                    if (StringUtils.isNotBlank(auditText)) {
                        this.getModel().setValue(TEXTAREAFIELD_MSG, auditText);
                    } else {
                        this.getModel().setValue(TEXTAREAFIELD_MSG, this.getAuditText(auditNumber).getLocaleValue());
                    }
                } else {
                    this.getModel().setValue(TEXTAREAFIELD_MSG, this.getAuditText(auditNumber).getLocaleValue());
                }
            }
        }
        //审批意见必填时，不显示默认意见
        if (mustWriteComment) {
            this.getModel().setValue(TEXTAREAFIELD_MSG, null);
        }
    }

    private ILocaleString getAuditText(String auditNumber) {
        // Reads the same cached ids as setDefaulAuditText; Long.valueOf throws if either is
        // missing.
        String processInstanceId = this.getPageCache().get("processInstanceId");
        String processDefinitionId = this.getPageCache().get("processDefinitionId");
        String nodeId = this.getPageCache().get("taskdefinitionkey");
        return PluginUtil.getAuditText(auditNumber, Long.valueOf(processInstanceId), Long.valueOf(processDefinitionId), nodeId);
    }

    /**
     * 窗口关闭动画结束后回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        // The sensitive-field callback needs return data; when the user confirms, the submit check
        // chain reruns.
        if (null != e.getReturnData() && "WfSensitiveCallBackFlag".equals(actionId)) {
            boolean isConfirm = ApprovalPluginUtil.setCloseSensitiveFieldPageData(e.getReturnData(), this.getPageCache());
            if (isConfirm) {
                this.beforeshowSubmitDataForMob();
            }
        } else if (BTN_COMMONAUDITCOMMENT.equals(actionId)) {
            Object data = e.getReturnData();
            // A null return, as when the phrase form is closed without a choice, keeps the current
            // opinion.
            if (data != null) {
                this.getModel().setValue(TEXTAREAFIELD_MSG, data);
            }
        } else if (StringUtils.equals(IMAGE_AP_REJECT, actionId) && null != e.getReturnData()) {
            // The chooser returns a map read with the same keys as this form's custom params:
            // auditType, auditNumber and getNextNodeMap.
            Map<String, Object> params = (Map<String, Object>) e.getReturnData();
            handleRejectEntryInfo(params);
        }
    }

    /**
     * 加签流程对象连接
     */
    private void initAssignPersonFlex(Map<String, Object> params) {
        // Both panels start hidden; flexpanel_nextapproval and nextperson_labpanel are shown again
        // once the entry is filled.
        this.getView().setVisible(false, "flexpanel_nextperson_lab", "flexpanel_nextapproval");
        Map<String, Object> getNextNodeMap = (Map<String, Object>) params.get(GETNEXTNODEMAP);
        // The next-node map is cast without a null check, so this path needs getNextNodeMap in the
        // params.
        List<Map<String, Object>> nextNodeMapList = (List<Map<String, Object>>) getNextNodeMap.get("nextNodeMapList");

        boolean isShowHref = false;
        // isShowHref may arrive as a String or a Boolean: "true" gives true, and any other type
        // leaves the default false.
        Object isAssignPerson = getNextNodeMap.get("isShowHref");
        if (isAssignPerson != null) {
            if (isAssignPerson instanceof String) {
                isShowHref = Boolean.parseBoolean((String) isAssignPerson);
            } else if (isAssignPerson instanceof Boolean) {
                isShowHref = (Boolean) getNextNodeMap.get("isShowHref");
            }
        }
        //显示后续节点信息
        this.getView().setVisible(true, new String[]{"nextperson_labpanel", "flexpanel_nextapproval"});
        AssignPersonMobUtil.setEntryEntityApproval(getView(), nextNodeMapList, isShowHref);
        String nextStepScene = (String) params.get("NEXT_STEP_SCENE");//是否为分配节点
        //结束时，隐藏后续节点
        if ("only".equals(nextStepScene) && nextNodeMapList.size() == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"nextperson_labpanel"});
        }
    }

    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        if ("calculate_person".equalsIgnoreCase(hyperLinkClickEvent.getFieldName())) {
            // Opens assignee selection for the clicked row of the next-node entry.
            AssignPersonMobUtil.showMobAssignPersonSelected(
                    this.getView(), hyperLinkClickEvent.getRowIndex());
        }
    }

    /**
     * @param entryData 作用：设置驳回节点分录数据
     */
    private void setRejectEntryEntity(List<Map<String, Object>> entryData) {
        IDataModel model = getModel();
        String entryName = ENTRYENTITY_REJECT;
        //清空驳回节点信息
        super.showClearEntryEntity(model, entryName);
        int i = 0;
        String nextdealPersonText = null;
        String nextdealPersonValue = null;
        String nameReject = null;
        boolean isShowLabel = false;
        boolean isShowImageapQuestion = false;
        //设置处理人数据
        if (entryData != null && entryData.size() > 0) {
            // One row per map is created up front; i tracks the row index, so row i always matches
            // the i-th map.
            model.batchCreateNewEntryRow(entryName, entryData.size());
            CardEntry cardEntry = (CardEntry) this.getView().getControl(entryName);
            for (Map<String, Object> data : entryData) {

                //过滤自动跳过与结束节点 在界面上 不显示出来
                Object isEndEventObj = data.get("isEndEvent");
                // isEndEvent accepts a Boolean or a string; only a value whose text is "true",
                // ignoring case, counts.
                boolean isEndEvent = isEndEventObj == null ? false : Boolean.parseBoolean(String.valueOf(isEndEventObj));
                // Auto-skipped nodes, end events and rows without person text hide the avatar and
                // node name. The name column shows nextNodeText, or is left blank for the three
                // SSC node types.
                if ("autoNode".equals((String) data.get("nextNodeValue")) || isEndEvent ||
                        WfUtils.isEmptyString(data.get("nextDealPersonText"))) {
                    Object nodeTypeObj = data.get("nextNodeType");
                    String nodeType = nodeTypeObj != null ? nodeTypeObj.toString() : "";
                    //设置节点名称为""--则当前位置显示为空白
                    if ("SSCImageUploadNew".equals(nodeType) ||
                            "SSCApprove".equals(nodeType) ||
                            "SSCImageUpload".equals(nodeType)) {
                        nameReject = "";
                    } else {
                        nameReject = (String) data.get("nextNodeText");
                    }
                    //隐藏该行的头像和节点名称
                    cardEntry.setChildVisible(false, i, new String[]{"picturefield_reject"});
                    cardEntry.setChildVisible(false, i, new String[]{"nodename_reject"});
                } else {
                    nextdealPersonText = data.get("nextDealPersonText").toString();
                    // Drops the last character of the person text, so "A,B," becomes "A,B"; an
                    // empty text never reaches here because of the check above.
                    nameReject = (String) nextdealPersonText.subSequence(0, nextdealPersonText.length() - 1);
                    model.setValue(PICTUREFIELD_REJECT, data.get("avatar"), i);//头像
                    model.setValue(NODENAME_REJECT, data.get("nextNodeText"), i);//节点名称
                    nextdealPersonValue = data.get("nextDealPersonValue").toString();
                    model.setValue(NODEVALUE_REJECT, nextdealPersonValue, i);
                }
                //设置节点名称
                model.setValue(NAME_REJECT, nameReject, i);
                i++;
            }
        } else {
            // A null or empty list hides the entry and shows the pending label and question image
            // instead.
            this.getView().setVisible(Boolean.FALSE, new String[]{entryName});
            Label labelap_todo = (Label) this.getView().getControl(LABELAP_TODO_REJECT);
            labelap_todo.setText(ResManager.loadKDString("待定", "ApprovalPluginNew_1", "bos-wf-formplugin"));
            isShowLabel = true;
            isShowImageapQuestion = true;
        }
        this.getView().setVisible(isShowLabel, LABELAP_TODO_REJECT);
        this.getView().setVisible(isShowImageapQuestion, IMAGEAP_QUESTION_REJECT);
        // Caches the entry list as JSON; handleRejectEntryInfo overwrites this with
        // getNextNodeMap's dataItems when those are present.
        this.getPageCache().put("dataItems", SerializationUtils.toJsonString(entryData));
    }

    /**
     * 加载驳回页面
     */
    private void showChooseRejectPage() {
        Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
        // Puts the flag into the map from getCustomParams, and later puts the filtered dataItems
        // into it too, before passing the map to the chooser.
        customParam.put(ISFROMAPPROVALDEALPAGE, Boolean.TRUE);
        JSONArray dataItems;
        Map<String, Object> getNextNodeMap = (Map<String, Object>) customParam.get(GETNEXTNODEMAP);
        {
            if (null != getNextNodeMap) {
                dataItems = (JSONArray) getNextNodeMap.get("dataItems");
                if (WfUtils.isNotEmptyForCollection(dataItems)) {
                    // This key holds the first reject entry cached by handleRejectEntryInfo.
                    String dateItemsStr = this.getPageCache().get(customParam.get("auditNumber") + "_currentrow");
                    if (WfUtils.isNotEmpty(dateItemsStr)) {
                        Map<String, Object> curNodeInfo = SerializationUtils.fromJsonString(dateItemsStr, Map.class);
                        //当前办理节点信息封装在此处
                        List<Map<String, Object>> nextNodeMapList = new ArrayList<>();
                        nextNodeMapList.add(curNodeInfo);
                        if (WfUtils.isNotEmptyForCollection(nextNodeMapList)) {
                            // removeAll drops every item equal to the cached current row, so the
                            // chooser gets dataItems without the currently shown target.
                            dataItems.removeAll(nextNodeMapList);
                            customParam.put("dataItems", dataItems);
                        }
                    }
                }
            }

        }
        // Opened modally with action id imageap_reject, so the result arrives in closedCallBack.
        ApprovalPluginUtil.showMobileFormByClickEvent(ShowType.Modal, WF_APPROVALREJECTMOBILE, customParam, "",
                this.getPluginName(), "imageap_reject", this.getView());
    }

    /**
     * 驳回节点信息处理
     */
    private void handleRejectEntryInfo(Map<String, Object> params) {
        String auditType = (String) params.get("auditType");
        //驳回时获取驳回回退节点信息
        Map<String, Object> getNextNodeMap = (Map<String, Object>) params.get(GETNEXTNODEMAP);
        // An empty or missing next-node map leaves the reject section untouched.
        if (WfUtils.isNotEmptyForMap(getNextNodeMap)) {
            //有可能是长度>1的类似数组的数据
            List<Map<String, Object>> nextNodeMapList = (List<Map<String, Object>>) getNextNodeMap.get("nextNodeMapList");
            if (WfUtils.isNotEmptyForCollection(nextNodeMapList)) {

                // Caches the first entry under "<auditNumber>_currentrow" for showChooseRejectPage
                // to filter out later.
                this.getPageCache().put(params.get("auditNumber") + "_currentrow", SerializationUtils.toJsonString(nextNodeMapList.get(0)));

            }
            // Also called with a null or empty list, which shows the pending placeholder.
            setRejectEntryEntity(nextNodeMapList);

            this.getView().setVisible(Boolean.TRUE, new String[]{FLEXPANELAP_REJECT});
            Object dataItems = getNextNodeMap.get("dataItems");
            // Overwrites the dataItems cache that setRejectEntryEntity just wrote.
            if (null != dataItems) this.getPageCache().put("dataItems", SerializationUtils.toJsonString(dataItems));
            // The first entry's nextNodeValue, if any, is the target passed to showRejectBackToNode.
            String nextNodeId = WfUtils.isNotEmptyForCollection(nextNodeMapList) ? (String) nextNodeMapList.get(0).get("nextNodeValue") : null;
            showRejectBackToNode(auditType, nextNodeId);
            // Cast directly to Boolean here, whereas initAssignPersonFlex also accepts a String
            // value.
            Boolean isShowHref = (Boolean) getNextNodeMap.get("isShowHref");
            ApprovalPluginUtil.setControlVisibleForCardEntry(this.getView(), ENTRYENTITY_REJECT, isShowHref, IMAGE_AP_REJECT);
        }
    }
}
