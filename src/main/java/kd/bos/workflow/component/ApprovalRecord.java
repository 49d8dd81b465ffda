/*
 * Approval-record form control: it loads the approval history for a bill's business key, sorts and
 * HTML-adapts each record, and pushes it to the client as a SHOW_APPROVALRECORD action together
 * with display flags. bindData drives the usual path: it takes the bill's primary key, calls
 * setBusinessKey, which queries the records and hands them to setArData, which builds and sends
 * the client payload. The page cache is the state the calls share. A per-control "hasValue" flag
 * stops bindData from querying again after data has just been set, and cached process-instance ids
 * and open ids feed the later chat, sub-process and parent-process actions. Client callbacks then
 * open chat groups, tooltip forms, coordinate and transfer records, and build chat group names
 * from a JSON setting.
 */
package kd.bos.workflow.component;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.component.yzj.YZJGroupUtil;
import kd.bos.workflow.design.plugin.ApprovalRecordComponent;
import kd.bos.workflow.design.plugin.event.OpenCustomChatEvent;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExtItfCallerType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.calculator.ExpressionCalculatorUtil;
import kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.impl.util.ApprovalRecordHtmlAdapter;
import kd.bos.workflow.engine.impl.util.ApprovalRecordUtil;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.engine.impl.util.TrdDataSourceProcessUtil;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

@DataEntityTypeAttribute(
        name = "kd.bos.workflow.component.ApprovalRecord"
)
public class ApprovalRecord extends YzjChat implements IApprovalRecord, IConfirmCallBack {
    /**
     * Typed by the runtime class, so log entries from a subclass carry the subclass name.
     */
    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * Keys below name entries in the control's parameter map, the client payload or the page
     * cache; several are also written as literals elsewhere in this class.
     */
    public static final String PAGEID = "pageId";
    public static final String HIDEMORECHAT = "hideMoreChat";
    public static final String HIDECHAT = "hideChat";
    public static final String NOTIMELINE = "noTimeLine";
    public static final String HASVALUE = "hasValue";
    public static final String APPROVALISNEW = "approvalIsNew";
    public static final String NOAUTOFILLDATA = "noAutoFillData";
    public static final String ISDDORQYWX = "isDDOrQYWX";
    public static final String TRANSFERRECORDPAGEID = "transferRecordPageId";
    public static final String PROCINSTID = "procInstId";
    public static final String ISCUSTOMCHAT = "isCustomChat";
    /**
     * String forms of the booleans, compared case-insensitively when read back from the page
     * cache.
     */
    public static final String FALSEFLAG = "false";
    public static final String TRUEEFLAG = "true";

    /**
     * Client action name; the client renders the record list when it receives an action with this
     * name.
     */
    public static final String SHOW_APPROVALRECORD = "SHOW_APPROVALRECORD";
    public static final String HIDEAPPROVALRECORD = "hideApprovalRecord";
    public static final String ISPC = "isPC";
    public static final String SHOWALLAPPROVALRECORD = "showAllApprovalRecord";
    /**
     * Callback id that ties the PC group-chat confirm dialog in itemClick to its handler in
     * confirmCallBack.
     */
    private static final String PC_SHOWGROUPDISCUSSFUNC_CALL_BACK_CONFIRM = "pcShowGroupDiscussFuncCallBackConfirm";
    /**
     * Business key (the bill primary key as a string) whose records are shown; while empty,
     * bindData may fill it from the bill.
     */
    private String businessKey;
    /**
     * Raw map form of the records, kept only when supplied through setData.
     */
    private List<Map<String, Object>> data = new ArrayList();
    /**
     * Typed record groups last sent to the client; setArData never stores null, so an empty list
     * stands for "no records".
     */
    private List<IApprovalRecordGroup> arData = new ArrayList();
    private static final String APPROVALRECORDINVOKEFROMBILL = "approvalRecordInvokeFromBill";

    public void setCustomChat(Boolean isCustomChat) {
        // The flag lives in the page cache rather than in a field, so it survives between requests
        // on the same page.
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        pageCache.put(ISCUSTOMCHAT, isCustomChat.toString());
    }

    public Boolean getIsCustomChat() {
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        // A missing cache entry means "not custom"; otherwise only the text "true", in any case,
        // gives true.
        Boolean isCustomChat = pageCache.get(ISCUSTOMCHAT) == null;
        Boolean isTrue = TRUEEFLAG.equalsIgnoreCase(pageCache.get(ISCUSTOMCHAT));
        return isCustomChat ? Boolean.FALSE : isTrue;
    }

    public List<Map<String, Object>> getData() {
        return this.data;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        // Setting the key also loads the records and sends them to the client at once through
        // setArData.
        this.logger.debug("审批记录组件设置businessKey：" + businessKey);
        this.businessKey = businessKey;
        try {
            // A configured custom class takes over completely and is asked for the records even
            // when some are already loaded.
            String customApprovalRecordClass = WfConfigurationUtil.getCustomApprovalRecordClass();
            if (WfUtils.isNotEmpty(customApprovalRecordClass)) {
                this.setArData(ExternalInterfaceUtil.invokeCustomApprovalRecordExtItf(customApprovalRecordClass, businessKey));
            } else {
                TaskService taskService = ServiceFactory.getService(WorkflowService.class).getTaskService();
                // Without a custom class, records are queried only while none are loaded, so a
                // second call with another key keeps the first key's records.
                if (CollectionUtil.isEmpty(this.arData)) {
                    Long processInstanceId = null;
                    if (WfUtils.isNotEmpty(businessKey)) {
                        WorkflowService workflowService = ServiceFactory.getService(WorkflowService.class);
                        processInstanceId = workflowService.getRuntimeService().getProcInstIdByBusKey(businessKey);
                        if (WfUtils.isNotEmpty(processInstanceId)) {
                            // The parameter map is created on demand because the procInstId stored
                            // here is read later by setArData and cached for the chat actions.
                            if (this.getParameters() == null) {
                                this.setParameters(new HashMap(20));
                            }

                            this.getParameters().put("procInstId", processInstanceId);
                        }
                    }

                    // The query runs even when no process instance was found, with a null id and
                    // the business key.
                    this.setArData(taskService.queryApprovalRecord(processInstanceId, businessKey));
                }
            }
        } catch (KDException e) {
            // A platform failure shows an empty list instead of an error; other exception types
            // still propagate.
            this.setArData(Collections.emptyList());
        }

    }

    public List<IApprovalRecordGroup> getArData() {
        return this.arData;
    }

    @Override
    public void bindData(BindingContext object) {
        // Auto-fill is skipped when the parameters carry any non-empty noAutoFillData value or
        // when the form was opened with hideApprovalRecord set to "true"; in that case only the
        // parent binding runs.
        if ((this.getParameters() == null || !WfUtils.isNotEmptyString(this.getParameters().get("noAutoFillData"))) && !"true".equals(this.getView().getFormShowParameter().getCustomParam("hideApprovalRecord"))) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            // The hasValue flag is set by setArData, so records already sent in this request are
            // not queried again; only bill views are filled from the model.
            if (WfUtils.isEmpty(pageCache.get(this.getKey() + "hasValue")) && this.getView() instanceof BillView) {
                IBillModel billModel = (IBillModel) this.view.getModel();
                Object pkValue = billModel.getPKValue();

                ArchiveRouteIndexCondition condition = new ArchiveRouteIndexCondition("businessKey", String.valueOf(pkValue));
                // Archive route info is injected before any query so that records of archived
                // process instances can be found for this business key.
                ArchiveFormService.create().injectArchiveRouteInfo(this.view, "wf_hiprocinst", condition);

                // A null, empty or "0" key means an unsaved bill, which has no history, so an
                // empty list is shown.
                if (pkValue != null && WfUtils.isNotEmpty(String.valueOf(pkValue)) && !"0".equals(String.valueOf(pkValue))) {
                    this.logger.debug("审批记录组件bindData设置pkValue：" + pkValue);
                    // Long and String keys take the same path; the parameters are replaced
                    // wholesale, dropping any set earlier, and isPC is chosen by whether this is
                    // the mobile bill view.
                    if (pkValue instanceof Long && WfUtils.isNotEmpty((Long) pkValue)) {
                        if (WfUtils.isEmpty(this.businessKey)) {
                            Map<String, Object> parameters = new HashMap();
                            if (this.getView() instanceof MobileBillView) {
                                parameters.put("isPC", "false");
                            } else {
                                parameters.put("isPC", "true");
                            }

                            parameters.put("approvalRecordInvokeFromBill", "true");
                            this.setParameters(parameters);
                            this.setBusinessKey(String.valueOf(pkValue));
                        }
                    } else if (pkValue instanceof String && WfUtils.isNotEmptyString(pkValue) && WfUtils.isEmpty(this.businessKey)) {
                        Map<String, Object> parameters = new HashMap();
                        if (this.getView() instanceof MobileBillView) {
                            parameters.put("isPC", "false");
                        } else {
                            parameters.put("isPC", "true");
                        }

                        parameters.put("approvalRecordInvokeFromBill", "true");
                        this.setParameters(parameters);
                        this.setBusinessKey(String.valueOf(pkValue));
                    }
                } else {
                    this.setArData(Collections.emptyList());
                }
            }

            // The flag is removed after binding, so the next bindData on this page queries afresh.
            super.bindData(object);
            pageCache.remove(this.getKey() + "hasValue");
        } else {
            super.bindData(object);
        }

    }

    public void setArData(List<IApprovalRecordGroup> arData) {
        // Null or empty input becomes a new mutable list, so arData is never null after this call.
        if (arData == null || arData.isEmpty()) {
            arData = new ArrayList();
        }

        this.arData = arData;
        Map<String, Object> param = new HashMap();
        // An explicit pageId parameter lets the payload target a page other than this view's own.
        if (this.getParameters() != null && this.getParameters().get("pageId") != null) {
            param.put("pageId", this.getParameters().get("pageId"));
        } else {
            param.put("pageId", this.getView().getPageId());
        }

        // Sorting and every display flag below apply only when an isPC parameter is present;
        // without it the payload carries no flags.
        if (this.getParameters() != null && this.getParameters().get("isPC") != null) {
            String isPC = (String) this.getParameters().get("isPC");
            param.put("isPC", isPC);
            ApprovalRecordUtil.sortItems(arData, isPC);
            if (this.getParameters().get("hideMoreChat") != null) {
                param.put("hideMoreChat", this.getParameters().get("hideMoreChat"));
            }

            // Mobile pages always hide the "more chat" entry, whatever the parameter says, and a
            // disabled Yunzhijia setting hides both chat entries.
            if ("false".equalsIgnoreCase(isPC)) {
                param.put("hideMoreChat", true);
            }

            if (!WfConfigurationUtil.isYunzhijiaEnable()) {
                param.put("hideMoreChat", true);
            }

            if (this.getParameters().get("hideChat") != null) {
                param.put("hideChat", this.getParameters().get("hideChat"));
            }

            if (!WfConfigurationUtil.isYunzhijiaEnable()) {
                param.put("hideChat", true);
            }

            if (this.getParameters().get("noTimeLine") != null) {
                param.put("noTimeLine", this.getParameters().get("noTimeLine"));
            }

            if (this.getParameters().get("isDDOrQYWX") != null) {
                param.put("isDDOrQYWX", this.getParameters().get("isDDOrQYWX"));
            }

            // Parent-process navigation is offered only for a single process instance, not when
            // showAllApprovalRecord is requested; the procInstId parameter must hold a Long.
            if (this.getParameters().get("procInstId") != null && this.getParameters().get("showAllApprovalRecord") == null) {
                Long procInstId = (Long) this.getParameters().get("procInstId");
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(procInstId, "wf_historicalprocesses");
                String superProcInstIdStr = dynamicObject.getString("superProcessInstanceId");
                // When the third-party data source handles the parent process it fills the payload
                // itself; otherwise superProcInstId is added only if a real parent exists ("0"
                // means none) and that parent is an AuditFlow.
                if (!TrdDataSourceProcessUtil.loadTrdDataParentProcess(this.getView(), param, procInstId, superProcInstIdStr)) {
                    if (WfUtils.isNotEmpty(superProcInstIdStr) && !"0".equals(superProcInstIdStr) &&
                            ProcessType.AuditFlow.name().equals(ViewFlowchartUtil.getWorkFlowType(Long.valueOf(superProcInstIdStr)))) {
                        param.put("superProcInstId", superProcInstIdStr);
                    }
                }
            }
        }

        // Only the literal "true", in any case, counts as opened from a bill; signature urls are
        // resolved only then.
        boolean invokeFromBill = this.getParameters() != null && this.getParameters().get("approvalRecordInvokeFromBill") != null && "true".equalsIgnoreCase((String) this.getParameters().get("approvalRecordInvokeFromBill"));

        // Adapt the HTML of each message and, when opened from a bill, resolve signature urls
        for (IApprovalRecordGroup arDatum : arData) {
            List<IApprovalRecordItem> children = arDatum.getChildren();
            if (children != null && children.size() != 0) {
                for (IApprovalRecordItem approvalRecordItem : children) {
                    String message = approvalRecordItem.getMessage();
                    // Empty or null messages are kept as they are; others are rewritten by the
                    // HTML adapter, which mutates the items held in arData.
                    approvalRecordItem.setMessage(StringUtils.isEmpty(message) ? message : ApprovalRecordHtmlAdapter.adaptHtml(approvalRecordItem.getMessage()));
                    if (invokeFromBill) {
                        SignatureUtils.handleApprovalRecordSignatureUrl(approvalRecordItem);
                    }
                }
            }
        }

        param.put("approvalRecordItems", arData);
        param.put("key", this.getKey());
        this.initPersonalLabelName(param);
        if (this.getParameters() != null && this.getParameters().get("approvalIsNew") != null) {
            param.put("approvalIsNew", this.getParameters().get("approvalIsNew"));
        }

        // The action is queued on the client proxy, so the client renders the records after this
        // request returns.
        this.getView().getService(IClientViewProxy.class).addAction("SHOW_APPROVALRECORD", param);
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        Map<String, Object> parameter = this.getParameters();
        Object procInstId = null;
        if (null != parameter) {
            procInstId = parameter.get("procInstId");
        }

        Map<String, String> cacheMap = new HashMap(2);
        // An absent process id is cached as an empty string, so openChart and
        // getGroupNameByExpression find an empty value instead of a stale one.
        cacheMap.put("procInstId", null == procInstId ? "" : procInstId.toString());
        // This flag makes the next bindData in the same request skip the automatic query.
        cacheMap.put(this.getKey() + "hasValue", "hasValue");
        pageCache.put(cacheMap);
    }

    public void initPersonalLabelName(Map<String, Object> param) {
        ApprovalRecordUtil.initPersonalLabelName(param);
    }

    public void setData(List<Map<String, Object>> data) {
        // Null is ignored, leaving the current records in place; non-null data is converted and
        // sent to the client straight away.
        if (data != null) {
            this.data = data;
            this.arData = this.dataConversion(data);
            this.setArData(this.arData);
        }
    }

    /**
     * Each map must hold non-null "group" and "groupDecisionType" values and a "children" list; a
     * missing one throws a NullPointerException.
     */
    private List<IApprovalRecordGroup> dataConversion(List<Map<String, Object>> data) {
        List<IApprovalRecordGroup> list = new ArrayList(data.size());
        for (Map<String, Object> map : data) {
            ApprovalRecordGroup item = new ApprovalRecordGroup();
            item.setGroup(map.get("group").toString());
            item.setGroupDecisionType(map.get("groupDecisionType").toString());
            List<Map<String, Object>> children = (List) map.get("children");
            item.setChildren(this.getChildren(children));
            list.add(item);
            item = null;
        }

        return list;
    }

    /**
     * Maps client-style keys to item fields, e.g. "userName" to assignee and "resultName" to
     * result; a missing or null value becomes "".
     */
    private List<IApprovalRecordItem> getChildren(List<Map<String, Object>> children) {
        List<IApprovalRecordItem> list = new ArrayList(children.size());
        for (Map<String, Object> map : children) {
            ApprovalRecordItem item = new ApprovalRecordItem();
            item.setAssignee(this.getStringVal(map.get("userName")));
            item.setAvatar(this.getStringVal(map.get("avatar")));
            item.setDecisionType(this.getStringVal(map.get("decisionType")));
            item.setMessage(this.getStringVal(map.get("message")));
            item.setOpenId(this.getStringVal(map.get("openId")));
            item.setTime(this.getStringVal(map.get("time")));
            item.setResult(this.getStringVal(map.get("resultName")));
            list.add(item);
            item = null;
        }

        return list;
    }

    private String getStringVal(Object obj) {
        return WfUtils.isNullObject(obj) ? "" : obj.toString();
    }

    public void itemClick(LinkedHashMap<?, ?> param) {
        this.logger.debug("approvalRecord.itemClick:" + SerializationUtils.toJsonString(param));
        Object openChatForMob = param.get("openChatForMob");
        String clickScene = (String) param.get("clickScene");
        ConfirmCallBackListener confirmCallBackListener;
        String customVaule;
        // On PC (no openChatForMob flag) a "moreChat" click first asks for confirmation; the click
        // data travels as JSON in the dialog's custom value.
        if (openChatForMob == null && "moreChat".equals(clickScene)) {
            confirmCallBackListener = new ConfirmCallBackListener("pcShowGroupDiscussFuncCallBackConfirm", this);
            customVaule = SerializationUtils.toJsonString(param);
            this.getView().showConfirm(null, ResManager.loadKDString("即将打开云之家并发起群聊，确定发起？", "ApprovalPluginNew_82", "bos-wf-formplugin", new Object[0]), null, MessageBoxOptions.OKCancel, null, confirmCallBackListener, null, customVaule);
        } else {
            this.openChart(param);
        }

    }

    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Only the Yes answer to this control's confirm dialog opens the chat; cancelling does
        // nothing.
        if ("pcShowGroupDiscussFuncCallBackConfirm".equals(evt.getCallBackId()) && MessageBoxResult.Yes.equals(evt.getResult())) {
            String customVaule = evt.getCustomVaule();
            LinkedHashMap<?, ?> param = SerializationUtils.fromJsonString(customVaule, LinkedHashMap.class);
            this.openChart(param);
        }

    }

    private void openChart(LinkedHashMap<?, ?> param) {
        // Read first because the current user is never a chat target.
        String currentOpenId = RequestContext.get().getUserOpenId();
        if (param == null) {
            return;
        }

        List<String> ids = (List) param.get("openIds");
        if (ids != null && ids.size() != 0) {
            // remove(Object) drops only the first match; the set below then removes duplicates,
            // e.g. [A, me, B, A] becomes [A, B, A] and then {A, B}.
            if (ids.contains(currentOpenId)) {
                ids.remove(currentOpenId);
            }

            if (ids.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("当前节点参与人只有本人，不能创建讨论组。", "ApprovalPagePluginNew_12", "bos-wf-formplugin", new Object[0]), 3000);
                return;
            }

            Set<String> openIdSet = ids.stream().collect(Collectors.toSet());
            String[] openIds = openIdSet.toArray(new String[0]);
            Object businessKey = param.get("businessKey");
            // A "moreChat" click without a business key falls back to the process id cached by
            // setArData, preferring processInstanceId over procInstId.
            if (ObjectUtils.isEmpty(businessKey) && "moreChat".equals(param.get("clickScene"))) {
                String processInstanceId = this.getView().getPageCache().get("processInstanceId");
                if (processInstanceId == null) {
                    processInstanceId = this.getView().getPageCache().get("procInstId");
                }

                if (StringUtils.isNotEmpty(processInstanceId)) {
                    ((Map) param).put("businessKey", processInstanceId);
                }
            }

            // Custom chat hands the ids and click data to form plugins as an openCustomChat event;
            // Yunzhijia is not used then.
            if (this.getIsCustomChat()) {
                FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
                OpenCustomChatEvent args = new OpenCustomChatEvent(this.getView(), "approvalrecord", "openCustomChat", null, openIds, param);
                proxy.fireCustomEvent(args);
            } else if (WfConfigurationUtil.isYunzhijiaEnable()) {
                Object openChatForMob = param.get("openChatForMob");
                String groupName = (String) param.get("groupName");
                String copyGroupName = (String) param.get("groupName");
                String reviewDiscussName = ResManager.loadKDString("会审讨论", "ApprovalPluginNew_46", "bos-wf-formplugin", new Object[0]);
                // The group name is rebuilt from configuration only when the click supplied none
                // and the configured reset switch is on.
                if (WfUtils.isEmpty(groupName) && !reviewDiscussName.equalsIgnoreCase(groupName) && YZJGroupUtil.isResetGroupName()) {
                    Map<String, Object> buildParam = new HashMap(2);
                    Map invokeRet = this.resetYZJGroupProperties(param, buildParam);
                    if (invokeRet != null && invokeRet.get("groupName") != null) {
                        groupName = (String) invokeRet.get("groupName");
                        param.putAll(invokeRet);
                    }
                }

                // A name supplied by the click is cleared from the map, while the local groupName
                // still carries it into openChat on the PC path.
                if (WfUtils.isNotEmpty(copyGroupName)) {
                    Map temp = new HashMap(param.size());
                    temp.put("groupName", "");
                    param.putAll(temp);
                }

                // Only an openChatForMob value that parses to true takes the phone path; platform
                // errors show their own message, other errors a generic one.
                if (WfUtils.isNotEmptyString(openChatForMob) && Boolean.parseBoolean(openChatForMob.toString())) {
                    try {
                        this.openPhoneChat(openIds, param);
                    } catch (KDException e) {
                        this.getView().showTipNotification(e.getMessage(), 3000);
                    } catch (Exception e) {
                        this.getView().showTipNotification(ResManager.loadKDString("云之家功能异常，无法进行沟通。", "ApprovalRecord_13", "bos-wf-formplugin", new Object[0]), 3000);
                    }
                } else {
                    this.openChat(openIds, groupName, param);
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请先开通云之家再建立沟通。", "ApprovalRecord_3", "bos-wf-formplugin", new Object[0]), 3000);
            }
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("无讨论人员", "ApprovalRecord_1", "bos-wf-formplugin", new Object[0]), 3000);
        }
    }

    /**
     * Expects params as "taskId_userId_hideChat", e.g. "1001_2002_true" yields taskId 1001, userId
     * 2002 and hideChat "true"; fewer than three parts throws an ArrayIndexOutOfBoundsException.
     */
    public void showFormByTips(String params, String elementId, String triggerType) {
        if (WfUtils.isEmpty(params)) {
            String tips = ResManager.loadKDString("显示tips配置错误，原因：控件“%s”显示tips属性formId不能为空。", "ApprovalRecord_4", "bos-wf-formplugin", new Object[0]);
            String format = String.format(tips, this.getKey());
            String title = ResManager.loadKDString("显示tips配置错误", "ApprovalRecord_6", "bos-wf-formplugin", new Object[0]);
            this.getView().showErrMessage(format, title);
        } else {
            String taskId = params.split("_")[0];
            String userId = params.split("_")[1];
            String hideChat = params.split("_")[2];
            BeforeShowTipsEvent event = new BeforeShowTipsEvent(this);
            FormShowParameter param = event.getFormshowParameter();
            if (param == null) {
                param = new FormShowParameter();
            }

            Map<String, Object> formParam = new HashMap();
            // The task form opens as a tooltip anchored at this control, and elementId tells the
            // client which record element it belongs to.
            param.getOpenStyle().setShowType(ShowType.ToolTips);
            HashMap<String, String> custParam = new HashMap();
            custParam.put("elementId", elementId);
            formParam.put("taskId", taskId);
            formParam.put("userId", userId);
            formParam.put("hideChat", hideChat);
            param.setCustomParams(formParam);
            param.getOpenStyle().setCustParam(custParam);
            param.getOpenStyle().setTargetKey(this.getKey());
            param.setFormId("wf_teamwork_task");
            this.getView().showForm(param);
        }
    }

    /**
     * Opens the approver list modally; the custom parameter keys are lower-case and must match
     * what the wf_approverinfos form reads.
     */
    public void showApprovalsPage(List<Map<String, Object>> approvers, String signType, String groupDecisionType, String throughRule, Boolean isDDOrQYWX) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("approvers", approvers);
        parameter.setCustomParam("signtype", signType);
        parameter.setCustomParam("groupdecisiontype", groupDecisionType);
        parameter.setCustomParam("throughrule", throughRule);
        parameter.setCustomParam("isddorqywx", isDDOrQYWX);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_approverinfos");
        this.getView().showForm(parameter);
    }

    public void showPersonInfo(String userId) {
        // userId must not be null, since trim is called on it; nothing happens when Yunzhijia is
        // disabled or the user has no open id.
        if (!StringUtils.isEmpty(userId.trim()) && WfConfigurationUtil.isYunzhijiaEnable()) {
            DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle(userId, "bos_user", "useropenid");
            String openId = loadSingle.getString("useropenid");
            if (StringUtils.isEmpty(openId.trim())) {
                return;
            }

            HashMap<String, Object> map = new HashMap();
            map.put("method", "personInfo");
            HashMap<String, String> person = new HashMap();
            person.put("openId", openId);
            map.put("args", person);
            // The profile is opened by a client-side command, not by a server form.
            this.getView().executeClientCommand("callYZJApi", new Object[]{map});
        }

    }

    public void showCoordinateInfo(String taskId, String userId, boolean containAutoCoordinate) {
        if (StringUtils.isBlank(taskId)) {
            this.getView().showMessage(ResManager.loadKDString("taskID为空，请联系管理员。", "ApprovalRecord_9", "bos-wf-formplugin", new Object[0]));
        } else if (StringUtils.isBlank(userId)) {
            this.getView().showMessage(ResManager.loadKDString("userID不能为空，请联系管理员。", "ApprovalRecord_10", "bos-wf-formplugin", new Object[0]));
        } else {
            this.injectArchiveRouteInfo();
            List<IApprovalRecordItem> records = CoordinateRecordUtil.getCoordinateRecordsTagTransfer(taskId, containAutoCoordinate);
            SignatureUtils.handleApprovalRecordSignatureUrl(records);
            Map<String, Object> ret = new HashMap();
            ret.put("key", this.getKey());
            // The key pairs the task and the user so the client can attach the reply to the record
            // element that asked for it.
            ret.put("coordinate_key", taskId + "_" + userId);
            ret.put("coordinate_value", records);
            IClientViewProxy iClientViewProxy = this.getView().getService(IClientViewProxy.class);
            iClientViewProxy.addAction("SHOW_COORDINATE", ret);
        }
    }

    public void showAutoCoordinateInfo(String groupId) {
        this.injectArchiveRouteInfo();
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        // groupId must be a numeric string; Long.valueOf throws on anything else.
        List<IApprovalRecordItem> records = wfService.getTaskService().getAutoCoordinateRecordCmd(Long.valueOf(groupId));
        SignatureUtils.handleApprovalRecordSignatureUrl(records);
        Map<String, Object> ret = new HashMap();
        ret.put("key", this.getKey());
        ret.put("coordinate_key", groupId);
        ret.put("coordinate_value", records);
        IClientViewProxy iClientViewProxy = this.getView().getService(IClientViewProxy.class);
        iClientViewProxy.addAction("SHOW_AUTOCOORDINATE", ret);
    }

    public void showAttachmentInfo(String attacheId, String downloadUrl, String attachmentIds) {
        ApprovalRecordComponent approvalRecordComponent = new ApprovalRecordComponent(this.getView(), this.getKey());
        approvalRecordComponent.showAttachmentInfo(attacheId, downloadUrl, attachmentIds);
    }

    public void clickCustomizeLink(Map<String, String> params) {
        DesignerPluginUtil.showCustomizedForm(this.getView(), params);
    }

    public void showTransferRecord(String taskId, String userId, boolean coordinate) {
        // Guards against opening a second transfer-record window while the first is still open.
        boolean result = this.isAlreadyOpened();
        if (!result) {
            ApprovalPluginUtil.showTransferRecord(this.getView(), taskId, userId, coordinate);
        }

    }

    public void showTransferRecordYZJ(Map<String, String> value, boolean coordinate) {
        boolean result = this.isAlreadyOpened();
        if (!result) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("wf_mobiletransferrecord");
            parameter.setCustomParam("value", SerializationUtils.toJsonString(value));
            parameter.setCustomParam("coordinate", coordinate);
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            // The new page id is cached before showing so that isAlreadyOpened can find this
            // window on the next click.
            pageCache.put("transferRecordPageId", parameter.getPageId());
            this.getView().showForm(parameter);
        }

    }

    private boolean isAlreadyOpened() {
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String pageId = pageCache.get("transferRecordPageId");
        // A cached id counts only while the view still exists, so a window the user has closed no
        // longer blocks a new one.
        if (!WfUtils.isEmpty(pageId) && this.getView().getView(pageId) != null) {
            return true;
        }

        return false;
    }

    public void showChildProcessInfo(Map<String, Object> params, String procInstId, String subCrossTenantInfo) {
        // A cross-tenant or third-party data source opens the sub-process itself; only otherwise
        // are records loaded locally.
        if (TrdDataSourceProcessUtil.openSubRecordTrdDataSource(procInstId, subCrossTenantInfo, this.getView(), params)) {
            params.put("key", this.getKey());
        } else {
            this.showChildProcessInfo(params, procInstId);
        }

    }

    public void showChildProcessInfo(Map<String, Object> params, String procInstId) {
        this.injectArchiveRouteInfo();
        // Records are loaded into params, and their open ids are merged into the page cache so a
        // later group chat can include sub-process participants.
        ApprovalRecordUtil.setApprovalRecordItems(params, Long.valueOf(procInstId), "showChildProcessInfo");
        this.setOpenIdsForApprovalRecord(params);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(procInstId, "wf_historicalprocesses");
        String superProcInstId = dynamicObject.getString("superProcessInstanceId");
        // superProcInstId lets the client offer a way back to the parent process.
        params.put("superProcInstId", superProcInstId);
        params.put("key", this.getKey());
        IClientViewProxy iClientViewProxy = this.getView().getService(IClientViewProxy.class);
        iClientViewProxy.addAction("SHOW_APPROVALRECORD", params);
    }

    public void backToParentProcess(Map<String, Object> params, String procInstId) {
        // Mirrors showChildProcessInfo: the third-party source first, otherwise the local records
        // of the given process.
        if (TrdDataSourceProcessUtil.openParentRecordTrdDataSource(procInstId, this.getView(), params)) {
            params.put("key", this.getKey());
        } else {
            this.injectArchiveRouteInfo();
            ApprovalRecordUtil.setApprovalRecordItems(params, Long.valueOf(procInstId), "backToParentProcess");
            this.setOpenIdsForApprovalRecord(params);
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(procInstId, "wf_historicalprocesses");
            String superProcInstIdStr = dynamicObject.getString("superProcessInstanceId");
            if (!TrdDataSourceProcessUtil.loadTrdDataParentProcess(this.getView(), params, Long.parseLong(procInstId), superProcInstIdStr)) {
                // An empty or "0" parent id is sent as null, so the client shows no further back
                // link.
                if (WfUtils.isEmpty(superProcInstIdStr) || "0".equals(superProcInstIdStr)) {
                    superProcInstIdStr = null;
                }

                params.put("superProcInstId", superProcInstIdStr);
            }

            params.put("key", this.getKey());
            IClientViewProxy iClientViewProxy = this.getView().getService(IClientViewProxy.class);
            iClientViewProxy.addAction("SHOW_APPROVALRECORD", params);
        }
    }

    /**
     * Open ids accumulate across navigations in the page cache as a JSON list; new ids are
     * appended to the cached ones without removing duplicates.
     */
    private void setOpenIdsForApprovalRecord(Map<String, Object> params) {
        String approvalRecordItems = this.getView().getPageCache().get("approvalRecordItems");
        List<String> openIds = null;
        if (WfUtils.isNotEmptyString(approvalRecordItems)) {
            openIds = SerializationUtils.fromJsonString(approvalRecordItems, List.class);
        }

        List openIdsForApprovalRecord = null;
        if (params != null && params.get("approvalRecordItems") != null) {
            List approvalRecordItemsNew = (List) params.get("approvalRecordItems");
            openIdsForApprovalRecord = ApprovalPluginUtil.getOpenIdsForApprovalRecord(approvalRecordItemsNew);
        }

        if (openIds != null) {
            if (openIdsForApprovalRecord != null && openIdsForApprovalRecord.size() > 0) {
                openIds.addAll(openIdsForApprovalRecord);
            }
        } else if (openIdsForApprovalRecord != null && openIdsForApprovalRecord.size() > 0) {
            openIds = openIdsForApprovalRecord;
        }

        if (openIds != null) {
            this.getView().getPageCache().put("approvalRecordItems", SerializationUtils.toJsonString(openIds));
        }

    }

    /**
     * A bill that entered workflow more than once is queried by business key and entity across all
     * its runs; otherwise only the given process instance is queried.
     */
    private List<IApprovalRecordGroup> getApprovalRecordItems(DynamicObject procInstObject, String procInstId, Map<String, Object> recordParams) {
        String businesskey = procInstObject.getString("businessKey");
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        Long times = wfService.getRuntimeService().findBillEnterProcessTimes(businesskey);
        times = Optional.ofNullable(times).orElseGet(() -> {
            return 0L;
        });
        return times > 1L ? wfService.getTaskService().queryApprovalRecord(businesskey, procInstObject.getString("entityNumber"), true) : wfService.getTaskService().queryApprovalRecord(null, Long.valueOf(procInstId), recordParams);
    }

    private void injectArchiveRouteInfo() {
        ArchiveFormService.create().injectArchiveRouteInfo(this.view);
    }

    /**
     * Reads a JSON setting with optional "entitynumber" (comma list), "class" and "expression"
     * keys; a plugin class wins over an expression.
     */
    private Map resetYZJGroupProperties(LinkedHashMap param, Map<String, Object> buildParam) {
        Object configCenterVal = WfConfigurationUtil.getConfigCenterVal("workflow.groupNameForApprovalRecord");
        if (WfUtils.isNotNullObject(configCenterVal)) {
            this.buildParamIfNeed(buildParam);
            String jsonValue = configCenterVal.toString();
            if (jsonValue.length() > 0) {
                JSONObject jsonObject = SerializationUtils.fromJsonString(jsonValue, JSONObject.class);
                if (!this.isMatchEntityNumber(jsonObject, buildParam)) {
                    // An entity not listed leaves the map unchanged, so the caller keeps the empty
                    // group name.
                    return param;
                }

                String expression = jsonObject.getString("expression");
                String pluginClass = jsonObject.getString("class");
                String defaultGroupName = param.get("groupName") == null ? "" : (String) param.get("groupName");
                String groupName = "";
                if (WfUtils.isNotEmpty(pluginClass)) {
                    Map<String, Object> invokeRet = YZJGroupUtil.invokeBizPlugin(ExtItfCallerType.GROUPNAMEFORAPPROVALRECORD, pluginClass, buildParam);
                    if (invokeRet != null) {
                        param.putAll(invokeRet);
                    } else {
                        param.put(groupName, defaultGroupName);
                    }
                }

                if (WfUtils.isNotEmpty(expression) && WfUtils.isEmpty(pluginClass)) {
                    groupName = this.getGroupNameByExpression(expression, buildParam);
                    if (WfUtils.isNotEmpty(groupName)) {
                        param.put("groupName", groupName);
                    }
                }

                // Null tells openChart that neither a plugin class nor an expression is
                // configured, so the name stays as it was.
                if (WfUtils.isEmpty(expression) && WfUtils.isEmpty(pluginClass)) {
                    return null;
                }
            }
        }

        return param;
    }

    private String getGroupNameByExpression(String expression, Map<String, Object> buildParam) {
        // The id built from the form's parameters is tried first, then the ids cached on the page.
        Object instanceId = buildParam.get("processInstanceId");
        Long processInstanceId = null;
        if (instanceId != null) {
            processInstanceId = Long.parseLong(buildParam.get("processInstanceId").toString());
        }

        if (processInstanceId == null) {
            String processInstId = this.getView().getPageCache().get("processInstanceId");
            if (processInstId == null) {
                processInstId = this.getView().getPageCache().get("procInstId");
            }

            if (StringUtils.isNotEmpty(processInstId)) {
                processInstanceId = Long.valueOf(processInstId);
            }
        }

        return this.getGroupName(expression, processInstanceId);
    }

    private String getGroupName(String expression, Long processInstanceId) {
        String groupName = "";
        // An empty result is returned whenever the expression, the process instance, its entity
        // number or its business key is missing.
        if (!StringUtils.isBlank(expression) && !StringUtils.isBlank(processInstanceId)) {
            String entityNumber = "";
            String businessKey = "";
            DynamicObject query = QueryServiceHelper.queryOne("wf_hiprocinst", "businesskey,entitynumber,startname", new QFilter[]{new QFilter("id", "=", processInstanceId)});
            if (query != null) {
                businessKey = query.getString("businesskey");
                entityNumber = query.getString("entitynumber");
            }

            if (!StringUtils.isBlank(entityNumber) && !StringUtils.isBlank(businessKey)) {
                // {billname} becomes a reference to the bill-type field's name when the entity has
                // one, else the bill's display name; {billno} is remapped to a bill-number field
                // not named "billno", and only when {billname} is also present. E.g. bill type
                // "billtype" and bill number "number" turn "{billname}-{billno}" into
                // "{billtype.name}-{number}".
                if (expression.contains("{billname}")) {
                    MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                    // A non-bill entity yields an empty name when {billname} is used.
                    if (!(mainEntityType instanceof BillEntityType)) {
                        return groupName;
                    }

                    BillEntityType billEntityType = (BillEntityType) mainEntityType;
                    String billName = billEntityType.getDisplayName().getLocaleValue();
                    String billType = billEntityType.getBillType();
                    String billNo = billEntityType.getBillNo();
                    if (StringUtils.isNotBlank(billType)) {
                        expression = expression.replace("{billname}", "{" + billType + ".name}");
                    } else {
                        expression = expression.replace("{billname}", billName);
                    }

                    if (StringUtils.isNotBlank(billNo) && !"billno".equals(billNo)) {
                        expression = expression.replace("{billno}", "{" + billNo + "}");
                    }
                }

                // {creator.name} is replaced with the process starter's name before the remaining
                // placeholders are evaluated against the bill.
                if (expression.contains("{creator.name}") && query != null) {
                    String startName = query.getString("startname");
                    if (StringUtils.isNotBlank(startName)) {
                        expression = expression.replace("{creator.name}", startName);
                    }
                }

                DynamicObject dynObj = WfUtils.findBusinessObject(businessKey, entityNumber);
                BusinessModelVariableScope scope = new BusinessModelVariableScope(dynObj);
                groupName = ExpressionCalculatorUtil.contentParser(expression, dynObj, scope, new HashMap(), false);
                this.logger.info("ExpressionCalculator result groupName:" + groupName);
                return groupName;
            } else {
                return groupName;
            }
        } else {
            return groupName;
        }
    }

    /**
     * Returns the process instance's business key, or "" when no row or no key is found.
     */
    private String getPkValue(Long processInstanceId) {
        String businessKey = "";
        DynamicObject query = QueryServiceHelper.queryOne("wf_hiprocinst", "businesskey,entitynumber,billno", new QFilter[]{new QFilter("id", "=", processInstanceId)});
        if (query != null) {
            Object key = query.get("businesskey");
            if (key != null) {
                businessKey = key.toString();
            }
        }

        return businessKey;
    }

    private void buildParamIfNeed(Map<String, Object> param) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String entityNumber = "";
        String pkValue = "";
        // The entity number is taken from "entityNumber", then "entitynumber", then "formkey"; the
        // business key likewise from "businessKey", then "businesskey".
        if (formShowParameter.getCustomParam("entityNumber") != null && WfUtils.isNotEmpty(formShowParameter.getCustomParam("entityNumber").toString())) {
            entityNumber = (String) formShowParameter.getCustomParam("entityNumber");
        } else {
            entityNumber = (String) formShowParameter.getCustomParam("entitynumber");
        }

        if (WfUtils.isEmpty(entityNumber)) {
            entityNumber = (String) formShowParameter.getCustomParam("formkey");
        }

        Long processInstanceId = (Long) formShowParameter.getCustomParam("processInstanceId");
        if (formShowParameter.getCustomParam("businessKey") != null && WfUtils.isNotEmpty(formShowParameter.getCustomParam("businessKey").toString())) {
            pkValue = (String) formShowParameter.getCustomParam("businessKey");
        } else {
            pkValue = (String) formShowParameter.getCustomParam("businesskey");
        }

        Long taskId = 0L;
        // "taskId" is preferred over "taskid"; with neither, taskId stays 0. The value must parse
        // as a long.
        Object taskIdObj = formShowParameter.getCustomParam("taskId") == null ? formShowParameter.getCustomParam("taskid") : formShowParameter.getCustomParam("taskId");
        if (taskIdObj != null) {
            taskId = Long.parseLong(taskIdObj.toString());
        }

        // Only when both entity and key are missing are they taken from the form itself; a
        // BaseShowParameter's pkId is read after a BillShowParameter's and wins.
        if (WfUtils.isEmpty(entityNumber) && WfUtils.isEmpty(pkValue)) {
            entityNumber = formShowParameter.getFormConfig().getEntityTypeId();
            if (formShowParameter instanceof BillShowParameter) {
                pkValue = ((BillShowParameter) formShowParameter).getPkId().toString();
            }

            if (formShowParameter instanceof BaseShowParameter) {
                pkValue = ((BaseShowParameter) formShowParameter).getPkId().toString();
            }
        }

        param.put("taskId", taskId);
        param.put("entityNumber", entityNumber);
        param.put("processInstanceId", processInstanceId);
        param.put("businessKey", pkValue);
        this.logger.info(String.format("buildParamIfNeed.param-[%s]", param));
    }

    /**
     * No configured list matches every entity; otherwise the match is exact per item, so "a, b"
     * does not match "b" because of the space.
     */
    private boolean isMatchEntityNumber(JSONObject jsonObject, Map<String, Object> buildParam) {
        boolean find = false;
        String entityNumber = jsonObject.getString("entitynumber");
        if (WfUtils.isNotEmpty(entityNumber)) {
            List<String> entityNumberConfig = Arrays.stream(entityNumber.split(",")).collect(Collectors.toList());
            if (entityNumberConfig.contains(buildParam.get("entityNumber"))) {
                find = true;
            }
        } else {
            find = true;
        }

        return find;
    }
}
