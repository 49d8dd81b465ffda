/*
 * Fills a mobile approval-progress page for one workflow node: a title with the node name, a text
 * of its pass-through rules, and the approval records of that node only. All inputs come from the
 * custom parameters the page was opened with. processDefinitionId, processInstanceId and
 * taskdefinitionkey are also copied into the page cache before the audit task element is looked
 * up. The cancel bar item closes the page.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.ApprovalRecordHtmlAdapter;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class ApprovalProgressPageMobilePluginNew extends ApprovalPluginNew implements RowClickEventListener {

    private static final String PROCESS_INSTANCE_ID = "processInstanceId";

    private static final String LABELAP_TITLE = "labelap_title";

    private static final String LABELAP_RULE = "labelap_rule";

    private static final String APPROVALRECORDAP = "approvalrecordap";

    private static final String MBARITEMAP_CANCEL = "mbaritemap_cancel";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter p = (FormShowParameter)e.getSource();
        // The app id defaults to wf only when the opener left it unset; an explicit value is kept.
        if (p.getAppId() == null) {
            p.setAppId("wf");
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners(MBARITEMAP_CANCEL);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // The title is filled first, then the records; both read the same custom parameter map.
        setTitleInfo(params);
        setApprovalRecordInfo(params);
    }

    private void setTitleInfo(Map<String, Object> params) {
        Label labelap_title = (Label)this.getView().getControl(LABELAP_TITLE);
        this.getPageCache().put("processDefinitionId",(String)params.get("processDefinitionId"));
        this.getPageCache().put(PROCESS_INSTANCE_ID, (String)params.get(PROCESS_INSTANCE_ID));
        this.getPageCache().put("taskdefinitionkey",(String)params.get("taskdefinitionkey"));
        UserTask userTask = (UserTask)super.getAuditTaskElements();
        // An empty audit task element gives an empty title instead of a node name.
        labelap_title.setText(WfUtils.isEmptyString(userTask) ? "" : userTask.getName());
        Label labelap_rule = (Label)this.getView().getControl(LABELAP_RULE);
        String ruleText = this.getRuleTextFromBPMNModel(params);
        labelap_rule.setText(ruleText);
    }

    private String getRuleTextFromBPMNModel(Map<String, Object> params) {
        // Both ids must be numeric strings. The BPMN model is loaded for this definition and
        // instance, and the element at taskdefinitionkey is cast to the task type the rules helper
        // accepts, so the key must name such a task.
        Long processDefinitionId = Long.valueOf((String)params.get("processDefinitionId"));
        Long processInstanceId = Long.valueOf((String)params.get(PROCESS_INSTANCE_ID));
        String taskdefinitionkey = (String)params.get("taskdefinitionkey");
        BpmnModel bpmnModel = super.getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);
        String message = BpmnModelUtil.getYunzhijiaThroughRules((YunzhijiaTask)bpmnModel.getFlowElement(taskdefinitionkey),
            processInstanceId);
        return message;
    }

    // 设置审批记录
    private void setApprovalRecordInfo(Map<String, Object> params) {
        // 获取多人审批组父节任务Id，从审批记录中过滤出当前节点的审批记录
        Long parenttaskid = WfUtils.normalizeId(params.get("parenttaskid").toString());
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        List<IApprovalRecordGroup> approvalRecordItems = wfService.getTaskService()
            .queryApprovalRecord(Long.valueOf(params.get(PROCESS_INSTANCE_ID).toString()),
                params.get("businesskey").toString());
        List<IApprovalRecordGroup> currentNodeApprovalRecordItems = new ArrayList<IApprovalRecordGroup>();
        // A group is kept only when its group value equals the parent task id as a string. For
        // example, a parent task id of 1001 keeps groups whose getGroup() is "1001" and drops all
        // others, including groups with a null group.
        for (IApprovalRecordGroup iApprovalRecordGroup : approvalRecordItems) {
            if (iApprovalRecordGroup.getGroup() != null && iApprovalRecordGroup.getGroup().equals(parenttaskid.toString())) {
                currentNodeApprovalRecordItems.add(iApprovalRecordGroup);
                if (iApprovalRecordGroup != null) {
                    List<IApprovalRecordItem> tempChildren = iApprovalRecordGroup.getChildren();
                    if (tempChildren != null) {
                        for (IApprovalRecordItem approvalRecordItem : tempChildren) {
                            String message = approvalRecordItem.getMessage();
                            // Null or empty messages are left as they are, and only non-empty ones
                            // go through the HTML adapter; every item of a kept group also has its
                            // signature URL handled.
                            approvalRecordItem.setMessage(StringUtils.isEmpty(message) ? message : ApprovalRecordHtmlAdapter.adaptHtml(approvalRecordItem.getMessage()));
                            SignatureUtils.handleApprovalRecordSignatureUrl(approvalRecordItem);
                        }
                    }
                }
            }
        }
        ApprovalRecord approvalRecord = (ApprovalRecord)this.getControl(APPROVALRECORDAP);
        approvalRecord.setYzjParameter((String)params.get("businesskey"), (String)params.get("taskid"),
            "wf_approvalprogresspage");
        // Display options for the record control; procInstId is added as a Long only when the
        // process instance parameter exists.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("hideMoreChat", "true");
        parameters.put("isPC", "false");
        parameters.put("approvalIsNew", Boolean.TRUE);
        if (params.get(PROCESS_INSTANCE_ID) != null) {
            parameters.put("procInstId", Long.valueOf(params.get(PROCESS_INSTANCE_ID).toString()));
        }
        // 查看进度节点的pageId取pageCache中存的billPageId
        String billPageId = this.getPageCache().get("billPageId");
        parameters.put("pageId", billPageId);
        approvalRecord.setParameters(parameters);
        // Only the filtered groups reach the control, not the full record list queried above.
        approvalRecord.setArData(currentNodeApprovalRecordItems);
    }

    @Override
    public void click(EventObject evt) {
        Button btn = (Button)evt.getSource();
        // The key is lower-cased before matching, so a control key that differs only in case still
        // matches the lowercase cancel constant; any other key is ignored.
        switch (btn.getKey().toLowerCase()) {
            case MBARITEMAP_CANCEL:
                this.getView().close();
                break;
            default:
                break;
        }

    }
}
