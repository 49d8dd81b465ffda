/*
 * Task-center flowchart for the new to-apply page, with type toApplyNew.
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 待提交（新版）流程图参数
 *
 */
public class ToApplyNewViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "toApplyNew";
	}
	
}
