package kd.bos.workflow.taskcenter.plugin;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.UserEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.dynprocess.AddSignInfo;
import kd.bos.workflow.engine.impl.dynprocess.DynProcessProcessorHelper;
import kd.bos.workflow.engine.impl.interceptor.ContextExecutor;
import kd.bos.workflow.engine.impl.persistence.IDynamicResourceItem;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.msg.quantitysum.LocalVariables;
import kd.bos.workflow.engine.task.Task;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeAddSignAddUserCustomEvent;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeAddSignConfirmCustomEvent;
import kd.bos.workflow.util.UserShowFormUtil;

/**
 * 加签页面
 *
 */
public class AddSignPagePlugin extends AbstractWorkflowPlugin implements ClickListener {
    /**
     * Resource project passed to ResManager.loadKDString; several lookups below pass the same
     * literal directly instead of this constant.
     */
    private static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";
    private static final String CARDENTRYFIXROWAP = "cardentryfixrowap";
    private static final String FLEXPANELAP5 = "flexpanelap5";
    /**
     * Control keys are all lower-case because click() lower-cases the source control's key before
     * matching it against them.
     */
    private static final String BTNOK = "confirm";
    private static final String DEALTYPEPANEL = "dealtypepanel";
    private static final String YZJTYPEPANEL = "yzjtypepanel";
    private static final String FLEXADDUSER = "flex_adduser";
    private static final String ADDUSER = "adduser";
    private static final String CLEAR = "clear";
    /**
     * Callback ids tell confirmCallBack which confirmation box was answered and closedCallBack
     * which child form closed; each id must stay distinct.
     */
    private static final String ADDSIGNBEFORECAllBACK = "addSignBeforeCallBack";
    private static final String ADDSIGNAFTERCAllBACK = "addSignAfterCallBack";
    private static final String ADDSIGNCLEARCALLBACK = "addSignClearCallBack";
    private static final String EDITADDSIGNNAMECALLBACK = "editAddSignNameCallBack";
    private static final String USERID = "userid";
    private static final String ENTRYENTITY = "entryentity";
    private static final String ADDUSERCALLBACK = "addUserCallBack";
    /**
     * Separator inside stored add-sign messages; getAddSignMsgByKey keeps only the text after its
     * first occurrence to recover what the user typed.
     */
    private static final char FLAG = ':';
    private static final String ARROW = "arrow";
    private static final int ONE = 1;
    /**
     * Text field showing several node names joined by ", ", used when the deal type is sequential
     * (combo value "2") and more than one user is chosen.
     */
    private static final String ADDSIGNNAME = "addsignname";
    /**
     * Multilingual node name used when the add-sign creates a single node; it and ADDSIGNNAME are
     * toggled so that one of them is visible at a time.
     */
    private static final String ADDSIGNNAME_SINGLE = "addsignname1";
    private static final String ADDDIGNNAMEICON = "addsignnameicon";
    /**
     * Page cache key holding the JSON list of LocaleString node names, one per sequential node,
     * read by the name editor and by getAddSingInfo.
     */
    private static final String NODENAMES = "nodenames";
    /**
     * Page cache flag read as a boolean string; when it is "true" the user picker is single-select
     * and the add-user controls are hidden once a user is chosen.
     */
    private static final String ONLYONEUSER = "onlyoneuser";
    private static final String ALLOWMODIFYBILLFIELD = "allowmodifybillfield";
    /**
     * Stored in the parent view's page cache, not this one, so the checkbox choice survives this
     * dialog being closed and reopened.
     */
    private static final String CACHEKEY_ALLOWMODIFYBILLFIELD = "cachekey_allowmodifybillfield";
    private static final String DEALTYPE_YZJ = "dealtype_yzj";
    // 缓存分支/聚合网关信息
    private static final String CACHEKEY_FORK_JOIN_TYPE = "cachekey_fork_join_type";
    /**
     * Bit flags combined into one int: 1 means the current node has two or more static outgoing
     * flows, 2 means two or more static incoming flows, 3 means both.
     */
    private static final int FORK_JOIN_TYPE_FORK = 0x1;
    private static final int FORK_JOIN_TYPE_JOIN = 0x2;

    @Override
    public void registerListener(EventObject e) {
        // Registers click handling for the confirm button, both add-user controls, the clear
        // button and both node-name editors; click() dispatches on these keys.
        this.addClickListeners(new String[]{BTNOK, FLEXADDUSER, ADDUSER, CLEAR, ADDSIGNNAME, ADDDIGNNAMEICON});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Default single node name; it is overwritten later unless an existing after add-sign
        // resource carries no node names.
        this.getModel().setValue(ADDSIGNNAME_SINGLE, new LocaleString(ResManager.loadKDString("审批", "AddSignPagePlugin_17", "bos-wf-formplugin", new Object[0])));
        // The taskid custom parameter is expected as a numeric string; Long.valueOf throws
        // NumberFormatException otherwise, before any field is filled.
        Long taskId = Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("taskid"));
        // 缓存流程图的分支/聚合网关情况
        this.detectAndCacheForkJoinStatus(taskId);

        // 未传入允许编辑业务表单字段的参数时，隐藏该选项
        String allowModifyBillField = (String) this.getView().getFormShowParameter().getCustomParam("allowModifyBillField");
        if (!StringUtils.equals("true", allowModifyBillField)) {
            this.getView().setVisible(false, ALLOWMODIFYBILLFIELD);
        }

        // An existing "addsignafter" resource means an after add-sign was already set for this
        // task; only the first item is read back into the form.
        List<IDynamicResourceItem> iDynamicResourceItems = DynProcessProcessorHelper.getDynamicResourceItem(taskId, "addsignafter");
        if (iDynamicResourceItems != null && !iDynamicResourceItems.isEmpty()) {
            AddSignInfo addSignInfo = convertContentToAddSignInfo(iDynamicResourceItems.get(0));
            if (addSignInfo != null) {
                // The stored messages carry a "name 加签，说明:" prefix built in getAddSingInfo; each
                // language value is stripped back to the user's own text.
                Map<String, String> addSiggMsgMap = addSignInfo.getAddSingMsg();
                ILocaleString addSignMsg = new LocaleString();
                for (Map.Entry<String, String> entry : addSiggMsgMap.entrySet()) {
                    addSignMsg.put(entry.getKey(), getAddSignMsgByKey(addSiggMsgMap, entry.getKey()));
                }
                this.getModel().setValue("addsignmsg", addSignMsg);
                // Combo value 1 is before and 2 is after; the clear button is hidden for before
                // because clearing only removes after add-sign content.
                if ("addsignbefore".equals(addSignInfo.getAddSignType())) {
                    this.getModel().setValue("addsigntype", 1);
                    this.getView().setVisible(Boolean.FALSE, CLEAR);
                } else {
                    this.getModel().setValue("addsigntype", 2);
                }

                this.getModel().setValue("allowaddsign", addSignInfo.getAllowAddSign());
                // Maps the deal type to combo values 1 anyone, 2 seq, 3 yzj; for "one" the combo
                // keeps its current value since a single user needs no deal type.
                if ("anyone".equals(addSignInfo.getAddSignDealType())) {
                    this.getModel().setValue("addsigndealtype", 1);
                } else if ("seq".equals(addSignInfo.getAddSignDealType())) {
                    this.getModel().setValue("addsigndealtype", 2);
                } else if ("yzj".equals(addSignInfo.getAddSignDealType())) {
                    this.getModel().setValue("addsigndealtype", 3);
                }
                // 回显用户列表
                this.updateEntryentityData(addSignInfo.getUserIds());
                // Any stored yzj type other than "passByOne" maps to combo value 2.
                if ("passByOne".equals(addSignInfo.getYzjType())) {
                    this.getModel().setValue("yzjtype", 1);
                } else {
                    this.getModel().setValue("yzjtype", 2);
                }
                if ("yzj".equals(addSignInfo.getAddSignDealType())) {
                    this.getView().setVisible(Boolean.TRUE, YZJTYPEPANEL);
                } else {
                    this.getView().setVisible(Boolean.FALSE, YZJTYPEPANEL);
                }

                // With one participant the deal-type choice is meaningless, so both the deal-type
                // and yzj panels are hidden regardless of the branch above.
                if (addSignInfo.getUserIds().size() == 1) {
                    this.getView().setVisible(Boolean.FALSE, DEALTYPEPANEL);
                    this.getView().setVisible(Boolean.FALSE, YZJTYPEPANEL);
                }

                // Node names are cached as JSON for the name editor and for submission; the
                // display joins them with ", " and drops the trailing separator, so ["A","B"]
                // becomes "A, B, " then "A, B".
                List<LocaleString> nodeNames = addSignInfo.getNodeNames();
                if (nodeNames != null && !nodeNames.isEmpty()) {
                    this.getPageCache().put(NODENAMES, SerializationUtils.toJsonString(nodeNames));
                    StringBuilder nodeNameStr = new StringBuilder();
                    for (LocaleString nodeName : nodeNames) {
                        nodeNameStr.append(nodeName.getLocaleValue()).append(", ");
                    }
                    this.getModel().setValue(ADDSIGNNAME, nodeNameStr.substring(0, nodeNameStr.length() - 2));
                    this.getModel().setValue(ADDSIGNNAME_SINGLE, nodeNames.get(0).getLocaleValue());
                }
                // Combo values come back from the model as strings, so the sequential case is
                // tested against "2"; it shows the joined-name field instead of the single one.
                if ("2".equals((String) this.getModel().getValue("addsigndealtype"))) {
                    this.getView().setVisible(Boolean.TRUE, ADDSIGNNAME);
                    if ("mobile".equals(this.getDevice())) {
                        this.getView().setVisible(Boolean.TRUE, FLEXPANELAP5);
                    }
                    this.getView().setVisible(Boolean.FALSE, ADDSIGNNAME_SINGLE);
                } else {
                    this.getView().setVisible(Boolean.FALSE, ADDSIGNNAME);
                    if ("mobile".equals(this.getDevice())) {
                        this.getView().setVisible(Boolean.FALSE, FLEXPANELAP5);
                    }
                    this.getView().setVisible(Boolean.TRUE, ADDSIGNNAME_SINGLE);
                }
                // When only one user is allowed and the form already holds that user, the card row
                // and the add-user panel are hidden.
                boolean onlyOneUser = Boolean.parseBoolean(this.getPageCache().get(ONLYONEUSER));
                if (onlyOneUser) {
                    this.getView().setVisible(Boolean.FALSE, CARDENTRYFIXROWAP);
                    this.getView().setVisible(Boolean.FALSE, FLEXADDUSER);
                }
                // Restores the allow-modify checkbox from the parent view's cache, written by
                // cacheAllowModifyBillField after an earlier successful after add-sign.
                this.getModel().setValue(ALLOWMODIFYBILLFIELD, this.getAllowModifyBillFieldFromPageCache());
            }
        } else {
            // No existing after add-sign: for a task whose category is a YunzhijiaTask the type
            // combo is cut down to before only, and the form starts empty.
            Task task = this.getTaskService().getTask(taskId);
            if (BpmnModelUtil.instanceofYunzhijiaTask(task.getCategory())) {
                this.buildAddSignType();
            }
            this.getView().setVisible(Boolean.FALSE, DEALTYPEPANEL);
            this.getView().setVisible(Boolean.FALSE, YZJTYPEPANEL);
            this.getView().setVisible(Boolean.FALSE, CLEAR);
            // The configured default name fills both name fields, the multilingual one and the
            // plain-text display.
            LocaleString addSignName = WfConfigurationUtil.getAddSignNameLocaleString();
            this.getModel().setValue(ADDSIGNNAME_SINGLE, addSignName);
            this.getModel().setValue(ADDSIGNNAME, addSignName.getLocaleValue());
        }
        // Run last so it sees the final addsigntype value from either branch.
        this.applyYzjVisibilityBasedOnForkJoin();
    }

    private void buildAddSignType() {
        // Replaces the combo's items with a single item whose id and value are "1", so before is
        // the only add-sign type the user can pick.
        ComboEdit comboEdit = (ComboEdit) this.getControl("addsigntype");
        ComboItem comboItem = new ComboItem();
        comboItem.setId("1");
        comboItem.setValue("1");
        comboItem.setCaption(new LocaleString(ResManager.loadKDString("前加签", "AddSignPagePlugin_16", "bos-wf-formplugin", new Object[0])));
        comboEdit.setComboItems(Lists.newArrayList(comboItem));
    }

    private AddSignInfo convertContentToAddSignInfo(IDynamicResourceItem iDynamicResourceItem) {
        // The BPMN text is stored per language; the current locale's value is tried first, then
        // the first non-empty value of any language.
        ILocaleString content = iDynamicResourceItem.getContent();
        String contentStr = null;
        if (WfUtils.isNotEmpty(content)) {
            contentStr = content.getLocaleValue();
        }

        if (WfUtils.isEmpty(contentStr)) {
            Set<String> set = content.keySet();
            for (String key : set) {
                contentStr = content.get(key);
                if (WfUtils.isNotEmpty(contentStr)) {
                    break;
                }
            }
        }

        // Add-sign nodes are collected from the start of the element list until the first
        // SequenceFlow, relying on the dynamic model listing its nodes before its flows.
        BpmnModel dynBpmnModel = ProcessDefinitionUtil.getBpmnModel(contentStr);
        List<FlowElement> flowElementList = dynBpmnModel.getMainProcess().getFlowElementList();
        List<FlowElement> addSignElements = new ArrayList<>();
        for (FlowElement flowElement : flowElementList) {
            if (flowElement instanceof AuditTask && ((AuditTask) flowElement).isAddSign()) {
                addSignElements.add(flowElement);
            }

            if (flowElement instanceof SequenceFlow) {
                // 遇到顺序流节点即跳出
                break;
            }
        }

        // Returning null makes afterCreateNewData skip the whole pre-fill block, leaving the
        // default values.
        if (addSignElements.isEmpty()) {
            return null;
        }
        // Every derived field comes from the collected nodes; the allow-add-sign flag and the
        // message are taken from the first node only.
        List<Long> userIds = getParticipants(addSignElements);
        boolean allowAddSign = ((AuditTask) addSignElements.get(0)).isCountersigned();
        String addSignType = iDynamicResourceItem.getType();
        Map<String, String> addSingMsg = getAddSignMsg(addSignElements);
        String addSignDealType = getAddSignDealType(addSignElements, userIds);
        String yzjType = this.getYzjType(addSignElements);
        List<LocaleString> nodeNames = this.getNodeNames(content);
        AddSignInfo addSignInfo = new AddSignInfo();
        addSignInfo.setUserIds(userIds);
        addSignInfo.setAllowAddSign(allowAddSign);
        addSignInfo.setAddSignDealType(addSignDealType);
        addSignInfo.setAddSignType(addSignType);
        addSignInfo.setAddSingMsg(addSingMsg);
        addSignInfo.setYzjType(yzjType);
        addSignInfo.setNodeNames(nodeNames);
        return addSignInfo;
    }

    private List<LocaleString> getNodeNames(ILocaleString content) {
        // Node names are read by position: the zh_CN model locates add-sign nodes at index i, and
        // every other language's model is parsed and read at the same index i.
        List<LocaleString> nodeNames = new ArrayList<>();
        BpmnModel zhBpmnModel = ProcessDefinitionUtil.getBpmnModel(content.getLocaleValue_zh_CN());
        List<FlowElement> flowElements = zhBpmnModel.getMainProcess().getFlowElementList();
        for (int i = 0; i < flowElements.size(); i++) {
            FlowElement flowElement = flowElements.get(i);
            if (flowElement instanceof AuditTask && ((AuditTask) flowElement).isAddSign()) {
                LocaleString name = new LocaleString();
                // For each supported language the zh_CN name comes straight from the element,
                // while other languages reparse their own BPMN text once per add-sign node.
                for (Lang lang : WfUtils.getSupportLangs()) {
                    String key = lang.name();
                    String value = "";
                    if (Lang.zh_CN.name().equalsIgnoreCase(key)) {
                        value = flowElement.getName();
                    } else {
                        BpmnModel model = ProcessDefinitionUtil.getBpmnModel(content.get(key));
                        value = model.getMainProcess().getFlowElementList().get(i).getName();
                    }
                    name.setItem(lang.name(), value);
                }
                nodeNames.add(name);
            }
            // Stops at the first flow, matching the cut-off used in convertContentToAddSignInfo so
            // both lists describe the same nodes.
            if (flowElement instanceof SequenceFlow) {
                // 遇到顺序流节点即跳出
                break;
            }
        }
        return nodeNames;
    }

    private String getYzjType(List<FlowElement> addSignElements) {
        // Only a YunzhijiaTask carries a business model; for other node types "passByOne" is
        // returned as the default.
        if (addSignElements.get(0) instanceof YunzhijiaTask) {
            YunzhijiaTask yunzhijiaTask = (YunzhijiaTask) addSignElements.get(0);
            return yunzhijiaTask.getBusinessModel();
        }
        return "passByOne";
    }

    private String getAddSignDealType(List<FlowElement> addSignElements, List<Long> userIds) {
        // The order of checks decides the type: several nodes give "seq" even when they are
        // YunzhijiaTasks; one YunzhijiaTask gives "yzj"; one audit node with one user gives "one",
        // with three users "anyone".
        if (addSignElements.size() > 1) {
            return "seq";
        }
        if (addSignElements.get(0) instanceof YunzhijiaTask) {
            return "yzj";
        }
        if (userIds.size() == 1) {
            return "one";
        }
        return "anyone";
    }

    private Map<String, String> getAddSignMsg(List<FlowElement> addSignElements) {
        // Reads the message map from the first add-sign node; keys are language names, as used
        // when rebuilding the LocaleString in afterCreateNewData.
        AuditTask auditTask = (AuditTask) addSignElements.get(0);
        return auditTask.getAddSignMsg();
    }

    private List<Long> getParticipants(List<FlowElement> addSignElements) {
        // Collects user ids from participants of type "person" with a non-empty value, across all
        // add-sign nodes in order; duplicates are kept.
        List<Long> userIds = new ArrayList<>();
        for (FlowElement addSignElement : addSignElements) {
            AuditTask auditTask = (AuditTask) addSignElement;
            ParticipatantModel participatantModel = auditTask.getParticipant();
            List<ParticipantModelEntityImpl> participants = participatantModel.getParticipant();
            for (ParticipantModelEntityImpl participant : participants) {
                if ("person".equals(participant.getType()) && WfUtils.isNotEmpty(participant.getValue())) {
                    userIds.add(Long.valueOf(participant.getValue()));
                }
            }
        }
        return userIds;
    }

    private String getAddSignMsgByKey(Map<String, String> addSiggMsgMap, String lang) {
        // Missing or empty values become "". Otherwise the text after the first ':' is kept, so "X
        // 加签，说明:check totals" yields "check totals"; a value without ':' gives indexOf -1, start
        // 0, and is returned whole.
        String value = addSiggMsgMap.get(lang);
        if (WfUtils.isEmpty(value)) {
            return "";
        }
        return value.substring(value.indexOf(FLAG) + 1, value.length());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Read before branching so the visibility block at the end uses the deal type as it stands
        // after this change.
        String addSignDealType = (String) this.getModel().getValue("addsigndealtype");
        if ("addsigntype".equals(name)) {
            String addSignType = (String) this.getModel().getValue("addsigntype");
            // The clear button appears only for after add-sign; the yzj option is rechecked
            // because its hiding depends on the add-sign type.
            if ("1".equals(addSignType)) {
                this.getView().setVisible(Boolean.FALSE, CLEAR);
            } else if ("2".equals(addSignType)) {
                this.getView().setVisible(Boolean.TRUE, CLEAR);
            }
            this.applyYzjVisibilityBasedOnForkJoin();
        } else if ("addsigndealtype".equals(name)) {
            // The yzj settings panel belongs to deal type "3"; arrows between cards are redrawn
            // since they depend on whether the type is sequential.
            if ("3".equals(addSignDealType)) {
                this.getView().setVisible(Boolean.TRUE, YZJTYPEPANEL);
            } else {
                this.getView().setVisible(Boolean.FALSE, YZJTYPEPANEL);
            }
            this.hideOrShowArrows();
        } else if (ADDSIGNNAME.equals(name)) {
            String value = (String) this.getModel().getValue(ADDSIGNNAME);
            // An emptied name field drops the cached node names so getAddSingInfo cannot submit
            // names that no longer match the field.
            if (WfUtils.isEmpty(value)) {
                this.getPageCache().remove(NODENAMES);
            }
        }
        DynamicObject data = this.getModel().getDataEntity(true);
        DynamicObjectCollection existUser = data.getDynamicObjectCollection(ENTRYENTITY);
        // Runs for every property change: the joined-name field shows only with more than one user
        // and the sequential type, otherwise the single multilingual name shows.
        if (existUser != null && existUser.size() > 1 && "2".equals(addSignDealType)) {
            this.getView().setVisible(Boolean.TRUE, ADDSIGNNAME);
            if ("mobile".equals(this.getDevice())) {
                this.getView().setVisible(Boolean.TRUE, FLEXPANELAP5);
            }
            this.getView().setVisible(Boolean.FALSE, ADDSIGNNAME_SINGLE);
        } else {
            this.getView().setVisible(Boolean.FALSE, ADDSIGNNAME);
            if ("mobile".equals(this.getDevice())) {
                this.getView().setVisible(Boolean.FALSE, FLEXPANELAP5);
            }
            this.getView().setVisible(Boolean.TRUE, ADDSIGNNAME_SINGLE);
        }
    }

    private void hideOrShowArrows() {
        // Arrows between user cards appear only for the sequential type with at least two rows;
        // the last row never shows one. Three sequential rows give arrows on rows 0 and 1 and none
        // on row 2.
        String addSignDealType = (String) this.getModel().getValue("addsigndealtype");
        boolean show = "2".equals(addSignDealType);
        DynamicObject data = this.getModel().getDataEntity(true);
        DynamicObjectCollection userObjects = data.getDynamicObjectCollection(ENTRYENTITY);
        // With no rows there is nothing to draw, so the method returns before touching the card
        // entry control.
        if (userObjects == null || userObjects.isEmpty()) {
            return;
        }
        if (userObjects.size() == 1) {
            show = false;
        }
        CardEntry grid = (CardEntry) (Object) this.getControl(ENTRYENTITY);
        for (int i = 0; i < userObjects.size(); i++) {
            if (i == userObjects.size() - 1) {
                grid.setChildVisible(false, i, ARROW);
            } else {
                grid.setChildVisible(show, i, ARROW);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        // The key is lower-cased before matching, which is why every registered key constant is
        // lower-case.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        switch (key) {
            case BTNOK:
                this.comfirm();
                break;
            case FLEXADDUSER:
            case ADDUSER:
                this.addSignUser();
                break;
            case CLEAR:
                this.clearPageInfo();
                break;
            case ADDSIGNNAME:
                this.editAddSignNameForPC();
                break;
            case ADDDIGNNAMEICON:
                this.editAddSignNameForMobile();
                break;
            default:
        }
    }

    private void editAddSignNameForPC() {
        // The count of nodes to name comes from beforeEditAddSignName; null means a message was
        // already shown and no form opens.
        String nodeNum = this.beforeEditAddSignName();
        if (nodeNum != null) {
            // Opens the PC name editor modally with the node count and the cached names; the
            // edited list comes back through closedCallBack under EDITADDSIGNNAMECALLBACK.
            MobileFormShowParameter parameter = new MobileFormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("wf_addsignname");
            parameter.setCustomParam("nodenum", nodeNum);
            parameter.setCustomParam(NODENAMES, this.getPageCache().get(NODENAMES));
            parameter.setCloseCallBack(new CloseCallBack(this, EDITADDSIGNNAMECALLBACK));
            this.showForm(parameter);
        }
    }

    private void editAddSignNameForMobile() {
        String nodeNum = this.beforeEditAddSignName();
        if (nodeNum != null) {
            // Mobile variant of the name editor, shown floating with a caption, using the same
            // parameters and close callback as the PC one.
            MobileFormShowParameter parameter = new MobileFormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            parameter.setCaption(WFMultiLangConstants.getTitleAddSign());
            parameter.setFormId("wf_addsignnamemobile");
            parameter.setCustomParam("nodenum", String.valueOf(nodeNum));
            parameter.setCustomParam(NODENAMES, this.getPageCache().get(NODENAMES));
            parameter.setCloseCallBack(new CloseCallBack(this, EDITADDSIGNNAMECALLBACK));
            this.showForm(parameter);
        }
    }

    private String beforeEditAddSignName() {
        // Returns how many nodes need names: the row count for sequential with more than one user,
        // otherwise "1". No users, or more than 10 nodes (12 sequential rows, say), shows a
        // message and returns null.
        DynamicObject data = this.getModel().getDataEntity(true);
        DynamicObjectCollection userObjects = data.getDynamicObjectCollection(ENTRYENTITY);
        if (userObjects == null || userObjects.isEmpty()) {
            this.getView().showMessage(ResManager.loadKDString("请选择加签人。", "AddSignPagePlugin_12", "bos-wf-formplugin", new Object[0]));
            return null;
        }
        String nodeNum;
        String addSignDealTypeValue = (String) this.getModel().getValue("addsigndealtype");
        if (userObjects.size() > 1 && "2".equals(addSignDealTypeValue)) {
            nodeNum = String.valueOf(userObjects.size());
        } else {
            nodeNum = "1";
        }
        if (Integer.parseInt(nodeNum) > 10) {
            this.getView().showMessage(ResManager.loadKDString("最大值为10个节点，请检查。", "AddSignPagePlugin_13", "bos-wf-formplugin", new Object[0]));
            return null;
        }
        return nodeNum;
    }

    private void clearPageInfo() {
        // Only asks for confirmation; the actual removal happens in confirmCallBack under
        // ADDSIGNCLEARCALLBACK.
        this.getView().showConfirm(ResManager.loadKDString("确认要删除当前节点后加签的内容吗？", "AddSignPagePlugin_0", BOS_WF_FORMPLUGIN, new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(ADDSIGNCLEARCALLBACK));
    }

    /**
     * 加签人
     */
    private void addSignUser() {
        // On mobile, when only one user is allowed and one row already exists, adding is blocked
        // with a tip; the PC path relies on single-select in addUserForPC instead.
        String device = this.getDevice();
        if ("mobile".equals(device)) {
            boolean onlyOneUser = Boolean.parseBoolean(this.getPageCache().get(ONLYONEUSER));
            if (onlyOneUser) {
                DynamicObject data = this.getModel().getDataEntity(true);
                DynamicObjectCollection userObjects = data.getDynamicObjectCollection(ENTRYENTITY);
                if (userObjects != null && userObjects.size() == 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“加签说明”。", "AddSignPagePlugin_9", BOS_WF_FORMPLUGIN, new Object[0]));
                    return;
                }
            }
            this.addUserForMobile();
        } else {
            this.addUserForPC();
        }
    }

    private void addUserForPC() {
        // Builds a modal user lookup; single-select is forced when the onlyoneuser flag is set,
        // and the selection returns through closedCallBack under ADDUSERCALLBACK.
        ListShowParameter para = new ListShowParameter();
        para.setLookUp(true);
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setBillFormId("bos_user");
        para.setShowTitle(false);
        StyleCss css = new StyleCss();
        css.setWidth("960");
        css.setHeight("580");
        para.getOpenStyle().setInlineStyleCss(css);
        boolean onlyOneUser = Boolean.parseBoolean(this.getPageCache().get(ONLYONEUSER));
        if (onlyOneUser) {
            para.setMultiSelect(false);
        } else {
            para.setMultiSelect(true);
        }
        para.setCloseCallBack(new CloseCallBack(this, ADDUSERCALLBACK));
        para.setCaption(ResManager.loadKDString("请选择加签人", "AddSignPagePlugin_1", BOS_WF_FORMPLUGIN, new Object[0]));
        List<QFilter> qFilters = new ArrayList<>();
        // Other plugins may supply filters through the custom event; if any are returned,
        // isIncludeAllSub is set. The enable filter is added after this check so it does not set
        // the flag.
        BeforeAddSignAddUserCustomEvent args = this.beforeAddUserCustomEvent(qFilters);
        qFilters = args.getQFilters();
        if (!qFilters.isEmpty()) {
            para.setCustomParam("isIncludeAllSub", Boolean.TRUE);
        }
        QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE);
        qFilters.add(qFilter);
        para.setFormId("bos_usertreelistf7");
        para.setShowFrequent(true);
        // The helper decides whether the lookup may open; when it returns false the form is not
        // shown.
        boolean isShow = UserShowFormUtil.setUserFormShowParameter(para, qFilters, this.getView());
        if (!isShow) {
            return;
        }
        this.showForm(para);
    }

    private void addUserForMobile() {
        // Registers selection and pre-F7 listeners on the hidden user field, then opens its
        // selector; the selection arrives through the same ADDUSERCALLBACK as the PC path.
        UserEdit userEdit = (UserEdit) (Object) this.getView().getControl("userf7control");
        CloseCallBack closeCallBack = new CloseCallBack(this, ADDUSERCALLBACK);
        userEdit.addDataSelectEventListener(dataSelectEvent -> {
            dataSelectEvent.setCloseCallBack(closeCallBack);
            boolean onlyOneUser = Boolean.parseBoolean(this.getPageCache().get(ONLYONEUSER));
            if (onlyOneUser) {
                dataSelectEvent.setMultiple(false);
            } else {
                dataSelectEvent.setMultiple(true);
            }
        });
        userEdit.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            // Builds isforbidden, enable and current-user-type filters; if the user type cannot be
            // determined the selection is cancelled with a tip before the custom event fires.
            List<QFilter> qFilters = new ArrayList<>(4);
            QFilter qFilter = new QFilter("isforbidden", "=", Boolean.FALSE);
            qFilters.add(qFilter);
            qFilters.add(new QFilter("enable", "=", Boolean.TRUE));
            QFilter qfilter1 = UserShowFormUtil.getUserFilterByCurUserType();
            if (qfilter1 == null) {
                this.getView().showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。", "UserShowFormUtil_1", BOS_WF_FORMPLUGIN, new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            qFilters.add(qfilter1);
            BeforeAddSignAddUserCustomEvent args = this.beforeAddUserCustomEvent(qFilters);
            // Each filter returned by the event, except ones on isforbidden, is AND-ed onto the
            // isforbidden filter, and that combined filter is what goes into _otherFilters_.
            if (args.getQFilters() != null && args.getQFilters().size() > 0) {
                for (QFilter filter1 : args.getQFilters()) {
                    if ("isforbidden".equals(filter1.getProperty())) {
                        continue;
                    }
                    qFilter = qFilter.and(filter1);
                }
            }
            parameter.setCustomParam("_otherFilters_", qFilter.toSerializedString());
        });
        userEdit.showDataSelect();
        userEdit.setShowFrequent(true);
    }

    private BeforeAddSignAddUserCustomEvent beforeAddUserCustomEvent(List<QFilter> qFilters) {
        // Fires a custom event so other plugins can replace or extend the user filters; callers
        // read the resulting list back from the returned args.
        BeforeAddSignAddUserCustomEvent args = new BeforeAddSignAddUserCustomEvent(this.getView(), "selectAddSignUserIsolation", "addSignselectUser", null, qFilters);
        FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        return args;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // A null return means the child form was closed without choosing, so nothing changes.
        if (e.getReturnData() == null) {
            return;
        }
        if (ADDUSERCALLBACK.equals(e.getActionId())) {
            this.addSignUserCallBack(e);
        } else if (EDITADDSIGNNAMECALLBACK.equals(e.getActionId())) {
            // The name editor returns one LocaleString per node; each needs a value in the
            // request's language, otherwise the name field is cleared, which also drops the cached
            // names through propertyChanged.
            @SuppressWarnings("unchecked")
            List<LocaleString> returnData = (List<LocaleString>) e.getReturnData();
            StringBuilder nodeNames = new StringBuilder();
            for (LocaleString nodeName : returnData) {
                String currentNodeName = nodeName.get(RequestContext.get().getLang().name());
                if (WfUtils.isEmpty(currentNodeName)) {
                    this.getView().showTipNotification(ResManager.loadKDString("节点名称不能为空。", "AddSignPagePlugin_11", BOS_WF_FORMPLUGIN, new Object[0]));
                    this.getModel().setValue(ADDSIGNNAME, "");
                    return;
                }
                nodeNames.append(nodeName.get(RequestContext.get().getLang().name())).append(", ");
            }
            // Joins the current-language names with ", " and strips the trailing separator, then
            // caches the full multilingual list for submission.
            this.getModel().setValue(ADDSIGNNAME, nodeNames.substring(0, nodeNames.length() - 2));
            this.getPageCache().put(NODENAMES, SerializationUtils.toJsonString(returnData));
        }
    }

    private void addSignUserCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        // Only a list selection result is handled; any other return type is ignored.
        if (!(returnData instanceof ListSelectedRowCollection)) {
            return;
        }
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) e.getReturnData();
        if (selectedRows == null || selectedRows.isEmpty()) {
            return;
        }
        DynamicObject data = this.getModel().getDataEntity(true);
        DynamicObjectCollection existUserDynamicObjects = data.getDynamicObjectCollection(ENTRYENTITY);
        // Existing ids are collected without duplicates so re-selected users are not added twice.
        List<Long> existUserIds = new ArrayList<>();
        if (existUserDynamicObjects != null && !existUserDynamicObjects.isEmpty()) {
            for (DynamicObject userInfo : existUserDynamicObjects) {
                Long userId = userInfo.getLong(USERID);
                if (!existUserIds.contains(userId)) {
                    existUserIds.add(userId);
                }
            }
        }
        List<Long> excludeUserIds = new ArrayList<>();
        // The current user cannot add-sign to themself: such picks go into excludes and are
        // reported after the rows are added.
        Long concurrentUserId = Long.valueOf(RequestContext.get().getUserId());

        excludeUserIds.add(concurrentUserId);
        Set<Long> excludes = new HashSet<>();
        List<Long> userIds = new ArrayList<>();
        // Example: rows [A] and selection [A, B, current user] give new ids [B] and excludes
        // {current user}; the deal-type panel shows since 1 + 1 > 1.
        for (ListSelectedRow listSelectedRow : selectedRows) {
            Long userId = (Long) listSelectedRow.getPrimaryKeyValue();

            if (excludeUserIds.contains(userId)) {
                excludes.add(userId);
                continue;
            }
            if (!existUserIds.contains(userId)) {
                userIds.add(userId);
            }
        }
        this.updateEntryentityData(userIds);
        // The total uses distinct existing ids plus new ids; over one user shows the deal-type
        // panel, and the yzj panel too when deal type "3" is selected.
        if (userIds.size() + existUserIds.size() > 1) {
            this.getView().setVisible(Boolean.TRUE, DEALTYPEPANEL);
            String addSignDealTypeValue = (String) this.getModel().getValue("addsigndealtype");
            if ("3".equals(addSignDealTypeValue)) {
                this.getView().setVisible(Boolean.TRUE, YZJTYPEPANEL);
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, DEALTYPEPANEL);
            this.getView().setVisible(Boolean.FALSE, YZJTYPEPANEL);
        }
        // Returning here after the tip also skips the onlyoneuser hiding below.
        if (!excludes.isEmpty()) {
            String userNames = WfUtils.getUsersName(new ArrayList<>(excludes));
            this.getView().showTipNotification(String.format(ResManager.loadKDString("无法将“%s”作为加签人：加签时不能选择自己。", "AddSignPagePlugin_14", BOS_WF_FORMPLUGIN, new Object[0]), userNames));
            return;
        }
        boolean onlyOneUser = Boolean.parseBoolean(this.getPageCache().get(ONLYONEUSER));
        if (onlyOneUser) {
            this.getView().setVisible(Boolean.FALSE, CARDENTRYFIXROWAP);
            this.getView().setVisible(Boolean.FALSE, FLEXADDUSER);
        }
    }

    private void updateEntryentityData(List<Long> userIds) {
        // Empty or null input adds nothing and leaves the arrows untouched.
        if (CollectionUtil.isEmpty(userIds)) {
            return;
        }

        QFilter filter = new QFilter("id", "in", userIds);
        // Loads all requested users in one cached query, then appends a row per id in input order
        // with name, phone, absolute avatar path and id.
        Map<Object, DynamicObject> userInfos = BusinessDataServiceHelper.loadFromCache("bos_user", "useropenid,name,picturefield,id,phone", new QFilter[]{filter});
        for (Long userId : userIds) {
            DynamicObject userInfo = userInfos.get(userId);
            int index = this.getModel().createNewEntryRow(ENTRYENTITY);
            this.getModel().setValue("name", userInfo.getLocaleString("name").toString(), index);
            this.getModel().setValue("phone", userInfo.getString("phone"), index);
            this.getModel().setValue("avatar", WfUtils.getAbsAvatarPath(userInfo.get("picturefield")), index);
            this.getModel().setValue("userId", userId, index);
        }

        // Arrow visibility depends on row count, so it is redrawn after rows are added.
        this.hideOrShowArrows();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // After a row is deleted, one or zero remaining rows reset the deal type to anyone and
        // bring back the single name field, because a single user needs no sequential names.
        if ("deleteentry".equals(afterDoOperationEventArgs.getOperateKey())) {
            DynamicObject data = this.getModel().getDataEntity(true);
            DynamicObjectCollection existUserDynamicObjects = data.getDynamicObjectCollection(ENTRYENTITY);
            if (existUserDynamicObjects != null && existUserDynamicObjects.size() > 1) {
                this.getView().setVisible(Boolean.TRUE, DEALTYPEPANEL);
            } else {
                this.getView().setVisible(Boolean.FALSE, DEALTYPEPANEL);
                this.getView().setVisible(Boolean.FALSE, YZJTYPEPANEL);
                this.getView().setVisible(Boolean.FALSE, ADDSIGNNAME);
                if ("mobile".equals(this.getDevice())) {
                    this.getView().setVisible(Boolean.FALSE, FLEXPANELAP5);
                }
                this.getView().setVisible(Boolean.TRUE, ADDSIGNNAME_SINGLE);
                this.getModel().setValue("addsigndealtype", 1);
            }
            this.hideOrShowArrows();
            // A deletion frees the single allowed slot, so the add-user controls hidden by the
            // onlyoneuser flag are shown again.
            boolean onlyOneUser = Boolean.parseBoolean(this.getPageCache().get(ONLYONEUSER));
            if (onlyOneUser) {
                this.getView().setVisible(Boolean.TRUE, CARDENTRYFIXROWAP, FLEXADDUSER);
            }
        }
    }

    private void comfirm() {
        // Checks run in order: required fields, then the participant limit; either failing stops
        // before any confirmation box.
        Boolean isValidateSuccess = this.getValidateSubmitResult();
        if (!isValidateSuccess) {
            return;
        }

        // Despite its name this holds the deal type, which checkParticipantsNumber uses to pick
        // its limit.
        String addSignType = (String) this.getModel().getValue("addsigndealtype");
        if (!this.checkParticipantsNumber(addSignType)) {
            return;
        }

        String addSignTypeValue = (String) this.getModel().getValue("addsigntype");
        // The callback id chosen here decides in confirmCallBack whether the before or the after
        // path runs.
        if ("1".equals(addSignTypeValue)) {
            this.getView().showConfirm(ResManager.loadKDString("前加签，将直接交由加签人员先审批，并关闭当前审批，您确定吗？", "AddSignPagePlugin_2", BOS_WF_FORMPLUGIN, new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(ADDSIGNBEFORECAllBACK));
        } else {
            this.getView().showConfirm(ResManager.loadKDString("后加签，待您审批通过后将交由加签人员审批，您确定吗？", "AddSignPagePlugin_3", BOS_WF_FORMPLUGIN, new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(ADDSIGNAFTERCAllBACK));
        }
    }

    private AddSignInfo getAddSingInfo() {
        AddSignInfo addSignInfo = new AddSignInfo();
        // 加签说明
        OrmLocaleValue addSingMsg = (OrmLocaleValue) this.getModel().getValue("addsignmsg");
        // For each language key of the entered message, the template is filled with the current
        // user's display name and the text. With template "%1$s 加签，说明:%2$s", name "Li" and text
        // "check" this gives "Li 加签，说明:check".
        Map<String, String> map = new HashMap<>(addSingMsg.entrySet().size());
        Long currentUserId = Long.valueOf(RequestContext.get().getUserId());

        TaskService taskService = ServiceFactory.getService(WorkflowService.class).getTaskService();
        Long taskId = Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("taskid"));
        // The display name is looked up by task and user; a missing name is replaced by an empty
        // LocaleString inside the loop.
        ILocaleString currentUserName = taskService.getNameFormatByTaskIdAndUserId(taskId, Collections.singletonList(currentUserId)).get(currentUserId);
        ILocaleString contentValue = WfUtils.getPromptWordLocaleString("%1$s 加签，说明:%2$s", "AddSignPagePlugin_4", "bos-wf-formplugin");
        for (Map.Entry<String, String> enrty : addSingMsg.entrySet()) {
            String key = enrty.getKey();
            String content = contentValue.get(key);

            // Each part falls back to its default string form when the language-specific value is
            // empty.
            content = WfUtils.isEmpty(content) ? contentValue.toString() : content;
            currentUserName = WfUtils.isEmpty(currentUserName) ? new LocaleString() : currentUserName;

            String currentUserNameLang = WfUtils.isEmpty(currentUserName.get(key)) ? currentUserName.toString() : currentUserName.get(key);
            String addSingMsgLang = WfUtils.isEmpty(addSingMsg.get(key)) ? addSingMsg.toString() : addSingMsg.get(key);
            map.put(key, String.format(content, currentUserNameLang, addSingMsgLang));
        }
        addSignInfo.setAddSingMsg(map);

        String addSignType = this.getAddSignType();
        addSignInfo.setAddSignType(addSignType);

        Boolean allowAddSign = (Boolean) this.getModel().getValue("allowaddsign");
        addSignInfo.setAllowAddSign(allowAddSign);

        // 加签处理类型
        String addSignDealType = "";
        // One row always means deal type "one" with that row's id, whatever the combo shows;
        // otherwise the combo value maps to anyone, seq or yzj.
        List<Long> userIds = new ArrayList<>();
        DynamicObject data = this.getModel().getDataEntity(true);
        DynamicObjectCollection userObjects = data.getDynamicObjectCollection(ENTRYENTITY);
        if (userObjects != null && userObjects.size() == 1) {
            addSignDealType = "one";
            userIds.add(Long.valueOf(userObjects.get(0).getLong("userId")));
        } else {
            String addSignDealTypeValue = (String) this.getModel().getValue("addsigndealtype");
            if ("1".equals(addSignDealTypeValue)) {
                addSignDealType = "anyone";
            } else if ("2".equals(addSignDealTypeValue)) {
                addSignDealType = "seq";
            } else if ("3".equals(addSignDealTypeValue)) {
                addSignDealType = "yzj";
            }

            // With several rows, ids are gathered in row order without duplicates.
            if (userObjects != null && !userObjects.isEmpty()) {
                for (DynamicObject userObject : userObjects) {
                    Long userId = userObject.getLong(USERID);
                    if (!userIds.contains(userId)) {
                        userIds.add(userId);
                    }
                }
            }
        }
        addSignInfo.setAddSignDealType(addSignDealType);
        addSignInfo.setUserIds(userIds);

        // The yzj combo maps 1 to "passByOne" and 2 to "oneVoteVeto"; other values leave the yzj
        // type unset.
        String yzjType = (String) this.getModel().getValue("yzjtype");
        if ("1".equals(yzjType)) {
            addSignInfo.setYzjType("passByOne");
        } else if ("2".equals(yzjType)) {
            addSignInfo.setYzjType("oneVoteVeto");
        }

        // Sequential add-signs take their names from the cached JSON, which deserializes as a list
        // of maps, so each map is converted back into a LocaleString; empty maps become empty
        // names.
        if ("2".equals((String) this.getModel().getValue("addsigndealtype"))) {
            String nodeNamesStr = this.getPageCache().get(NODENAMES);
            if (WfUtils.isNotEmpty(nodeNamesStr)) {
                @SuppressWarnings("unchecked")
                List<LinkedHashMap<String, String>> lists = (List<LinkedHashMap<String, String>>) SerializationUtils.fromJsonString(nodeNamesStr, List.class);

                if (lists != null && !lists.isEmpty()) {
                    List<LocaleString> nodeNames = new ArrayList<>(lists.size());

                    for (int i = 0; i < lists.size(); i++) {
                        LinkedHashMap<String, String> list = lists.get(i);
                        LocaleString value = new LocaleString();
                        if (WfUtils.isNotEmptyForMap(list)) {
                            value = LocaleString.fromMap(list);
                        }
                        nodeNames.add(value);
                    }
                    addSignInfo.setNodeNames(nodeNames);
                }
            }
        } else {
            // Otherwise the single name is filled for every supported language, falling back to
            // its default string, and sent as a one-element list.
            ILocaleString addSingName = (ILocaleString) this.getModel().getValue(ADDSIGNNAME_SINGLE);
            for (Lang lang : WfMultiLangUtils.getSupportLangs()) {
                String addSingNameLang = addSingName.getItem(lang.toString());
                addSingNameLang = WfUtils.isEmpty(addSingNameLang) ? addSingName.toString() : addSingNameLang;
                addSingName.put(lang.toString(), addSingNameLang);
            }

            List<LocaleString> localeList = new ArrayList<>();
            localeList.add(LocaleString.fromMap(addSingName));
            addSignInfo.setNodeNames(localeList);
        }
        return addSignInfo;
    }

    private String getAddSignType() {
        // Maps combo value "1" to "addsignbefore"; any other value, including empty, is treated as
        // "addsignafter".
        String addSignType = (String) this.getModel().getValue("addsigntype");
        if ("1".equals(addSignType)) {
            return "addsignbefore";
        }
        return "addsignafter";
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent callBackResult) {
        // Only OK or Yes continues; cancelling any of the three confirmation boxes does nothing.
        Boolean callBackSure = MessageBoxResult.Yes.equals(callBackResult.getResult()) || MessageBoxResult.OK.equals(callBackResult.getResult());
        if (!callBackSure) {
            return;
        }
        LocalVariables.putLocalVariables(true, new String[]{"tohandle"});
        AddSignInfo addSignInfo = this.getAddSingInfo();
        // Extension properties start from the customNodeProp parameter; properties from the
        // confirm event are added afterwards and overwrite equal keys.
        Map<String, Object> extProps = new HashMap<>(16);
        Object customNodeProp = this.getView().getFormShowParameter().getCustomParam("customNodeProp");
        if (customNodeProp instanceof Map) {
            extProps.putAll((Map<? extends String, ?>) customNodeProp);
        }
        Long taskId = Long.valueOf((String) this.getView().getFormShowParameter().getCustomParam("taskid"));
        BeforeAddSignConfirmCustomEvent confirmCustomEvent = this.beforeConfirmCustomEvent(addSignInfo, taskId);
        if (confirmCustomEvent != null && confirmCustomEvent.getExtProps() != null) {
            extProps.putAll(confirmCustomEvent.getExtProps());
        }
        addSignInfo.setExtProps(extProps);
        // 是否允许加签人编辑业务表单
        addSignInfo.setAllowModifyBillField(Boolean.TRUE.equals(this.getModel().getValue(ALLOWMODIFYBILLFIELD)));
        addSignInfo.setAttrCopyStrategy(1);
        Map<String, Object> ret = new HashMap<>();
        String result = null;
        // When an app type is present the request's client is switched to the terminal way for the
        // call; the finally block restores the original even if addSign throws.
        RequestContext requestContext = RequestContext.get();
        String client = requestContext.getClient();
        if (StringUtils.isNotEmpty(ApprovalPluginUtil.getAppType(this.getView()))) {
            requestContext.setClient(ApprovalPluginUtil.getTerminalWay(this.getView(), "mobile"));
        }
        try {
            // Before add-sign: on "addsignsucces" the success tip appears here only when there is
            // no grandparent view; errors in that check are logged and do not stop the return to
            // the parent.
            if (ADDSIGNBEFORECAllBACK.equals(callBackResult.getCallBackId())) {
                result = this.getTaskService().addSign(taskId, addSignInfo);
                if ("addsignsucces".equals(result)) {
                    try {
                        // 没有上上级页面时，在当前页面提示加签成功
                        if (getView().getParentViewNoPlugin().getParentViewNoPlugin() == null) {
                            this.getView().showSuccessNotification(WFMultiLangConstants.getTitleAddSignSuccess());
                        }
                    } catch (Exception exception) {
                        this.logger.info("前加签提示信息发生异常：" + exception.toString());
                    }
                    ret.put("addsignsucces", "addsignsucces");
                    ret.put("addsigntype", this.getModel().getValue("addsigntype"));
                    this.getView().returnDataToParent(ret);
                    this.getView().close();
                } else {
                    this.getView().showErrorNotification(result);
                }
            } else if (ADDSIGNAFTERCAllBACK.equals(callBackResult.getCallBackId())) {
                // After add-sign: on success the parent shows the tip and the allow-modify choice
                // is cached in the parent; any other result is shown as an error and the dialog
                // stays open.
                result = this.getTaskService().addSign(taskId, addSignInfo);
                if ("addsignsucces".equals(result)) {
                    try {
                        // 在父页面提示加签成功，并缓存是否允许编辑业务表单字段
                        if (this.getView().getParentView() != null) {
                            this.getView().getParentView().showSuccessNotification(WFMultiLangConstants.getTitleAddSignSuccess());
                        }
                        this.cacheAllowModifyBillField();
                    } catch (Exception exception) {
                        this.logger.info("后加签提示信息发生异常：" + exception.toString());
                    }

                    // Insert rows are the rows added in this session; for sequential add-signs
                    // only the first user is returned.
                    DynamicObjectCollection nextNodes = (DynamicObjectCollection) this.getModel().getValue(ENTRYENTITY);
                    List<DynamicObject> insertRows = nextNodes.getInsertRows();
                    // 返回数据到父页面
                    List<Long> nextNodeUserId = this.getNextNodes(insertRows, "seq".equals(addSignInfo.getAddSignDealType()));
                    // For sequential add-signs the returned name is the text before the first
                    // comma of the joined field, so "A, B" yields "A".
                    ret.put("addsignsucces", "addsignsucces");
                    ret.put("addsigntype", this.getModel().getValue("addsigntype"));
                    // 依次审批时只返回第一个节点名称
                    String addSignName = "seq".equals(addSignInfo.getAddSignDealType()) ? this.getModel().getValue(ADDSIGNNAME).toString().split(",")[0] : this.getModel().getValue(ADDSIGNNAME_SINGLE).toString();
                    ret.put("addsignname", addSignName);
                    ret.put("nextNodeUserId", nextNodeUserId);
                    this.getView().returnDataToParent(ret);
                    this.getView().close();
                } else {
                    this.getView().showErrorNotification(result);
                }
            } else if (ADDSIGNCLEARCALLBACK.equals(callBackResult.getCallBackId())) {
                // Both "noresource" and "clearSuccess" reset the page; only success returns to the
                // parent and closes, and any other result is shown inside the failure message.
                result = this.getTaskService().addSignClear(taskId, "addsignafter");
                if ("noresource".equals(result) || "clearSuccess".equals(result)) {
                    this.clearAddSignInfoInPage();
                }
                if ("noresource".equals(result)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("当前节点无后加签内容，无需删除。", "AddSignPagePlugin_7", BOS_WF_FORMPLUGIN, new Object[0]));
                } else if ("clearSuccess".equals(result)) {
                    ret.put(ADDSIGNCLEARCALLBACK, ADDSIGNCLEARCALLBACK);
                    this.getView().returnDataToParent(ret);
                    this.getView().close();
                } else {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("删除“后加签”内容失败，原因：%s。", "AddSignPagePlugin_8", BOS_WF_FORMPLUGIN, new Object[0]), result));
                }
            }
        } finally {
            RequestContext rc = RequestContext.get();
            rc.setClient(client);
        }
    }

    private void cacheAllowModifyBillField() {
        // Writes "true" or "false" into the parent view's cache; with no parent view nothing is
        // stored.
        if (this.getView() != null && this.getView().getParentViewNoPlugin() != null) {
            String isAllowModifyBillField = "false";
            if (Boolean.TRUE.equals(this.getModel().getValue(ALLOWMODIFYBILLFIELD))) {
                isAllowModifyBillField = "true";
            }
            this.getView().getParentViewNoPlugin().getPageCache().put(CACHEKEY_ALLOWMODIFYBILLFIELD, isAllowModifyBillField);
        }
    }

    private boolean getAllowModifyBillFieldFromPageCache() {
        // Reads the flag written by cacheAllowModifyBillField; anything but "true", or no parent
        // view, gives false.
        if (this.getView() != null && this.getView().getParentViewNoPlugin() != null) {
            return "true".equals(this.getView().getParentViewNoPlugin().getPageCache().get(CACHEKEY_ALLOWMODIFYBILLFIELD));
        }
        return false;
    }

    private BeforeAddSignConfirmCustomEvent beforeConfirmCustomEvent(AddSignInfo addSignInfo, Long taskId) {
        // Fires the confirm event with the task id and the built AddSignInfo so other plugins can
        // supply extension properties through getExtProps.
        BeforeAddSignConfirmCustomEvent args = new BeforeAddSignConfirmCustomEvent(this.getView(), "selectAddSignConfirmIsolation", "addSignconfirm", null, taskId, addSignInfo);
        FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        return args;
    }

    private void clearAddSignInfoInPage() {
        // Resets the form to its defaults: before type, anyone deal type, passByOne yzj type, no
        // message and no rows, with the deal-type panel hidden.
        this.getModel().setValue("addsignmsg", null);
        this.getModel().setValue("addsigntype", "1");
        this.getModel().setValue("allowaddsign", Boolean.FALSE);
        this.getModel().setValue("addsigndealtype", "1");
        this.getModel().setValue("yzjtype", "1");
        this.getModel().deleteEntryData(ENTRYENTITY);
        this.getView().setVisible(Boolean.FALSE, DEALTYPEPANEL);
        boolean onlyOneUser = Boolean.parseBoolean(this.getPageCache().get(ONLYONEUSER));
        if (onlyOneUser) {
            this.getView().setVisible(Boolean.TRUE, CARDENTRYFIXROWAP);
            this.getView().setVisible(Boolean.TRUE, FLEXADDUSER);
        }
    }

    private Boolean getValidateSubmitResult() {
        // Validation order is message, then users, then node name; the first failure shows a tip
        // and returns false.
        ILocaleString addSingMsg = (ILocaleString) this.getModel().getValue("addsignmsg");
        if (WfUtils.isEmpty(addSingMsg)) {
            this.getView().showTipNotification(ResManager.loadKDString("请输入“加签说明”。", "AddSignPagePlugin_15", "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }
        DynamicObject data = this.getModel().getDataEntity(true);
        DynamicObjectCollection userObjects = data.getDynamicObjectCollection(ENTRYENTITY);
        if (userObjects != null && userObjects.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求选择“加签人”。", "AddSignPagePlugin_10", "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }
        // The sequential type checks the joined-name field, every other type the multilingual
        // single name.
        String addSignName = (String) this.getModel().getValue(ADDSIGNNAME);
        ILocaleString addSignNameSingle = (ILocaleString) this.getModel().getValue(ADDSIGNNAME_SINGLE);
        Boolean isMultipleNode = "2".equals((String) this.getModel().getValue("addsigndealtype"));
        if ((isMultipleNode && WfUtils.isEmpty(addSignName)) || (!isMultipleNode && WfUtils.isEmpty(addSignNameSingle))) {
            this.getView().showTipNotification(ResManager.loadKDString("“节点名称”不能为空。", "AddSignPagePlugin_11", "bos-wf-formplugin", new Object[0]));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private Boolean checkParticipantsNumber(String addSignType) {
        DynamicObjectCollection userList = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);
        // The sequential type ("2") is capped at 10 users, other types at the configured size;
        // with a limit of 50, 51 anyone rows trigger the tip naming 50.
        int configPersonMaxSize = WfConfigurationUtil.getConfigChoosePersonSize();
        int personMaxSize = StringUtils.equals(addSignType, "2") ? 10 : configPersonMaxSize;
        if (WfUtils.isNotEmptyForCollection(userList) && userList.size() > personMaxSize) {
            String tips;
            if (StringUtils.equals(addSignType, "2")) {
                tips = ResManager.loadKDString("当前“按顺序依次审批”加签添加用户过多，最多可设置10人，请检查。", "AddSignPagePlugin_19", "bos-wf-formplugin", new Object[0]);
            } else {
                tips = String.format(ResManager.loadKDString("当前“任意人处理/会签”加签添加用户过多，最多可设置%s人。如需调整人数上限可联系管理员处理。", "AddSignPagePlugin_18", "bos-wf-formplugin", new Object[0]), personMaxSize);
            }
            this.getView().showTipNotification(tips);
            return Boolean.FALSE;
        }
        return true;
    }

    private String getDevice() {
        // The device custom parameter decides the mobile or PC paths; code compares it with
        // "mobile".
        return (String) this.getView().getFormShowParameter().getCustomParam("device");
    }

    public List<Long> getNextNodes(List<DynamicObject> nextNodes, Boolean isSeq) {
        // Reads each row's userid as a string and parses it; for a sequential add-sign only the
        // first user is returned, matching the single node name returned with it.
        List<Long> nextNodeUserId = new ArrayList<>(nextNodes.size());
        for (DynamicObject nextNode : nextNodes) {
            Long userid = Long.valueOf((String) nextNode.get(USERID));
            nextNodeUserId.add(userid);
        }
        return isSeq ? nextNodeUserId.subList(0, 1) : nextNodeUserId;
    }

    // ======================== 缓存/控制分支聚合网关下的加签 ========================

    private void detectAndCacheForkJoinStatus(Long taskId) {
        // Marks the current node as fork or join from its static flows and caches the bitmask; any
        // exception is logged and 0 is cached, which leaves the yzj option visible.
        int forkJoinType = 0;
        try {
            Task task = this.getTaskService().getTask(taskId);
            if (task != null) {
                // 获取流程实例对应的流程模型
                BpmnModel bpmnModel = (BpmnModel) new ContextExecutor().executeQuery(() -> ProcessDefinitionUtil.getBpmnModel(null, task.getProcessInstanceId()));
                // The node is found by the task's definition key; two static outgoing flows and
                // one incoming give 1, two of each give 3.
                if (bpmnModel != null) {
                    FlowElement flowElement = bpmnModel.getMainProcess().getFlowElement(task.getTaskDefinitionKey());
                    if (flowElement instanceof FlowNode) {
                        FlowNode flowNode = (FlowNode) flowElement;
                        if (countStaticFlows(flowNode.getOutgoingFlows()) >= 2) {
                            forkJoinType |= FORK_JOIN_TYPE_FORK;
                        }
                        if (countStaticFlows(flowNode.getIncomingFlows()) >= 2) {
                            forkJoinType |= FORK_JOIN_TYPE_JOIN;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            this.logger.warn("detectAndCacheForkJoinStatus failed: " + ex.getMessage());
        }
        this.getPageCache().put(CACHEKEY_FORK_JOIN_TYPE, String.valueOf(forkJoinType));
    }

    private int countStaticFlows(java.util.List<SequenceFlow> flows) {
        // A null list counts as 0; flows whose isDynamic is true are left out of the count.
        if (flows == null) {
            return 0;
        }
        int count = 0;
        for (SequenceFlow flow : flows) {
            if (!flow.isDynamic()) {
                count++;
            }
        }
        return count;
    }

    private void applyYzjVisibilityBasedOnForkJoin() {
        // 分支节点后加签、聚合节点前加签时，隐藏云之家处理方式
        int forkJoinType = 0;
        // A missing or unparsable cache value counts as 0, meaning neither fork nor join.
        String cached = this.getPageCache().get(CACHEKEY_FORK_JOIN_TYPE);
        if (WfUtils.isNotEmpty(cached)) {
            try {
                forkJoinType = Integer.parseInt(cached);
            } catch (NumberFormatException ignore) {
                forkJoinType = 0;
            }
        }
        boolean isFork = (forkJoinType & FORK_JOIN_TYPE_FORK) != 0;
        boolean isJoin = (forkJoinType & FORK_JOIN_TYPE_JOIN) != 0;
        String addSignType = (String) this.getModel().getValue("addsigntype");
        // Yzj is hidden for after add-sign on a fork node and for before add-sign on a join node;
        // cached "3" with type "1" hides it.
        boolean hideYzj = (isFork && "2".equals(addSignType)) || (isJoin && "1".equals(addSignType));
        this.getView().setVisible(!hideYzj, DEALTYPE_YZJ);
        if (hideYzj) {
            // If yzj was already selected when it gets hidden, the deal type falls back to anyone
            // and the yzj panel is hidden.
            String currentDealType = (String) this.getModel().getValue("addsigndealtype");
            if ("3".equals(currentDealType)) {
                this.getModel().setValue("addsigndealtype", 1);
                this.getView().setVisible(Boolean.FALSE, YZJTYPEPANEL);
            }
        }
    }
}
