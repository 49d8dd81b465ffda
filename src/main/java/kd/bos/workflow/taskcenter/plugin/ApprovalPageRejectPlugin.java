/*
 * Backs the dialog in which a user picks the node to reject a workflow task back to. On new data
 * it reads the candidate nodes from the nextNodeDataList custom parameter and may drop nodes the
 * process instance has not passed through. It then attaches each node's latest approval record,
 * sorts the nodes and fills the entry grid in that sorted order. The sorted list is stored as
 * rejectNode in the form show parameter and cached. When OK is pressed, the first selected grid
 * row index picks the matching node, which is returned to the parent together with auditNumber.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.taskcenter.plugin.util.RejectNodesUtil;

/**
 * 驳回时弹出的选择驳回节点页面插件
 */
public class ApprovalPageRejectPlugin extends ApprovalPluginNew {
    /**
     * Keys of the two buttons that click handles; initialize registers listeners for both.
     */
    private static final String BTN_CANCEL = "btn_cancel";
    private static final String BTN_OK = "btn_ok";
    /**
     * Entry grid key; each row holds node_name, image_person, person_name and node_record for one
     * candidate node.
     */
    private static final String ENTRYENTITY = "entryentity";
    private static final String NODE_NAME = "node_name";
    private static final String IMAGE_PERSON = "image_person";
    private static final String PERSON_NAME = "person_name";
    private static final String NODE_RECORD = "node_record";
    private static final String NEXTNODEDATALIST = "nextNodeDataList";
    /**
     * Custom-parameter key under which the sorted candidate nodes are kept for the OK handler.
     */
    private static final String REJECTNODE = "rejectNode";

    @Override
    public void initialize() {
        super.initialize();
        // 添加按钮点击事件
        this.addClickListeners(BTN_CANCEL, BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // Runs the whole load path: read the candidates, filter them, annotate them, sort them and
        // fill the grid.
        showRejectInfo();
    }

    @Override
    public void afterBindData(EventObject evt) {
        EntryGrid grid = this.getView().getControl(ENTRYENTITY);
        // 选中行
        if (grid != null) {
            // Preselects the first row, so pressing OK without touching the grid returns the top
            // node of the sorted list.
            int[] selectRows = {0};
            grid.selectRows(selectRows, selectRows[0]);
        }
    }

    private void showRejectInfo() {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        JSONArray nextNodeDataList = (JSONArray) customParams.get(NEXTNODEDATALIST);
        // processInstanceId arrives as a String custom parameter and is parsed to Long here; a
        // missing or non-numeric value throws at this point.
        JSONArray nextNodeDataList2 =
                filterUnFlowThroughNode(nextNodeDataList, Long.valueOf((String) customParams.get("processInstanceId")));
        this.setEntryEntity(nextNodeDataList2, customParams);
    }

    private void setEntryEntity(JSONArray nextNodeDataList, Map<String, Object> params) {
        IDataModel model = this.getModel();
        String entryName = ENTRYENTITY;
        super.showClearEntryEntity(model, entryName);
        if (nextNodeDataList != null && nextNodeDataList.size() > 0) {
            // 初始化数据
            int i = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Long processInstanceId = Long.valueOf((String) params.get("processInstanceId"));
            // 获取排序后的节点数据
            List<Map<String, Object>> nextNodeMapListSorted =
                    this.getSortEntryData(nextNodeDataList, processInstanceId, sdf);
            if (nextNodeMapListSorted != null && nextNodeMapListSorted.size() > 0) {
                // The row count equals the input size because getSortEntryData keeps every input
                // node, so row i lines up with the i-th sorted node.
                model.batchCreateNewEntryRow(entryName, nextNodeDataList.size());
                for (Map<String, Object> data : nextNodeMapListSorted) {
                    model.setValue(NODE_NAME, data.get("nextNodeText"), i);
                    model.setValue(IMAGE_PERSON, data.get("avatar"), i);
                    // The handler text is passed through getRealValue only for display; the raw
                    // value stays in the node map.
                    model.setValue(PERSON_NAME, super.getRealValue((String) data.get("nextDealPersonText")), i);
                    String approvalInfo = (String) data.get("nodeRecord");
                    model.setValue(NODE_RECORD, approvalInfo, i);
                    i++;
                }
            }
            // 将排序后的流程节点数据缓存起来，供点击确定后使用
            this.getView().getFormShowParameter().getCustomParams().put(REJECTNODE, nextNodeMapListSorted);
            // Persists the changed custom parameters so the rejectNode entry is available to
            // showSubmitData when OK is clicked.
            this.getView().cacheFormShowParameter();
        }
    }

    /**
     * Returns null for a null or empty input. Otherwise it returns a list holding every input node
     * map, each given a nodeRecord text, in the order sortRejectNodes leaves it. The maps are the
     * same objects as in the input array and are modified in place, so the cached list and the
     * input share them.
     */
    private List<Map<String, Object>> getSortEntryData(JSONArray nextNodeDataList, Long processInstanceId,
            SimpleDateFormat sdf) {
        List<Map<String, Object>> nextNodeMapList = new ArrayList<>(16);
        if (null == nextNodeDataList || nextNodeDataList.size() <= 0) {
            return null;
        }
        // 初始化数据
        String activityId = null;
        Object nextNodeType = null;
        String approvalInfo = null;
        List<CommentEntity> approvalRecordChildren = null;
        // 获取待选节点的id
        List<String> activityIds = this.getActivityIds(nextNodeDataList);
        // 根据节点id批量查询审批意见
        Map<String, List<CommentEntity>> activityIdAndApprovalRecord =
                super.getTaskService().getCommentsByActivityIds(processInstanceId, activityIds);
        for (Object nextNodeData : nextNodeDataList) {
            Map<String, Object> data = (Map<String, Object>) nextNodeData;
            activityId = (String) data.get("nextNodeValue");
            // Reset for each node so a record from the previous node never carries over; a node
            // without an id ends up with a null nodeRecord.
            approvalInfo = null;
            if (WfUtils.isNotEmpty(activityId)) {
                approvalRecordChildren = activityIdAndApprovalRecord.get(activityId);
                if (approvalRecordChildren != null && approvalRecordChildren.size() > 0) {
                    // Only the first comment in the node's list is used, both for approvalTime and
                    // for the record text, which is the formatted time, a space, then that
                    // comment's result name.
                    data.put("approvalTime", approvalRecordChildren.get(0).getTime());
                    approvalInfo = sdf.format(approvalRecordChildren.get(0).getTime()) + " "
                            + approvalRecordChildren.get(0).getResultName();
                } else {
                    nextNodeType = data.get("nextNodeType");
                    // 非自动节点就补充一句话
                    if (WfUtils.isEmptyString(nextNodeType)
                            || !BpmnModelUtil.instanceofAutoTask(nextNodeType.toString())) {
                        approvalInfo = ResManager.loadKDString("暂无记录信息。", "ApprovalPageRejectPlugin_1",
                            "bos-wf-formplugin", new Object[0]);
                    }
                }
            }
            data.put("nodeRecord", approvalInfo);
            nextNodeMapList.add(data);
        }
        // 对节点数据按审批时间倒序排序
        RejectNodesUtil.sortRejectNodes(nextNodeMapList);
        return nextNodeMapList;
    }

    // 获取待选节点的ID
    private List<String> getActivityIds(JSONArray nextNodeDataList) {
        // Returns an empty list rather than null for empty input; a node with no nextNodeValue
        // adds a null entry, keeping input order.
        List<String> activityIds = new ArrayList<>(16);
        if (null == nextNodeDataList || nextNodeDataList.size() <= 0) {
            return activityIds;
        }
        for (Object nextNodeData : nextNodeDataList) {
            Map<String, Object> data = (Map<String, Object>) nextNodeData;
            activityIds.add((String) data.get("nextNodeValue"));
        }
        return activityIds;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The two buttons are told apart by control key; any other key falls through to the empty
        // default.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case BTN_CANCEL:
                this.getView().close();
                break;
            case BTN_OK:
                this.showSubmitData();
                break;
            default:

        }
    }

    private void showSubmitData() {
        AbstractGrid grid = this.getView().getControl(ApprovalPageRejectPlugin.ENTRYENTITY);
        // Only the first selected index is used. It indexes the cached rejectNode list, whose
        // order matches the grid rows. An index beyond that list, or a missing or empty list,
        // returns an empty map as nextNodeMapList instead.
        int[] selectRows = grid.getEntryState().getSelectedRows();
        // 如果没有选中任何行
        if (0 == selectRows.length) {
            this.getView()
                .showMessage(ResManager.loadKDString("请选择“驳回至”的节点。", "ApprovalPageRejectPlugin_2", "bos-wf-formplugin", new Object[0]));
        } else {
            // 获取页面初始化传过来的customParams
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            // 获取页面初始化传过来的customParams中的rejectNode
            JSONArray nextNodeDataList = (JSONArray) customParams.get(REJECTNODE);
            // 初始化返回的Map
            Map<String, Object> returnData = new HashMap<>();
            // 把选中的数据对应选中的行，返回到前一页面
            returnData.put("nextNodeMapList",
                nextNodeDataList != null && nextNodeDataList.size() > 0 && nextNodeDataList.size() > selectRows[0]
                        ? nextNodeDataList.get(selectRows[0]) : new HashMap<>(8));
            // auditNumber is passed back unchanged from the parameters this dialog was opened
            // with.
            returnData.put("auditNumber", customParams.get("auditNumber"));
            this.getView().returnDataToParent(returnData);
            // The dialog closes only after data has been handed to the parent; the no-selection
            // branch leaves it open and shows a message.
            this.getView().close();
        }
    }

    // 过滤没有流经的节点
    private JSONArray filterUnFlowThroughNode(JSONArray list, Long procId) {
        // Returns the input list unchanged when the cross-tenant flag is Boolean.TRUE, when the
        // list is null or empty, or when the ignore-no-through-node switch is off. Otherwise it
        // returns a new array holding only the nodes whose nextNodeValue equals the activity id of
        // some historic activity of procId.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object isCrossTenant = customParams.get("isCrossTenant");
        if (Boolean.TRUE.equals(isCrossTenant)) {
            if (WfConfigurationUtil.isIgnoreNoThroughNode()) {
                // In the cross-tenant branch the unfiltered list is cached as rejectNode when the
                // switch is on; setEntryEntity later overwrites that key when the list has nodes.
                getView().getFormShowParameter().getCustomParams().put(REJECTNODE, list);
                getView().cacheFormShowParameter();
            }
            return list;
        }
        if (list != null && !list.isEmpty()) {
            if (WfConfigurationUtil.isIgnoreNoThroughNode()) {
                JSONArray nodeList = new JSONArray();
                // Copying into a new array keeps the caller's list intact; only the copy loses
                // entries.
                nodeList.addAll(list);
                Map<String, Object> data = null;
                List<HistoricActivityInstanceEntity> entities =
                        getHistoryService().getHistoricActivityByProcessInstanceId(procId);
                // Walking backwards lets remove(i) drop an element without shifting the ones not
                // yet visited. Example: for nodes A, B, C with history activities A and C, i=2
                // keeps C, i=1 removes B and i=0 keeps A, giving A, C.
                for (int i = nodeList.size() - 1; i >= 0; i--) {
                    data = (Map<String, Object>)nodeList.get(i);
                    String nextNodeId = (String)data.get("nextNodeValue");
                    boolean isThrough = false;
                    for (int j = 0, len = entities.size(); j < len; j++) {
                        if (nextNodeId.equals(entities.get(j).getActivityId())) {
                            isThrough = true;
                            break;
                        }
                    }
                    if (!isThrough) {
                        nodeList.remove(i);
                    }
                }
                return nodeList;
            }
        }
        return list;
    }
}
