/*
 * Fills the approval comment field (msg_approval) with a default opinion and manages the
 * common-opinion controls on an approval page. When the approval event fires, the default decision
 * is picked and passed to initAuditComment. That method caches the comment and decision lists,
 * works out which text to show, and chooses between typed text, a text cached per decision, and
 * the computed default. The computed default comes from initMsgApprovalALL, which tries these
 * sources in order: the user's own common opinions, the audit-comment basedata, and then the
 * decision's multilingual name. State is shared through the page cache under keys such as
 * auditCommentWhenMatch, auditType and firstVisit. The decision-name fallback needs
 * processInstanceId and nodeId already in the cache. closedCallBack and click handle the picker
 * dialogs and saving the current opinion as a common one.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.taskcenter.plugin.util.UserCommonApproCommUtil;

public class AbstractCommonApprovalOpinionsPlugin extends ApprovalPageTpl implements TipsListener {
    protected static final String IMAGE_COMAUDITCOMMENTLIST = "image_comauditcommentlist";//审批意见按钮
    protected static final String IMAG_MCOMAUDITCOMMENTLIST = "imag_mcomauditcommentlist";//手机端审批意见按钮
    protected static final String RICHCOMMONAUDITCOMMENT = "richcommonauditcomment";//富文本常用意见
    protected static final String LABEL_COMAUDITCOMMENTLIST = "label_comauditcommentlist";//标签审批意见
    protected static final String MSG_APPROVAL = "msg_approval";//审批意见

    /**
     * Page-cache key holding "true" or "false", which records whether the current text came from
     * an audit-comment match. It is rewritten by every default-text path.
     */
    private static final String AUDITCOMMENTWHENMATCH = "auditCommentWhenMatch";//是否匹配到默认意见
    public static final String SAVECOMMON = "savecommon";//保存常用,审批意见
    private static final String LABEL_COMMONAUDITCOMMENT = "label_commonauditcomment";//保存常用
    public static final String HYPERLINKAP = "hyperlinkap";//保存常用
    /**
     * Action id of the user common-opinion dialog opened by setCloseShowForm, so that
     * closedCallBack can recognise its result.
     */
    private static final String CLOSECALLBACK_USERCOMMONAPPROCOMM = "closecallback_usercommonapprocomm";
    /**
     * Page-cache key whose presence marks that initAuditComment has already run once on this page.
     */
    public static final String FIRSTVISIT = "firstVisit";

    //自定义事件，初始意见
    @Override
    public void afterCreatNewDataForApprovalCustomEvent(AfterCreatNewDataForApprovalCustomEvent e) {
        // Without decisions there is nothing to derive a default from, so the user gets an error
        // and the field is left untouched.
        List<DecisionOption> decisionList = e.getDecisionOptionList();
        if (decisionList == null || decisionList.isEmpty()) {
            getView().showErrorNotification(ResManager.loadKDString("选择的常用审批意见无匹配的决策项，请检查。", "AbstractCommonApprovalOpinionsPlugin_1", "bos-wf-formplugin"));
            return;
        }
        FlowElement flowElement = e.getFlowElement();
        // If no option is flagged as default, an empty DecisionOption goes on instead of null, so
        // initAuditComment still takes its non-null branch for it.
        DecisionOption defaultDecisionOption = new DecisionOption();
        for (DecisionOption decisionOption : decisionList) {
            if (decisionOption.isDefaultDecision()) {
                defaultDecisionOption = decisionOption;
                break;
            }
        }
        initAuditComment(flowElement, decisionList, defaultDecisionOption);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Each control is null-checked because a layout may omit the PC or the mobile icon. Both
        // get the same picture.
        Image imageAp = (Image) getView().getControl(IMAGE_COMAUDITCOMMENTLIST);
        if (imageAp != null) {
            imageAp.setUrl(PictureResourceEnum.USERCOMMENT_PC.getValue());
        }
        Image mcImageAp = (Image) getView().getControl(IMAG_MCOMAUDITCOMMENTLIST);
        if (mcImageAp != null) {
            mcImageAp.setUrl(PictureResourceEnum.USERCOMMENT_PC.getValue());
        }
    }

    @Override
    public void afterCreatNewDataForCoordinateCustomEvent(AfterCreatNewDataForCoordinateCustomEvent e) {
        // In the coordinate flow the common-opinion icon, label and save control are hidden, and
        // the cache is marked as unmatched.
        getView().setVisible(Boolean.FALSE, new String[]{IMAGE_COMAUDITCOMMENTLIST, LABEL_COMAUDITCOMMENTLIST, SAVECOMMON});
        this.getPageCache().put(AUDITCOMMENTWHENMATCH, String.valueOf(Boolean.FALSE));
    }

    @Override
    public void initialize() {
        // Registers this plugin as tips and click listener on the icon and the label. The
        // hyperlink click is handled in click.
        Image icon = (Image) this.getControl(IMAGE_COMAUDITCOMMENTLIST);
        if (icon != null) {
            icon.addTipsListener(this);
            icon.addClickListener(this);
        }
        Label label = (Label) this.getControl(LABEL_COMAUDITCOMMENTLIST);
        if (label != null) {
            label.addTipsListener(this);
            label.addClickListener(this);
        }
        addClickListeners(new String[]{HYPERLINKAP});
    }

    protected void initAuditComment(FlowElement flowElement, List<DecisionOption> decisionList, DecisionOption defaultDecisionOption) {
        // Only audit tasks carry a comment model and the must-write flag, so other flow elements
        // leave the field as it is.
        if (!(flowElement instanceof AuditTask)) {
            return;
        }
        AuditTask auditTask = (AuditTask) flowElement;
        AuditCommentModel auditCommentModel = auditTask.getAuditCommentModel();
        List<AuditComment> auditCommentList = null;
        boolean auditCommentWhenMatch = false;
        //意见是否必填
        boolean mustWriteComment = auditTask.isMustWriteComment();
        if (auditCommentModel != null) {
            auditCommentList = auditCommentModel.getAuditComments();
            auditCommentWhenMatch = auditCommentModel.isAuditCommentWhenMatch();
        }
        IPageCache pageCache = this.getPageCache();
        // The comment list is cached only when it is non-empty, so an earlier cached list survives
        // an empty one.
        if (auditCommentList != null && !auditCommentList.isEmpty()) {
            pageCache.put("auditCommentList", SerializationUtils.toJsonString(auditCommentList));
        }
        if (decisionList != null && !decisionList.isEmpty()) {
            pageCache.put("decisionList", SerializationUtils.toJsonString(decisionList));
        } else {
            // With no decisions passed in, the value cached under decisionOptionList is
            // re-serialized as JSON into decisionList.
            pageCache.put("decisionList",SerializationUtils.toJsonString(this.getPageCache().get("decisionOptionList")));
        }
        // Matching needs both comments and a default decision; without either the match flag is
        // forced off, which sends initMsgApprovalALL down its non-matched branch.
        if (auditCommentList == null || auditCommentList.isEmpty() || defaultDecisionOption == null) {
            auditCommentWhenMatch = Boolean.FALSE;
        }
        // 默认都不展示
        getView().setVisible(Boolean.FALSE, new String[]{IMAGE_COMAUDITCOMMENTLIST, LABEL_COMMONAUDITCOMMENT, SAVECOMMON});

        String firstVisit = this.getPageCache().get(FIRSTVISIT);
        ILocaleString inputApprovalMSg = null;
        //第一次进入获取输入框审批意见，为空时设置为null
        if (StringUtils.isBlank(firstVisit)) {
            this.getPageCache().put(FIRSTVISIT, "firstVisit");
            inputApprovalMSg = (ILocaleString) this.getModel().getValue(MSG_APPROVAL);
            if (inputApprovalMSg != null && StringUtils.isBlank(inputApprovalMSg.getLocaleValue())) {
                inputApprovalMSg = null;
            }
        }
        //根据key读cache
        String decisionStrVal = null;
        //在编辑切换决策项时获取
        if (defaultDecisionOption != null) {
            // The per-decision cache key joins number and audit type, for example number "d1" and
            // type "approve" give "d1_and_approve". The stored value is a JSON map of locale to
            // text.
            String oldKey = defaultDecisionOption.getNumber() + "_and_" + defaultDecisionOption.getAuditType();
            decisionStrVal = this.getPageCache().get(oldKey);
        }
        ILocaleString decisionVal = null;
        if (decisionStrVal != null) {
            // The cached JSON map is rebuilt into a locale string so that it can be written back
            // into the multilingual field.
            Map<String, String> decisionMapVal = (Map<String, String>) SerializationUtils.fromJsonString(decisionStrVal, Object.class);
            decisionVal = LocaleString.fromMap(decisionMapVal);
        }
        if (defaultDecisionOption != null) {
            ILocaleString msgApproval = initMsgApprovalALL(defaultDecisionOption, auditCommentList, auditCommentWhenMatch, auditCommentModel);
            //获取默认审批意见
            msgApproval = ApprovalPluginUtil.getDefaultApprovalMsg(msgApproval);
            // 打开审批界面
            if (StringUtils.isBlank(firstVisit)) {
                if (StringUtils.isNotBlank(inputApprovalMSg)) {
                    this.getModel().setValue(MSG_APPROVAL, inputApprovalMSg);
                } else {
                    this.getModel().setValue(MSG_APPROVAL, msgApproval);
                }
            } else {
                if (decisionVal == null) {
                    this.getModel().setValue(MSG_APPROVAL, msgApproval);
                } else {
                    this.getModel().setValue(MSG_APPROVAL, decisionVal);
                }
            }
            //意见必填且无缓存意见时，清空
            if (mustWriteComment && decisionStrVal == null) {
                this.getModel().setValue(MSG_APPROVAL, null);
            }
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{IMAGE_COMAUDITCOMMENTLIST, LABEL_COMMONAUDITCOMMENT, SAVECOMMON});
        }
    }

    /**
     * Returns the default text for the decision, or null. It also records the match flag and, for
     * most types, the audit type that click later checks.
     */
    private ILocaleString initMsgApprovalALL(DecisionOption defaultDecisionOption, List<AuditComment> auditCommentList, boolean auditCommentWhenMatch, AuditCommentModel auditCommentModel) {
        IPageCache pageCache = this.getPageCache();
        pageCache.put(AUDITCOMMENTWHENMATCH, String.valueOf(auditCommentWhenMatch));
        String auditType = defaultDecisionOption.getAuditType();
        Boolean ignoreDefaultAdvice = WfConfigurationUtil.isIgnoreDefaultAdvice();
        // Computed before the branches so that the final fallback can still supply a reject text
        // after the other sources come back empty.
        boolean isRejectWithDefaultAdvice = "reject".equals(auditType) && ignoreDefaultAdvice;
        if ("reject".equals(auditType)) {
            getView().setVisible(Boolean.TRUE, new String[]{IMAGE_COMAUDITCOMMENTLIST, LABEL_COMMONAUDITCOMMENT, SAVECOMMON});
            pageCache.put("auditType", auditType);
            // 配置项控制驳回时是否使用默认意见作为审批意见
            if (!ignoreDefaultAdvice) {
                return null;
            }
            //拿到常用审批意见
            DynamicObjectCollection userCommonApproComms = UserCommonApproCommUtil.getUserCommonApproComms(auditType);
            // The first of the user's own common opinions for this audit type is used as is. If
            // there are none, the code falls through to the comment-model sources.
            if (userCommonApproComms != null && userCommonApproComms.size() > 0) {
                return (ILocaleString) userCommonApproComms.get(0).getLocaleString("name");
            }
        }
        //我的常用模式
        if (!"forceReject".equals(auditType) && !"reject".equals(auditType)) {
            getView().setVisible(Boolean.TRUE, new String[]{IMAGE_COMAUDITCOMMENTLIST, LABEL_COMMONAUDITCOMMENT, SAVECOMMON});
            pageCache.put("auditType", auditType);
            DynamicObjectCollection userCommonApproComms = UserCommonApproCommUtil.getUserCommonApproComms(auditType);
            if (userCommonApproComms != null && userCommonApproComms.size() > 0) {
                ILocaleString approvalMsg = (ILocaleString) userCommonApproComms.get(0).getLocaleString("name");
                return approvalMsg;
            }
        }
        ILocaleString result = null;
        // With no comment model at all, the decision's own multilingual name is the default.
        if (auditCommentModel == null) {
            result = initMsgApprovalWhenFalseNew(defaultDecisionOption);
        } else {
            //匹配成功的场景
            if (auditCommentWhenMatch) {
                result = initMsgApprovalWhenTrueNew(auditCommentList, defaultDecisionOption);
            } else {

                //未匹配到默认意见时，按配置读取常用审批意见主数据下符合过滤条件的首条意见
                //配置项是false不走后续逻辑
                if (auditCommentModel.isAuditCommentWhenMatch() && WfConfigurationUtil.enableGetCommentFromBasedata()) {
                    String formId = this.getView().getFormShowParameter().getFormId();
                    //拿到过滤条件，决策类型和是否启用
                    List<QFilter> qFilters = new ArrayList<>(2);
                    if (defaultDecisionOption != null) {
                        // For the wf_approvalpageud_flofull form, the decision-type filter is left
                        // out, so any enabled entry can match.
                        if (!"wf_approvalpageud_flofull".equals(formId)) {
                            qFilters.add(new QFilter("decisiontype", "=", defaultDecisionOption.getAuditType()));
                        }
                    }
                    qFilters.add(new QFilter("enable", "=", Boolean.TRUE));
                    // Loads at most one entry, ordered by number, so the lowest-numbered enabled
                    // comment is chosen.
                    DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("wf_commonauditcommenttree", "name", qFilters.toArray(new QFilter[0]), "number", 1);
                    if (dynamicObjects.length > 0) {
                        DynamicObject dynamicObject = dynamicObjects[0];
                        ILocaleString auditName = dynamicObject.getLocaleString("name");
                        // Same key as AUDITCOMMENTWHENMATCH. A basedata hit counts as a match.
                        pageCache.put("auditCommentWhenMatch", String.valueOf(Boolean.TRUE));
                        result = auditName;
                    } else {
                        //后管未维护
                        result = initMsgApprovalWhenFalseNew(defaultDecisionOption);
                    }
                } else {
                    //未开启常用意见
                    result = initMsgApprovalWhenFalseNew(defaultDecisionOption);
                }
            }
        }
        // Example: for reject with the option enabled, no user opinions, no model and a blank
        // decision name, the result is empty, so the localized reject text is returned.
        if ((result == null || WfUtils.isEmpty(result.getLocaleValue())) && isRejectWithDefaultAdvice) {
            return new LocaleString(ResManager.loadKDString("驳回", "ApprovalPageDefaultAdvice_1", "bos-wf-formplugin"));
        }

        return result;
    }

    /**
     * Older variant that writes straight into the view instead of returning text. It takes the
     * first comment whose decision value contains the default decision's number.
     */
    protected void initMsgApprovalWhenTrue(List<AuditComment> auditComments, DecisionOption defaultDecisionOption) {
        String defaultAuditNumber = defaultDecisionOption.getNumber();
        AuditComment defaultAuditComment = null;
        for (AuditComment auditComment : auditComments) {
            if (WfUtils.isNotEmpty(auditComment.getDecision()) && auditComment.getDecision().contains(defaultAuditNumber)) {
                defaultAuditComment = auditComment;
                break;
            }
        }
        DynamicObject auditCommentDynamicObject = null;
        if (defaultAuditComment != null) {
            QFilter[] filters = {new QFilter("id", "=", defaultAuditComment.getBasedataid())};
            // The matched comment only stores a basedata id. The displayed name is loaded from
            // wf_commonauditcommenttree.
            auditCommentDynamicObject = BusinessDataServiceHelper.loadSingle("wf_commonauditcommenttree", "name", filters);
        }
        if (auditCommentDynamicObject != null) {
            ILocaleString auditText = auditCommentDynamicObject.getLocaleString("name");
            getView().setVisible(Boolean.TRUE, new String[]{IMAGE_COMAUDITCOMMENTLIST});
            this.getPageCache().put(AUDITCOMMENTWHENMATCH, String.valueOf(Boolean.TRUE));
            // The name is written as plain text through toString rather than as a locale string.
            // The icon is shown and the match is recorded first.
            this.getView().getModel().setValue(MSG_APPROVAL, auditText.toString());
        } else {
            initMsgApprovalWhenFalse(defaultDecisionOption);
        }
    }

    /**
     * Returning counterpart of initMsgApprovalWhenTrue, used by initMsgApprovalALL. It does not
     * change control visibility.
     */
    private ILocaleString initMsgApprovalWhenTrueNew(List<AuditComment> auditComments, DecisionOption defaultDecisionOption) {
        String defaultAuditNumber = defaultDecisionOption.getNumber();
        AuditComment defaultAuditComment = null;
        for (AuditComment auditComment : auditComments) {
            if (WfUtils.isNotEmpty(auditComment.getDecision()) && auditComment.getDecision().contains(defaultAuditNumber)) {
                defaultAuditComment = auditComment;
                break;
            }
        }
        DynamicObject auditCommentDynamicObject = null;
        if (defaultAuditComment != null) {
            QFilter[] filters = {new QFilter("id", "=", defaultAuditComment.getBasedataid())};
            auditCommentDynamicObject = BusinessDataServiceHelper.loadSingle("wf_commonauditcommenttree", "name", filters);
        }
        if (auditCommentDynamicObject != null) {
            ILocaleString auditText = auditCommentDynamicObject.getLocaleString("name");
            this.getPageCache().put(AUDITCOMMENTWHENMATCH, String.valueOf(Boolean.TRUE));
            return auditText;
        } else {
            // No matching comment, or a missing basedata row, falls back to the decision's own
            // name.
            return initMsgApprovalWhenFalseNew(defaultDecisionOption);
        }
    }

    /**
     * Void variant that hides the icon, clears the match flag and writes the decision name into
     * the field.
     */
    protected void initMsgApprovalWhenFalse(DecisionOption defaultDecisionOption) {
        if (defaultDecisionOption == null) {
            getView().showErrorNotification(ResManager.loadKDString("选择的常用审批意见无匹配的决策项，请检查。", "AbstractCommonApprovalOpinionsPlugin_1", "bos-wf-formplugin"));
            return;
        }
        IPageCache pageCache = this.getPageCache();
        getView().setVisible(Boolean.FALSE, new String[]{IMAGE_COMAUDITCOMMENTLIST});
        pageCache.put(AUDITCOMMENTWHENMATCH, String.valueOf(Boolean.FALSE));
        String processInstanceId = pageCache.get("processInstanceId");
        String nodeId = pageCache.get("nodeId");
        String name = defaultDecisionOption.getName();
        String decisionId = defaultDecisionOption.getId();
        // Long.valueOf needs a numeric processInstanceId already in the page cache; a missing one
        // makes this call throw.
        JSONObject multiLangDatas = BpmnModelUtil.getMultiLangDatas(Long.valueOf(processInstanceId));
        // 多语
        String multiKey = BpmnModelUtil.getDecisionNameMultiKey(nodeId, decisionId);
        // Looks up the decision name translated for this node and decision in the instance's
        // multilingual data, passing the plain name along with the key.
        ILocaleString auditText = BpmnModelUtil.getMultiLangFieldValue(multiLangDatas, multiKey, name);
        auditText = ApprovalPluginUtil.getDefaultApprovalMsg(auditText);
        getView().getModel().setValue(MSG_APPROVAL, auditText);
    }

    /**
     * Returning counterpart of initMsgApprovalWhenFalse. It only resets the match flag and leaves
     * control visibility unchanged.
     */
    private ILocaleString initMsgApprovalWhenFalseNew(DecisionOption defaultDecisionOption) {
        IPageCache pageCache = this.getPageCache();
        if (defaultDecisionOption == null) {
            getView().showErrorNotification(ResManager.loadKDString("选择的常用审批意见无匹配的决策项，请检查。", "AbstractCommonApprovalOpinionsPlugin_1", "bos-wf-formplugin"));
            // The null check only guards direct calls, since initMsgApprovalALL has already read
            // the decision's audit type.
            return null;
        }
        pageCache.put(AUDITCOMMENTWHENMATCH, String.valueOf(Boolean.FALSE));
        String processInstanceId = pageCache.get("processInstanceId");
        String nodeId = pageCache.get("nodeId");
        String name = defaultDecisionOption.getName();
        String decisionId = defaultDecisionOption.getId();
        JSONObject multiLangDatas = BpmnModelUtil.getMultiLangDatas(Long.valueOf(processInstanceId));
        // 多语
        String multiKey = BpmnModelUtil.getDecisionNameMultiKey(nodeId, decisionId);
        ILocaleString auditText = BpmnModelUtil.getMultiLangFieldValue(multiLangDatas, multiKey, name);
        auditText = ApprovalPluginUtil.getDefaultApprovalMsg(auditText);
        return auditText;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A dialog closed without return data changes nothing.
        if (closedCallBackEvent.getReturnData() != null) {
            Object returnData = closedCallBackEvent.getReturnData();
            // The picker opened from the PC icon, the mobile icon or the rich-text opinion returns
            // either a chosen text, which replaces the comment, or a map asking to open the user
            // common-opinion form.
            if (IMAGE_COMAUDITCOMMENTLIST.equals(closedCallBackEvent.getActionId()) || IMAG_MCOMAUDITCOMMENTLIST.equals(closedCallBackEvent.getActionId()) || RICHCOMMONAUDITCOMMENT.equals(closedCallBackEvent.getActionId())) {
                if (returnData instanceof String) {
                    String content = (String) returnData;
                    this.getModel().setValue(MSG_APPROVAL, content);
                } else if (returnData instanceof Map) {
                    setCloseShowForm(returnData);
                }
            } else if (CLOSECALLBACK_USERCOMMONAPPROCOMM.equals(closedCallBackEvent.getActionId())) {
                //如果审批意见没有输入意见，就把常用意见设置审批意见
                OrmLocaleValue value = (OrmLocaleValue) this.getModel().getValue(MSG_APPROVAL);
                if (value != null) {
                    String comment = value.getLocaleValue();
                    if (WfUtils.isEmpty(comment)) {
                        this.getModel().setValue(MSG_APPROVAL, returnData);
                    }
                } else {
                    this.getModel().setValue(MSG_APPROVAL, returnData);
                }

            }
        }
    }

    /**
     * Opens the user common-opinion form modally when the returned map names it. The audit type
     * and any addNew flag are passed on, and its result comes back through closedCallBack.
     */
    private void setCloseShowForm(Object returnData) {
        if (returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            if ("wf_usercommonapprocomm".equals(data.get("showForm"))) {
                String auditType = (String) data.get("auditType");
                FormShowParameter parameter = new FormShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setFormId("wf_usercommonapprocomm");
                parameter.setCustomParam("auditType", auditType);
                // 新增意见时传递标识
                if (data.get("addNew") != null) {
                    parameter.setCustomParam("addNew", data.get("addNew"));
                }
                // 审批意见弹窗：回填选中的常用意见
                parameter.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_USERCOMMONAPPROCOMM));
                getView().showForm(parameter);
            }
        }

    }

    @Override
    public String getApprovalPageId() {
        return this.getView().getPageId();
    }

    @Override
    public String getBillPageId() {
        // Returns null when no bill page id was cached.
        String billPageId = this.getPageCache().get("billPageId");
        return billPageId;
    }

    @Override
    public boolean isPCShow() {
        return false;
    }

    /**
     * 悬浮显示后事件。TipsListener 接口方法。
     */
    public void afterShowTips(AfterShowTipsEvent event) {
        // Tips events are only logged; hovering changes no state.
        logger.debug("afterShowTips");
    }

    /**
     * 悬浮显示前事件。TipsListener 接口方法。
     */
    public void beforeShowTips(BeforeShowTipsEvent event) {
        logger.debug("beforeShowTips");
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        if (HYPERLINKAP.equals(key)) {
            // The current comment value is passed to the save call as is, even when empty.
            OrmLocaleValue msgValue = (OrmLocaleValue) this.getModel().getValue(MSG_APPROVAL);
            //判断是否是保存操作的场景
            String auditType = this.getPageCache().get("auditType");
            //只有同意、驳回和终止事件才可以保存常用审批意见
            if (StringUtils.isNotBlank(auditType) && ("approve".equals(auditType) || "reject".equals(auditType) || "terminate".equals(auditType))) {
                UserCommonApproCommUtil.saveNewComment(auditType, msgValue, this.getView());
            } else {
                getView().showSuccessNotification(ResManager.loadKDString("该决策项的场景不能保存常用审批意见", "ApprovalPageAuditCommentPlugin_6", "bos-wf-formplugin"));
            }
        }
    }


}
