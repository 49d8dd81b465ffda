package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.workflow.bpmn.model.ExtendBtn;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalButtonSettingUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;

public class ApprovalPagePluginNew extends ApprovalPluginNew
        implements RowClickEventListener, TabSelectListener, ProgresssListener {

    private static final long serialVersionUID = 8414258301711270766L;

    private static final String SELECTDESIGNTIP = "selectdesigntip";
    private static final String APPROVAL_PAGE_PLUGIN_NEW_18 = "ApprovalPagePluginNew_18";
    private static final String TOOLBARAP = "toolbarap";
    private static final String BTNWORKFLOW = "btnworkflow";
    private static final String BTNCIRCULATION = "btncirculation";
    private static final String BTNCIRCULATELOG = "circulatelog";
    private static final String BTNEXIT = "btnexit";
    private static final String RADIOGROUPFIELD_TASKDEAL = "radiogroupfield_taskdeal";
    private static final String RADIOGROUPFIELD_TASKDEAL_APPROVAL = "approval";
    private static final String RADIOGROUPFIELD_TASKDEAL_TRANSFER = "transfer";
    protected static final String TABAP = "tabap";
    protected static final String TABAP_TASKDEAL = "tabap_taskdeal";
    protected static final String TABPAGEAP_APPROVALRECORD = "tabpageap_approvalrecord";
    protected static final String TABPAGEAP_FEEDBACK = "tabpageap_feedback";
    protected static final String DYNPARTICIPANTFLEXPANELAP = "dynparticipantflexpanelap";
    protected static final String NODEINFOMAP = "nodeinfomap";
    protected static final String MODIFYNODEIDS = "modifynodeids";
    protected static final String CHECKED = "_checked";
    private static final String FLEXPANELAP_CAMEPROGRESSPANEL = "cameprogresspanel";
    private static final String PROGRESSLABEL = "progresslabel";
    private static final String POSTDISCUSSIONSKEY = "postdiscussions";
    private static final String FLEXPANELAP_SUBSCRIBEPANEL = "subscribepanel";
    private static final String SUBSCRIBESIGN = "subscribe";
    private static final String FLEXPANELAP_APPROVAL = "flexpanelap_approval";
    public static final String COMBO_DECISION = "combo_decision";
    private static final String LABELAP_NEXTNODE = "labelap_nextnode";
    protected static final String ENTRYENTITY_NEXTNODE = "entryentity_nextnode";
    private static final String NEXTNODE_TITLE = "flexpanelap7";
    protected static final String CARDENTRYFLEXPANELAP1 = "cardentryflexpanelap1";
    public static final String PICTUREFIELD_NEXTNODE = "picturefield_nextnode";
    protected static final String ENTRYENTITY_SELNEXTNODE = "entryentity_selnextnode";
    public static final String CARDENTRYFLEXPANELAP12 = "cardentryflexpanelap12";
    public static final String CARDENTRYFLEXPANELAP14 = "cardentryflexpanelap14";
    public static final String CARDENTRYFLEXPANELAP16 = "cardentryflexpanelap16";
    public static final String CARDENTRYFLEXPANELAP17 = "cardentryflexpanelap17";
    public static final String PICTUREFIELD_SELNEXTNODE = "picturefield_selnextnode";
    public static final String FLEXPANELAP20 = "flexpanelap20";
    public static final String SELNEXTNODE_NODE = "selnextnode_node";
    public static final String SELNEXTNODE_PERSON = "selnextnode_person";
    public static final String TEXTFIELD_NEXTNODE_NODE = "textfield_nextnode_node";
    public static final String TEXTFIELD_NEXTNODE_CONCAT = "textfield_nextnode_concat";
    public static final String TEXTFIELD_NEXTNODE_PERSON = "textfield_nextnode_person";
    private static final String CLICK_SHOW_NEXTNODE_PANEL = "click_show_nextnode_panel";
    private static final String CLICK_SHOW_NEXTNODE_LABEL = "click_show_nextnode_label";
    private static final String IMAGEAP_QUESTION = "imageap_question";
    private static final String BTNSUBMIT_APPROVAL = "btnsubmit_approval";
    public static final String MSG_APPROVAL = "msg_approval";
    private static final String MODIFYPERSON = "returnPersonCallBack";
    private static final String REJECTSTATUS = "rejectstatus";
    private static final String ALLINSTANCE = "all";
    private static final String WF_TASKNODEHANDLERLISTF7 = "wf_tasknodehandlerlistf7";
    private static final String ERRORINFO = "errorinfo";
    private static final String NEXTNODETITLE = "nextnodetitle";
    private static final String SELECTNODES = "selectnodes";
    private static final String FORMATPERSONSENCE = "personsecne";
    private static final String SELECTEDUSER = "selecteduser";
    private static final String DEFAULTUSER = "defaultuser";
    protected static final String DECISIONPARTICIPANT = "decisionparticipant";
    private static final String NEXTNODEDATALIST = "nextNodeDataList";
    protected static final String TASKTRANSFER = "tasktransfer";
    protected static final String ENTRYENTITY_TRANSFER = "entryentity_transfer";
    protected static final String FLEXPANELAP_TRANSFER = "flexpanelap_transfer";
    protected static final String PICTUREFIELD_TRANSFER = "picturefield_transfer";
    protected static final String TEXTFIELD_TRANSFERID = "textfield_transferid";
    protected static final String TEXTFIELD_TRANSFERNAME = "textfield_transfername";
    protected static final String IMAGEAP_SHOWTRANSFERPAGE = "imageap_showtransferpage";
    protected static final String MSG_TRANSFER = "msg_transfer";
    protected static final String SUBSCRIBE_TRANSFER = "subscribe_transfer";
    protected static final String BTNSUBMIT_TRANSFER = "btnsubmit_transfer";
    private static final String KEY_MYFIELDCONTAINER = "designflexpanel";
    private static final String RADIOGROUPFIELD = "designradiogroupfield";
    private static final String DEFAULTSELECTVALUE = "defaultSelectValue";
    private static final String FLEXPANEL_OPINFO = "flexpanel_opinfo";
    private static final String FLEXPANEL_OPINFO1 = "flexpanel_opinfo1";
    private static final String LABELAP_OPOPINION = "labelap_opopinion";
    private static final String LABELAP_OPPERSON = "labelap_opperson";
    private static final String LABELAP_OPTYPE = "labelap_optype";
    protected static final String ENTRYENTITY_FEEDBACK = "entryentity_feedback";
    protected static final String PICTUREFIELD_FEEDBACK = "picturefield_feedback";
    protected static final String TEXTFIELD_FEEDBACKID = "textfield_feedbackid";
    protected static final String TEXTFIELD_FEEDBACKNAME = "textfield_feedbackname";
    protected static final String TEXTFIELD_FEEDBACKTIME = "textfield_feedbacktime";
    protected static final String TEXTFIELD_FEEDBACKCONTENT = "textfield_feedbackcontent";
    protected static final String TEXTFIELD_ISSHOWRECALL = "textfield_isshowrecall";
    protected static final String BTN_FEEDBACKRECALL = "btn_feedbackrecall";
    protected static final String MSG_FEEDBACK = "msg_feedback";
    protected static final String BTNSUBMIT_FEEDBACK = "btnsubmit_feedback";
    protected static final String FLEXPANELAP_FEEDBACKNOMSG = "flexpanelap_feedbacknomsg";
    protected static final String FEEDBACK_CREATORID = "creatorid";
    private static final String SETCLOSETRANSFERPAGEDATAKEY = "setCloseTransferPageData";
    private static final String SELECTVALUE = "selectValue";
    /**
     * Always TRUE in this class; it is stored in the page cache as "true" and passed wherever the
     * PC flag is needed.
     */
    protected final Boolean ISPCSHOWVALUE = Boolean.TRUE;
    private static final String WF_APPROVALPAGEREJECT = "wf_approvalpagereject";
    private static final String WF_TASKCIRCULATION = "wf_taskcirculation";
    private static final String WF_TASKCOORDINATE = "wf_taskcoordinate";
    private static final String SHOWMODIFYPAGE = "showModifyPage";
    private static final String SHOWCIRCULATIONPAGE = "showCirculationPage";
    private static final String SHOWTRANSFERPAGE = "showTransferPage";
    private static final String SHOWCOORDINATEPAGE = "showCoordinate";
    protected static final String TABAP_TASKCOORDINATE = "tabap_taskcoordinate";
    protected static final String ENTRYENTITY_TASKCOORDINATE = "entryent_taskcoordinate";
    protected static final String PICTUREFIELD_TASKCOORDINATE = "pic_taskcoordinate";
    protected static final String TEXTFIELD_COORDINATE = "textfield_coordinate";
    protected static final String TEXTFIELD_COORDINATE_NODE = "textfield_coordinate_node";
    protected static final String TEXTFIELD_COORDINATE_CONCAT = "textfield_coordinate_con";
    protected static final String TEXTFIELD_COORDINATE_PERSON = "textfield_coordinate_pers";
    protected static final String MSG_TASKCOORDINATE = "msg_taskcoordinate";
    protected static final String ATTACHMENT_TASKCOORDINATE = "attachment_taskcoordinate";
    protected static final String BTNSUBMIT_TASKCOORDINATE = "btnsubmit_taskcoordinate";
    protected static final String KEY_PROGRESSBAR = "progressbarap";
    private static final String SUCCESSMSG = "successMsg";
    private static final String COMBO_DECISION_ERROR_VALUE = "choosedesicionresult";
    private static final String APPROVALPAGEPLUGINNEW_38 = "ApprovalPagePluginNew_38";
    public static final String REDIS_NEXTNODE_SHOW_STATUS = "ApprovalPagePluginNew::NEXTNODE_SHOW_STATUS";
    private static final String FLEXPANELAP = "flexpanelap";
    private static final String SHRINK_APP = "shrink_app";
    private static final String FLOAT_FLEXPANELAP = "float_flexpanelap";
    private static final String FLOAT_VECTORAP = "float_vectorap";
    private static final String SSC = "SSC";
    private static final List<String> NODE_ADDITIONALS = Arrays.asList("CallActivity", "SSCImageUploadNew",
        "SSCApprove", "SSCImageUpload", "EndNoneEvent");

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Passing TRUE tells the base class that this is the PC page.
        super.setPreOpenForm(e, Boolean.TRUE);
        FormShowParameter parameter = e.getFormShowParameter();

        // All approval plugins are attached to the show parameter before the form opens.
        ApprovalPluginUtil.addAllApprovalPluginsBeforeShowForm(parameter);

    }

    // ===========================事件处理==============================
    @Override
    public void initialize() {
        // 1.页面初始化时，初始化参数
        this.initFormShowParam();

        // 2.标记为电脑端显示
        getPageCache().put("isPCShow", ISPCSHOWVALUE.toString());

        // 3.初始化时，添加按钮点击事件监听
        this.addItemClickListeners(new String[] {TOOLBARAP});
        // Besides the constant keys, the toolbar, float panel and opinion close icons also get
        // click handling here.
        this.addClickListeners(new String[] {"btncoordinate", POSTDISCUSSIONSKEY, "imageap_showchoosepage",
            "btn_recallmodify", BTNSUBMIT_APPROVAL, IMAGEAP_SHOWTRANSFERPAGE, BTNSUBMIT_TRANSFER, REJECTSTATUS,
            CARDENTRYFLEXPANELAP1, BTN_FEEDBACKRECALL, BTNSUBMIT_FEEDBACK, BTNSUBMIT_TASKCOORDINATE,
            TASKTRANSFER, "shrink_app","float_vectorap","float_flexpanelap","opinfo_closeicon",
            "opinfo_closeicon1"});

        Tab tab = this.getControl(TABAP);
        // The tab control may be absent from the form, so the listener is added only when it
        // exists.
        if (tab != null) {
            tab.addTabSelectListener(this);
        }

        // 4.主页面下一节点选择描述信息
        Label label = this.getControl(CLICK_SHOW_NEXTNODE_LABEL);
        // The next-node label is optional on the form.
        if (label != null) {
            label.addClickListener(this);
        }

        // 初始化时控制进度显示
        ProgressBar progressBar = this.getControl(KEY_PROGRESSBAR);
        // The progress bar is optional; without it no progress events reach this plugin.
        if (null != progressBar) {
            progressBar.addProgressListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        try {
            // 注入归档路由信息
            ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
            TaskHandleContext context = this.getTaskHandleContext();

            // 1.安全校验，初始化任务处理信息，异常时给出提示，并直接返回
            if (!context.getTaskExist()) {
                if ("taskNotExistReason_notExist".equals(context.getTaskNotExistReason())) {
                    ApprovalPluginUtil.callRecordReadTime(context, this.getView().getFormShowParameter().getCustomParams());
                }
                String taskNotExistInfo = super.getTaskNotExistInfo(context.getTaskNotExistReason());
                this.getView().showMessage(taskNotExistInfo, MessageTypes.Default,
                    new ConfirmCallBackListener("callBack_withdraw"));
                this.getView().setVisible(Boolean.FALSE, TOOLBARAP);
                return;
            }

            // 2.安全校验，是否在新页面启动流程，是的话只进行跳转和提示
            boolean jumpToRightPageForApproval =
                ApprovalPluginUtil.jumpToRightPageForApproval(context.getTask(), ISPCSHOWVALUE, this.getView());
            // When the task must open on another page, that page is shown and this one does no
            // further setup.
            if (jumpToRightPageForApproval) {
                return;
            }

            // A force-rejected task still loads normally; only a tip is shown.
            if (context.getForceRejectTask()) {
                this.getView().showTipNotification(WFMultiLangConstants.getTaskIsForceRejectName());
            }

            getView().setVisible(Boolean.FALSE, FLOAT_FLEXPANELAP);
            // 3.初始化pagecache数据
            // 3.1 设置当前处理信息
            UserTask fe = context.getFlowElement();
            if (null == fe || "UserTask".equals(fe.getType())) {
                context.setOnlyView(Boolean.TRUE);
            }

            // 3.2 加载并校验单据
            loadBillPage(context);

            // 3.3 判断仅查看标识，控制页面入口可见性
            this.viewStateControl(context.getOnlyView());

            Boolean isTaskCoordinate = context.getTaskCoordinate();
            // getTaskCoordinate must not return null here, because both toString and the unboxing
            // in the test below would throw. The cache holds the text "true" or "false".
            getPageCache().put("is_taskcoordinate", isTaskCoordinate.toString());
            if (!context.getOnlyView()) {
                // 3.4 初始化，设置基本数据到页面
                // 3.4.1 设置决策选项到页面缓存
                setDecisionOptionIntoPageCache();
                // 3.4.2 处理任务处理页签
                Tab tab = this.getView().getControl(TABAP);
                if (isTaskCoordinate) {
                    // 任务协办页签
                    this.loadTaskCoordinateTab();
                    tab.activeTab(TABAP_TASKCOORDINATE);
                } else {
                    // 任务处理页签
                    setPageCacheForAudit(context);
                    this.loadTaskDealTab(context);
                    tab.activeTab(TABAP_TASKDEAL);
                }
                // 3.4.3 设置页签可见性
                this.getView().setVisible(isTaskCoordinate, TABAP_TASKCOORDINATE);
                this.getView().setVisible(!isTaskCoordinate, TABAP_TASKDEAL);
            } else {
                // 只查看时，默认显示审批记录页签
                super.showApprovalRecord(ISPCSHOWVALUE, Boolean.FALSE, super.isHideYzj(), Boolean.FALSE);
                // Marks the approval record tab as already loaded for the view-only case.
                getPageCache().put(TABPAGEAP_APPROVALRECORD, "true");
            }
            // 3.4.4 设置反馈页签显示
            this.getView().setVisible(WfConfigurationUtil.getShowTabFeedback(), TABPAGEAP_FEEDBACK);
            // 4.设置按钮可见性
            collectAndSetAppBtn(context);
            // 5.记录阅读时间
            ApprovalPluginUtil.callRecordReadTime(context, this.getView().getFormShowParameter().getCustomParams());
            // 6.设置页签标题
            this.setExploreTabCaptain(context);
            // 7.处理加签的可编辑字段
            this.showAllowModifyBillFieldForAddSign(context);
        } catch (Exception e) {
            // Any failure in the steps above goes to the base handler, so every step after the
            // failing one is skipped.
            super.dealWithExceptionForInitial(e);
        }
    }


    /**
     * 获取控件时，为动态添加的按钮注册点击监听
     * @param e
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        // A null event is ignored.
        if (null == e) {
            return;
        }

        String key = e.getKey();
        String btnkeys = this.getPageCache().get("addControlKeys");
        // This is a substring test on the comma-joined cache entry, so a key that is part of a
        // longer listed key counts as present. When the key is not found, listeners are registered
        // for every cached key at once.
        if (null != btnkeys && !btnkeys.contains(key)) {
            this.addItemClickListeners(btnkeys.split(","));
            return;
        }

    }

    // ================按钮开关===============

    /**
     * 聚合按钮开关
     * 
     * @param context
     */
    private void collectAndSetAppBtn(TaskHandleContext context) {

        // The initial capacity is only a sizing hint; the list grows with each collector.
        List<ApprovalButtonSetting> settingList = new ArrayList<>(3);

        // 1.收集内置按钮开关数据
        this.collectAppBtnSettingForDecision(settingList, context);
        this.collectToolBarItems(settingList, context);

        // 2.收集动态增加按钮数据
        this.collectAddToolBarItems(settingList);

        // 3.触发自定义事件
        ApprovalButtonSettingCustomEvent settingCustomEvent =
            super.fireCustomEventForAppBtnSetting(TOOLBARAP, settingList, getPageCache().get("tasktype"));

        // 4.设置数据
        boolean isCustomButton = settingCustomEvent.isModified();

        // A modified event replaces the whole toolbar setup, so the extend and exit buttons below
        // are never added in that case.
        if (isCustomButton) {
            ApprovalButtonSettingUtil.addDynamicApprovalButtonSettingForPC(settingCustomEvent, TOOLBARAP, getView());
            return;
        }

        List<Map<String, Object>> toolbars = new ArrayList<>(2);
        // 扩展按钮
        addExtendBtns(toolbars);
        // 退出按钮
        addExitBtns(toolbars);
        // The toolbar is touched only when at least one extend or exit button was collected.
        if (!toolbars.isEmpty()) {
            Toolbar toolbar = (Toolbar)getControl("toolbarap");
            toolbar.addControls(toolbars);
        }

    }

    /**
     * 添加退出按钮
     * 
     * @param toolbars
     */
    private void addExitBtns(List<Map<String, Object>> toolbars) {
        String isAddExitBtnsStr = this.getPageCache().get("isAddExitBtns");
        // A missing cache entry parses as false, so the exit button is added only when the entry
        // reads "true".
        if (!Boolean.parseBoolean(isAddExitBtnsStr)) {
            return;
        }

        BarItemAp itemAp = ApprovalButtonSettingUtil.getBarItemAp(
            ResManager.loadKDString("退出", "ApprovalPagePluginNew_10", "bos-wf-formplugin", new Object[0]),
            BTNEXIT, BTNEXIT);
        toolbars.add(itemAp.createControl());
    }

    /**
     * 添加扩展按钮
     * 
     * @param toolbars
     */
    private void addExtendBtns(List<Map<String, Object>> toolbars) {
        String addExtendBtns = getPageCache().get("addExtendBtns");
        // 是否需要设置扩展按钮
        if (WfUtils.isEmpty(addExtendBtns)) {
            return;
        }

        // 获取扩展按钮
        List<ExtendBtn> extendBtns = super.getExtendBtns();
        // Both null and an empty list give no extend buttons.
        if (extendBtns == null || extendBtns.isEmpty()) {
            return;
        }

        BarItemAp itemAp = null;
        for (ExtendBtn extendBtn : extendBtns) {
            // Only the "mobile" display type is filtered out; every other type, including null,
            // gets a toolbar button.
            if ("mobile".equals(extendBtn.getDisplayType())) {
                // 移动端按钮不显示
                continue;
            }
            // The button number is used as both key and id, so duplicate numbers give duplicate
            // controls.
            itemAp = ApprovalButtonSettingUtil.getBarItemAp(extendBtn.getBtnName(), extendBtn.getBtnNumber(),
                extendBtn.getBtnNumber());
            toolbars.add(itemAp.createControl());
        }
    }

    // ================ 设置审批决策按钮开关===============
    /**
     * 审批决策按钮开关
     * 
     * @param settingList
     * @param context
     */
    private void collectAppBtnSettingForDecision(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {

        // 1.仅查看或者任务协办时，直接返回
        if (context.getOnlyView() || context.getTaskCoordinate()) {
            return;
        }

        // 2.根据任务节点设置默认启用状态
        ApprovalButtonSettingUtil.collectAppBtnSettingForDecision(settingList, context);
    }

    /**
     * 设置页签标题
     * 
     * @param context
     */
    protected void setExploreTabCaptain(TaskHandleContext context) {
        // 1.非URL打开页面，直接返回
        boolean showByUrl = Boolean.parseBoolean(this.getPageCache().get("isShowByURL"));
        // The caption changes only for pages opened by URL; a missing cache flag counts as false.
        if (!showByUrl) {
            return;
        }

        // 2.个人消息打开的不处理
        String parentForm = this.getView().getFormShowParameter().getParentFormId();
        // Pages opened from the message center keep their own caption.
        if ("wf_msg_center".equals(parentForm)) {
            return;
        }

        ILocaleString caption = getCaptain(Boolean.TRUE, context);
        // A null caption or an empty locale value leaves the current caption unchanged.
        if (null != caption && !WfUtils.isEmpty(caption.getLocaleValue())) {
            this.getView().executeClientCommand("setCaption", new Object[] {caption.getLocaleValue()});
        }
    }

    // ===========================表单控件==============================

    /**
     * 动态加载参与者选项，并将单人的状态改为radio组
     * 
     * @param items
     */
    private FlexPanelAp createDynamicPanel(List<Map<String, Object>> items) {
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey(DYNPARTICIPANTFLEXPANELAP);
        String firRadioId = "";
        for (Map<String, Object> map : items) {
            String radioValue = (String)map.get("approvaldecisionvalue");
            // Values must contain "_and_", and the part after the first separator becomes the
            // radio id; for "agree_and_node1" that is "node1". A value without the separator
            // throws ArrayIndexOutOfBoundsException, and a null value throws NullPointerException.
            String[] radioIdArr = radioValue.split("_and_");
            String radioId = radioIdArr[1];
            // Holds the first radio id seen; later ids do not replace it.
            if (StringUtils.isBlank(firRadioId)) {
                firRadioId = radioId;
            }
            String radioName = (String)map.get("approvaldecisiontext");

            FieldAp fieldAp = new FieldAp();
            fieldAp.setId(radioId);
            fieldAp.setKey(radioId);
            Margin margin = new Margin();
            margin.setRight("14px");
            margin.setTop("12px");
            margin.setBottom("0px");
            Style style = new Style();
            style.setMargin(margin);
            fieldAp.setStyle(style);
            fieldAp.setWidth(new LocaleString("auto"));
            fieldAp.setHeight(new LocaleString("auto"));
            fieldAp.setName(new LocaleString(radioName));
            fieldAp.setFireUpdEvt(true);

            RadioField radiofield = new RadioField();
            radiofield.setId(radioId);
            radiofield.setKey(radioId);
            radiofield.setName(new LocaleString(radioName));
            // Each radio uses its own id as its only item and joins the shared group, so exactly
            // one participant option can be selected.
            radiofield.setItems(radioId);
            radiofield.setGroup(RADIOGROUPFIELD);
            fieldAp.setField(radiofield);
            headPanelAp.getItems().add(fieldAp);
        }

        // The group field is added after all the radios, so with empty items the panel holds only
        // this group field.
        FieldAp fieldAp2 = new FieldAp();
        fieldAp2.setKey(RADIOGROUPFIELD);
        fieldAp2.setFieldStyle(1);
        RadioGroupField rf = new RadioGroupField();
        rf.setKey(RADIOGROUPFIELD);
        fieldAp2.setField(rf);
        headPanelAp.getItems().add(fieldAp2);

        return headPanelAp;
    }



    /**
     * Only true hides anything; false leaves visibility as it is and does not re-show the tabs. A
     * null argument throws when it is unboxed.
     */
    public void viewStateControl(Boolean onlyView) {
        if (onlyView) {
            this.showHideTaskDeal();
            this.getView().setVisible(Boolean.FALSE, TABAP_TASKCOORDINATE);
        }
    }

    /**
     * Reading the view state also hides the task tabs when it is true. A missing cache entry
     * parses as false and changes nothing.
     */
    public boolean isViewState() {
        boolean viewState = Boolean.parseBoolean(getPageCache().get("onlyView"));
        this.viewStateControl(viewState);
        return viewState;
    }


    protected void showHideTaskDeal() {
        this.getView().setVisible(Boolean.FALSE, TABAP_TASKDEAL);
        Tab tab = this.getView().getControl(TABAP);
        // TABAP is used here without the null check that initialize performs, so the tab control
        // must exist.
        tab.activeTab(TABPAGEAP_APPROVALRECORD);
    }
}
