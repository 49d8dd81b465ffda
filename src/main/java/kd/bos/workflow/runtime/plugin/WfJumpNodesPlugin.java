/*
 * Drives the node-jump dialog, which can finish in two ways. It fills a source-node combo from the
 * execution's candidate sources and lists the reachable targets in the entry grid. Start events
 * are always left out, and end events are left out when the source id contains EndNoneEvent. OK
 * checks permission, confirms leaving a shared node, and collects the chosen target, the source
 * and a localized reason. When opened with api=api, the dialog performs the jump itself through
 * the management service, writes an operation log and notifies the parent. Otherwise it returns
 * the collected map to the parent view.
 */
package kd.bos.workflow.runtime.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.EndEvent;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.StartEvent;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * @Description 流程实例跳转，显示页面。
 */
public class WfJumpNodesPlugin extends AbstractWorkflowPlugin implements RowClickEventListener {
    private final static String ENTRYENTITY = "entryentity";
    private final static String SRCNODEID = "srcnodeid";
    private final static String PROINSTID = "proInstId";
    private final static String PRODEFID = "prodefId";
    private static final String BTN_OK = "btnok";
    private static final String BTN_CANCEL = "btncancel";
    private static final String CONFIRMJUMPFROMSHARED = "confirmJumpFromShared";

    /**
     * Records the stack trace when a jump made through the api path fails.
     */
    private static Log log = LogFactory.getLog(WfJumpNodesPlugin.class);

    @Override
    public void initialize() {
        // Registers this plugin for OK and cancel clicks and for grid row clicks, so that click
        // receives those events.
        Button btnok = getView().getControl(BTN_OK);
        btnok.addClickListener(this);
        Button btncancel = getView().getControl(BTN_CANCEL);
        btncancel.addClickListener(this);
        EntryGrid entryGrid = getView().getControl(ENTRYENTITY);
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        // 设置返回值
        String key = ((Control) evt.getSource()).getKey();
        if (key.equalsIgnoreCase(BTN_OK)) {
            returnDataToParent();
        } else if (key.equalsIgnoreCase(BTN_CANCEL)) {
            getView().close();
        }
    }

    private void returnDataToParent() {

        String permission = (String)getView().getFormShowParameter().getCustomParam("permission");
        // The permission check runs only when the caller passed permission=wfexecution. With app
        // id bpm, both the permission id and the entity switch to the wf_execution_tree pair.
        if ("wfexecution".equals(permission)) {
            String permissionId = "a479ec06000000ac";
            String entityNumber = "wf_execution";
            if ("bpm".equalsIgnoreCase(getView().getFormShowParameter().getAppId())) {
                permissionId = "194JD185SVFC";
                entityNumber = "wf_execution_tree";
            }
            // A failed check shows a tip and stops before any jump or return.
            if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), permissionId, entityNumber, "/8M3P61RNHXZ")) {
                getView().showTipNotification(ResManager.loadKDString("您没有流程的“跳转”权限。",
                        "ProcessInstancePluginUtil_20", "bos-wf-formplugin",
                        new Object[0]));
                return;
            }
        }
        String srcId = (String) getModel().getValue(SRCNODEID);
        if (WfUtils.isNotEmpty(srcId)) {
            // A source id containing SSCApprove waits for a Yes in confirmCallBack before
            // continuing.
            if (srcId.contains("SSCApprove")) {
                String message = ResManager.loadKDString("任务跳转离开共享节点需在“共享任务中心>任务管理”手动删除对应的共享任务，确定跳转吗？", "WfJumpNodesPlugin_2",
                        "bos-wf-formplugin", new Object[]{});
                this.getView().showConfirm(message, MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRMJUMPFROMSHARED));

            } else {
                this.confirmReturnDataToParent(srcId);
            }

        } else {
            getView().showTipNotification(ResManager.loadKDString("请选择当前节点和目标节点。", "WfJumpNodesPlugin_1",
                    "bos-wf-formplugin", new Object[]{}));
        }
    }

    private void confirmReturnDataToParent(String srcId) {
        if (WfUtils.isNotEmpty(srcId)) {
            AbstractGrid grid = getControl(ENTRYENTITY);
            int[] rowIndexs = grid.getEntryState().getSelectedRows();
            // Zero selected rows shows the standard not-selected tip and keeps the dialog open.
            if(rowIndexs.length < 1) {
                StandardTips.view(getView()).notSelectRow();
                return;
            }
            // Values stay as Objects. Each pass overwrites the same keys, so only the last
            // selected row's target is kept.
            Map<String, Object> map = new HashMap<String, Object>(rowIndexs.length);
            for (int i = 0; i < rowIndexs.length; i++) {
                map.put("id", getModel().getValue("nodeid", rowIndexs[i]));
                map.put("name", getModel().getValue("nodename", rowIndexs[i]));
                map.put("documentation", getModel().getValue("nodedec", rowIndexs[i]));
            }
            map.put("srcId", srcId);
            // The localized reason from the model is copied into a plain HashMap before it goes
            // into the result.
            Map<String, String> reason = (ILocaleString) getModel().getValue("reason");
            map.put("reason", new HashMap<String, String>(reason));
            // With api=api the dialog performs the jump itself instead of returning the map, and
            // executionId names the execution to move.
            if ("api".equals(getView().getFormShowParameter().getCustomParam("api"))) {
                Long pk = (Long) getView().getFormShowParameter().getCustomParam("executionId");
                // Without an execution id no jump happens, yet the dialog still closes below.
                if (WfUtils.isNotEmpty(pk)) {
                    WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
                    try {
                        // Jumps from the chosen source to the last selected target id.
                        wfService.getManagementService().jumpToNode(pk, (String)map.get("id"), (String)map.get("srcId"));
                        // The operation log is written only after jumpToNode returns without an
                        // exception. Its message arguments are the execution id and the target id.
                        WfUtils.addOpLogByAppId(ProcessInstancePluginUtil.getPermissionAppId(this.getView())
                                , ProcessInstancePluginUtil.getPermissionEntity(this.getView()),
                                "skip", new MultiLangEnumBridge("跳转",
                                "JumpToNodeCmd_4", "bos-wf-engine"),
                                new MultiLangEnumBridge("流程实例Id[%1$s]%2$s", "JumpToNodeCmd_5", "bos-wf-engine"),
                                new Object[] {pk, map.get("id")});
                        // Feedback goes to the parent view because this dialog closes next. 3000
                        // is passed as the notification's duration argument.
                        getView().getParentView().showSuccessNotification(ResManager
                                .loadKDString("跳转成功。", "WorkflowProcessInstancePlugin_18", "bos-wf-formplugin",
                                new Object[0]), Integer.valueOf(3000));
                        // Sends the parent view's queued actions, including the notification, as
                        // part of this dialog's response.
                        getView().sendFormAction(getView().getParentView());
                    } catch (Exception e) {
                        log.error(WfUtils.getExceptionStacktrace(e));
                        getView().getParentView().showErrorNotification(e.getMessage());
                    }
                }
            } else {
                getView().returnDataToParent(map);
            }
            // Reached on both paths, even after a failed jump, so the dialog closes once a row has
            // been selected.
            getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject eo) {
        // executionId must be passed as a Long. An id with no execution leaves the form empty.
        Long executionId = (Long) getView().getFormShowParameter().getCustomParam("executionId");
        ExecutionEntity execution = (ExecutionEntity) this.getRepositoryService().findEntityById(executionId, "wf_execution");

        if (execution != null) {
            getPageCache().put(PROINSTID, String.valueOf(execution.getProcessInstanceId()));
            getPageCache().put(PRODEFID, String.valueOf(execution.getProcessDefinitionId()));

            // Each returned map supplies a value (the node id) and a LocaleString caption for one
            // combo item.
            List<Map<String, Object>> jumpNodes = getManagementService().getJumpNodes(executionId);
            List<ComboItem> comboItems = new ArrayList<ComboItem>(5);
            String srcNodeId = "";
            for (Map<String, Object> n : jumpNodes) {
                ComboItem comboItem = new ComboItem();
                String nid = (String) n.get("value");
                // The first non-empty value becomes the default source. For example, values A then
                // B preselect A.
                if (WfUtils.isEmpty(srcNodeId)) {
                    srcNodeId = nid;
                }
                comboItem.setCaption((LocaleString) n.get("caption"));
                comboItem.setValue(nid);
                comboItems.add(comboItem);
            }
            ComboEdit comboEdit = (ComboEdit) getControl(SRCNODEID);
            comboEdit.setComboItems(comboItems);
            // The default source is set before the grid is filled, so both start out matching.
            getView().getModel().setValue(SRCNODEID, srcNodeId);

            clearAndFillNewVal(srcNodeId);
        }
    }

    private void clearAndFillNewVal(String srcNodeId) {
        // Parses the cached instance id. This fails if afterCreateNewData has not cached it yet.
        Long proInstId = Long.valueOf(getPageCache().get(PROINSTID));
        ExecutionEntity execution = (ExecutionEntity) this.getRepositoryService().findEntityById(proInstId, "wf_execution");
        // The model is resolved from the execution's process definition id and scheme id, together
        // with the instance id.
        BpmnModel bpmnModel = this.getRepositoryService().getBpmnModel(execution.getProcessDefinitionId(),
                execution.getSchemeId(), proInstId);
        // Old rows are cleared first, so an empty target list leaves an empty grid.
        getModel().deleteEntryData(ENTRYENTITY);

        List<FlowElement> jumpNodes = filterOptionalNodes(BpmnModelUtil.getJumpNodes(bpmnModel, srcNodeId));
        if (jumpNodes != null && !jumpNodes.isEmpty()) {
            IDataModel model = getModel();

            // Rows are created in one batch and then filled by index, so row i holds the i-th
            // filtered node. Unlike the API variant, each row also records the node number.
            model.batchCreateNewEntryRow(ENTRYENTITY, jumpNodes.size());
            int i = 0;

            for (FlowElement fe : jumpNodes) {
                model.setValue("nodeid", fe.getId(), i);
                model.setValue("nodenumber", fe.getNumber(), i);
                model.setValue("nodename", fe.getName(), i);
                model.setValue("nodedec", fe.getDocumentation(), i);

                i++;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only a change to the source combo refills the grid. An emptied source just clears the
        // grid.
        if (SRCNODEID.equals(propertyName)) {
            String srcNodeId = (String) getModel().getValue(SRCNODEID);

            if (WfUtils.isEmpty(srcNodeId)) {
                getModel().deleteEntryData(ENTRYENTITY);
            } else {
                clearAndFillNewVal(srcNodeId);
            }
        }
    }

    /**
     * 获取可用的跳转节点
     */
    public List<FlowElement> filterOptionalNodes(List<FlowElement> nodesWithoutFilter) {

        List<FlowElement> filterNodes = new ArrayList<FlowElement>(nodesWithoutFilter.size());
        // The filter depends on the current source in the model. A source id containing
        // EndNoneEvent hides every EndEvent target, while any other source keeps them. StartEvents
        // are always dropped.
        String srcNodeId = (String) this.getView().getModel().getValue(SRCNODEID);
        for (FlowElement node : nodesWithoutFilter) {

            // 不显示开始事件和子流程内部的开始事件
            if ( node instanceof StartEvent ||
                    (node instanceof EndEvent && srcNodeId != null && srcNodeId.contains("EndNoneEvent"))) {
                continue;
            }
            filterNodes.add(node);
        }
        return filterNodes;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer proceeds. Any other answer leaves the dialog open with nothing done.
        if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            switch (callBackId) {
                case CONFIRMJUMPFROMSHARED:
                    // Rereads the source from the model, so the value used is whatever the combo
                    // holds when the user answers.
                    String srcId = (String) getModel().getValue(SRCNODEID);
                    this.confirmReturnDataToParent(srcId);
                    break;

            }
        }
    }
}
