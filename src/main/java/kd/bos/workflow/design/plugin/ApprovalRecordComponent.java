/*
 * Loads workflow approval data for a form view and pushes it to one client control, identified by
 * the view and control key passed to the constructor. The results go out through IClientViewProxy,
 * either with invokeControlMethod or, for attachment preview, with addAction. loadApprovalRecords
 * resolves the process instance and its BPMN model. It then dispatches to showMessageReceiverInfo
 * for notify-task nodes or to showApprovalRecordsInfo for all other nodes. The coordinate,
 * auto-coordinate and transfer methods inject archive route info first, then query the task
 * service and send a map keyed by a composite string. Every public method except the constructor
 * returns without doing anything when the view is null.
 */
package kd.bos.workflow.design.plugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.attachment.util.ParamUtil;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.workflow.bpmn.model.AuditPointModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.CallActivity;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.NotifyTask;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantInformationHelper;
import kd.bos.workflow.engine.impl.cmd.model.ApprovalHistoryRecord;
import kd.bos.workflow.engine.impl.cmd.model.AuditPointHistoryRecord;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.impl.util.ApprovalRecordHtmlAdapter;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.SecureGuestUrlUtil;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.engine.impl.util.TrdDataSourceProcessUtil;
import kd.bos.workflow.engine.impl.util.WfOperationLogUtil;
import kd.bos.workflow.engine.pojo.TransferLogItem;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.AfterLoadApprovalRecordEvent;
import kd.bos.workflow.taskcenter.plugin.BeforeLoadApprovalRecordEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * 审批记录组件<br>
 * 用于流程图审批记录、协办、转办等信息的展示
 *
 */
public class ApprovalRecordComponent {

    /**
     * Logger for query failures, plugin event errors and the payload sent for attachment preview.
     */
    private static final Log log = LogFactory.getLog(ApprovalRecordComponent.class);

    /**
     * Client control method name shared by the three coordinate methods, so they all land in the
     * same front-end handler.
     */
    private static final String SHOWCOORDINATEINFO = "showCoordinateInfo";

    /**
     * View whose page cache, show parameters and client proxy every method uses; when it is null,
     * every public method returns at once.
     */
    private IFormView view;

    /**
     * Control key passed to invokeControlMethod, so results reach this control and not another one
     * on the form.
     */
    private String key;

    public ApprovalRecordComponent(IFormView view, String key) {
        this.view = view;
        this.key = key;
    }

    /**
     * 预览审批记录中的附件，并收集同批附件中图片的预览地址
     * 
     * @param attacheId
     * @param downloadUrl
     * @param attachmentIds
     */
    public void showAttachmentInfo(String attacheId, String downloadUrl, String attachmentIds) {
        if (this.view == null) {
            return;
        }
        // The id list is checked before the selected id, so a call missing both reports only the
        // list error.
        if (WfUtils.isEmpty(attachmentIds)) {
            this.view.showMessage(
                    ResManager.loadKDString("附件ID集合不能为空，请联系管理员。", "ApprovalRecord_11", "bos-wf-formplugin", new Object[0]));
            return;
        }
        if (WfUtils.isEmpty(attacheId)) {
            this.view.showMessage(
                    ResManager.loadKDString("附件ID不能为空，请联系管理员。", "ApprovalRecord_12", "bos-wf-formplugin", new Object[0]));

            return;
        }
        // Splits the comma list into Long ids, so "12,34" becomes [12L, 34L]; a blank or
        // non-numeric segment makes Long.valueOf throw NumberFormatException.
        String[] ids = attachmentIds.split(",");
        Object[] attacheIds = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            attacheIds[i] = Long.valueOf(ids[i]);
        }
        ORM orm = ORM.create();
        // Loads all languages so that getLocaleString below can fall back to another language when
        // the current one is empty.
        orm.hint().setLoadMultiLang(true);
        DynamicObjectCollection dynamicObjects = orm.query("bd_attachment",
            "id,type,size,name,createtime,filesource,url", new QFilter[] {new QFilter("id", "in", attacheIds)});

        // Only the selected attachment fills these fields; the other attachments in the batch
        // contribute image preview URLs to urlList and nothing else.
        Map<String, Object> attachementInfo = new HashMap<>(32);
        List<String> urlList = new ArrayList();
        IPageCache pageCache = this.view.getPageCache();
        for (DynamicObject dynamicObject : dynamicObjects) {
            String fileExt = dynamicObject.getString("type");
            // The size is parsed as an Integer, so a size outside the int range throws
            // NumberFormatException.
            Integer fileSize = Integer.valueOf(dynamicObject.getString("size"));
            // Ids are compared as strings; if attacheId is not among the queried rows, the action
            // carries only urlList and no file fields.
            if (attacheId != null && attacheId.equals(dynamicObject.getString("id"))) {
                attachementInfo.put("fileId", dynamicObject.getString("id"));
                attachementInfo.put("uid", dynamicObject.getString("id"));

                // 使用多语言名称，当前语言为空时取第一个非空的值
                ILocaleString name = dynamicObject.getLocaleString("name");
                String localeName = name.getLocaleValue();
                // Falls back to the first non-empty value in the locale map's iteration order, so
                // the name is empty only when every language is empty.
                if (WfUtils.isEmpty(localeName)) {
                    Iterator<Map.Entry<String, String>> iterator = name.entrySet().iterator();
                    while (iterator.hasNext()){
                        Map.Entry<String, String> next = iterator.next();
                        if (WfUtils.isNotEmpty(next.getValue())){
                            localeName = next.getValue();
                            break;
                        }
                    }
                }
                // Each value is stored under two key spellings, so the client can read either
                // naming convention.
                attachementInfo.put("fileName", localeName);
                attachementInfo.put("name", localeName);

                attachementInfo.put("fileSize", fileSize);
                attachementInfo.put("size", fileSize);

                attachementInfo.put("fileExt", fileExt);
                attachementInfo.put("type", fileExt);

                attachementInfo.put("downloadUrl", downloadUrl);
                attachementInfo.put("url", downloadUrl);
                // 文件预览url
                Object previewUrl =
                    CoordinateRecordUtil.getPreviewUrl(downloadUrl, dynamicObject.getString("type"), fileSize);
                if (previewUrl != null) {
                    if (pageCache != null) {
                        // Appends the form's entity number from the page cache, e.g. "...&fId="
                        // followed by the cached value; it is skipped when the cache or the value
                        // is absent.
                        String entitynumber = pageCache.get("entitynumber");
                        if (StringUtils.isNotBlank(entitynumber)) {
                            previewUrl = previewUrl + "&fId=" + entitynumber;
                        }
                    }
                    attachementInfo.put("previewUrl", previewUrl);
                    attachementInfo.put("previewurl", previewUrl);
                }
                // The selected image's own preview URL goes into urlList too, so the image gallery
                // includes the image being opened.
                if (CoordinateRecordUtil.isImage(fileExt)) {
                    urlList.add((String)previewUrl);
                }
                // createtime is cast to Timestamp and sent as epoch milliseconds.
                attachementInfo.put("fileTime", ((Timestamp)dynamicObject.get("createtime")).getTime());

                attachementInfo.put("filesource", dynamicObject.getInt("filesource"));

                attachementInfo.put("status", "success");

                attachementInfo.put("fileShowByInstructions", Boolean.TRUE);
                // 旧版预览方式预览方式传给前端
                attachementInfo.put("previewType", ParamUtil.getPreviewType());
            } else {
                // Non-selected attachments matter only when they are images; other file types in
                // the batch are ignored.
                if (CoordinateRecordUtil.isImage(fileExt)) {
                    String url = dynamicObject.getString("url");
                    try {
                        // Strips the version part and URL-encodes the stored url; if this fails,
                        // the error is logged and the raw url is used.
                        url = URLEncoder.encode(CoordinateRecordUtil.removeUrlVersion(url), StandardCharsets.UTF_8.name());
                    }catch (Exception e){
                        log.info(e.getMessage());
                    }
                    String imgDownloadUrl = "";
                    // 给附件下载url加入kd_cs_ticket
                    String kd_cs_ticket = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
                    // 最终采用安全串方式
                    String scene = SecureGuestUrlUtil.getScene(this.view);
                    String terminal = "web";
                    // A "mob" scene switches the terminal passed to getTerminalWay from web to
                    // mobile.
                    if (WfUtils.isNotEmpty(scene) && "mob".equalsIgnoreCase(scene)) {
                        terminal = "mobile";
                    }
                    boolean isNeedSign = StringUtils.equalsIgnoreCase("web",ApprovalPluginUtil.getTerminalWay(this.view, terminal));
                    // encryptURL is used only for the pc scene when the terminal way resolves to
                    // web; every other case builds a secure URL bound to the current form id.
                    if (WfUtils.isNotEmpty(scene) && "pc".equalsIgnoreCase(scene) && isNeedSign) {
                        imgDownloadUrl = SecureGuestUrlUtil.encryptURL(url);
                    }else{
                        String formId = "";
                        if (this.view != null) {
                            formId = view.getFormShowParameter().getFormId();
                        }
                        imgDownloadUrl =
                            SecureGuestUrlUtil.getSecureUrl(url, formId);
                    }

                    if (WfUtils.isNotEmpty(kd_cs_ticket)) {
                        imgDownloadUrl = imgDownloadUrl + "&kd_cs_ticket=" + kd_cs_ticket;
                    }

                    // 图片文件获取预览url
                    Object previewUrl =
                        CoordinateRecordUtil.getPreviewUrl(imgDownloadUrl, dynamicObject.getString("type"), fileSize);

                    // Only non-null preview URLs are collected for the other images.
                    if (previewUrl != null) {
                        urlList.add(previewUrl.toString());
                    }
                }
            }
        }
        // urlList is omitted entirely when no image URL was collected, rather than sent as an
        // empty list.
        if (!urlList.isEmpty()) {
            attachementInfo.put("urlList", urlList);
        }
        IClientViewProxy iClientViewProxy = this.view.getService(IClientViewProxy.class);
        log.info("ApprovalRecord.showAttachmentInfo attachementInfo:" + attachementInfo);
        // Sends the assembled map as a previewAttachment client action.
        iClientViewProxy.addAction("previewAttachment", attachementInfo);
    }

    /**
     * 当选中流程图上节点后，显示审批信息<br>
     * 消息通知节点显示消息接收人，其他节点显示最新审批记录或历史审批记录
     * 
     * @param cellId
     * @param procInstId
     * @param billId
     * @param historic
     */
    public void loadApprovalRecords(String cellId, String procInstId, String billId, boolean historic) {

        if (this.view == null) {
            return;
        }
        // 注入归档路由信息
        injectArchiveRouteInfo();

        WorkflowService workflowService = ServiceFactory.getService(WorkflowService.class);
        RepositoryService repositoryService = workflowService.getRepositoryService();
        Long processInstanceId = null;
        // An explicit procInstId takes precedence over the bill id; when both are empty,
        // getBpmnModel receives a null instance id.
        if (WfUtils.isNotEmpty(procInstId)) {
            processInstanceId = Long.valueOf(procInstId);
        } else if (WfUtils.isNotEmpty(billId)) {
            processInstanceId = workflowService.getRuntimeService().getProcInstIdByBusKey(billId);
        }
        BpmnModel bpmnModel = null;
        try {
            bpmnModel = repositoryService.getBpmnModel(null, processInstanceId);
        } catch (Exception e) {
            log.error(WfUtils.getExceptionStacktrace(e));
        }
        if (bpmnModel == null) {
                 log.debug(String.format("BpmnModel is null, ProcessInstance may have been deleted! ProcessInstanceId: %s", processInstanceId));
            return;
        }
        // The node is looked up in the main process; a null result is not a NotifyTask, so it goes
        // down the approval records path.
        FlowElement cell = bpmnModel.getMainProcess().getFlowElement(cellId);
        if (cell instanceof NotifyTask) {
            showMessageReceiverInfo(cellId, processInstanceId, billId, historic);
        } else {
            showApprovalRecordsInfo(cellId, cell, bpmnModel, processInstanceId, historic, repositoryService);
        }
    }

    /**
     * 
     * 用于展示流程图节点的审批记录信息
     * 
     * @param cellId
     * @param cell
     * @param bpmnModel
     * @param processInstanceId
     * @param historic
     * @param repositoryService
     */
    public void showApprovalRecordsInfo(String cellId, FlowElement cell, BpmnModel bpmnModel, Long processInstanceId,
        boolean historic, RepositoryService repositoryService) {
        if (this.view == null) {
            return;
        }
        
        // For call activities, the user's permission on the node is checked first; without it the
        // method returns silently and the client receives nothing.
        if(cell instanceof CallActivity) {
            ViewFlowChartPermComponent viewFlowChartPermComponent = new ViewFlowChartPermComponent(this.view);
            boolean hasPerm = viewFlowChartPermComponent.cellHasPerm(cellId, processInstanceId);
            if(!hasPerm) {
                return; 
            }
        }

             List<ApprovalHistoryRecord> records = null;
             Map<String, Object> retMap = new HashMap<>();
             // The client key combines node and mode, e.g. "UserTask1-latestRecords" or
             // "UserTask1-historyRecords".
             retMap.put("key", String.format("%s-%s", cellId, historic ? "historyRecords" : "latestRecords"));
             FormViewPluginProxy formViewPluginProxy = this.view.getService(FormViewPluginProxy.class);
             IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
             BeforeLoadApprovalRecordEvent beforeEventArgs = new BeforeLoadApprovalRecordEvent(this,
                 "beforeLoadApprovalRecord", "beforeLoadApprovalRecord", null, cell);
             try {
                 // Plugins may set isShowRecord to "0" in the before-event; the client then
                 // receives only the key and the flag, and no records are loaded. Exceptions
                 // thrown by plugins are logged and loading continues.
                 formViewPluginProxy.fireCustomEvent(beforeEventArgs);
                 if (null != beforeEventArgs && StringUtils.equals("0", beforeEventArgs.getIsShowRecord())) {
                     proxy.invokeControlMethod(this.key, "loadApprovalRecords", new Object[] {retMap,
                         beforeEventArgs.getIsShowRecord()});
                     return;
                 }
             } catch (Exception e) {
                 log.warn("BeforeLoadApprovalRecordEvent_err, e = ", e);
             }

             String oriClient = RequestContext.get().getClient();
             Object isFromMobile = this.view.getFormShowParameter().getCustomParams().get("isFromMobile");
             String terminal = "web";
             // Only a Boolean true custom parameter "isFromMobile" selects the mobile terminal.
             if (isFromMobile instanceof Boolean && (Boolean)isFromMobile) {
                 terminal = "mobile";
             }
             String terminalWay = ApprovalPluginUtil.getTerminalWay(this.view, terminal);
             try {
                 // When the request comes from web but the resolved terminal way is not web, the
                 // client is switched to "mobile" for the record queries; the finally block
                 // restores the original client even when a query throws.
                 if (StringUtils.equalsIgnoreCase("web", oriClient) && !StringUtils.equalsIgnoreCase("web", terminalWay)) {
                     RequestContext.get().setClient("mobile");
                 }
                 // If parent third-party data sources exist, records come from the cross-tenant
                 // handler for the first source's type; otherwise the repository records pass
                 // through the HTML adapter.
                 List<HistoricTrdDataSourceRecordEntity> trdSources = TrdDataSourceProcessUtil.getTrdDataSourcesProcessInfo(processInstanceId, "parent");
                 if (WfUtils.isNotEmptyForCollection(trdSources)) {
                 records = CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(null,
                         trdSources.get(0).getSourceType()).getApprovalHistoryRecordsForViewFlowChart(processInstanceId, cellId, historic, this.view);
                 } else {
                 records =
                     ApprovalRecordHtmlAdapter.approvalHistoryRecordsHtmlAdapter(repositoryService.getApprovalHistoryRecords(processInstanceId,
                         cellId, historic));
             }
             } finally {
                 RequestContext.get().setClient(oriClient);
             }
             // 审批记录附带签名url信息
             SignatureUtils.handleApprovalHisRecordSignatureUrl(records);

             retMap.put("datas", records);

             // This lookup uses the whole model, unlike the main-process lookup done by the
             // caller.
             FlowElement flowElement = bpmnModel.getFlowElement(cellId);

             // Coordinate flags apply only to non-call-activity nodes. showCoordinate is computed
             // only for latest records and only when the list is non-null but empty.
             if (flowElement != null && (!"CallActivity".equals(flowElement.getType()))) {
                 if(!historic) {
                     // 查看是否显示协办
                     if(records != null && records.isEmpty()) {
                         boolean showCoordinate = isShowCoordiante(cellId, processInstanceId);
                         retMap.put("showCoordinate", showCoordinate);
                     }
                 }
                 setAutoCoordinateInfo(records, retMap);
             }
                 // Audit points are attached only for latest records of an AuditTask; the title
                 // comes from the instance's multi-language value, or else from the default "审批要点"
                 // label.
                 if (!historic && flowElement instanceof AuditTask) {// 此处只处理最新记录中，审批点
                     ILocaleString auditPointTitle = null;
                     AuditPointModel auditPointModel = ((AuditTask)flowElement).getAuditPointModel();
                     if (auditPointModel != null) {
                         String multiKey = String.format("%s.auditPointModel.auditPointTitle", cellId);
                         auditPointTitle = BpmnModelUtil.getMultiLangFieldValue(processInstanceId, multiKey, auditPointModel.getAuditPointTitle());
                     }
                     if(auditPointTitle != null) {
                         retMap.put("datas-auditPointsTitle", auditPointTitle.getLocaleValue());
                     }else {
                         retMap.put("datas-auditPointsTitle", ResManager.loadKDString("审批要点", "ApprovalPagePluginNew_20", "bos-wf-formplugin"));
                     }
                     List<AuditPointHistoryRecord> pointRecords = repositoryService.getAuditPointHistoryRecords(processInstanceId, cellId);
                     retMap.put("datas-auditPoints", pointRecords);
                 }
                 // The configured display names for coordinate and transfer are sent so the client
                 // can label those actions.
                 retMap.put("coordinateName", WfConfigurationUtil.getCoordinateName());
                 retMap.put("transferName", WfConfigurationUtil.getTransferName());

                //增加审批记录后置处理事件
                 AfterLoadApprovalRecordEvent eventArgs = new AfterLoadApprovalRecordEvent(this,
                     "afterLoadApprovalRecord", "afterLoadApprovalRecord", null, cell, retMap);
                 try {
                     formViewPluginProxy.fireCustomEvent(eventArgs);
                 } catch (Exception e) {
                     log.warn("AfterLoadApprovalRecordEvent_err, e = ", e);
                 }
                 // The client receives the map held by the after-event, so plugins can change or
                 // replace the data along with the isShowRecord flag.
                 proxy.invokeControlMethod(this.key, "loadApprovalRecords", new Object[] {eventArgs.getRetMap(),
                     eventArgs.getIsShowRecord()});
    }

    /**
     * 展示自动协办信息
     * 
     * @param groupId
     */
    public void showAutoCoordinateInfo(String groupId) {
        if (this.view == null) {
            return;
        }
        // 注入归档路由信息
        injectArchiveRouteInfo();
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        // groupId must be numeric, or Long.valueOf throws; HTML conversion runs before signature
        // URLs are added.
        List<IApprovalRecordItem> records = wfService.getTaskService().getAutoCoordinateRecordCmd(Long.valueOf(groupId));
        coordinateInfoTagTransform(records);
        SignatureUtils.handleApprovalRecordSignatureUrl(records);
        Map<String, Object> ret = new HashMap<>();
        // The key is "autoCoordinate_" plus the group id, e.g. "autoCoordinate_123", matching the
        // id the client asked for.
        ret.put("autoCoordinate_" + groupId, records);
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(this.key, SHOWCOORDINATEINFO, new Object[] {ret});
    }
    
    /**
     * 通过流程实例和节点key来查看协办信息
     * 
     * @param procInstId
     * @param cellId
     */
    public void showCoordinateInfoByProcInstIsd(String procInstId, String cellId) {
        if (this.view == null) {
            return;
        }
        // 注入归档路由信息
        injectArchiveRouteInfo();
        List<Long> taskIds = new ArrayList<>();
        // procInstId is compared as a string; only unfinished tasks (null endtime) of this node
        // are collected.
        QFilter q1 = new QFilter("processinstanceid", "=", procInstId);
        QFilter q2 = new QFilter("taskdefinitionkey", "=", cellId);
        DynamicObjectCollection dynamicObjects =
            QueryServiceHelper.query("wf_hitaskinst", "id,endtime", new QFilter[] {q1, q2});
        if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                // 只取未结束的任务
                if (dynamicObject.get("endtime") == null) {
                    Long taskId = dynamicObject.getLong("id");
                    taskIds.add(taskId);
                }
            }
        }
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        // The task id list may be empty when the node has no open task; the service is still
        // called with it.
        List<IApprovalRecordItem> records = wfService.getTaskService().getCoordinatorRecordByTaskIdsCmd(taskIds);
        //记录中可能包含html标签，这里统一进行转换处理
        coordinateInfoTagTransform(records);
        Map<String, Object> ret = new HashMap<>();
        // The key is e.g. "coordinate_1001_UserTask1", built from the instance id and node id.
        ret.put("coordinate_" + procInstId + "_" + cellId, records);
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(this.key, SHOWCOORDINATEINFO, new Object[] {ret});
    }

    /**
     * 显示协办信息
     * 
     * @param taskId
     * @param userId
     */
    public void showCoordinateInfo(String taskId, String userId) {

        if (this.view == null) {
            return;
        }
        // taskId is validated before userId, and each missing value shows its own message; neither
        // is parsed until archive routing is done.
        if (StringUtils.isBlank(taskId)) {
            this.view.showMessage(ResManager.loadKDString("taskID不能为空，请联系管理员。", "WorkflowDesigner_6", "bos-wf-formplugin", new Object[0]));

            return;
        }
        if (StringUtils.isBlank(userId)) {
            this.view.showMessage(ResManager.loadKDString("用户的userID为空，请联系管理员。", "WorkflowDesigner_7", "bos-wf-formplugin",
                new Object[0]));

            return;
        }
        // 注入归档路由信息
        injectArchiveRouteInfo();
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        List<IApprovalRecordItem> records =
            wfService.getTaskService().getCoordinatorRecordCmd(Long.valueOf(taskId));
        coordinateInfoTagTransform(records);
        SignatureUtils.handleApprovalRecordSignatureUrl(records);
        Map<String, Object> ret = new HashMap<>();
        // The key joins task and user ids, e.g. "coordinate_5_9", so a client showing several
        // tasks can route each reply.
        ret.put("coordinate_" + taskId + "_" + userId, records);
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(this.key, SHOWCOORDINATEINFO, new Object[] {ret});
    }

    /**
     * 查询待办的转办及代理记录信息
     * 
     * @param taskId
     * @param userId
     * @param coordinate
     */
    public void listTransferRecordInfo(String taskId, String userId, boolean coordinate) {
        if (this.view == null) {
            return;
        }
        if (StringUtils.isBlank(taskId)) {
            this.view.showMessage(ResManager.loadKDString("taskID不能为空，请联系管理员。", "WorkflowDesigner_6", "bos-wf-formplugin", new Object[0]));

            return;
        }
        if (StringUtils.isBlank(userId)) {
            this.view.showMessage(ResManager.loadKDString("用户的userID为空，请联系管理员。", "WorkflowDesigner_7", "bos-wf-formplugin",
                new Object[0]));

            return;
        }
        injectArchiveRouteInfo();
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        // 获取转办记录
        List<TaskHandleLogEntity> taskHandleLogs = WfOperationLogUtil.getTransferRecordsByTaskId(Long.valueOf(taskId),
            Long.valueOf(userId), Collections.singletonList("transfer"));
        if (null == taskHandleLogs || taskHandleLogs.isEmpty()) {
            taskHandleLogs = wfService.getTaskService().getDelegateTransferRecordsData(Long.valueOf(taskId),
                Long.valueOf(userId), coordinate);
        }
        // When neither source has data, a tip built with the configured transfer name is shown and
        // the client control is not called.
        if (null == taskHandleLogs || taskHandleLogs.isEmpty()) {
            this.view.showTipNotification(String.format(
                ResManager.loadKDString("该%s任务可能已经被撤回，或该流程已在10天前结束，转交历史被清空，不支持查看。",
                    "WorkflowViewTransferRecordsPlugin_0", "bos-wf-formplugin"),
                WfConfigurationUtil.getTransferName()));
            return;
        }

        // 获取用户id对应用户信息
        List<TransferLogItem> transferLogItemList = new ArrayList<>(taskHandleLogs.size());
        // A single user-info map is passed to every getUserInfo call in the loop; the loop
        // variable named log hides the class logger inside it.
        Map<Long, Map<String, String>> userInfoMap = new HashMap<>();
        for (TaskHandleLogEntity log : taskHandleLogs) {
            TransferLogItem transferLogItem = new TransferLogItem();
            Map<String, String> ownerMap = WfUtils.getUserInfo(userInfoMap, log.getOwnerId(), null, false);
            Map<String, String> ReceiverMap = WfUtils.getUserInfo(userInfoMap, log.getAssigneeid(), null, false);
            transferLogItem
                .setTransferOwnerName(log.getOwnerFormat() != null ? String.valueOf(log.getOwnerFormat()) : "");
            transferLogItem
                .setTransferReceiveName(log.getAssigneeFormat() != null ? String.valueOf(log.getAssigneeFormat()) : "");
            transferLogItem.setMessage(log.getOpinion() != null ? String.valueOf(log.getOpinion()) : "");
            // 转办时间格式化
            Date createDate = log.getCreateDate();
            // The time is formatted as "yyyy-MM-dd HH:mm:ss"; a null date or a formatting error
            // leaves an empty string.
            try {
                if (createDate != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    transferLogItem.setTransferTime(sdf.format(createDate));
                } else {
                    transferLogItem.setTransferTime("");
                }
            } catch (Exception e) {
                transferLogItem.setTransferTime("");
            }
            if (WfUtils.isNotEmptyForMap(ownerMap)) {
                transferLogItem.setTransferOwnerAvatar(ownerMap.get("imgsrc"));
            }
            if (WfUtils.isNotEmptyForMap(ReceiverMap)) {
                transferLogItem.setTransferReceiveAvatar(ReceiverMap.get("imgsrc"));
            }
            transferLogItemList.add(transferLogItem);
        }
        // 转办记录按转办时间倒序排列，末尾追加最初转办人
        List<TransferLogItem> itemList =
            transferLogItemList.stream().filter(item -> item.getTransferTime() != null)
                .sorted(Comparator.comparing(TransferLogItem::getTransferTime).reversed()).collect(Collectors.toList());
        if (WfUtils.isNotEmptyForCollection(itemList)) {
            // A closing entry is appended for the original holder: the last item's owner becomes
            // both owner and receiver. For example, A→B then B→C gives [B→C, A→B, A].
            TransferLogItem firstItem = new TransferLogItem();
            int size = itemList.size();
            firstItem.setTransferReceiveName(itemList.get(size - 1).getTransferOwnerName());
            firstItem.setTransferReceiveAvatar(itemList.get(size - 1).getTransferOwnerAvatar());
            firstItem.setTransferOwnerName(itemList.get(size - 1).getTransferOwnerName());
            firstItem.setTransferOwnerAvatar(itemList.get(size - 1).getTransferOwnerAvatar());
            // The message and time are set to a single space rather than empty strings.
            firstItem.setMessage(" ");
            firstItem.setTransferTime(" ");
            itemList.add(itemList.size(), firstItem);
        }
        Map<String, Object> retMap = new HashMap<>();
        // The key is "transferRecord_" plus task and user ids, the same pattern the coordinate
        // methods use.
        retMap.put("transferRecord_" + taskId + "_" + userId, itemList);
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(this.key, "listTransferRecordInfo", new Object[] {retMap});
    }

    /**
     * 协办信息中的html标签转换
     * @param records
     */
    private void coordinateInfoTagTransform(List<IApprovalRecordItem> records) {
        // Converts HTML in place and only for ApprovalRecordItem instances; other
        // IApprovalRecordItem types pass through unchanged.
        if (null == records || records.isEmpty()) {
            return;
        }

        for(IApprovalRecordItem record : records) {
            if(!(record instanceof ApprovalRecordItem)){
                continue;
            }

            ApprovalRecordItem recordItem = (ApprovalRecordItem)record;
            if(StringUtils.isNotBlank(recordItem.getMessage())){
                String message = ApprovalRecordHtmlAdapter.adaptHtml(recordItem.getMessage());
                recordItem.setMessage(message);
            }

            if(StringUtils.isNotBlank(recordItem.getCoordInviteOpinion())){
                String coordInviteOpinion = ApprovalRecordHtmlAdapter.adaptHtml(recordItem.getCoordInviteOpinion());
                recordItem.setCoordInviteOpinion(coordInviteOpinion);
            }
        }
    }

    /**
     * The group id comes from the first record, else from the first task id that is non-empty and
     * not "0". For example, task ids "0" then "555" give "555". showAutoCoordinate is always set
     * when records exist; the group id is added only when it is true.
     */
    private void setAutoCoordinateInfo(List<ApprovalHistoryRecord> records, Map<String, Object> retMap) {
        if (null == records || records.isEmpty()) {
            return;
        }
        String groupId = records.get(0).getGroupId();// 通过groupId判断任务节点是否产生过自动协办
        if (WfUtils.isEmpty(groupId)) {
            for (ApprovalHistoryRecord record : records) {
                // 没有groupId值时，取第一个有效的任务id
                if (WfUtils.isNotEmpty(record.getTaskId()) && !"0".equals(record.getTaskId())) {
                    groupId = record.getTaskId();
                    break;
                }
            }
        }
        boolean isCanShowAutoCoordinate = false;
        if (!WfUtils.isEmpty(groupId) && !"0".equals(groupId)) {
            isCanShowAutoCoordinate = CoordinateRecordUtil.isCanShowAutoCoordinateRecored(groupId);
        }
        retMap.put("showAutoCoordinate", isCanShowAutoCoordinate);
        if (isCanShowAutoCoordinate) {
            retMap.put("autoCoordinateGroupId", groupId);
        }
    }

    /**
     * 判断当前被选的任务节点是否显示协办信息 先查询当前节点未结束的任务，再判断是否可以查看协办信息
     * 
     * @param cellId
     * @param processInstanceId
     * @return
     */
    private boolean isShowCoordiante(String cellId, Long processInstanceId) {
        // Returns true on the first unfinished task of the node on which the current user may see
        // coordinate info; with no such task, it returns false.
        boolean showCoodinate = false;
        // 从历史任务中查询当前流程图中该任务节点的任务
        QFilter q1 = new QFilter("processinstanceid", "=", processInstanceId);
        QFilter q2 = new QFilter("taskdefinitionkey", "=", cellId);
        DynamicObjectCollection dynamicObjects =
            QueryServiceHelper.query("wf_hitaskinst", "id,endtime", new QFilter[] {q1, q2});
        if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
            // The current user id from the request context is parsed as a Long and checked against
            // each open task.
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            for (DynamicObject dynamicObject : dynamicObjects) {
                // 只取未结束的任务
                if (dynamicObject.get("endtime") == null) {
                    Long taskId = dynamicObject.getLong("id");
                    // 判断当前任务是否显示协办
                    boolean isShowCoordinate = CoordinateRecordUtil.isShowCoordinate(taskId, userId);
                    if (isShowCoordinate) {
                        showCoodinate = isShowCoordinate;
                        break;
                    }
                }
            }
            return showCoodinate;
        }
        return showCoodinate;
    }

    /**
     * Delegates to the archive form service for this view; the public loaders call it before
     * querying records.
     */
    private void injectArchiveRouteInfo() {
        ArchiveFormService.create().injectArchiveRouteInfo(view);
    }

    /**
     * 
     * 用于展示流程图消息通知节点的消息接收人信息
     * 
     * @param cellId
     * @param procInstId
     * @param billId
     * @param historic
     */
    public void showMessageReceiverInfo(String cellId, Long procInstId, String billId, boolean historic) {
        if (this.view == null) {
            return;
        }

        // 注入归档路由信息
        injectArchiveRouteInfo();

        WorkflowService workflowService = ServiceFactory.getService(WorkflowService.class);
        RepositoryService repositoryService = workflowService.getRepositoryService();
        Long processInstanceId = null;
        // The given instance id takes precedence over the bill id; with neither, the method logs
        // and returns without calling the client.
        if (WfUtils.isNotEmpty(procInstId)) {
            processInstanceId = procInstId;
        } else if (WfUtils.isNotEmpty(billId)) {
            processInstanceId = workflowService.getRuntimeService().getProcInstIdByBusKey(billId);
        }
        
        if (processInstanceId == null) {
            log.debug("showMessageReceiverInfo: processInstanceId 为空，无法查询消息接收人");
            return;
        }

        Map<String, Object> retMap = new HashMap<>();
        retMap.put("key", String.format("%s-%s", cellId, historic ? "historyRecords" : "latestRecords"));
        // nodeType lets the client tell receiver data from approval records, since both use the
        // same loadApprovalRecords method.
        retMap.put("nodeType", "notifyTask");

        try {
            // 获取消息节点信息，"latest" 为最新消息接收人信息，"history" 为历史消息接收人信息列表
            Map<String, Object> nodeInfo = repositoryService.getNotifyTaskNodeInfo(processInstanceId, cellId);
            if (nodeInfo == null) {
                retMap.put("datas", new ArrayList<>());
            } else if (historic) {
                // 历史记录：包装 nodeInfo.get("history") 列表
                List<Map<String, Object>> dataList = new ArrayList<>();
                Object history = nodeInfo.get("history");
                if (history instanceof List) {
                    for (Object item : (List<?>) history) {
                        dataList.add(wrapRecordData(item));
                    }
                }
                retMap.put("datas", dataList);
            } else {
                // 最新记录：包装 nodeInfo.get("latest") 为单元素列表
                List<Map<String, Object>> dataList = new ArrayList<>();
                Object latest = nodeInfo.get("latest");
                if (latest != null) {
                    dataList.add(wrapRecordData(latest));
                }
                retMap.put("datas", dataList);
            }
        } catch (Exception e) {
            // Query errors are logged and reported as empty datas, so the client still receives a
            // reply.
            log.error("查询消息节点接收人信息异常：" + WfUtils.getExceptionStacktrace(e));
            retMap.put("datas", new ArrayList<>());
        }

        // 触发前端 loadApprovalRecords 事件
        IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
        // Unlike the approval path, no isShowRecord flag is passed.
        proxy.invokeControlMethod(this.key, "loadApprovalRecords", new Object[] {retMap});
    }

    /**
     * 将记录转换为统一的 Map 格式
     * @param record 消息接收人信息对象
     * @return 记录本身为 Map 时直接返回，否则返回空 Map
     */
    private Map<String, Object> wrapRecordData(Object record) {
        // 如果已经是 Map 类型，直接返回
        if (record instanceof Map) {
            // Maps are returned uncast-checked as they are; any other item becomes an empty map,
            // so the list keeps one entry per history item.
            return (Map<String, Object>) record;
        }
        // 如果是其他类型，构建一个空 Map
        return new HashMap<>();
    }
}
