/*
 * Contract for opening a bill entity's flowchart from a view, with extra parameters.
 */
package kd.bos.workflow.form.operate.flowchart;

import java.util.Map;

import kd.bos.form.IFormView;

/**
 * 查看流程图操作接口
 */
public interface IViewFlowchartOperate {

	void showFlowchart(IFormView view, String entityNumber, Map<String, Object> params);
}
