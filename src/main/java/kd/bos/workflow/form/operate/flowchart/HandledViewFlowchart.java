/*
 * Inherits all behaviour from TaskCenterViewFlowchart; getType only answers "handled".
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 已办任务查看流程图
 */
public class HandledViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "handled";
	}
}
