/*
 * Inherits all behaviour from TaskCenterViewFlowchart; getType only answers "processInstance".
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 流程实例查看流程图
 */
public class ProcessInstanceVewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "processInstance";
	}
}
