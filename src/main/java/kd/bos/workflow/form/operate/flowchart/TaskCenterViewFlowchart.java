/*
 * Base for task-center flowcharts. A static table maps the form ID of a task-center page to the
 * subclass that builds its flowchart, and each subclass names the task type sent to the task
 * service. setClientParam resolves a task ID string into the process instance, bill, entity,
 * process type and definition the flowchart page reads from its parameters.
 */
package kd.bos.workflow.form.operate.flowchart;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 任务中心审批流程图
 */
public abstract class TaskCenterViewFlowchart extends AbstractViewFlowchart {

	/**
	 * 页面ID与流程图处理类的映射
	 */
	private static Map<String, Class<?>> types = new HashMap<String, Class<?>>();

	static {
		types.put("wf_task", ToHandleViewFlowchart.class);
		types.put("wf_hitaskinst", HandledViewFlowchart.class);
		types.put("wf_execution_tc", ToApplyViewFlowchart.class);
		types.put("wf_hiprocinst", ApplyedViewFlowchart.class);
		// Several form IDs share one processor class, as both execution pages do here.
		types.put("wf_execution", ProcessInstanceVewFlowchart.class);
		types.put("wf_execution_tree", ProcessInstanceVewFlowchart.class);
		types.put("wf_historicalprocesses", ApplyedViewFlowchart.class);
		types.put("bpm_historicalprocess", ApplyedViewFlowchart.class);
		types.put("wf_hiprocinst_viewbills", ApplyedViewFlowchart.class);
		types.put("wf_hiprocinst_menu", ApplyedViewFlowchart.class);
		types.put("wf_taskmonitoring", TaskMonitorViewFlowchart.class);
		types.put("wf_deadletterjob", AbnormalViewFlowchart.class);
		
		types.put("wf_toapplyprocess", ToApplyNewViewFlowchart.class);
		types.put("wf_applyedprocess", ApplyedNewViewFlowchart.class);
	}

	/**
	 * Creates a new processor through TypesContainer on each call, or returns null for a form ID
	 * that is not in the table.
	 */
	public static AbstractViewFlowchart getViewFlowchartProcessor(String formId) {
		Class<?> clazz = types.get(formId);
		if (clazz != null) {
			return (AbstractViewFlowchart) TypesContainer.createInstance(clazz);
		}
		return null;
	}

	@Override
	protected boolean setClientParam(FormShowParameter parameter, String value) {
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		// value must parse as a long, or Long.valueOf throws NumberFormatException; getType() lets
		// each subclass choose which kind of task record is looked up.
		Map<String, Object> taskInfo = wfService.getTaskService().getTCTaskInfoById(Long.valueOf(value), getType());
		Long procInstId = (Long) taskInfo.get("processInstanceId");
		// With no process instance, the method returns false before writing anything to the
		// parameter.
		if (WfUtils.isEmpty(procInstId)) {
			return false;
		}
		parameter.setClientParam("procInstId", String.valueOf(procInstId));
		// 流程实例ID同时放入自定义参数
		parameter.setCustomParam("procInstId", String.valueOf(procInstId));
		// String.valueOf writes the text "null" for a key that is absent from taskInfo rather than
		// skipping it.
		parameter.setCustomParam("billId", String.valueOf(taskInfo.get("businesskey")));
		parameter.setCustomParam("entityName", String.valueOf(taskInfo.get("entitynumber")));
		parameter.setCustomParam("processType", String.valueOf(taskInfo.get("processtype")));
		parameter.setCustomParam("procdefId", String.valueOf(taskInfo.get("procdefId")));
		return true;
	}
	
	/**
	 * Task type key passed to getTCTaskInfoById, for example "toApplyNew".
	 */
	public abstract String getType();

}
