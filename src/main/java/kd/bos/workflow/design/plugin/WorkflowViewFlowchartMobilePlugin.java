/*
 * Supplies the mobile flowchart view with the initial data for one process instance. The instance
 * is found either from "procInstId" or, when that is absent, from the business key "billId". The
 * historic instance is loaded from wf_hiprocinst and passed to the repository service, with
 * prediction switched on when "preComputator" is true. The instance id and any parent instance id
 * are then added to the result. A missing instance or a thrown exception is reported to the user
 * as a notification.
 */
package kd.bos.workflow.design.plugin;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;

public class WorkflowViewFlowchartMobilePlugin extends AbstractWorkflowPlugin implements IWorkflowDesigner{
	/** 日志 */
    private Log log;

    /**
     * The logger is created for the runtime class of the plugin.
     */
    public WorkflowViewFlowchartMobilePlugin() {
        this.log = LogFactory.getLog(this.getClass());
    }

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> getDesignerInitData(Map<String, Object> inData) {
		Object id = inData.get("procInstId");
        // Prediction defaults to false when the key is absent.
        boolean preComputator = inData.get("preComputator") == null ? Boolean.FALSE : (Boolean) inData.get("preComputator");

        Long procInstId = null;
        // An explicit procInstId takes precedence; billId is used only when it is missing, and its
        // string form is the business key that is looked up.
        if (id == null) {
        	id = inData.get("billId");
            if (WfUtils.isNotEmptyString(id)) {
            	procInstId = this.getRuntimeService().getProcInstIdByBusKey(id.toString());
            }
        }else{
        	procInstId = Long.valueOf(id.toString());
        }
        // If no instance was resolved, a tip is shown and null is returned, so no flowchart data
        // is produced.
        if (WfUtils.isEmpty(procInstId)) {
            this.getView().showTipNotification(ResManager.loadKDString("该单据不在流程中。", "WorkflowViewFlowchartMobilePlugin_1", "bos-wf-formplugin", new Object[0]));
            return null;
        }

        Map<String, Object> data = null;
        try {
            data = this.getFlowchartInitData(procInstId, preComputator);

            this.addProcInstIdToMap(procInstId, data);

            if ((data != null) && (!data.isEmpty())) {
                return data;
            }else{
                this.getView().showTipNotification(ResManager.loadKDString("该单据所在流程无节点流转信息。", "WorkflowViewFlowchartMobilePlugin_2", "bos-wf-formplugin", new Object[0]));
                return null;
            }
        } catch (Exception e) {
            // The message differs between prediction and plain viewing. The full stack trace goes
            // to the log, and whatever data held at the point of failure is returned.
            if (preComputator) {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("流程预测出错，原因：%s。", "WorkflowViewFlowchartMobilePlugin_4", "bos-wf-formplugin", new Object[0]), e.getMessage()));
            }else{
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("查看流程图出错：%s", "WorkflowViewFlowchartMobilePlugin_3", "bos-wf-formplugin", new Object[0]), e.getMessage()));
            }
            this.log.error(WfUtils.getExceptionStacktrace(e));
        }
        return data;
	}

	@SuppressWarnings("unchecked")
    private void addProcInstIdToMap(Long procInstId, Map<String, Object> data) {
        if (data == null) {
            return;
        }
        data.put("procInstId", procInstId);

        WorkflowViewFlowchartPlugin plugin = new WorkflowViewFlowchartPlugin();
        Long superProcInstId = plugin.getSuperProcInstId(procInstId);
        if (WfUtils.isNotEmpty(superProcInstId))
            data.put("superProcInstId", String.valueOf(superProcInstId));
    }

    @SuppressWarnings("unchecked")
	private Map<String, Object> getFlowchartInitData(Long procInstId, boolean preComputator)
    {
        Map data = null;

        HistoricProcessInstanceEntity hisProInst = (HistoricProcessInstanceEntity)this.getRepositoryService().findEntityById(procInstId, "wf_hiprocinst");
        data = this.getRepositoryService().getFlowchartInitDataByProcInstId(hisProInst, Boolean.valueOf(true), Boolean.valueOf(preComputator), Boolean.valueOf(false));

        return data;
    }
}
