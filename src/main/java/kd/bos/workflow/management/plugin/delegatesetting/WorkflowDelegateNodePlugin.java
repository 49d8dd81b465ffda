/*
 * Lets the user pick one delegatable node of a process definition from a grid and returns that
 * node's id and localized name to the opener. The candidate nodes come from the BPMN model named
 * by the "procDefId" custom parameter. A node qualifies if it has layout info and is either a
 * "UserTask" other than the first node, or of type "AuditTask" or "YunzhijiaTask".
 * afterCreateNewData fills one read-only row per node, and afterBindData selects the row whose id
 * matches "delegateNodeId". Both steps rebuild the node list separately and match rows by
 * position, so they rely on getting the nodes in the same order. OK returns the focused row.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.GraphicInfo;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

public class WorkflowDelegateNodePlugin extends AbstractWorkflowPlugin implements RowClickEventListener {

    private static final String ENTRYENTITY = "entryentity";
    private static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[] {BTNOK});
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        // Registers this plugin as the grid's row-click listener, which is why the class
        // implements RowClickEventListener.
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setEntryGridFocusRow();
    }

    private void setEntryGridFocusRow() {
        Object delegateNodeIdObj =  getView().getFormShowParameter().getCustomParam("delegateNodeId");
        // A missing parameter falls back to an empty string, so the comparison below still has a
        // non-null value to check against.
        String delegateNodeId = "";
        if (delegateNodeIdObj != null) {
            delegateNodeId = (String) delegateNodeIdObj;
        }

        List<FlowElement> delegateNodes = getDelegateNodes();
        int i = 0;
        for (FlowElement delegateNode : delegateNodes) {
            if (delegateNode.getId().equals(delegateNodeId)) {
                EntryGrid entryGrid = this.getControl(ENTRYENTITY);
                // Row i lines up with node i only because initEntryEntity created the rows from
                // this same list in the same order; for example, a match on the third node selects
                // row 2.
                entryGrid.selectRows(i);
            }
            i++;
        }
    }

    private List<FlowElement> getDelegateNodes() {
        List<FlowElement> delegateNodes = new ArrayList<>();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long procDefId = (Long) customParams.get("procDefId");
        // Without a process definition id, an empty list is returned, so the grid stays empty and
        // no row is selected.
        if (WfUtils.isEmpty(procDefId)) {
            return delegateNodes;
        }
        // A model that cannot be found also yields an empty list rather than an error.
        BpmnModel bpmnModel = getRepositoryService().getBpmnModel(procDefId, null);
        if (bpmnModel == null) {
            return delegateNodes;
        }
        Map<String, GraphicInfo> locationMap = bpmnModel.getLocationMap();
        // Walks the layout map rather than a list of process elements, so only elements with
        // graphic info are candidates, and the node order follows this map's iteration order.
        for (Map.Entry<String, GraphicInfo> location : locationMap.entrySet()) {
            String flowElementId = location.getKey();
            FlowElement flowElement = bpmnModel.getFlowElement(flowElementId);
            String type = flowElement.getType();
            // 需要过滤掉第一个节点
            if (("UserTask".equals(type) && !BpmnModelUtil.isFirstNodeByModel((FlowNode) flowElement)) || "AuditTask".equals(type)
                    || "YunzhijiaTask".equals(type)) {
                // A "UserTask" counts only when BpmnModelUtil.isFirstNodeByModel says it is not
                // the first node, while "AuditTask" and "YunzhijiaTask" elements are always added.
                delegateNodes.add(flowElement);
            }
        }
        return delegateNodes;
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initEntryEntity();
    }

    private void initEntryEntity() {
        List<FlowElement> delegateNodes = getDelegateNodes();
        // With no candidate nodes, the grid is left exactly as the model created it.
        if (!delegateNodes.isEmpty()) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Long procDefId = (Long) customParams.get("procDefId");
            ResourceEntity resource = getRepositoryService().getResourceByProcDefId(procDefId);
            IDataModel model = getModel();
            // Clears any existing rows before creating exactly one per node, so row indices 0 to
            // n-1 match the list positions that setEntryGridFocusRow relies on.
            model.deleteEntryData(ENTRYENTITY);
            model.batchCreateNewEntryRow(ENTRYENTITY, delegateNodes.size());
            int i = 0;
            for (FlowElement delegateNode : delegateNodes) {
                String activityId  = delegateNode.getId();
                model.setValue("delegatenodeid", activityId, i);
                // Each cell is locked after being filled, so the user can only pick a row and
                // cannot edit its id or name.
                getView().setEnable(false, i, new String[]{"delegatenodeid"});
                String activityNameMultiKey = BpmnModelUtil.getActivityNameMultiKey(activityId);
                // The display name is looked up in the definition's multi-language resource under
                // a key derived from the activity id, with the element's own name passed as the
                // last argument.
                ILocaleString delegateNodeName = BpmnModelUtil.getMultiLangFieldValueFromResource(resource, activityNameMultiKey, delegateNode.getName());
                model.setValue("delegatenodename", delegateNodeName, i);
                getView().setEnable(false, i, new String[]{"delegatenodename"});
                i++;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // 点击确定按钮，将已选的数据返回给父页面，关闭本窗口
        if (key.equals(BTNOK)) {
            EntryGrid entryGrid = (EntryGrid) this.getControl(ENTRYENTITY);
            // A focus row of -1 means no row is focused, which leads to the warning branch.
            int focusRow = entryGrid.getEntryState().getFocusRow();
            if (focusRow > -1) {
                // Capacity 2 matches the two entries put into the map.
                Map<String, Object> returnData = new HashMap<>(2);
                String delegateNodeId = (String) this.getModel().getValue("delegatenodeid", focusRow);
                ILocaleString delegateNodeName = (ILocaleString) this.getModel().getValue("delegatenodename", focusRow);
                returnData.put("delegatenodeid", delegateNodeId);
                returnData.put("delegatenodename", delegateNodeName);
                // The map goes to the parent with the id as a String and the name as an
                // ILocaleString, and the dialog closes straight after.
                this.getView().returnDataToParent(returnData);
                this.getView().close();
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择“委托节点”。",
                        "WorkflowDelegateNodePlugin_0",
                        "bos-wf-formplugin",
                        new Object[0]));
            }
        }
    }
}
