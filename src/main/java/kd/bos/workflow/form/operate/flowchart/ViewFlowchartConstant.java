package kd.bos.workflow.form.operate.flowchart;

import kd.bos.workflow.engine.WfUtils;

/**
 * 工作流通用prefix或者其他工作流通用变量
 *
 */
public class ViewFlowchartConstant {

	/**
	 * wf_viewflowchart
	 */
	public static final String VIEWFLOWCHART_FORMID = "wf_viewflowchart";

	/**
	 * homepage
	 */
	public static final String HOMEPAGE_FORMID = WfUtils.getPcMainConsole();

	/**
	 * 单据ID，billId
	 */
	public static final String BILLID = "billId";

	/**
	 * 流程实例ID，procInstId
	 */
	public static final String PROCINSTID = "procInstId";

	/**
	 * 目标容器key，_submaintab_
	 */
	public static final String TARGETKEY = "_submaintab_";

	/**
	 * bpm_viewflowchart
	 */
	public static final String BUSINESSVIEWFLOWCHART_FORMID = "bpm_viewflowchart";

	/**
	 * 支持customParam：实体名称
	 */
	public static final String ENTITYNUMBER = "entityName";
	/**
	 * 支持customParam：流程类型
	 */
	public static final String PROCESSTYPE = "processType";
	/**
	 * 支持customParam：流程定义ID
	 */
	public static final String PROCDEFID = "procdefId";
	/**
	 * 支持customParam：是否拥有列表中查看流程实例权限
	 */
	public static final String HAS_PERM_PROCESS_INSTANCE_LIST = "hasPermProcessInstanceList";
	/**
	 * 支持customParam：业务权限实现插件
	 */
	public static final String PERM_PLUGIN = "permPlugin";

}
