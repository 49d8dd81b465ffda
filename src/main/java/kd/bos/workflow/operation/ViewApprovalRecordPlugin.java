/*
 * Shows the approval history of one business document as rows in an entry grid. On creation it
 * reads the document key and entity number from the show parameters and stores them in the page
 * cache. It also counts the document's process instances as review rounds, and when there are two
 * or more it shows only the last one. Toolbar items re-query the instances to switch to the full
 * history or to refresh, and both keep the cached round count current. Rows come from approval
 * record groups, either passed in as a JSON custom parameter or queried from the task service, and
 * call-activity items are expanded recursively, locally or across tenants. Hyperlinks on a row
 * open transfer or coordination history for that row's task.
 */
package kd.bos.workflow.operation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.crosstenant.http.CrossTenantHttpGetTrdApprovalRecords;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordGroup;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.impl.util.ApprovalRecordHtmlAdapter;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.engine.impl.util.TrdDataSourceProcessUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * @Description: plugin for viewing the list of form approval records
 */
public class ViewApprovalRecordPlugin extends AbstractWorkflowPlugin implements HyperLinkClickListener {
    /**
     * whether to display the entire review record
     */
    private static final String PAGECACHE_SHOWALLRECORD = "showallrecord";
    /**
     * KEY value of business primary key in PageCache
     */
    public static final String PAGECACHE_BUSINESSKEY = "businessKey";
    /**
     * Key value of business entity identification in PageCache
     */
    public static final String PAGECACHE_ENTITYNUMBER = "entityNumber";
    /**
     * Entity identification of the form approval record list
     */
    private static final String CONTROLLER_ENTRYENTITY = "entryentity";
    /**
     * Identification of toolbar on the form interface
     */
    private static final String CONTROLLER_TOOLBARAP = "toolbarap";
    /**
     * Custom parameter key of the number of process instances
     */
    public static final String PROCESSINSTANCECOUNT = "processInstanceCount";
    /**
     * Custom parameter key of the approval record groups
     */
    public static final String APPROVALRECORDGROUPS = "approvalRecordGroups";
    /**
     * Total review rounds
     */
    private static final String PAGECACHE_TOTALROUNDS = "totalRounds";
    /**
     * Latest process instance ID
     */
    private static final String PAGECACHE_LATEST_ENTITY_ID = "latestEntityId";

    /**
     * Wires the toolbar item clicks to itemClick and the grid's hyperlink cells to hyperLinkClick;
     * both rely on the control keys matching the form's toolbar and entry entity.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(CONTROLLER_TOOLBARAP);
        // The cast from getControl is unchecked, so the entry entity key must name an EntryGrid on
        // this form, or the listener cannot be added.
        EntryGrid approvalRecordEntryGrid = getControl(CONTROLLER_ENTRYENTITY);
        approvalRecordEntryGrid.addHyperClickListener(this);
    }

    /**
     * Runs once when the form opens and seeds every page-cache key that the later handlers read
     * (business key, entity number, show-all flag, total rounds), so the toolbar and refresh logic
     * depend on this having completed.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Each event handler in this plugin injects the view's archive route info before it
        // queries any workflow data.
        ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
        // get business data primary key
        String businessKey = (String) this.getView().getFormShowParameter().getCustomParam(PAGECACHE_BUSINESSKEY);
        // Without a business key nothing can be queried, so the handler stops after the error and
        // leaves the page cache unset.
        if (WfUtils.isEmpty(businessKey)) {
            this.getView().showErrorNotification(ResManager.loadKDString("“单据ID”字段数据为空，请检查配置。",
                    "ViewApprovalRecordOp_2", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // Get business entity ID
        String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam(PAGECACHE_ENTITYNUMBER);
        // The page cache only holds strings, which is why the flag is stored as "false" and the
        // round count as its decimal text.
        this.getPageCache().put(ViewApprovalRecordPlugin.PAGECACHE_BUSINESSKEY, businessKey);
        this.getPageCache().put(ViewApprovalRecordPlugin.PAGECACHE_ENTITYNUMBER, entityNumber);
        this.getPageCache().put(ViewApprovalRecordPlugin.PAGECACHE_SHOWALLRECORD, "false");

        TaskService taskServiceForRounds = super.getTaskService();
        // Fetches every top-level process instance of the document with only the listed columns,
        // ordered by createdate; the size of this list is what the plugin calls the number of
        // review rounds.
        List<HistoricProcessInstanceEntity> allEntities = taskServiceForRounds.getParentProcessInstanceInfo(businessKey, entityNumber, "processinstanceid,processdefinitionid,createdate,endtype", "createdate", false);
        // A null result counts as zero rounds, so for example no instances caches "0" and one
        // instance caches "1".
        int totalRounds = (allEntities != null) ? allEntities.size() : 0;
        this.getPageCache().put(PAGECACHE_TOTALROUNDS, String.valueOf(totalRounds));
        // If there is no second round of review, show all records directly
        if (allEntities == null || allEntities.size() < 2) {
            // With zero or one round, a null entity list is passed so the record query is not
            // narrowed to a particular instance.
            showApprovalRecord(false, null);
        } else {
            // Default display latest history
            HistoricProcessInstanceEntity latestEntity = allEntities.get(allEntities.size() - 1);
            // The last list element is taken as the latest round; for example with three
            // instances, the third one's id is cached and it alone is passed with allRecord false.
            this.getPageCache().put(PAGECACHE_LATEST_ENTITY_ID, String.valueOf(latestEntity.getProcessInstanceId()));
            List<HistoricProcessInstanceEntity> latestEntities = new ArrayList<>(1);
            latestEntities.add(latestEntity);
            showApprovalRecord(false, latestEntities);
        }
    }

    /**
     * Handles the two toolbar buttons; any other item key falls through to the default branch and
     * does nothing.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        if (null == evt) {
            return;
        }
        // Clicking a toolbar item re-injects the archive route info for the queries that follow.
        ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
        String id = evt.getItemKey();
        switch (id) {
            case "baritem_showallrecord":
                // If all review records are displayed, no processing is required
                if ("true".equals(this.getPageCache().get(ViewApprovalRecordPlugin.PAGECACHE_SHOWALLRECORD))) {
                    // The show-all flag is sticky: once set to "true" by this branch, later clicks
                    // only repeat the notification and never re-query.
                    this.getView().showSuccessNotification(ResManager.loadKDString("已显示全部审批记录。", "ViewApprovalRecordPlugin_5", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                // Query process instances for review records
                TaskService taskService = super.getTaskService();
                // Re-queries the instances with the same columns and order used on creation,
                // reading the key and entity number cached there.
                List<HistoricProcessInstanceEntity> entities = taskService.getParentProcessInstanceInfo(this.getPageCache().get(ViewApprovalRecordPlugin.PAGECACHE_BUSINESSKEY), this.getPageCache().get(ViewApprovalRecordPlugin.PAGECACHE_ENTITYNUMBER), "processinstanceid,processdefinitionid,createdate,endtype", "createdate", false);
                // Cache total review rounds
                int currentTotalRounds = (entities != null) ? entities.size() : 0;
                // Updates the cached round count before deciding, so the check below and
                // showApprovalRecord both see the current number.
                this.getPageCache().put(PAGECACHE_TOTALROUNDS, String.valueOf(currentTotalRounds));
                int cachedTotalRounds = Integer.parseInt((this.getPageCache().get(PAGECACHE_TOTALROUNDS) != null) ? this.getPageCache().get(PAGECACHE_TOTALROUNDS) : "0");
                // If the records already shown cover all process instances, prompt that all records are displayed
                if (cachedTotalRounds < 2 && null != entities && this.getView().getFormShowParameter().getCustomParam(PROCESSINSTANCECOUNT).equals(entities.size())) {
                    // With fewer than two rounds, when the processInstanceCount custom parameter
                    // equals the current instance count, the initial view already covered
                    // everything and nothing is reloaded.
                    this.getView().showSuccessNotification(ResManager.loadKDString("已显示全部审批记录。", "ViewApprovalRecordPlugin_5", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                // Refresh the review record list
                this.getPageCache().put(ViewApprovalRecordPlugin.PAGECACHE_SHOWALLRECORD, Boolean.TRUE.toString());
                // The flag is set before loading, so getApprovalRecord sees allRecord true and
                // skips the passed-in parameter data, querying every round's records from the task
                // service.
                showApprovalRecord(true, entities);
                break;
            case "baritem_refresh":
                // Clear the approval records stored in the parameters
                this.getView().getFormShowParameter().getCustomParams().remove(ViewApprovalRecordPlugin.APPROVALRECORDGROUPS);
                // Refresh total count
                TaskService refreshTaskService = super.getTaskService();
                // Removing the passed-in groups first forces getApprovalRecord to query fresh data
                // from the task service instead of reusing the snapshot given at open time.
                List<HistoricProcessInstanceEntity> refreshEntities = refreshTaskService.getParentProcessInstanceInfo(this.getPageCache().get(ViewApprovalRecordPlugin.PAGECACHE_BUSINESSKEY), this.getPageCache().get(ViewApprovalRecordPlugin.PAGECACHE_ENTITYNUMBER), "processinstanceid,processdefinitionid,createdate,endtype", "createdate", false);
                int refreshTotalRounds = (refreshEntities != null) ? refreshEntities.size() : 0;
                // Refresh recomputes the round count the same way as creation, so a round started
                // since the form opened changes which branch is taken below.
                this.getPageCache().put(PAGECACHE_TOTALROUNDS, String.valueOf(refreshTotalRounds));

                // The refresh keeps the current mode: a view switched to show-all stays full,
                // while the default view stays on the latest round.
                boolean isShowAllOnRefresh = "true".equals(this.getPageCache().get(ViewApprovalRecordPlugin.PAGECACHE_SHOWALLRECORD));
                // If not all records are shown and there are at least two review rounds, only the latest historical records will be displayed.
                if (!isShowAllOnRefresh && refreshEntities != null && refreshEntities.size() >= 2) {
                    // As on creation, the last instance in the list is cached as the latest and
                    // shown alone.
                    HistoricProcessInstanceEntity refreshLatestEntity = refreshEntities.get(refreshEntities.size() - 1);
                    this.getPageCache().put(PAGECACHE_LATEST_ENTITY_ID, String.valueOf(refreshLatestEntity.getProcessInstanceId()));
                    List<HistoricProcessInstanceEntity> refreshLatestEntities = new ArrayList<>(1);
                    refreshLatestEntities.add(refreshLatestEntity);
                    // Passing false with a single-instance list makes the task service return only
                    // that round's records.
                    showApprovalRecord(false, refreshLatestEntities);
                } else {
                    // Display all records
                    showApprovalRecord(Boolean.parseBoolean(this.getPageCache().get(ViewApprovalRecordPlugin.PAGECACHE_SHOWALLRECORD)), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Display review records
     *
     * @param allRecord Whether to display all review records
     */
    private void showApprovalRecord(boolean allRecord, List<HistoricProcessInstanceEntity> entities) {
        // Review record data that satisfy the display format
        List<Map<String, Object>> approvalRecords = getApprovalRecord(allRecord, entities);
        // Both null (no groups) and an empty row list end in a tip notification, and the grid
        // keeps whatever rows it already had.
        if (null == approvalRecords || approvalRecords.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("该单据没有流程审批记录。", "ViewApprovalRecordPlugin_0", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // Replaces the grid content with the formatted rows; see ApprovalPluginUtil.setEntryEntity
        // for how the maps are bound to fields.
        setEntryEntity(approvalRecords);

        int totalRounds = Integer.parseInt((this.getPageCache().get(PAGECACHE_TOTALROUNDS) != null) ? this.getPageCache().get(PAGECACHE_TOTALROUNDS) : "0");

    }

    /**
     * Get review records
     *
     * @param allRecord whether to display all review records
     * @return formatted review record data
     */
    private List<Map<String, Object>> getApprovalRecord(boolean allRecord, List<HistoricProcessInstanceEntity> entities) {
        // Source order: the open-time parameter snapshot is tried first and the task service query
        // is the fallback.
        List<IApprovalRecordGroup> approvalRecordGroups = null;
        // It is displayed by default and the approval record data can be obtained from the record list parameters
        if (!allRecord) {
            // A missing cache entry is read as zero rounds.
            int totalRounds = Integer.parseInt((this.getPageCache().get(PAGECACHE_TOTALROUNDS) != null) ? this.getPageCache().get(PAGECACHE_TOTALROUNDS) : "0");
            // The parameter snapshot is used only in the default view with fewer than two rounds;
            // with two or more, the latest-round list passed in must drive the query instead.
            if (totalRounds < 2) {
                FormShowParameter parameter = this.getView().getFormShowParameter();
                Object approvalRecordGroupsObj = parameter.getCustomParam(ViewApprovalRecordPlugin.APPROVALRECORDGROUPS);
                if (null != approvalRecordGroupsObj) {
                    // Anything other than a JSONArray makes the conversion return null, which
                    // falls through to the service query below.
                    approvalRecordGroups = transformRecordFromParameter(approvalRecordGroupsObj);
                }
            }
        }
        // Reached when allRecord is true, the round count is two or more, the parameter is absent
        // or not a JSONArray, or it held no groups.
        if (null == approvalRecordGroups || approvalRecordGroups.isEmpty()) {
            // Get all review records
            approvalRecordGroups = this.getTaskService().queryApprovalRecord(this.getPageCache().get(ViewApprovalRecordPlugin.PAGECACHE_BUSINESSKEY), this.getPageCache().get(ViewApprovalRecordPlugin.PAGECACHE_ENTITYNUMBER), allRecord, entities);
        }

        // Null or empty groups give null here, which showApprovalRecord treats as having no
        // records.
        return getApprovalRecordForFormat(approvalRecordGroups);
    }

    /**
     * Get review records from record list parameters
     *
     * @return review records from record list parameters
     */
    private List<IApprovalRecordGroup> transformRecordFromParameter(Object approvalRecordGroupsObj) {
        // Accepts only a fastjson JSONArray; a list of another type from the show parameters is
        // not converted.
        if (!(approvalRecordGroupsObj instanceof JSONArray)) {
            return null;
        }
        JSONArray jsonArrayGroup = (JSONArray) approvalRecordGroupsObj;
        JSONObject jsonObjGroup = null;
        JSONArray jsonArrayItem = null;
        JSONObject jsonObjItem = null;
        JSONArray jsonArrayItemAttachments = null;
        JSONObject jsonObjItemAttachments = null;
        // The reused locals below are reassigned on every pass; each group, item and attachment
        // list is a fresh object.
        List<IApprovalRecordGroup> groups = new ArrayList<>(jsonArrayGroup.size());
        ApprovalRecordGroup group = null;
        List<IApprovalRecordItem> items = null;
        ApprovalRecordItem item = null;
        List<ApprovalAttachmentInfo> attachmentInfos = null;
        ApprovalAttachmentInfo attachmentInfo = null;

        for (Object jObj : jsonArrayGroup) {
            // Null or non-object entries are skipped silently, so the result can be shorter than
            // the input array.
            if (null == jObj || !(jObj instanceof JSONObject)) {
                continue;
            }
            jsonObjGroup = (JSONObject) jObj;
            group = new ApprovalRecordGroup();
            group.setActivityName(jsonObjGroup.getString("activityName"));
            group.setThroughRule(jsonObjGroup.getString("throughRule"));
            // getBoolean returns null for a missing key, so the group setters receive whatever the
            // JSON holds, including null.
            group.setShowAutoCoordinate(jsonObjGroup.getBoolean("showAutoCoordinate"));
            group.setGroupDecisionType(jsonObjGroup.getString("groupDecisionType"));

            jsonArrayItem = jsonObjGroup.getJSONArray("children");
            // A group without children is still kept, but getApprovalRecordForFormat later skips
            // it because it has no items.
            if (null == jsonArrayItem || jsonArrayItem.isEmpty()) {
                groups.add(group);
                continue;
            }
            items = new ArrayList<>(jsonArrayItem.size());
            for (Object jObjItem : jsonArrayItem) {
                if (null == jObjItem || !(jObjItem instanceof JSONObject)) {
                    continue;
                }
                item = new ApprovalRecordItem();
                jsonObjItem = (JSONObject) jObjItem;
                item.setActivityName(jsonObjItem.getString("activityName"));
                item.setSubactivityname(jsonObjItem.getString("subactivityname"));
                item.setAssignee(jsonObjItem.getString("assignee"));
                item.setResult(jsonObjItem.getString("result"));
                item.setMessage(jsonObjItem.getString("message"));
                item.setAddSignMsg(jsonObjItem.getString("addSignMsg"));
                String signature = jsonObjItem.getString("signature");
                // The raw signature value is handed to SignatureUtils, which sets the item's
                // signature from it, instead of being copied directly.
                SignatureUtils.handleApprovalRecordSignatureUrl(item, signature);
                item.setTime(jsonObjItem.getString("time"));
                item.setNodeType(jsonObjItem.getString("nodeType"));
                item.setDelegate(jsonObjItem.getBoolean("delegate"));
                item.setShowTransferRecord(jsonObjItem.getBoolean("showTransferRecord"));
                item.setCoordinate(jsonObjItem.getBoolean("coordinate"));
                item.setTaskId(jsonObjItem.getString("taskId"));
                // userId is read as a Long, while the other ids stay strings exactly as in the
                // JSON.
                item.setUserId(jsonObjItem.getLong("userId"));
                item.setCallActivity(jsonObjItem.getBoolean("callActivity"));
                item.setProcInstId(jsonObjItem.getString("procInstId"));
                item.setHandleState(jsonObjItem.getString("handleState"));
                item.setProcDefId(jsonObjItem.getString("procDefId"));
                item.setOriginalMessage(jsonObjItem.getString("originalMessage"));
                item.setSubCrossTenantInfo(jsonObjItem.getString("subCrossTenantInfo"));
                jsonArrayItemAttachments = jsonObjItem.getJSONArray("attachments");
                // Attachments are rebuilt with their id only; any other attachment fields in the
                // JSON are dropped.
                if (null != jsonArrayItemAttachments && !jsonArrayItemAttachments.isEmpty()) {
                    attachmentInfos = new ArrayList<>(jsonArrayItemAttachments.size());
                    for (Object attachmentObj : jsonArrayItemAttachments) {
                        if (null == attachmentObj || !(attachmentObj instanceof JSONObject)) {
                            continue;
                        }
                        jsonObjItemAttachments = (JSONObject) attachmentObj;
                        attachmentInfo = new ApprovalAttachmentInfo();
                        attachmentInfo.setId(jsonObjItemAttachments.getString("id"));
                        attachmentInfos.add(attachmentInfo);
                    }
                    item.setAttachments(attachmentInfos);
                }
                items.add(item);
            }
            // Items that were all skipped still leave an empty children list on the group.
            group.setChildren(items);
            groups.add(group);
        }
        return groups;
    }

    /**
     * Flattens the groups into one map per displayed row in group order, with sub-process rows
     * inserted where their call-activity item sits; it returns null for null or empty input.
     */
    private List<Map<String, Object>> getApprovalRecordForFormat(List<IApprovalRecordGroup> approvalRecordGroups) {
        if (null == approvalRecordGroups || approvalRecordGroups.isEmpty()) {
            return null;
        }
        // query process definition id to process definition map
        Set<Long> procDefIds = new HashSet<>(approvalRecordGroups.size());
        // First pass collects the distinct process definition ids of all items so their
        // definitions are loaded in one repository call.
        for (IApprovalRecordGroup approvalRecordGroup : approvalRecordGroups) {
            List<IApprovalRecordItem> childrens = approvalRecordGroup.getChildren();
            if (childrens != null && !childrens.isEmpty()) {
                for (IApprovalRecordItem children : childrens) {
                    String procDefId = children.getProcDefId();
                    if (WfUtils.isNotEmpty(procDefId)) {
                        // procDefId must be numeric text, since Long.valueOf throws
                        // NumberFormatException otherwise.
                        procDefIds.add(Long.valueOf(procDefId));
                    }
                }
            }
        }
        WorkflowService service = ServiceFactory.getService(WorkflowService.class);
        RepositoryService repositoryService = service.getRepositoryService();
        // The map below holds only definitions whose primary subprocess value is "sub", keyed by
        // the id's string form; all other ids are absent from it.
        List<ProcessDefinitionEntity> procDefIdEntitys = repositoryService.findProcDefByIds(new ArrayList<>(procDefIds));
        Map<String, Boolean> procDefIdAndSubProcessMap = new HashMap<>(procDefIdEntitys.size());
        for (ProcessDefinitionEntity procDefIdEntity : procDefIdEntitys) {
            if ("sub".equals(procDefIdEntity.getPrimarySubprocess())) {
                procDefIdAndSubProcessMap.put(String.valueOf(procDefIdEntity.getId()), Boolean.TRUE);
            }
        }
        // Format data
        List<Map<String, Object>> approvalRecordList = new ArrayList<>(approvalRecordGroups.size() * 2);
        Map<String, Object> approvalRecordMap = null;
        List<IApprovalRecordItem> items = null;
        StringBuilder taskAttribute = null;
        String viewhistorytransfer = null;
        String viewhistorycoordinate = null;
        String activityName = null;
        List<IApprovalRecordGroup> approvalRecordItemsForCallActivities = null;
        List<Map<String, Object>> approvalRecordItemsForCallActivityList = null;
        String message = null;
        String messageForAddSign = null;
        // Declared but not read in the loop below.
        Tips tips = new Tips();
        String nodeType = null;
        ApprovalRecordItem recordItem = null;
        // Null groups and groups without items add no rows.
        for (IApprovalRecordGroup group : approvalRecordGroups) {
            if (null == group) {
                continue;
            }
            items = group.getChildren();
            if (null == items || items.isEmpty()) {
                continue;
            }
            if (null == items || items.isEmpty()) {
                continue;
            }
            for (IApprovalRecordItem item : items) {
                if (null == item) {
                    continue;
                }
                // The cast means every item must be an ApprovalRecordItem; the same holds for
                // groups cast to ApprovalRecordGroup further down.
                recordItem = (ApprovalRecordItem) item;
                // A call-activity item adds no row of its own; it is replaced by the formatted
                // rows of the sub-process it started.
                if (recordItem.isCallActivity()) {
                    // If cross-tenant information exists, you need to obtain audit records across tenants
                    if (null == item.getSubCrossTenantInfo() || WfUtils.isEmpty(item.getSubCrossTenantInfo())) {
                        // Pre-requisite for obtaining sub-process audit records
                        if (WfUtils.isEmpty(recordItem.getProcInstId())) {
                            continue;
                        }
                        // A local sub-process is queried by its numeric instance id; an item
                        // without one is skipped entirely.
                        approvalRecordItemsForCallActivities = getTaskService().queryApprovalRecord(Long.valueOf(recordItem.getProcInstId()), null);
                    } else {
                        // Query approval records across tenants
                        approvalRecordItemsForCallActivities = crossTenantApprovalComment(recordItem);
                    }

                    // Recursive call, so nested call activities are flattened to any depth and
                    // their rows are spliced in at this item's position.
                    approvalRecordItemsForCallActivityList = getApprovalRecordForFormat(approvalRecordItemsForCallActivities);
                    if (null != approvalRecordItemsForCallActivityList && !approvalRecordItemsForCallActivityList.isEmpty()) {
                        approvalRecordList.addAll(approvalRecordItemsForCallActivityList);
                    }
                    continue;
                }
                // Initial capacity only; a row can hold more keys than this.
                approvalRecordMap = new HashMap<>(9);
                activityName = item.getSubactivityname();
                if (WfUtils.isEmpty(activityName)) {
                    // Name fallback order is sub-activity name, then item activity name, then the
                    // group's activity name.
                    activityName = item.getActivityName();
                }
                // Fall back to the activity name of the group
                if (WfUtils.isEmpty(activityName)) {
                    activityName = group.getActivityName();
                }
                // The title of the node
                approvalRecordMap.put("activityname", activityName);
                approvalRecordMap.put("assignee", item.getAssignee());
                approvalRecordMap.put("result", item.getResult());

                message = item.getMessage();
                String originalMessage = recordItem.getOriginalMessage();

                messageForAddSign = item.getAddSignMsg();
                if (WfUtils.isNotEmpty(messageForAddSign)) {
                    // The add-sign note is appended on a new line, for example "Agree" and "Added"
                    // become "Agree\r\nAdded".
                    message = (WfUtils.isEmpty(message)) ? messageForAddSign : (message + "\r\n" + messageForAddSign);
                }
                // A non-empty original message takes precedence and replaces the combined message
                // and add-sign text; either way the text is passed through filterHtml.
                if (StringUtils.isNotEmpty(originalMessage)) {
                    approvalRecordMap.put("message", ApprovalRecordHtmlAdapter.filterHtml(originalMessage));
                } else {
                    approvalRecordMap.put("message", ((null == message) ? "" : ApprovalRecordHtmlAdapter.filterHtml(message)));
                }

                // Time is shown only when the group has a decision type that is not "wait";
                // otherwise the cell gets an empty string.
                approvalRecordMap.put("formatstrtime", (!WfUtils.isEmpty(group.getGroupDecisionType()) && !"wait".equals(
                        group.getGroupDecisionType())) ? item.getTime() : "");
                // YunzhijiaTask nodes show the through rule of the group
                nodeType = item.getNodeType();
                // Only node types containing "YunzhijiaTask" carry a through rule; other rows have
                // no "throughrule" key.
                if (null != nodeType && nodeType.contains("YunzhijiaTask")) {
                    approvalRecordMap.put("throughrule", group.getThroughRule());
                }

                // The task attribute text joins the delegate and transfer labels with a single
                // space when both apply, and is empty when neither does.
                taskAttribute = new StringBuilder();
                if (item.isDelegate()) {
                    taskAttribute.append(ResManager.loadKDString("委托", "ViewApprovalRecordPlugin_3", "bos-wf-formplugin", new Object[0]));
                }
                // Attachments are converted for display by ApprovalPluginUtil regardless of the
                // flags below.
                approvalRecordMap.put("attachments", ApprovalPluginUtil.getAttachment(item.getAttachments()));
                if (item.isShowTransferRecord()) {
                    if (!taskAttribute.toString().isEmpty()) {
                        taskAttribute.append(" ");
                    }
                    taskAttribute.append(ResManager.loadKDString("转交", "ViewApprovalRecordPlugin_4", "bos-wf-formplugin", new Object[0]));
                    viewhistorytransfer = ResManager.loadKDString("查看转交记录", "ViewApprovalRecordPlugin_1", "bos-wf-formplugin", new Object[0]);
                    approvalRecordMap.put("viewhistorytransfer", viewhistorytransfer);
                }
                // The coordination link appears for a coordinated item or when the group shows
                // auto coordination; hyperLinkClick relies on these link columns.
                if (item.isCoordinate() || ((ApprovalRecordGroup) group).getShowAutoCoordinate()) {
                    viewhistorycoordinate = ResManager.loadKDString("查看协办记录", "ViewApprovalRecordPlugin_2", "bos-wf-formplugin", new Object[0]);
                    approvalRecordMap.put("viewhistorycoordinate", viewhistorycoordinate);
                }
                approvalRecordMap.put("taskattribute", taskAttribute.toString());
                approvalRecordMap.put("coordinate", item.isCoordinate());

                // taskid and userid are stored so the hyperlink handler can read them back from
                // the clicked row.
                approvalRecordMap.put("taskid", item.getTaskId());
                approvalRecordMap.put("userid", item.getUserId());
                String signature = item.getSignature();
                if (WfUtils.isNotEmpty(signature)) {
                    approvalRecordMap.put("signature", signature);
                }
                String procDefId = item.getProcDefId();
                // The lookup yields TRUE for "sub" definitions and null otherwise, including when
                // the item has no procDefId.
                approvalRecordMap.put("issubprocess", procDefIdAndSubProcessMap.get(procDefId));
                // Records of a call activity group are treated as sub-process records
                if (null == procDefIdAndSubProcessMap.get(procDefId)) {
                    // With no "sub" definition match, a group marked as a call activity still
                    // flags its rows as sub-process rows.
                    ApprovalRecordGroup groupImpl = (ApprovalRecordGroup) group;
                    if (Boolean.TRUE.equals(groupImpl.getCallActivity())) {
                        approvalRecordMap.put("issubprocess", Boolean.TRUE);
                    }
                }
                // Stored per row so showCoordinateRecord can learn whether auto-coordination
                // entries are included.
                approvalRecordMap.put("showautocoordinate", ((ApprovalRecordGroup) group).getShowAutoCoordinate());
                approvalRecordList.add(approvalRecordMap);
            }
        }

        return approvalRecordList;
    }

    /**
     * Loads a cross-tenant sub-process's records; subCrossTenantInfo is parsed as the numeric call
     * execution id, and every failure path returns an empty list.
     */
    private List<IApprovalRecordGroup> crossTenantApprovalComment(IApprovalRecordItem item) {
        List<IApprovalRecordGroup> groupList = new ArrayList<>();
        try {
            // Looks up the "parent" side of the third-party data source record for this call
            // execution.
            HistoricTrdDataSourceRecordEntity recordEntity = TrdDataSourceProcessUtil.getTrdDataSourceProcessInfoByCallExecutionId(Long.valueOf(item.getSubCrossTenantInfo()), "parent");
            if (null == recordEntity) {
                logger.error("The data table does not have this data. table=t_wf_trddatasourcerecord, callExecutionId=" + item.getSubCrossTenantInfo());
                return groupList;
            }
            String sourceDetailsJson = recordEntity.getSourceDetailsJson();
            // The stored details must be a JSON object with a non-empty "crossTenantInfo" object,
            // or an empty list is returned after logging.
            JSONObject jsonObject = JSONObject.parseObject(sourceDetailsJson);
            if (null == jsonObject || jsonObject.isEmpty()) {
                logger.error("The details of the third-party data source resources are empty");
                return groupList;
            }
            JSONObject approvalRecord = jsonObject.getJSONObject("crossTenantInfo");
            if (null == approvalRecord || approvalRecord.isEmpty()) {
                logger.error("The tenant information is empty");
                return groupList;
            }
            // Copies the target tenant and initiator from the stored JSON into the request context
            // for the remote call.
            CrossTenantInfo crossTenantInfo = new CrossTenantInfo();
            crossTenantInfo.setCrossTenant(approvalRecord.getBoolean("crossTenant"));
            crossTenantInfo.setTargetTenantId(approvalRecord.getString("targetTenantId"));
            crossTenantInfo.setTargetTenantAccountId(approvalRecord.getString("targetTenantAccountId"));
            crossTenantInfo.setCallActityInitiator(approvalRecord.getLong("callActityInitiator"));
            JSONObject params = new JSONObject();
            // The remote side is asked only for the call execution id, as a Long.
            params.put("callExecutionId", Long.valueOf(item.getSubCrossTenantInfo()));
            CrossTenantHttpGetTrdApprovalRecords crossTenantHttpGetTrdApprovalRecords = new CrossTenantHttpGetTrdApprovalRecords(crossTenantInfo, params);
            crossTenantHttpGetTrdApprovalRecords.execute();
            // The HTTP result is cast without checking; its elements are later cast to
            // ApprovalRecordGroup and ApprovalRecordItem by the formatter.
            return (List<IApprovalRecordGroup>) crossTenantHttpGetTrdApprovalRecords.getData();
        } catch (Exception ex) {
            // Any exception, including a non-numeric id or a failed request, is logged and ends in
            // an empty list, so the sub-process simply adds no rows.
            logger.error("The cross-tenant query of the approval record failed", ex);
        }

        return groupList;
    }

    /**
     * Set the data of the list of form approval records
     *
     * @param entryEntityDatas List data
     */
    private void setEntryEntity(List<Map<String, Object>> entryEntityDatas) {
        // Delegates to ApprovalPluginUtil with this form's entry entity key.
        ApprovalPluginUtil.setEntryEntity(this.getView(), CONTROLLER_ENTRYENTITY, entryEntityDatas);
    }

    /**
     * Handle hyperlink click events
     *
     * @param hyperLinkClickEvent hyperlink click event
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // A null event, view or model ends the handler with no effect.
        if (null == hyperLinkClickEvent) {
            return;
        }
        if (null == this.getView()) {
            return;
        }

        IDataModel model = this.getView().getModel();
        if (null == model) {
            return;
        }

        // Injects archive route info before opening follow-up views.
        ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
        String fieldName = hyperLinkClickEvent.getFieldName();
        int currentRowIndex = hyperLinkClickEvent.getRowIndex();
        // Both values are read from the clicked row as strings; they come from the taskid and
        // userid keys written by getApprovalRecordForFormat.
        String taskId = (String) model.getValue("taskid", currentRowIndex);
        String userId = (String) model.getValue("userid", currentRowIndex);

        // Only the two link columns written by the formatter are handled; clicks on other fields
        // are ignored.
        switch (fieldName) {
            case "viewhistorytransfer":
                ApprovalPluginUtil.showTransferRecord(this.getView(), taskId, userId, false);
                break;
            case "viewhistorycoordinate":
                // The row's auto-coordination flag is cast to Boolean and unboxed, so the cell
                // must hold a value.
                showCoordinateRecord(taskId, (Boolean) model.getValue("showautocoordinate", currentRowIndex));
                break;
            default:
                break;
        }
    }

    /**
     * Show Coordination Record
     *
     * @param taskId task id
     * @param containAutoCoordinate Is it included in auto-coordination
     */
    private void showCoordinateRecord(String taskId, boolean containAutoCoordinate) {
        // Opens the coordination record form as a modal dialog for one task.
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_viewcoordinaterrecord");
        parameter.setCustomParam("taskid", taskId);
        parameter.setCustomParam("containAutoCoordinate", containAutoCoordinate);
        // The current view's archive route info is carried onto the new form's parameter before it
        // is shown.
        ArchiveFormService.create().setArchiveRouteInfo(this.getView(), parameter);
        this.getView().showForm(parameter);
    }
}
