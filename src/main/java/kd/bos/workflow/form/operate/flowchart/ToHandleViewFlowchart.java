/*
 * Inherits all behaviour from TaskCenterViewFlowchart; getType only answers "toHandle".
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 待办任务查看流程图
 */
public class ToHandleViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "toHandle";
	}
}
