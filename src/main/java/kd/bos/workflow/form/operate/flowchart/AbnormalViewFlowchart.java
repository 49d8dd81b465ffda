/*
 * Inherits all behaviour from TaskCenterViewFlowchart; getType only answers "abnormal".
 */
package kd.bos.workflow.form.operate.flowchart;

/**
 * 异常流程查看流程图
 */
public class AbnormalViewFlowchart extends TaskCenterViewFlowchart {

	@Override
	public String getType() {
		return "abnormal";
	}
}
