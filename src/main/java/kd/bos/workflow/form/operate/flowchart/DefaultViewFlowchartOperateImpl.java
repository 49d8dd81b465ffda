/*
 * Builds a workflow flowchart for a form view. It takes the entity name and bill ID field from the
 * params map, using entityNumber when the map gives no entity name. When the parent page is an
 * approval bill, it copies that page's cached process instance ID into the view's custom
 * parameters before showing the chart.
 */
package kd.bos.workflow.form.operate.flowchart;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.workflow.engine.WfUtils;

/**
 * 工作流IViewFlowchartOperate默认实现
 *
 */
public class DefaultViewFlowchartOperateImpl implements IViewFlowchartOperate {
	@Override
	public void showFlowchart(IFormView view, String entityNumber, Map<String, Object> params) {
		// 参数值
		String entityName = (String) params.get(ViewFlowchartConstant.ENTITYNUMBER);
		String billIdField = (String) params.get("billIdField");
		AbstractViewFlowchart vfc = new AbstractViewFlowchart();
		vfc.setBillIdField(billIdField);
		// The map entry wins; entityNumber is only the fallback when it is empty.
		if (WfUtils.isEmpty(entityName)) {
			entityName = entityNumber;
		}
		vfc.setEntityName(entityName);
		// 从审批单据打开时，将父页面缓存中的流程实例ID记录到自定义参数中
		if (view != null && view.getParentViewNoPlugin() != null
				&& view.getParentViewNoPlugin().getFormShowParameter() != null
				&& view.getParentViewNoPlugin().getPageCache() != null) {
			String formId = view.getParentViewNoPlugin().getFormShowParameter().getFormId();
			if ("wf_approvalbill".equals(formId) || "wf_approvalbillmob".equals(formId)) {
				String processInstanceId = view.getParentViewNoPlugin().getPageCache().get("processInstanceId");
				if (StringUtils.isNotEmpty(processInstanceId)) {
					view.getFormShowParameter().setCustomParam("procInstId", processInstanceId);
				}
			}
		}
		// By this point, procInstId is already on the view's show parameter whenever an
		// approval-bill parent supplied one.
		vfc.showFlowchart(view);
	}

}
