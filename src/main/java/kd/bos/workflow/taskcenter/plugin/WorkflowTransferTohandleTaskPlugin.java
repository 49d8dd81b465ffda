/*
 * Transfers a batch of to-do tasks to a user chosen on this form. registerListener wires the
 * confirm button and adds filters and a pre-open check to the user picker. On confirm,
 * transferTask reads the transferee, opinion, subscribe flag and the "taskIds" custom param.
 * Workflow tasks go to the task service and biz tasks go to the message center service, and
 * wrapResult merges the biz outcome into the workflow result map. The merged map is returned to
 * the parent before the form closes and an operation log is written.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.quantitysum.LocalVariables;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.OperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.message.service.impl.MessageCenterServiceImpl;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.util.UserShowFormUtil;

/**
 * 转交待办任务
 */
public class WorkflowTransferTohandleTaskPlugin extends AbstractWorkflowPlugin {

    private static final String TRANSFERTO = "transferto";
    private static final String SUBSCRIBE = "subscribe";
    private static final String SUGGESTION = "suggestion";
    private static final String CONFIRMBTN = "confirmbtn";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[]{CONFIRMBTN});
        // The picker listener and filters are set during listener registration, so they apply on
        // every opening of the picker.
        this.showUsersAddCustomParam();
    }

    private void showUsersAddCustomParam() {
        BasedataEdit bosUserF7 = (BasedataEdit) this.getControl(TRANSFERTO);
        // Runs before each picker opening: UserShowFormUtil adjusts the show parameter, and a
        // false result cancels the opening.
        bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilters1 = new ArrayList<QFilter>(1);
            boolean isShow = UserShowFormUtil.setUserFormShowParameter(parameter, qFilters1, this.getView());
            if (!isShow) {
                beforeF7SelectEvent.setCancel(true);
            }
        });
        // Filters come from a custom event; when the result is null or empty, the picker's own
        // filters are left as they are.
        List<QFilter> qFilters = ApprovalPluginUtil.addPersonFiltersCustomEvent(this.getView(), null);
        if (null == qFilters || qFilters.isEmpty()) {
            return;
        }
        bosUserF7.setQFilters(qFilters);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        String ctlKey = ctl.getKey();
        // Only the confirm button triggers a transfer; every other click goes only to the
        // superclass.
        if (CONFIRMBTN.equals(ctlKey)) {
            this.transferTask();
        }
    }

    private void transferTask() {
        //关键数据为空
        DynamicObject transferTo = (DynamicObject) this.getModel().getValue("transferto");
        // Without a transferee, a tip is shown and the form stays open.
        if (transferTo == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择人员。", "WorkflowTransferTohandleTaskPlugin_1", "bos-wf-formplugin", new Object[0]));
            return;
        }

        //记录到平台
        LocalVariables.putLocalVariables(true, new String[]{"tohandle", "transfer"});

        //处理参数
        ILocaleString suggestion = (ILocaleString) this.getModel().getValue("suggestion");
        Boolean subscribe = (Boolean) this.getModel().getValue("subscribe");
        // The current user is the operator on both paths; the user id string must parse as a Long.
        String ownerId = RequestContext.get().getUserId();
        Long transferId = (Long) transferTo.getPkValue();
        transferTo.getString("name");
        // The opener must supply this param as a List of Long ids.
        List<Long> taskIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("taskIds");
        Long ownerIdLong = Long.valueOf(ownerId);

        logger.debug("WorkflowTransferTohandleTaskPlugin.transferTask_ownerIdStr:" + ownerId);
        logger.debug("WorkflowTransferTohandleTaskPlugin.transferTask_ownerIdLong:" + ownerIdLong);
        logger.debug("WorkflowTransferTohandleTaskPlugin.transferTask_transferId:" + transferId);

        /**
         * 区分工作流任务和消息中心待办任务
         */
        Map<String, String> returnData = new HashMap<>();
        List<TaskInfo> tasks = this.getTaskService().getTasksByIdsBatchCmd(taskIds, null);

        // When no tasks are found, the method returns without sending data back, closing the form
        // or logging.
        if (WfUtils.isEmptyForCollection(tasks)) {
            return;
        }
        // A task whose isBizTask is false is handled as a workflow-engine task.
        List<TaskInfo> wfTasks = tasks.stream().filter(taskInfo -> !taskInfo.isBizTask()).collect(Collectors.toList());
        if (WfUtils.isNotEmptyForCollection(wfTasks)) {
            RequestContext requestContext = RequestContext.get();
            // The original client is restored in finally, so the temporary switch is undone even
            // when the transfer throws. The switch only happens when the view has an app type.
            String client = requestContext.getClient();
            if (StringUtils.isNotEmpty(ApprovalPluginUtil.getAppType(this.getView()))) {
                requestContext.setClient(ApprovalPluginUtil.getTerminalWay(this.getView(), "mobile"));
            }
            try {
                List<Long> wfTaskIds = wfTasks.stream().map(task -> task.getId()).collect(Collectors.toList());
                // When this map is non-empty, wrapResult later parses its successCount and
                // failCount with Integer.parseInt, so those entries must be numeric.
                Map<String, String> wfTaskResult = this.getTaskService().tasksTransfer(wfTaskIds, transferId, suggestion, subscribe, ownerIdLong);
                if (wfTaskResult != null && !wfTaskResult.isEmpty()) {
                    returnData.putAll(wfTaskResult);
                }
            } finally {
                requestContext.setClient(client);
            }
        }
        // A size difference is the only sign that biz tasks exist, so this block is skipped when
        // every task is a workflow task.
        if (tasks.size() > wfTasks.size()) {
            List<TaskInfo> bizTasks = tasks.stream().filter(taskInfo -> taskInfo.isBizTask()).collect(Collectors.toList());
            if (WfUtils.isNotEmptyForCollection(bizTasks)) {
                List<Long> bizTaskIds = bizTasks.stream().map(bizTask -> bizTask.getId()).collect(Collectors.toList());
                TransferOperationParam transferOperationParam = new TransferOperationParam();
                transferOperationParam.setTaskIds(bizTaskIds);
                transferOperationParam.setOperaterId(ownerIdLong);
                transferOperationParam.setTransfererId(transferId);
                transferOperationParam.setTransferOpinion(suggestion);
                transferOperationParam.setTransferSubscribe(subscribe);
                MessageCenterServiceImpl impl = new MessageCenterServiceImpl();
                BatchOperateResult batchOperateResult = impl.transferBizTask(transferOperationParam);
                wrapResult(tasks, returnData, batchOperateResult);
            }
        }
        // The map can be empty when the workflow transfer returns nothing and there are no biz
        // tasks.
        this.getView().returnDataToParent(returnData);
        this.getView().close();
        // The log is written after the form closes, whatever the per-task outcomes were.
        WfUtils.addOpLog("wf_transfertohandletask", "taskTransfer", new MultiLangEnumBridge("待办任务转交", "WorkflowTransferTohandleTaskPlugin_6", "bos-wf-formplugin"), new MultiLangEnumBridge("待办任务转交成功。", "WorkflowTransferTohandleTaskPlugin_7", "bos-wf-formplugin"), new Object[0]);
    }

    /**
     * Merges a biz-task batch result into data. For example, if the workflow map holds
     * successCount "2" and failCount "1", and the biz result has 3 successes and 0 failures, the
     * map ends with successCount "5" and failCount "1", and the title is rebuilt around
     * tasks.size() = 6. Failure messages are joined with CRLF into details and with "#" into
     * failList.
     */
    private void wrapResult(List<TaskInfo> tasks, Map<String, String> data, BatchOperateResult batchOperateResult) {
        int failedCount = batchOperateResult.getFailedCount();
        int sucessCount = batchOperateResult.getSucessCount();
        String validateMsg = batchOperateResult.getValidateMsg();
        List<String> failList = new ArrayList<>();
        List<OperateResult> operateResults = batchOperateResult.getOperateResults();
        operateResults.stream().forEach(ores -> {
            // Only results whose status is "failed" contribute a message.
            if ("failed".equals(ores.getOperateStatus())) {
                failList.add(ores.getOperateMsg());
            }
        });
        String details = Joiner.on("\r\n").join(failList);
        String failInfo = Joiner.on("#").join(failList);
        // With no workflow result, the biz result stands alone: its validate message becomes the
        // title, and the fail tag is added only when there are failure messages.
        if (data.isEmpty()) {
            String failTag = ResManager.loadKDString("失败原因：", "TasksTransferCmd_2", "bos-wf-engine", new Object[0]);
            data.put("successCount", sucessCount + "");
            data.put("failCount", failedCount + "");
            data.put("title", validateMsg);
            data.put("details", WfUtils.isNotEmpty(details) ? failTag + details : details);
            data.put("failList", failInfo);
        } else {
            data.put("successCount", Integer.parseInt(data.get("successCount")) + sucessCount + "");
            data.put("failCount", Integer.parseInt(data.get("failCount")) + failedCount + "");
            data.put("title", String.format(ResManager.loadKDString("共“%1$s”%2$s条任务，成功%3$s条，失败%4$s条。", "TasksTransferCmd_1", "bos-wf-engine", new Object[0]), WfConfigurationUtil.getTransferName(), tasks.size(), data.get("successCount"), data.get("failCount")));
            String detailOriginal = data.get("details");
            String failListOriginal = data.get("failList");
            // Existing details and failList are kept, and the new parts are appended with the same
            // separators.
            data.put("details", WfUtils.isEmpty(detailOriginal) ? details : detailOriginal + "\r\n" + details);
            data.put("failList", WfUtils.isEmpty(failListOriginal) ? failInfo : failListOriginal + "#" + failInfo);
        }
        // Set in both branches, so the parent always receives handleName whenever biz tasks were
        // transferred.
        data.put("handleName", WfConfigurationUtil.getTransferName());
    }
}
