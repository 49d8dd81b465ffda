package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.util.UserShowFormUtil;

public class ApprovalPagePluginNew extends ApprovalPluginNew implements RowClickEventListener, TabSelectListener, ProgresssListener {

    /**
     * This opens the participant list for approve decisions or the reject-node dialog for reject
     * and forceReject. Other audit types do nothing.
     */
    private void showChoosePage() {
        String checkedValue = (String) this.getModel().getValue("combo_decision");
        // combo_decision must hold at least three parts joined by "_and_". Part 2 is the audit
        // type and part 1 the audit number, and the literal "null" becomes null.
        String auditType = checkedValue.split("_and_")[2].equals("null") ? null : checkedValue.split("_and_")[2];
        // When getConfig() is false for an approve decision, the next-node display is triggered
        // first, and the participant dialog still follows.
        if (!getConfig() && "approve".equals(auditType)) {
            clickToShowNextNode();
        }
        if ("approve".equals(auditType)) {
            // Only the exact text "false" blocks the dialog. A missing entry lets it proceed.
            if (Boolean.FALSE.toString().equals(this.getPageCache().get("isshoworhidepariticipant"))) {
                String tips = ResManager.loadKDString("当前节点不需要指定参与人。", "ApprovalPagePluginNew_40", "bos-wf-formplugin");
                this.getView().showTipNotification(tips);
                return;
            }
            Long processDefinitionId = WfUtils.normalizeId(this.getPageCache().get("processDefinitionId"));
            Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
            String businessKey = this.getPageCache().get("businesskey");
            String businessNum = this.getPageCache().get("entitynumber");
            String taskDefinitionKey = this.getPageCache().get("taskdefinitionkey");
            String personScence = this.getPageCache().get("allowNextPersonScene");
            String personWay = this.getPageCache().get("allowNextPersonWayAssign");
            String nodeAssignValue = this.getPageCache().get("sceneNextNodeAssignValue");
            Map<String, String> nextNodeInfo = getNextNodeIfo(personScence, nodeAssignValue);
            // An error from next-node lookup stops the dialog before any list is built.
            if (nextNodeInfo.get("errorinfo") != null) {
                this.getView().showTipNotification(nextNodeInfo.get("errorinfo"));
                return;
            }
            ListShowParameter para = ShowFormHelper.createShowListForm("bos_user", true);
            //加载过滤条件
            QFilter qfilter = UserShowFormUtil.getUserFilterByCurUserType();
            // Without a user-type filter the list is not opened at all, rather than being opened
            // unfiltered.
            if (qfilter == null) {
                this.getView().showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。", "UserShowFormUtil_1", "bos-wf-formplugin"));
                return;
            }
            ListFilterParameter parameter = new ListFilterParameter();
            List<QFilter> qFilters = new ArrayList<>(1);
            qFilters.add(qfilter);
            parameter.setQFilters(qFilters);
            para.setListFilterParameter(parameter);
            para.setCaption(nextNodeInfo.get("nextnodetitle"));
            para.setShowTitle(false);
            para.setShowFrequent(true);
            para.setCustomParam("externalUserType", "all");
            para.setCustomParam("taskid", this.getPageCache().get("taskid"));
            para.setCustomParam("processdefinitionid", processDefinitionId);
            para.setCustomParam("processinstanceid", processInstanceId);
            para.setCustomParam("taskdefinitionkey", taskDefinitionKey);
            para.setCustomParam("personscence", nextNodeInfo.get("personsecne"));
            para.setCustomParam("personway", personWay);
            para.setCustomParam("nodeassignvalue", nextNodeInfo.get("selectnodes"));
            para.setCustomParam("formnum", businessNum);
            para.setCustomParam("formid", businessKey);
            para.setCustomParam("parentPageId", this.getPageCache().get("billPageId"));
            String auditNumber = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue
                    .split("_and_")[1];
            // In the "only" scene the cache key is built by appending auditNumber. A null audit
            // number yields the key suffix "null".
            if ("only".equals(personScence)) {
                String nextParticipantInfo = this.getPageCache().get("nextparticipantinfo" + auditNumber);
                para.setCustomParam("nextparticipantinfo", nextParticipantInfo);
            } else {
                DecisionOption decisionOption = getClickDecisionOption(auditNumber);
                if (null != decisionOption) {
                    para.setCustomParam("decisionoption", SerializationUtils.toJsonString(decisionOption));
                }
            }
            //决策自定义参与人缓存
            String decisionParticipantCache = this.getPageCache().get("decisionparticipant");
            Map<String, String> returnParticipantMap = new HashMap<>();
            if (decisionParticipantCache != null) {
                returnParticipantMap = SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
            }
            // This is the same part 1 value as auditNumber, used to look up per-decision custom
            // participants.
            String auditNum = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
            String returnParticipant = null;
            if (returnParticipantMap != null && returnParticipantMap.get(auditNum) != null) {
                returnParticipant = returnParticipantMap.get(auditNum);
            }
            para.setCustomParam("participantvariable", returnParticipant);
            para.setCustomParam("modifynodeids", this.getPageCache().get("modifynodeids"));
            //是否展示节点
            para.setCustomParam("checkbox_isshowallnode", this.getPageCache().get("checkbox_isshowallnode"));
            para.setMultiSelect(true);
            // The form id is replaced after createShowListForm. The callback id
            // "returnPersonCallBack" is routed to modifyPersonCallBack.
            para.setFormId("wf_tasknodehandlerlistf7");
            CloseCallBack callBack = new CloseCallBack(this, "returnPersonCallBack");
            para.setCloseCallBack(callBack);
            this.getView().showForm(para);
        } else if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
            showApprovalPageReject(checkedValue);
        }
    }

    /**
     * 将选中人员转换为数组，无选中人员时返回null
     */
    private Object[] getSelectedPersonValuesFormat(List<Object> finalValues) {
        // An empty list gives null, not an empty array.
        return 0 == finalValues.size() ? null : finalValues.toArray(new Object[finalValues.size()]);
    }

    /**
     * 显示bos_user
     *
     * @param isMultiSelect
     * @param closeCallBackName
     * @param caption
     */
    private void showBosUserForm(Boolean isMultiSelect, String closeCallBackName, String caption, String[] selectedPersonValues) {
        showEnableBosUserForm(isMultiSelect, closeCallBackName, caption, selectedPersonValues);
    }

    private void showEnableBosUserForm(Boolean isMultiSelect, String closeCallBackName, String caption, String[] selectedPersonValues) {
        ListShowParameter para = getBosUserFormParamter(isMultiSelect, closeCallBackName, caption, selectedPersonValues);
        List<QFilter> qFilter = new ArrayList<>();
        // The character '1' marks enabled users, so disabled ones cannot be picked.
        qFilter.add(new QFilter("enable", "=", Character.valueOf('1')));//只能选择启用人员
        ListFilterParameter listFilterParameter = ParticipantRangeUtil.getListFilterParameter(qFilter);
        // The list is shown unfiltered when the helper returns no filter parameter.
        if (listFilterParameter != null) {
            para.setListFilterParameter(listFilterParameter);
        }
        showForm(para);
    }

    /**
     * 构建人员列表F7的显示参数。
     */
    public ListShowParameter getBosUserFormParamter(Boolean isMultiSelect, String closeCallBackName, String caption, String[] selectedPersonValues) {
        CloseCallBack closeCallBack = new CloseCallBack(this, closeCallBackName);
        ListShowParameter para = ParticipantRangeUtil.getFormParameterForNormal(isMultiSelect, closeCallBack, caption, selectedPersonValues);
        // This overrides whatever form id the helper set.
        para.setFormId("bos_listf7");
        return para;
    }

    /**
     * This opens the dialog that chooses which node to reject to, passing the cached next-node
     * rows and the current row.
     */
    private void showApprovalPageReject(String checkedValue) {
        String auditNumber = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue
                .split("_and_")[1];
        Map<String, Object> nextUserTaskNodeMap = SerializationUtils.fromJsonString(
                this.getPageCache().get(auditNumber + "pcMode"), Map.class);
        List<Map<String, Object>> nextNodeDataList = (ArrayList<Map<String, Object>>) nextUserTaskNodeMap
                .get("dataItems");
        String nextNodeMapByReject = this.getPageCache().get(auditNumber + "_currentrow");
        //将json转化为Map
        Map<String, Object> nextNodeRejectMap = SerializationUtils.fromJsonString(nextNodeMapByReject,
                Map.class);
        Map<String, Object> params = new HashMap<>();
        params.put("nextNodeDataList", nextNodeDataList);
        params.put("processInstanceId", getProcessInstanceIdByNextNodeMap(nextNodeRejectMap, null));
        params.put("auditNumber", auditNumber);
        String isCrossTenant = this.getPageCache().get("isCrossTenant");
        // A missing or empty flag counts as not cross-tenant.
        params.put("isCrossTenant", WfUtils.isEmpty(isCrossTenant) ? Boolean.FALSE : Boolean.valueOf(isCrossTenant));
        params.put("nextNodeMapByReject", nextNodeMapByReject);
        // The action id must match the "wf_approvalpagereject" case in closedCallBack.
        this.showForm("wf_approvalpagereject", "wf_approvalpagereject",
                ResManager.loadKDString("请选择驳回至的节点", "ApprovalPagePluginNew_1", "bos-wf-formplugin"), params);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // A dialog closed without data dispatches nothing, and unknown action ids are ignored.
        if (e.getReturnData() != null) {
            Object returnData = e.getReturnData();
            switch (e.getActionId()) {
                case "wf_approvalpagereject":
                    handleApprovalPageRejectCallback(returnData);
                    break;
                case "returnPersonCallBack":
                    modifyPersonCallBack(e);
                    break;
                case "showCirculationPage":
                    String ok = ResManager.loadKDString("传阅成功。", "AbstractFullApprovalPageUDPlugin_10", "bos-wf-formplugin");
                    this.getView().showSuccessNotification(ok);
                    break;
                case "showTransferPage":
                    setCloseTransferPageData(returnData);
                    break;
                case "showCoordinate":
                    setCloseCoordinatePageData(returnData);
                    break;
                case "tasktransfercallback":
                    taskTransferCallback(returnData);
                    break;
                case "WfSensitiveCallBackFlag":
                    // 确认是否批量审核敏感字段
                    boolean isConfirm = ApprovalPluginUtil.setCloseSensitiveFieldPageData(returnData, this.getPageCache());
                    // Approval resumes only when the sensitive-field dialog was confirmed.
                    if (isConfirm) {
                        // 继续审批
                        beforeShowSubmitApprovalFunc();
                    }
                    break;
                case "wfSubmitRemarkCallback":
                    handleSubmitRemarkOnNodeCallback(returnData);
                    break;
            }
        }
    }

    private void setCloseCoordinatePageData(Object returnData) {
        if (returnData instanceof JSONObject) {
            JSONObject ret = (JSONObject) returnData;
            this.getView().showSuccessNotification(ret.getString("retmsg"));
            // The message is always shown, and the page closes only for a coordinate result.
            if (ret.getBoolean("is_taskcoordinate")) {
                showClosePage(ret.getString("retmsg"));
            }
        }
    }

    private void handleApprovalPageRejectCallback(Object returnData) {
        if (returnData instanceof Map) {
            Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
            // The reject dialog returns one node map, which is wrapped into a one-element list for
            // the entry grid.
            Map<String, Object> nextNodeRejectMap = (Map<String, Object>) returnDataMap.get("nextNodeMapList");
            String auditNumber = (String) returnDataMap.get("auditNumber");
            List<Map<String, Object>> nextNodeMapList = new ArrayList<>();
            nextNodeMapList.add(nextNodeRejectMap);
            setEntryEntityForNextnode(nextNodeMapList, false);
            // Writing the chosen node back under auditNumber + "_currentrow" makes the next reject
            // dialog start from this selection.
            this.getPageCache().put(auditNumber + "_currentrow", SerializationUtils.toJsonString(nextNodeRejectMap));
        }
    }

    private void getUserInfo(List<String> userIds, List<Map<String, Object>> returnDataList) {
        for (String userId : userIds) {
            // Blank ids are skipped, and any other id must parse as a long.
            if (StringUtils.isNotBlank(userId)) {
                Long formatUserId = Long.valueOf(userId);
                String userserName = WfUtils.findUserName(formatUserId).getLocaleValue();
                Map<String, Object> userInfo = new LinkedHashMap<>();
                userInfo.put("returnDataUserId", formatUserId);
                userInfo.put("returnDataUserName", userserName);
                returnDataList.add(userInfo);
            }
        }
    }

    /**
     * This applies participant edits from the node handler list to the next-node rows and the
     * per-decision cache.
     */
    private void modifyPersonCallBack(ClosedCallBackEvent e) {
        if ("returnPersonCallBack".equals(e.getActionId()) && e.getReturnData() != null
                && !(e.getReturnData() instanceof ListSelectedRowCollection)) {
            Map<String, Map<String, List<String>>> returnInfo = (Map<String, Map<String, List<String>>>) e
                    .getReturnData();
            Map<String, List<String>> selectRowInfo = returnInfo.get("selecteduser");
            Map<String, List<String>> nodeInfoMap = returnInfo.get("nodeinfomap");
            //仅修改节点信息。
            Map<String, List<String>> modifyNodeIdMap = returnInfo.get("modifynodeids");
            // The "modifynodeids" group must be present in the result.
            List<String> modifyNodeIdList = modifyNodeIdMap.get("modifynodeids");
            //是否展示节点
            Map<String, List<String>> isShowAllNodeMap = returnInfo.get("checkbox_isshowallnode");
            if (isShowAllNodeMap != null && isShowAllNodeMap.get("checkbox_isshowallnode") != null) {
                List<String> isShowAllNodeList = isShowAllNodeMap.get("checkbox_isshowallnode");
                if (!isShowAllNodeList.isEmpty()) {
                    this.getPageCache().put("checkbox_isshowallnode", isShowAllNodeList.get(0));
                }
            }
            // An empty list hides the button. A null list leaves it as it is.
            if (modifyNodeIdList != null && modifyNodeIdList.size() == 0) {
                //取消recallmodify按钮的显示
                this.getView().setVisible(Boolean.FALSE, "btn_recallmodify");
            }
            // This is written before the loop below removes node ids from the same list, so the
            // cache keeps the full list. It is also written when selecteduser is absent.
            this.getPageCache().put("modifynodeids", SerializationUtils.toJsonString(modifyNodeIdList));
            if (selectRowInfo == null) {
                return;
            }
            // The "dataItems" cache must be set before this callback runs.
            List<Map<String, Object>> dataItems = (List<Map<String, Object>>) SerializationUtils.fromJsonString(this.getPageCache().get("dataItems"), List.class);
            int i = 0;
            for (Map<String, Object> dataItem : dataItems) {
                String nodeName = (String) dataItem.get("nextNodeValue");
                String personId = (String) dataItem.get("nextDealPersonValueSb");
                // The original participants are ids joined by "、", so "101、102" gives
                // ["101","102"]. Each id must parse as a long in getUserInfo.
                String[] personIds = personId.split("、");
                this.getPageCache().put("selectPersonIndex", String.valueOf(i));
                List<Map<String, Object>> returnDataList = new ArrayList<>();
                boolean hasNodeInfo = false;
                //如果该节点用户做了相关的人员修改，则根据人员修改数据处理，以人员修改数据为主
                if (selectRowInfo != null && selectRowInfo.get(nodeName) != null) {
                    List<String> userIds = selectRowInfo.get(nodeName);
                    getUserInfo(userIds, returnDataList);
                    hasNodeInfo = true;
                } else if (nodeName != null) {
                    //使用原始参与人数据
                    List<String> userList = Arrays.asList(personIds);
                    getUserInfo(userList, returnDataList);
                    hasNodeInfo = true;
                }
                if (returnDataList != null && hasNodeInfo) {
                    List<Map<String, Object>> pageDataItems = super.setCloseModifyPageDataItems("entryentity_nextnode", "textfield_nextnodevalue", returnDataList);
                    // Removing the node here means the later pass over selecteduser adds rows to
                    // entryentity_selnextnode only for modified nodes that have no row in
                    // dataItems. The node text also gets the "-已指定" suffix.
                    if (modifyNodeIdList != null && modifyNodeIdList.contains(nodeName)) {
                        modifyNodeIdList.remove(nodeName);
                        setyzd(true, pageDataItems, nodeName);
                    } else {
                        //原始数据不再添加已指定信息
                        setyzd(false, pageDataItems, nodeName);
                    }
                    // The cache and grid are rewritten after every row, so each row builds on the
                    // previous row's result.
                    setDataItems(pageDataItems);
                    setEntryEntityForNextnode(pageDataItems, false);
                }
                i++;
            }
            // Only nodes whose selection differs from the defaults are kept, and order counts:
            // default [1,2] against selected [2,1] passes size and containsAll but fails equals,
            // so it is kept. A node with no default, or with both lists empty, is also kept.
            if (selectRowInfo != null && selectRowInfo.size() > 0) {
                Map<String, List<String>> finalUserInfo = new LinkedHashMap<>();
                Map<String, List<String>> defaultUserInfo = returnInfo.get("defaultuser");
                List<Map<String, Object>> nextNodeDataList = new ArrayList<>();
                for (Map.Entry<String, List<String>> finalNode : selectRowInfo.entrySet()) {
                    String finalNodekey = finalNode.getKey();
                    List<String> tempUserList = finalNode.getValue();
                    //设置全部修改后的参与人员信息
                    if (defaultUserInfo == null || defaultUserInfo.get(finalNodekey) == null) {
                        finalUserInfo.put(finalNodekey, tempUserList);
                    } else {
                        List<String> defaultUserList = defaultUserInfo.get(finalNodekey);
                        if (defaultUserList != null) {
                            if (defaultUserList.size() != tempUserList.size() ||
                                    !tempUserList.containsAll(defaultUserList) ||
                                    !defaultUserList.equals(tempUserList) || (defaultUserList.isEmpty() && tempUserList.isEmpty())) {
                                finalUserInfo.put(finalNodekey, tempUserList);
                            }
                        }
                    }
                    if (modifyNodeIdList != null && modifyNodeIdList.contains(finalNodekey)) {
                        List<Map<String, Object>> returnDataList = new ArrayList<>();
                        getUserInfo(tempUserList, returnDataList);
                        if (!returnDataList.isEmpty()) {
                            Map<String, Object> nextNodeDataItems = super.setNextNodeDataItemsItems(returnDataList, finalNodekey, nodeInfoMap);
                            nextNodeDataList.add(nextNodeDataItems);
                        }
                    }
                }
                // With nothing to list, the panel is hidden and the old selected-node rows are
                // cleared.
                if (nextNodeDataList.size() > 0) {
                    setEntryEntityForSelNextnode(nextNodeDataList);
                } else {
                    //设置默认隐藏。
                    this.getView().setVisible(Boolean.FALSE, "flexpanelap20");
                    super.showClearEntryEntity(this.getModel(), "entryentity_selnextnode");
                }
                String decisionParticipantCache = this.getPageCache().get("decisionparticipant");
                Map<String, String> returnParticipantMap = new HashMap<>();
                if (decisionParticipantCache != null) {
                    returnParticipantMap = SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
                }
                String checkedValue = (String) this.getModel().getValue("combo_decision");
                // A real change makes the recall button visible, and the participants are stored
                // both per decision and as the current variable.
                if (finalUserInfo.size() > 0 && checkedValue != null) {
                    //放开recallmodify按钮的显示
                    this.getView().setVisible(Boolean.TRUE, "btn_recallmodify");
                    this.getPageCache().put("btn_recallmodify", String.valueOf(Boolean.TRUE));
                    String participantCache = SerializationUtils.toJsonString(finalUserInfo);
                    // The key is the second "_and_" part, the same key showChoosePage uses to read
                    // the custom participants back.
                    String auditType = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
                    returnParticipantMap.put(auditType, participantCache);
                    this.getPageCache().put("decisionparticipant", SerializationUtils.toJsonString(returnParticipantMap));
                    this.getPageCache().put("participantvariable", participantCache);
                } else if (checkedValue != null) {
                    //移除当前决策的自定义参与人。
                    String auditType = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
                    // With no real change, the entry for this decision is dropped, so the list
                    // dialog opens without custom participants next time.
                    if (returnParticipantMap.get(auditType) != null) {
                        returnParticipantMap.remove(auditType);
                        this.getPageCache().put("decisionparticipant", SerializationUtils.toJsonString(returnParticipantMap));
                    }
                    this.getPageCache().remove("participantvariable");
                }
            }
            // This is reached only when selecteduser was returned.
            this.getPageCache().put("WF_NEXT_STEP_NODES_PERSON_SELECT", "true");
        }
    }

    /**
     * This adds or removes the localized "-已指定" suffix on the node text of matching rows.
     */
    private void setyzd(Boolean isadd, List<Map<String, Object>> pageDataItems, String nodeName) {
        for (Map<String, Object> item : pageDataItems) {
            String nextNodeText = (String) item.get("nextNodeText");
            // nodeName must not be null, because equals is called on it.
            boolean isTargetNode = nodeName.equals(item.get("nextNodeValue"));
            // When removing with an empty node name, the suffix is stripped from every row, not
            // only from a matching one.
            boolean isResetAll = !isadd && StringUtils.isEmpty(nodeName);

            if (!isTargetNode && !isResetAll) continue;

            String yzd = ResManager.loadKDString("-已指定", "ApprovalPagePluginNew_46", "bos-wf-formplugin");

            // The suffix is added at most once per row.
            if (nextNodeText.indexOf(yzd) == -1 && isadd) {
                item.put("nextNodeText", nextNodeText + yzd);
                continue;
            }

            if (nextNodeText.indexOf(yzd) > -1 && !isadd) {
                item.put("nextNodeText", nextNodeText.replaceAll(yzd, ""));
            }
        }
    }

    /**
     * This keeps the "dataItems" cache and the "dataItems" entry inside auditNumber + "pcMode" in
     * step. The pcMode entry must already exist, and here auditNumber is read from the cache, not
     * from combo_decision.
     */
    protected void setDataItems(List<Map<String, Object>> dataItems) {
        this.getPageCache().put("dataItems", SerializationUtils.toJsonString(dataItems));
        String auditNumber = this.getPageCache().get("auditNumber");
        Map nextUserTaskNodeMap = SerializationUtils.fromJsonString(this.getPageCache().get(auditNumber + "pcMode"), Map.class);
        nextUserTaskNodeMap.put("dataItems", dataItems);
        this.getPageCache().put(auditNumber + "pcMode", SerializationUtils.toJsonString(nextUserTaskNodeMap));
    }


    private void taskTransferCallback(Object returnData) {
        Map<String, String> returnInfo = (Map<String, String>) returnData;
        // A null result is ignored. Non-blank details mean the transfer failed.
        if (returnInfo != null) {
            String details = returnInfo.get("details");
            if (StringUtils.isNotBlank(details)) {
                this.getView().showErrorNotification(details);
            } else {
                String message = ResManager.loadKDString("转交成功。", "AbstractFullApprovalPageUDPlugin_11", "bos-wf-formplugin");
                showClosePage(message);
            }
        }
    }

    private void setCloseTransferPageData(Object returnData) {
        List<Map<String, Object>> returnDataList = this.getReturnDataFromBosUser(returnData, "showTransferPage");
        // An empty pick reports an error using the configured transfer name and changes nothing.
        if (0 == returnDataList.size()) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("请选择%s人。", "ApprovalPagePluginNew_5", "bos-wf-formplugin"), WfConfigurationUtil.getTransferName()));
            return;
        }
        String avatar = null;
        Object userId = null;
        Map<String, Object> userInfos = null;
        for (Map<String, Object> returnDataMap : returnDataList) {
            userId = returnDataMap.get("returnDataUserId");
            if (WfUtils.isNotEmptyString(userId)) {
                userInfos = super.getTaskService().getUserInfosByUserId(Long.valueOf(userId.toString()));
                avatar = userInfos.get("avatar").toString();
            }
            returnDataMap.put("avatar", avatar);
        }
        setEntryEntityForTransfer(returnDataList);
        // Only the first selected user is cached.
        this.getPageCache().put("setCloseTransferPageData", SerializationUtils.toJsonString(returnDataList.get(0)));
    }


}
