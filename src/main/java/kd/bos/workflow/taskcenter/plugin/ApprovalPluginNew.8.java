package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.task.Task;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;

public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {

    protected boolean hasCurrentPageTab(String taskId) {
        // The cache maps a task to the page id of an open tab. If that view is still alive it is
        // activated and true is returned; a stale entry is removed.
        String pageId = getPageCache().get("hasCurrentPageTab" + taskId);
        if (WfUtils.isNotEmpty(pageId)) {
            IFormView formView = this.getView().getViewNoPlugin(pageId);
            if (formView != null) {
                formView.activate();
                this.getView().sendFormAction(formView);
                return true;
            } else {
                getPageCache().remove("hasCurrentPageTab" + taskId);
                return false;
            }
        }
        return false;
    }

    /** get the data of the focused row */
    protected DynamicObject getSelectRowData(String entryEntityName) {
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(entryEntityName);
        if (grid != null) {
            // A focus row of -1 means nothing is focused, and null is returned.
            int row = grid.getEntryState().getFocusRow();
            if (row > -1) {
                IDataModel model = this.getModel();
                DynamicObject dataEntity = model.getDataEntity(true);
                DynamicObjectCollection entrys = (DynamicObjectCollection)dataEntity.get(entryEntityName);
                return (DynamicObject)entrys.get(row);
            }
        }
        return null;
    }

    /** Get next node data, from the page cache while it is usable */
    protected Map<String, Object> getNextNodeData(String auditNumber, String auditType, TaskHandleContext context) {

        Map<String, Object> nextUserTaskNodeMap = null;
        String auditNumberCache = getPageCache().get(auditNumber + "pcMode");
        String auditCacheUnUsable = getPageCache().get("auditCacheUnUsable");
        String addsign = (String)this.getPageCache().get("addsign");
        // The cached result is used only when no "addsign" entry exists, a result is cached for
        // this audit number, and "auditCacheUnUsable" is absent or not "true". Otherwise it is
        // recomputed and the flag is cleared.
        if (addsign == null && null != auditNumberCache
                                                        && (!WfUtils.isNotEmpty(auditCacheUnUsable) || !Boolean.parseBoolean(auditCacheUnUsable))) {
            nextUserTaskNodeMap = SerializationUtils.fromJsonString(auditNumberCache, Map.class);
        } else {
            AuditTask auditTask = context == null ? (AuditTask)getAuditTaskElements() : (AuditTask)context.getFlowElement();
            nextUserTaskNodeMap = getNextUserTaskNode(auditType, auditNumber, auditTask,
                                                            getPageCache().get("businesskey"),
                                                            Long.valueOf(getPageCache().get("taskid")),
                                                            context == null ? null : context.getTask());
            getPageCache().remove("auditCacheUnUsable");
        }
        return nextUserTaskNodeMap;
    }

    /** Get the next node entry data for the given audit type */
    protected Map<String, Object> getNextNodeEntryEntityData(Map<String, Object> nextUserTaskNodeMap, String auditType, String auditNumber,
                                                                TaskHandleContext context) {

        Map<String, String> cacheMap = new HashMap<>();
        Map<String, Object> getNextNodeMap = new HashMap<>();
        List<Map<String, Object>> nextNodeData = (List<Map<String, Object>>)nextUserTaskNodeMap.get("dataItems");
        Boolean isShowHref = false;
        List<Map<String, Object>> nextNodeMapList = new ArrayList<Map<String, Object>>();
        Map<String, Object> nextNodeRejectMap = null;
        String nextNodeMapByReject = getPageCache().get(auditNumber + "_currentrow");
        if (null != nextNodeMapByReject) {
            nextNodeRejectMap = SerializationUtils.fromJsonString(nextNodeMapByReject, Map.class);
        }
        AuditTask auditTask = context == null ? (AuditTask)getAuditTaskElements() : (AuditTask)context.getFlowElement();
        if (null != nextNodeData && 0 < nextNodeData.size()) {
            // Approve and non-dynamic reject list every candidate node and take isShowHref from
            // the computed map. For reject, the first node is remembered as the current row.
            if ("approve".equals(auditType)
                                                            || ("reject".equals(auditType) && !auditTask.isDynamicReject())) {
                nextNodeMapList = nextNodeData;
                isShowHref = (Boolean)nextUserTaskNodeMap.get("isShowHref");
                if ("reject".equals(auditType)) {
                    cacheMap.put(auditNumber + "_currentrow", SerializationUtils.toJsonString(nextNodeData.get(0)));
                }
            } else if ("reject".equals(auditType) || "forceReject".equals(auditType)) {

                List<Map<String, Object>> nextNodeDataList = filterUnFlowThrough(nextNodeData,
                                                                    Long.valueOf(getPageCache().get("processInstanceId")));
                // For dynamic reject and forceReject, a row chosen earlier for this audit number
                // is kept. Otherwise the first node the instance has flowed through is used.
                if (null == nextNodeRejectMap) {
                    nextNodeRejectMap = nextNodeDataList.get(0);
                }
                nextNodeMapList.add(nextNodeRejectMap);
                cacheMap.put(auditNumber + "_currentrow", SerializationUtils.toJsonString(nextNodeRejectMap));
                // The link to switch target is shown only when more than one reject target is
                // left.
                if (null != nextNodeDataList && nextNodeDataList.size() > 1) {
                    isShowHref = true;
                } else {
                    isShowHref = false;
                }
                // "dataItems" is returned only on the dynamic or force reject path.
                getNextNodeMap.put("dataItems", nextNodeDataList);
            }
        }

        getNextNodeMap.put("isShowHref", isShowHref);
        cacheMap.put("isShowHref", isShowHref.toString());
        getNextNodeMap.put("nextNodeMapList", nextNodeMapList);
        // Writes the current reject row and the isShowHref flag together. showSubmitApprovalData
        // reads the row back under the same key.
        if (WfUtils.isNotEmptyForMap(cacheMap)) {
            this.getPageCache().put(cacheMap);
        }
        return getNextNodeMap;
    }

    /** Returned as dto */
    public JSONObject showSubmitApprovalData(ILocaleString approvalMsg, Boolean subscribeSign, String pageId, String checkedValue,
                                                String dataItems) {

        // checkedValue must hold at least three "_and_" segments: index 1 is the audit number and
        // index 2 the audit type. The literal "null" maps to null, so "a_and_n1_and_reject" gives
        // number "n1" and type "reject".
        String auditType = checkedValue.split("_and_")[2].equals("null") ? null : checkedValue.split("_and_")[2];
        String auditNumber = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
        String nextNodeNumber = null;
        String nextNodeText = null;
        // The next node is filled only for reject types, and only when a reject row was cached for
        // this audit number.
        if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
            String nextNodeMapByReject = getPageCache().get(auditNumber + "_currentrow");
            if (null != nextNodeMapByReject) {
                Map<String, Object> nextNodeMap = SerializationUtils.fromJsonString(nextNodeMapByReject, Map.class);
                nextNodeNumber = (String)nextNodeMap.get("nextNodeValue");
                nextNodeText = (String)nextNodeMap.get("nextNodeText");
            }

        }
        JSONObject arg = new JSONObject();
        arg.put("textAreaValue", approvalMsg);
        arg.put("subscribeSign", subscribeSign);
        arg.put("pageId", pageId);
        arg.put("checkedValue", checkedValue);
        arg.put("nextNodeNumber", nextNodeNumber);
        arg.put("nextNodeText", nextNodeText);
        arg.put("dataItems", dataItems);
        return arg;

    }

    /**
     * Modify the next node information when the person selection page closes
     */
    protected List<Map<String, Object>> setCloseModifyPageDataItems(String entryentity_nextnode, String textfield_nextnodevalue,
                                                                        List<Map<String, Object>> returnDataList) {

        Map<String, Object> selectData = new HashMap<>();
        List<Map<String, Object>> dataItems = SerializationUtils.fromJsonString(getPageCache().get("dataItems"), List.class);
        int index = 0;
        String nextDealPersonValues = "";
        String selectPersonIndex = getPageCache().get("selectPersonIndex");
        if (selectPersonIndex != null) {
            Integer personIndex = Integer.valueOf(selectPersonIndex);
            nextDealPersonValues = (String)this.getModel().getValue("textfield_nextnodevalue", personIndex.intValue());
            getPageCache().remove("selectPersonIndex");
        } else {

            DynamicObject object = getSelectRowData(entryentity_nextnode);
            if (null != object && null != object.get(textfield_nextnodevalue)) {
                nextDealPersonValues = object.get(textfield_nextnodevalue).toString();
            }
        }
        // The row value has the form "<persons>_and_<node>". The node key is the second segment,
        // and nodeValues is the suffix from the first "_and_" on. For example "u1_and_n2" gives
        // nodeValue "n2" and nodeValues "_and_n2".
        String nodeValue = nextDealPersonValues.split("_and_")[1];
        int personValueIndex = nextDealPersonValues.indexOf("_and_");
        String nodeValues = nextDealPersonValues.substring(personValueIndex, nextDealPersonValues.length());
        for (Map<String, Object> data : dataItems) {
            if (data.get("nextNodeValue") != null && data.get("nextNodeValue").equals(nodeValue)) {
                selectData = data;
                index = dataItems.indexOf(data);
                break;
            }
        }
        // Removing and re-inserting at the same index replaces the matched item in place, so the
        // node order seen by the grid is kept.
        dataItems.remove(index);

        // Save raw data
        setOriginalData(nodeValue, selectData);

        // Set the user data
        setSelUserData(selectData, nodeValue, returnDataList, nodeValues);

        dataItems.add(index, selectData);
        // A snapshot now exists on the stack, so recall becomes available.
        getPageCache().put("isShowRecall", "true");
        return dataItems;
    }

    /**
     * Build the next node data of the given node with the selected users
     */
    protected Map<String, Object> setNextNodeDataItemsItems(List<Map<String, Object>> returnDataList, String nodeValue,
                                                                Map<String, List<String>> nodeInfoMap) {

        Map<String, Object> selectData = new HashMap<>();

        List nodeName = nodeInfoMap.get(nodeValue);
        // The first element of the node's info list is its display text. An empty suffix is
        // passed, so nextDealPersonValue carries no node segment.
        selectData.put("nextNodeText", nodeName.get(0));

        // Set the user data
        setSelUserData(selectData, nodeValue, returnDataList, "");

        return selectData;
    }

    /**
     * Fill the selected users' values, names and avatars into the node data, caching user info in the page cache
     */
    private void setSelUserData(Map<String, Object> selectData, String nodeValue, List<Map<String, Object>> returnDataList,
                                    String nodeValues) {

        List avatarList = new ArrayList(returnDataList.size());
        Map<String, String> cacheUserMap = new HashMap<>();

        Map<String, String> cacheAvatarMap = new HashMap<>();

        Map<String, Object> cacheUserData = new HashMap<>();

        String userData = this.getPageCache().get("userData");

        // "userData" maps a node key to {"userInfo": id -> name, "avatar": id -> avatar}. It is
        // reused across calls and written back at the end.
        if (WfUtils.isNotEmpty(userData)) {

            cacheUserData = SerializationUtils.fromJsonString(userData, Map.class);

            if (cacheUserData.get(nodeValue) != null) {
                cacheUserMap = (Map<String, String>)((Map<String, Object>)cacheUserData.get(nodeValue)).get("userInfo");
                cacheAvatarMap = (Map<String, String>)((Map<String, Object>)cacheUserData.get(nodeValue)).get("avatar");
            }
        }

        StringBuilder nextDealPersonTextMsg = new StringBuilder();
        StringBuilder nextDealPersonValueMsg = new StringBuilder();
        String processDefinitionId = getPageCache().get("processDefinitionId");
        String processInstanceId = getPageCache().get("processInstanceId");
        BpmnModel bpmnModel = getRepositoryService().getBpmnModel(Long.valueOf(processDefinitionId), Long.valueOf(processInstanceId));
        final kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
        String displayInfoStr = "";
        // Display info is read only when nodeValue names a UserTask in the main process. Otherwise
        // displayInfo stays an empty LocaleString.
        if (nodeValue != null && !"null".equals(nodeValue) && process.getFlowElement(nodeValue) instanceof UserTask) {
            final UserTask userTask = (UserTask)process.getFlowElement(nodeValue);
            ParticipatantModel participant = userTask.getParticipant();
            displayInfoStr = participant.getDisplayInfo();
        }
        final VariableScope execution = super.getTaskService()
                                                        .getTaskExecutionById(Long.parseLong(getPageCache().get("taskid")));
        ILocaleString displayInfo = new LocaleString();
        final Task task = getTaskService().getTask(Long.parseLong(this.getPageCache().get("taskid")));
        // The multi-language value is keyed by the current task's definition key, while
        // displayInfoStr comes from the target node's participant.
        if (WfUtils.isNotEmpty(displayInfoStr)) {
            displayInfo = BpmnModelUtil.getMultiLangFieldValue(task.getProcessInstanceId(),
                                                            String.format("%s.participant.displayInfo", task.getTaskDefinitionKey()),
                                                            displayInfoStr);
        }
        String entityNumber = this.getPageCache().get("entitynumber");
        String avatarNoBody = PictureResourceEnum.NOBODY.getValue();
        List<Long> nextDealPersonValueList = new LinkedList<Long>();
        for (Map<String, Object> returnDataMap : returnDataList) {

            String nextDealPersonValue = null == returnDataMap.get("returnDataUserId") ? ""
                                                            : returnDataMap.get("returnDataUserId").toString();
            nextDealPersonValueMsg.append(nextDealPersonValue).append('、');

            if (WfUtils.isNotEmpty(nextDealPersonValue)) {

                String[] nextDealPersonValueArray = nextDealPersonValue.split(",");
                for (String string : nextDealPersonValueArray) {

                    String name = cacheUserMap.get(string);
                    if (WfUtils.isEmpty(name)) {
                        // Only names missing from the per-node cache are collected for one
                        // bos_user load. Cached names are appended first, so the order of the text
                        // can differ from the order of the ids.
                        nextDealPersonValueList.add(Long.valueOf(string));
                    } else {
                        nextDealPersonTextMsg.append(name).append('、');
                    }
                }
            }

            // The avatar is cached under the whole returnDataUserId string rather than per split
            // id, and the NOBODY fallback is cached too, so it is not looked up again.
            String avatarpic = cacheAvatarMap.get(nextDealPersonValue);
            if (WfUtils.isEmpty(avatarpic)) {
                avatarpic = (String)super.getTaskService().getUserInfosByUserId(Long.valueOf(nextDealPersonValue)).get("avatar");
                if (WfUtils.isEmpty(avatarpic)) {
                    avatarpic = avatarNoBody;
                }
                cacheAvatarMap.put(nextDealPersonValue, avatarpic);
            }
            avatarList.add(avatarpic);
        }

        if (nextDealPersonValueList.size() > 0) {

            DynamicObject[] usersArray = BusinessDataServiceHelper.load("bos_user", "id,name,entryentity.position,entryentity.dpt,simplepinyin,fullpinyin,number,usertype,phone,email,username",
                                                            new QFilter[] {new QFilter("id", "in", nextDealPersonValueList)});
            final RepositoryService repositoryService = ((WorkflowService)ServiceFactory.getService(WorkflowService.class))
                                                            .getRepositoryService();

            // Convert to dynamic collection
            DynamicObjectCollection users = new DynamicObjectCollection();
            for (int i = 0; i < usersArray.length; i++) {
                users.add(usersArray[i]);
            }

            if (WfConfigurationUtil.disablePreComputeParticipantPosition()) {
                if (WfUtils.isNotEmptyForCollection(users)) {
                    for (DynamicObject user : users) {
                        String name = "";
                        if (user.get("name") instanceof OrmLocaleValue) {
                            name = ((OrmLocaleValue)user.get("name")).getLocaleValue();
                        } else if (user.get("name") instanceof String) {
                            name = (String)user.get("name");
                        }
                        nextDealPersonTextMsg.append(name).append('、');

                        cacheUserMap.put(String.valueOf(user.get("id")), name);
                    }
                }
            } else {
                final Map<Long, ILocaleString> expression = repositoryService.getParticipantDisplayValue(users, execution,
                                                                displayInfo, entityNumber, getPageCache().get("businesskey"));
                Set<Map.Entry<Long, ILocaleString>> expressionEntrySet = expression.entrySet();
                Map<String, String> userBasicNameMap = new HashMap<>();
                for (DynamicObject user : users) {
                    String basicName = "";
                    if (user.get("name") instanceof OrmLocaleValue) {
                        basicName = ((OrmLocaleValue)user.get("name")).getLocaleValue();
                    } else if (user.get("name") instanceof String) {
                        basicName = (String)user.get("name");
                    }
                    userBasicNameMap.put(String.valueOf(user.get("id")), basicName);
                }
                for (Map.Entry<Long, ILocaleString> entry : expressionEntrySet) {
                    String key = String.valueOf(entry.getKey());
                    ILocaleString value = (ILocaleString)entry.getValue();
                    String name = null;
                    if (WfUtils.isNotEmpty(value)) {
                        name = ((ILocaleString)value).getLocaleValue();
                    }
                    // The display expression wins. An empty result falls back to the user's plain
                    // name, and a user with neither is left out of both the text and the cache.
                    if (WfUtils.isEmpty(name)) {
                        name = (String)userBasicNameMap.get(key);
                    }
                    if (WfUtils.isNotEmpty(name)) {
                        nextDealPersonTextMsg.append(name).append('、');
                        cacheUserMap.put(key, name);
                    }
                }
            }
        }

        // Each returned id string is followed by '、', then the node suffix is appended. For
        // example ids "1" and "2" with nodeValues "_and_n2" give "1、2、_and_n2", the form split
        // again in setCloseModifyPageDataItems.
        selectData.put("nextDealPersonValue", nextDealPersonValueMsg.append(nodeValues).toString());
        selectData.put("nextDealPersonText", nextDealPersonTextMsg.toString());
        // The avatar list is never empty; with no returned users it holds one NOBODY picture.
        if (avatarList.size() == 0) {
            avatarList.add(avatarNoBody);
        }

        Map<String, Object> userMap = new HashMap<>();

        userMap.put("avatar", cacheAvatarMap);

        userMap.put("userInfo", cacheUserMap);

        cacheUserData.put(nodeValue, userMap);

        this.getPageCache().put("userData", SerializationUtils.toJsonString(cacheUserData));

        selectData.put("avatar", avatarList);
    }

    /**
     * Keep the original data of a node on a stack in the page cache so that the change can be recalled
     */
    private void setOriginalData(String nodeValue, Map<String, Object> selectData) {

        Stack<Map<String, Object>> originalDatas = null;
        Map<String, Object> originalMap = null;
        if (null != getPageCache().get("originalDatas")) {
            originalDatas = SerializationUtils.fromJsonString(getPageCache().get("originalDatas"), Stack.class);
        } else {
            originalDatas = new Stack<Map<String, Object>>();
        }
        if (0 != originalDatas.size()) {

            Iterator<Map<String, Object>> iterator = originalDatas.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> map = iterator.next();
                if (map.containsKey(nodeValue)) {
                    originalMap = map;
                    break;
                }
            }
        }
        if (null != originalMap) {
            // A node that already has a snapshot keeps its earliest one and is only moved to the
            // top. A recall therefore restores the state from before the first change, not the
            // previous change.
            originalDatas.remove(originalMap);
        } else {
            originalMap = new HashMap<>();
            originalMap.put(nodeValue, selectData);
        }
        originalDatas.push(originalMap);
        getPageCache().put("originalDatas", SerializationUtils.toJsonString(originalDatas));
    }

    protected List<Map<String, Object>> setChangePersonRecall() {

        Stack<Map<String, Object>> originalDatas = SerializationUtils
                                                        .fromJsonString(getPageCache().get("originalDatas"), Stack.class);
        // Pops the most recently changed node, so recalls undo changes in reverse order. The
        // "originalDatas" stack must exist and be non-empty.
        Map<String, Object> originalMap = originalDatas.pop();
        String nodeValue = null;
        Map<String, Object> selectData = null;
        if (null != originalMap) {
            Set<Map.Entry<String, Object>> entrySet = originalMap.entrySet();
            if (null != entrySet) {
                // Each stack entry is a single-entry map, so only the first key and its snapshot
                // are taken.
                for (Map.Entry<String, Object> entry : entrySet) {
                    if (WfUtils.isEmpty(nodeValue)) {
                        nodeValue = (String)entry.getKey();
                        selectData = (Map<String, Object>)entry.getValue();
                    }
                }
            }

        }
        List<Map<String, Object>> dataItems = SerializationUtils.fromJsonString(getPageCache().get("dataItems"), List.class);
        int index = 0;
        for (Map<String, Object> data : dataItems) {
            if (data.get("nextNodeValue") != null && data.get("nextNodeValue").equals(nodeValue)) {
                index = dataItems.indexOf(data);
                break;
            }
        }
        dataItems.remove(index);
        dataItems.add(index, selectData);
        Boolean isShowRecall = true;
        // Once the stack is empty, the cache entry is removed and recall is hidden. Otherwise the
        // shortened stack is stored back.
        if (originalDatas.isEmpty()) {
            isShowRecall = false;
            getPageCache().remove("originalDatas");
        } else {
            getPageCache().put("originalDatas", SerializationUtils.toJsonString(originalDatas));
        }
        getPageCache().put("isShowRecall", isShowRecall.toString());
        return dataItems;
    }

}
