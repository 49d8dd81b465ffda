/*
 * Drives a mobile card list from which the user picks the node to reject a task back to. On new
 * data it passes the dataItems custom parameter through the inherited filterUnFlowThrough and has
 * RejectNodesUtil order the result against the right process instance. It then fills one card per
 * node and caches the ordered list in both the page cache and the form show parameter. Tapping a
 * card returns the matching node, wrapped in getNextNodeMap.nextNodeMapList, together with all
 * custom parameters to the parent and closes the page; the card index is the position in the
 * ordered list.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.util.RejectNodesUtil;

public class ApprovalRejectMobilePluginNew extends ApprovalPageMobilePluginNew implements RowClickEventListener {

    private static final String ENTRYENTITY_REJECT = "entryentity_reject";

    private static final String IMAGEAP_REJECT = "imageap_reject";

    private static final String TEXTFIELD_NAME_REJECT = "textfield_name_reject";

    private static final String TEXTFIELD_INFO_REJECT = "textfield_info_reject";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter p = (FormShowParameter)e.getSource();
        // Keeps an app id set by the opener and falls back to wf only when none is set.
        if (p.getAppId() == null) {
            p.setAppId("wf");
        }
    }

    @Override
    public void initialize() {
        this.initFormShowParam();
        // Row clicks are the only selection path, so this listener is what lets a card choose a
        // node; if the grid is absent no listener is registered.
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(ENTRYENTITY_REJECT);
        if (grid != null) {
            grid.addRowClickListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        this.showRejectEntity(params);
    }

    private void showRejectEntity(Map<String, Object> params) {
        List<Map<String, Object>> dataItems = (List<Map<String, Object>>)params.get("dataItems");
        List<Map<String, Object>> nextNodeDataList =
            this.filterUnFlowThrough(dataItems, Long.valueOf((String)params.get("processInstanceId")));
        this.setEntryEntity(ENTRYENTITY_REJECT, nextNodeDataList, params);
    }

    private void setEntryEntity(String entryName, List<Map<String, Object>> entryData,
        Map<String, Object> params) {
        IDataModel model = this.getModel();
        super.showClearEntryEntity(model, entryName);
        int i = 0;
        // Stays 0 when the first node asks to reject to the parent process but its
        // parentProcessInstanceId is neither a String nor a Long.
        Long processInstanceId = 0L;
        // 驳回到父流程时使用父流程实例id
        if (entryData.size() > 0) {
            Map<String, Object> temp = entryData.get(0);
            // Only the first node decides the instance id. The flag is compared as text, so both
            // Boolean.TRUE and the string "TRUE" select the parent process instance.
            if (temp.get("isRejectToParentProcess") != null
                    && "true".equalsIgnoreCase(String.valueOf(temp.get("isRejectToParentProcess")))) {
                Object parentProcessInstId = temp.get("parentProcessInstanceId");
                if (parentProcessInstId instanceof String) {
                    processInstanceId = Long.parseLong((String)parentProcessInstId);
                } else if (parentProcessInstId instanceof Long) {
                    processInstanceId = (Long)parentProcessInstId;
                }
            } else {
                processInstanceId = Long.valueOf((String)params.get("processInstanceId"));
            }
        } else {
            processInstanceId = Long.valueOf((String)params.get("processInstanceId"));
        }
        // 初始化数据
        String nameInfo = null;
        String approvalInfo = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 获取排序后的节点数据
        List<Map<String, Object>> orderedRejectNodes =
            RejectNodesUtil.orderedRejectNodesForMobile(processInstanceId, entryData, sdf);
        if (orderedRejectNodes != null) {
            model.batchCreateNewEntryRow(entryName, orderedRejectNodes.size());
            String userName = null;
            String nodeText = null;
            CardEntry cardEntry = (CardEntry)this.getView().getControl(entryName);
            for (Map<String, Object> data : orderedRejectNodes) {
                userName = (String)data.get("nextDealPersonText");
                nodeText = (String)data.get("nextNodeText");
                // 没有处理人时隐藏头像，只显示节点名称
                if (WfUtils.isEmpty(userName)) {
                    nameInfo = nodeText;
                    cardEntry.setChildVisible(false, i, IMAGEAP_REJECT);
                } else {
                    nameInfo = super.getRealValue(userName) + " (" + nodeText + ")";
                    model.setValue(IMAGEAP_REJECT, data.get("avatar"), i);
                }
                model.setValue(TEXTFIELD_NAME_REJECT, nameInfo, i);
                approvalInfo = (String)data.get("nodeRecord");
                model.setValue(TEXTFIELD_INFO_REJECT, approvalInfo, i);
                i++;
            }
        }
        // 将排序后的流程节点数据缓存起来，供点击确定后使用
        if (orderedRejectNodes != null) {
            // The page cache receives a JSON copy of the ordered list; when ordering returns null,
            // the unsorted input list is stored instead and rejectNode is left unchanged.
            this.getPageCache().put("dataItems", SerializationUtils.toJsonString(orderedRejectNodes));
            Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();

            customParam.put("rejectNode", orderedRejectNodes);
            // 老版驳回数据
            Map<String, Object> getNextNodeMap = (Map<String, Object>)customParam.get("getNextNodeMap");
            if (getNextNodeMap != null) {
                // If the older map is present, its dataItems is replaced too, so both read paths
                // in entryRowClick see the same order.
                getNextNodeMap.put("dataItems", orderedRejectNodes);
                customParam.put("getNextNodeMap", getNextNodeMap);
            }
        } else {
            this.getPageCache().put("dataItems", SerializationUtils.toJsonString(entryData));
        }
        // Runs on both branches so the changed custom parameters persist for the row-click
        // request.
        this.getView().cacheFormShowParameter();
    }

    // 驳回到指定节点 实体行点击后自动关闭页面
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // 获取页面初始化传过来的customParams
        Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
        // getNextNodeMap is created when absent, because the selected node is always written into it
        // below.
        Map<String, Object> getNextNodeMap = (Map<String, Object>)customParam.get("getNextNodeMap");
        if (getNextNodeMap == null) {
            getNextNodeMap = new HashMap<String, Object>();
            customParam.put("getNextNodeMap", getNextNodeMap);
        }
        List<Map<String, Object>> nextNodeMapDataItems;
        // 是否忽略未流经节点开关 true：忽略，直接取rejectNode的值作为返回到的数据 false：不忽略，取首次驳回接口的值
        if (WfConfigurationUtil.isIgnoreNoThroughNode()) {
            nextNodeMapDataItems = (List<Map<String, Object>>)customParam.get("rejectNode");
        } else {
            // With the switch off, the list comes from getNextNodeMap.dataItems, which
            // setEntryEntity replaced with the ordered list only when that map already existed.
            nextNodeMapDataItems = (List<Map<String, Object>>)getNextNodeMap.get("dataItems");
        }
        // 获取驳回节点的动态数据
        List<Map<String, Object>> nextNodeMapDataItemsNew = new ArrayList<Map<String, Object>>();
        // The clicked row index selects the node at the same position; the single-element list
        // replaces any earlier nextNodeMapList.
        int index = evt.getRow();
        nextNodeMapDataItemsNew.add(nextNodeMapDataItems.get(index));
        getNextNodeMap.put("nextNodeMapList", nextNodeMapDataItemsNew);
        // The whole custom parameter map, including rejectNode and getNextNodeMap, goes back to
        // the parent, not just the selected node.
        this.getView().returnDataToParent(customParam);
        this.getView().close();
    }
}
