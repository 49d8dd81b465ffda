/*
 * Handles the closing of mobile person-picker dialogs on a page whose card entry
 * "entryentity_nextnode" lists next nodes and their assignees. The selected rows become user ids
 * and names. These are written onto the focused entry row, and then the page's cached next-node
 * data is rebuilt. Control runs from closedCallBack to getUserInfo, then, for approval picks only,
 * through getDisplayApprovalName and updateUserInfo. After that come updateNextNodesValue with
 * updateParticipantNumbers, and last updatePageCache. The row fields approval_userids and
 * approval_usernames hold "、"-joined strings that later steps split again, so that separator must
 * stay the same throughout.
 */
package kd.bos.workflow.runtime.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.util.AssignPersonMobUtil;

/**
 * Holds no state but constants; everything is read from and written back to the view carried by
 * the close event.
 */
public class WfMobAssignPersonCloseCallBack implements ICloseCallBack {

    /**
     * Key, in the map built by getUserInfo, for the List<Long> of selected user ids.
     */
    private static final String USERIDS = "userIds";

    /**
     * Key, in that same map, for the list of single-entry id-to-name maps, one per selected row.
     */
    private static final String USERINFO = "userInfo";

    /**
     * Page-cache key under which updatePageCache stores a JSON map from node value to assignee
     * ids.
     */
    private static final String PARTICIPANTVARIABLE = "participantvariable";

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // 根据回调标识分发处理
        switch (closedCallBackEvent.getActionId()) {
            // Both action ids share one handler; the id is passed on because approval picks also
            // get display names and hyperlink colouring.
            case "wfMobAssignPerson":
            case "wfMobApprovalAssignPerson":
                mobAssignPersonCloseCallBack(closedCallBackEvent, closedCallBackEvent.getActionId());
                break;
            // Any other action id leaves the view untouched.
            default:
                break;
        }
    }


    /**
     * Nothing happens without a show parameter. If no row data is found for the focus index,
     * avatarList stays empty and nodeId stays "", yet the row update and the cache rebuild still
     * run.
     */
    private void mobAssignPersonCloseCallBack(ClosedCallBackEvent e, String actionId) {
        // 获取返回的userId
        Map<String, Object> ret = getUserInfo(e);
        // These are the same map objects that updateUserInfo later changes in place, so the change
        // reaches updateNextNodesValue.
        List<Map<String, Object>> userInfo = (List<Map<String, Object>>) ret.get(USERINFO);
        IFormView view = e.getView();

        FormShowParameter showParameter = view.getFormShowParameter();
        if (showParameter != null) {
            // 获取焦点行索引
            int focusRowIndex = AssignPersonMobUtil.getEntryRowIndex(view);
            // 初始化头像数据
            List avatarList = new ArrayList();
            String nodeId = "";
            // 焦点行存在时，取节点标识并获取所选人员的头像
            DynamicObject nodeInfo = AssignPersonMobUtil.getEntryRowDataByIndex(view, focusRowIndex);
            if (nodeInfo != null) {
                List<Long> assignIds = (List) ret.get(USERIDS);
                nodeId = nodeInfo.getString("nextnodevalue");
                // 获取头像
                avatarList = AssignPersonMobUtil.getAvatar(assignIds);

            }
            // 审批时指定人员，用计算出的展示名称替换所选人员名称
            if ("wfMobApprovalAssignPerson".equalsIgnoreCase(actionId) && nodeInfo != null) {
                // 获取节点标识
                nodeId = nodeInfo.getString("nextnodevalue");
                List<Long> assignIds = (List) ret.get(USERIDS);
                // In approval mode a single computed display string replaces every selected user's
                // name. If the string comes back empty, updateUserInfo leaves the picker names as
                // they are.
                String displayNames = getDisplayApprovalName(showParameter, assignIds, nodeId);
                updateUserInfo(userInfo, displayNames);
            }
            // Must follow updateUserInfo so the row shows display names. It must also precede
            // updatePageCache, which reads approval_userids and approval_usernames back from the
            // entry rows.
            updateNextNodesValue(view, userInfo, focusRowIndex, actionId, avatarList);
            // 更新页面缓存
            updatePageCache(view, avatarList, nodeId);
        }
    }

    /**
     * Each selected row yields one map keyed by its user id as a string. A row whose primary key
     * isn't a Long still adds an empty map to userInfo, but it adds no id. Return data that isn't
     * a ListSelectedRowCollection, including null, gives two empty lists.
     */
    private Map<String, Object> getUserInfo(ClosedCallBackEvent e) {
        Map<String, Object> ret = new HashMap<>(8);
        List<Map<String, Object>> userInfo = new ArrayList<>(16);
        List<Long> userIds = new ArrayList<>(16);
        Object returnData = e.getReturnData();
        if (returnData instanceof ListSelectedRowCollection) {

            for (ListSelectedRow selected : (ListSelectedRowCollection) returnData) {
                Object userId = selected.getPrimaryKeyValue();
                Map<String, Object> userMap = new HashMap<>(8);
                if (userId instanceof Long) {
                    String name = selected.getName();
                    // The picker's name goes in first; a blank one is overwritten with the first
                    // looked-up record's "name", which may be a localized value rather than a
                    // String.
                    userMap.put(String.valueOf(userId), name);
                    if (WfUtils.isEmpty(name)) {
                        List<Long> assignIds = new ArrayList<>(16);
                        assignIds.add((Long) userId);
                        DynamicObjectCollection dynamicObjectCollection = AssignPersonMobUtil.getUserCollection(assignIds);
                        if (dynamicObjectCollection != null && dynamicObjectCollection.size() > 0) {
                            userMap.put(String.valueOf(userId), dynamicObjectCollection.get(0).get("name"));
                        }

                    }
                    userIds.add((Long) userId);

                }
                userInfo.add(userMap);
            }

        }
        ret.put(USERIDS, userIds);
        ret.put(USERINFO, userInfo);
        return ret;
    }

    /**
     * An index of -1 means no focused row, so nothing is written to the model.
     */
    private void updateNextNodesValue(IFormView view, List<Map<String, Object>> userInfo, int index, String actionId, List avatarList) {
        IDataModel dataModel = view.getModel();
        CardEntry cardEntry = view.getControl("entryentity_nextnode");
        if (index != -1) {
            // Despite its name, the helper takes no index; it merges every selected user into one
            // id string and one name string.
            Map<String, Object> assignMap = getParticipantByIndex(userInfo);
            if (assignMap != null && assignMap.size() > 0) {
                dataModel.setValue("approval_usernames", assignMap.get("approval_usernames"), index);
                dataModel.setValue("approval_userids", assignMap.get("approval_userids"), index);
                AssignPersonMobUtil.setAvatarView(avatarList, dataModel, index, cardEntry);
                if (assignMap.get("participantNumbers") != null) {
                    int participantNumbers = (int) assignMap.get("participantNumbers");
                    updateParticipantNumbers(dataModel, cardEntry, participantNumbers, index, actionId);
                }

            }
        }

    }

    /**
     * Reads back the values just written to the row rather than taking the joined strings as
     * arguments.
     */
    private void updateParticipantNumbers(IDataModel dataModel, CardEntry cardEntry, int participantNumbers, int index, String actionId) {
        String approvalIds = (String) dataModel.getValue("approval_userids", index);
        String approvalNames = (String) dataModel.getValue("approval_usernames", index);
        boolean isShowCalculatePerson = false;
        if (approvalNames != null && approvalIds != null) {
            String[] assignees = approvalIds.split("、");
            // 名称显示长度：中文字符计2，大写字母计1.5，其他字符计1；多人且长度达到31时显示“等N人”
            Map<String, Integer> count = AssignPersonMobUtil.getCountNumberGroupByStringType(approvalNames);
            if (count != null && count.size() > 0) {
                int chineseCount = count.get("chineseCount");
                int letterLowerCaseCount = count.get("letterLowerCaseCount");
                int letterUpperCaseCount = count.get("letterUpperCaseCount");
                int digitCount = count.get("digitCount");
                int othersCount = count.get("othersCount");
                // The cast truncates the whole weighted sum. Example: 15 Chinese characters plus 1
                // other character give 15*2+1 = 31, which meets the threshold. 14 Chinese, 1
                // upper-case and 1 other give 28+1.5+1 = 30.5, which becomes 30 and stays below
                // it.
                int approvalNameLength = (int) (chineseCount * 2 + letterLowerCaseCount + (letterUpperCaseCount * 1.5) + digitCount + othersCount);
                // A single assignee never shows the count, however long the name; assignees are
                // counted by splitting the id string on "、".
                if (assignees.length > 1 && approvalNameLength >= 31) {
                    isShowCalculatePerson = true;
                    // participantNumbers is the id count from getParticipantByIndex. It can exceed
                    // the number of distinct names shown, because names are deduplicated.
                    String approvalPersonNumberStr = String.format(ResManager.loadKDString("等%1$s人",
                            "AssignPersonMobilePlugin_1", "bos-wf-formplugin", new Object[]{}), participantNumbers);
                    // 显示节点参与者人数
                    cardEntry.setChildVisible(true, index, "calculate_person");
                    dataModel.setValue("calculate_person", approvalPersonNumberStr, index);
                }

            }

        }
        // Visibility is set in both branches, so a label shown after an earlier long pick is
        // hidden again when a shorter pick replaces it.
        if (isShowCalculatePerson) {
            cardEntry.setChildVisible(true, index, "calculate_person");
            if ("wfMobApprovalAssignPerson".equalsIgnoreCase(actionId)) {
                // 设置超链接颜色
                AssignPersonMobUtil.setHyperlinkFontColor(cardEntry);
            }
        } else {
            cardEntry.setChildVisible(false, index, "calculate_person");
        }
    }

    /**
     * Ids keep selection order and duplicates, while names go into a HashSet. Equal names
     * therefore collapse, and the joined name order need not match the id order. Example: ids 11
     * and 12, both named "Li", give "11、12", "Li" and participantNumbers 2. After updateUserInfo
     * every name is the same display string, so the names collapse to one. A value of another type
     * adds no name, but its id still counts.
     */
    private Map<String, Object> getParticipantByIndex(List<Map<String, Object>> userInfo) {
        Map<String, Object> ret = new HashMap<>(8);
        List<String> userIds = new ArrayList<>(userInfo.size());
        Set<String> userNames = new HashSet<>(userInfo.size());
        for (Map<String, Object> item : userInfo) {
            for (Map.Entry map : item.entrySet()) {
                userIds.add((String) map.getKey());
                Object value = map.getValue();
                if (value instanceof String) {
                    userNames.add((String) map.getValue());
                } else if (value instanceof ILocaleString) {
                    ILocaleString name = (ILocaleString) map.getValue();
                    userNames.add(name.getLocaleValue());
                } else if (value instanceof OrmLocaleValue) {
                    String name = ((OrmLocaleValue) value).getDefaultItem();
                    userNames.add(name);
                }

            }
        }
        String assignNames = userNames.stream().collect(Collectors.joining("、"));
        String assignIds = userIds.stream().collect(Collectors.joining("、"));
        ret.put("approval_usernames", assignNames);
        ret.put("approval_userids", assignIds);
        ret.put("participantNumbers", userIds.size());
        return ret;
    }

    /**
     * Rebuilds "dataItems" from the current entry rows, so cached items for skipped rows are
     * dropped. Only the row whose node value equals curnodeId gets fresh assignee, name and avatar
     * fields. Every other row copies those fields from its previously cached item.
     */
    private void updatePageCache(IFormView view, List avatarList, String curnodeId) {
        DynamicObjectCollection entryData = view.getModel().getEntryEntity("entryentity_nextnode");
        List<String> callActivitiList = new ArrayList<>();
        // 从父页面缓存获取callActivitiList，列表中的节点不写入缓存
        if (null != view.getParentView() && null != view.getParentView().getPageCache()) {
            IPageCache pageCache = view.getParentView().getPageCache();
            String callActivitiStr = pageCache.get("MOBILE_NEXTNODE_CALLACTIVITY_FLAG");
            if (WfUtils.isNotEmpty(callActivitiStr)) {
                callActivitiList = JSONObject.parseArray(callActivitiStr, String.class);
            }
        }

        IPageCache pageCache = view.getPageCache();
        String dataItemsStr = pageCache.get("dataItems");
        Map<String, Object> nextNode = new HashMap<>();
        if (WfUtils.isNotEmpty(dataItemsStr)) {
            List<Map<String, Object>> dataitemList = SerializationUtils.fromJsonString(dataItemsStr, List.class);
            for (Map<String, Object> dataitem : dataitemList) {
                // An item without nextNodeValue is indexed by its nodeId instead.
                String nodeId = (String) dataitem.get("nextNodeValue");
                if (WfUtils.isEmpty(nodeId)) {
                    nodeId = (String) dataitem.get("nodeId");
                }
                nextNode.put(nodeId, dataitem);
            }
        }
        List<Map<String, Object>> dataItems = new ArrayList<>(16);
        Map<String, List<String>> cacheMap = new HashMap<>(8);
        if (!(entryData == null || entryData.isEmpty())) {
            for (DynamicObject item : entryData) {
                if (WfUtils.isNotEmptyForCollection(callActivitiList)) {
                    Object nodeIdObject = item.get("nextnodevalue");
                    // String.valueOf lets a non-String node value still match the parsed list.
                    if (null != nodeIdObject && callActivitiList.contains(String.valueOf(nodeIdObject))) {
                        continue;
                    }
                }
                String nodeId = (String) item.get("nextnodevalue");

                Map<String, Object> dataItem = new HashMap<>(8);
                List<String> assigneeIds = new ArrayList<>(8);
                StringBuilder nextDealPersonValue = new StringBuilder();
                dataItem.put("nextNodeValue", item.get("nextnodevalue"));
                dataItem.put("nextNodeText", item.get("nextnodename"));
                Object assigneeIdStr = item.get("approval_userids");
                if (assigneeIdStr instanceof String) {
                    // 确保以、结尾
                    if (assigneeIdStr.toString().endsWith("、")) {
                        dataItem.put("nextDealPersonValueSb", assigneeIdStr);
                    } else {
                        dataItem.put("nextDealPersonValueSb", assigneeIdStr + "、");
                    }
                    nextDealPersonValue.append((String) dataItem.get("nextDealPersonValueSb"));
                    // String.split drops trailing empty strings, so "1、2" and "1、2、" both give
                    // ["1","2"], while an empty string gives [""].
                    assigneeIds.addAll(Arrays.asList(((String) assigneeIdStr).split("、")));
                }
                Object assignNameStr = item.get("approval_usernames");
                if (assignNameStr instanceof String) {
                    if (assignNameStr.toString().endsWith("、")) {
                        dataItem.put("nextDealPersonText", assignNameStr);
                    } else {
                        dataItem.put("nextDealPersonText", assignNameStr + "、");
                    }
                }
                dataItem.put("nextNodeType", "AuditTask");
                // Example: ids "1、2" on node "n1" give nextDealPersonValueSb "1、2、" and
                // nextDealPersonValue "1、2、_and_n1". A row with no id string yields just
                // "_and_n1".
                nextDealPersonValue.append("_and_").append((String) dataItem.get("nextNodeValue"));
                dataItem.put("nextDealPersonValue", nextDealPersonValue.toString());
                dataItem.put("issinglepersonassign", item.get("issinglepersonassign"));
                dataItem.put("isemptyparticipant", item.get("isemptyparticipant"));
                if (nodeId != null && nodeId.equals(curnodeId)) {
                    dataItem.put("nodeId", item.get("nextnodevalue"));
                    dataItem.put("nodeName", item.get("nextnodename"));
                    dataItem.put("assignee", assigneeIds);
                    // Stores the row's raw name string, without the trailing "、" added to
                    // nextDealPersonText.
                    dataItem.put("assigneeName", assignNameStr);
                    dataItem.put("avatar", avatarList);
                } else {
                    // Each other row needs an item already cached under its node value by an
                    // earlier write of "dataItems".
                    Map<String, Object> m = (Map<String, Object>) nextNode.get(nodeId);
                    dataItem.put("avatar", m.get("avatar"));
                    dataItem.put("nodeId", m.get("nodeId"));
                    dataItem.put("nodeName", m.get("nodeName"));
                    dataItem.put("assignee", m.get("assignee"));
                    dataItem.put("assigneeName", m.get("assigneeName"));
                }
                dataItem.put("editParticipant", true);
                // The same id list that the current node stores as "assignee", keyed by node
                // value, without the trailing separator.
                cacheMap.put((String) dataItem.get("nextNodeValue"), assigneeIds);
                dataItems.add(dataItem);
            }
        }
        // Both cache keys are overwritten on every pick.
        pageCache.put("dataItems", SerializationUtils.toJsonString(dataItems));
        pageCache.put(PARTICIPANTVARIABLE, SerializationUtils.toJsonString(cacheMap));

    }

    /**
     * 获取审批人的展示名称
     *
     * @param showParameter showParameter
     * @param assignIds     assignIds
     * @param nodeId        nodeId
     * @return displayApprovalName
     */
    private String getDisplayApprovalName(FormShowParameter showParameter, List<Long> assignIds, String nodeId) {
        String displayApprovalName = "";
        // Each of the three ids accepts a Long or a numeric String. Any other type leaves it at 0,
        // and a non-numeric String throws NumberFormatException.
        Map<String, Object> customParams = showParameter.getCustomParams();
        Long processDefinitionId = 0L;
        Long processInstanceId = 0L;
        Long taskId = 0L;
        Object processDefinitionIdObj = customParams.get("processDefinitionId");
        if (processDefinitionIdObj != null) {
            if (processDefinitionIdObj instanceof Long) {
                processDefinitionId = (Long) processDefinitionIdObj;
            } else if (processDefinitionIdObj instanceof String) {
                processDefinitionId = Long.parseLong(String.valueOf(processDefinitionIdObj));
            }
        }
        Object tempProcessInstId = customParams.get("processInstanceId");
        if (tempProcessInstId != null) {
            if (tempProcessInstId instanceof Long) {
                processInstanceId = (Long) tempProcessInstId;
            } else if (tempProcessInstId instanceof String) {
                processInstanceId = Long.parseLong(String.valueOf(tempProcessInstId));
            }
        }
        Object taskIdObj = customParams.get("taskid");
        if (taskIdObj != null) {
            if (taskIdObj instanceof Long) {
                taskId = (Long) taskIdObj;
            } else if (taskIdObj instanceof String) {
                taskId = Long.parseLong(String.valueOf(taskIdObj));
            }
        }
        String businessKey = (String) customParams.get("businesskey");
        if (assignIds != null) {
            // When configuration disables pre-computing participant positions and ids were picked,
            // the empty string comes back, so updateUserInfo keeps the original names.
            if (WfConfigurationUtil.disablePreComputeParticipantPosition() && WfUtils.isNotEmptyForCollection(assignIds)) {
                return displayApprovalName;
            }
            // An empty id list skips the configuration short-cut and goes straight to the user
            // lookup.
            DynamicObjectCollection userCollection = AssignPersonMobUtil.getUserCollection(assignIds);
            if (userCollection != null && userCollection.size() > 0) {
                displayApprovalName = AssignPersonMobUtil.getParseParticipantDisplayName(userCollection,
                        processDefinitionId, processInstanceId, nodeId, taskId, businessKey);
            }
        }
        return displayApprovalName;
    }


    /**
     * 将用户信息中的人员名称替换为展示名称
     *
     * @param userInfo               userInfo
     * @param displayApprovalName    displayApprovalName
     */
    private void updateUserInfo(List<Map<String, Object>> userInfo, String displayApprovalName) {
        // An empty display name means the names stored by getUserInfo stay in use.
        if (WfUtils.isEmpty(displayApprovalName)) {
            return;
        }
        if (userInfo != null && userInfo.size() > 0) {
            for (Map<String, Object> userInfoItem : userInfo) {
                for (Map.Entry<String, Object> item : userInfoItem.entrySet()) {
                    // Every selected user receives the same string, changed in place, so the
                    // caller's list sees it without a return value.
                    item.setValue(displayApprovalName);
                }
            }
        }

    }

}
