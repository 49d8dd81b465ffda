/*
 * Inherits all behaviour from TaskCenterViewFlowchart; getType only answers "applyed".
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 已发流程查看流程图
 */
public class ApplyedViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "applyed";
	}
}
