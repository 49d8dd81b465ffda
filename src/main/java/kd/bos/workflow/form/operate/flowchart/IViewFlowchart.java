/*
 * Contract for opening a flowchart from a view, optionally with an open style, a process
 * definition id or an instance id.
 */
package kd.bos.workflow.form.operate.flowchart;

import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;

/**
 * 查看流程图处理接口
 */
public interface IViewFlowchart {

	void showFlowchart(IFormView view);

	void showFlowchart(IFormView view, OpenStyle style);

	void showFlowchart(IFormView view, OpenStyle style, Long procDefId);

	void viewFlowchartWithProcInstId(IFormView view, OpenStyle style, Long procInstId);
}
