/*
 * Inherits all behaviour from TaskCenterViewFlowchart; getType only answers "taskMonitor".
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 任务监控查看流程图
 */
public class TaskMonitorViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "taskMonitor";
	}
}
