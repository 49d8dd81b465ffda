/*
 * Inherits all behaviour from TaskCenterViewFlowchart; getType only answers "toApply".
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 待提交流程查看流程图
 */
public class ToApplyViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "toApply";
	}
}
