/*
 * Task-center flowchart processor whose type key is applyedNew.
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 已发事项查看流程图
 */
public class ApplyedNewViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "applyedNew";
	}
}
