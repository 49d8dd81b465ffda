/*
 * Finds the process instance behind a business document for the flowchart form. setClientParam
 * queries historic instances by business key and falls back to the business-flow mount lookup. It
 * then applies the view permission component and fills the form parameter. When nothing is found,
 * it stores a tip built from the base class's addressing-job helpers.
 */
package kd.bos.workflow.form.operate.flowchart;

import com.google.common.base.Joiner;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.plugin.ViewFlowChartPermComponent;
import kd.bos.workflow.design.plugin.record.ViewFlowChartPermResult;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;

public class BusinessViewFlowchart extends AbstractViewFlowchart {

	@Override
	protected boolean setClientParam(FormShowParameter parameter, String value) {
		// An empty key or "0" means there is no bill id, so no lookup is made and no tip is set.
		if (WfUtils.isEmpty(value) || "0".equals(value)) {
			return false;
		}
		String entityName = getEntityName();
		boolean result = setParamByBusinessKey(parameter, entityName, value);
		if (result) {
			return true;
		}
		setTipMessage(entityName, value);
		return false;
	}

	/**
	 * Rows are ordered by modifyDate descending, and the first one not withdrawn supplies both the
	 * instance id and the entity name passed on. If every row is withdrawn, false is returned
	 * without the mount lookup, which runs only when no history row exists.
	 */
	private boolean setParamByBusinessKey(FormShowParameter parameter, String entityName, String value) {
		Long procInstId = null;
		QFilter[] hisProcInstfilters = null;
		// A concrete entity narrows the query; "all" or an empty name matches the key in any
		// entity.
		if (WfUtils.isNotEmpty(entityName) && !"all".equals(entityName)) {
			hisProcInstfilters = new QFilter[] { new QFilter("businessKey", "=", value),
					new QFilter("entitynumber", "=", entityName) };
		} else {
			hisProcInstfilters = new QFilter[] { new QFilter("businessKey", "=", value) };
		}
		String fields = String.format("%s,%s,%s", "id", "endtype", "entityNumber");
		String orderBy = String.format("%s desc", "modifyDate");
		List<HistoricProcessInstanceEntity> hisProcEntities = wfService.getRepositoryService()
				.findEntitiesByFilters("wf_hiprocinst", hisProcInstfilters, fields, orderBy);
		if (WfUtils.isNotEmptyForCollection(hisProcEntities)) {
			// 1.所有的流程都是已撤回，则跳出；
			// 2.有流程不是撤回的状态，则找第一个流程。
			boolean isAllWithdraw = true;
			for (HistoricProcessInstanceEntity hisProcInstEntity : hisProcEntities) {
				// 跳过已撤回的流程实例，一个业务key可能对应多个流程实例
				if (!"20".equals(hisProcInstEntity.getEndType())) {
					isAllWithdraw = false;
					procInstId = hisProcInstEntity.getId();
					entityName = hisProcInstEntity.getEntitynumber();
					break;
				}
			}
			if (isAllWithdraw) {
				return false;
			}
		}
		// 业务流从流程实例挂载表查找
		if (WfUtils.isEmpty(procInstId)) {
			procInstId = getProcInstIdFromBizMount(entityName, value);
		}
		// 再没有就提示单据未进入流程
		if (WfUtils.isEmpty(procInstId)) {
			return false;
		}
		// 查询有权限的子流程实例列表
		ViewFlowChartPermComponent permComponent = new ViewFlowChartPermComponent();
		// When the permission component names a plugin, its target instance replaces the one found
		// and the permitted ids go along comma-joined, e.g. [101, 102] becomes "101,102".
		ViewFlowChartPermResult res = permComponent.initHasPermInstanceList(procInstId);
		if (StringUtils.isNotEmpty(res.getPlugin())) {
			parameter.setClientParam("procInstId", String.valueOf(res.getTargetId()));
			parameter.setCustomParam("procInstId", String.valueOf(res.getTargetId()));
			// 传递参数
			List<Long> hasPermInstanceList = res.getHasPermInstanceList();
			String join = Joiner.on(",").join(hasPermInstanceList);
			parameter.setCustomParam("hasPermProcessInstanceList", join);
			parameter.setCustomParam("permPlugin", res.getPlugin());
		} else {
			parameter.setClientParam("procInstId", String.valueOf(procInstId));
			parameter.setCustomParam("procInstId", String.valueOf(procInstId));
		}
		parameter.setCustomParam("billId", value);
		// This may be the entity number read from the history row rather than the configured one.
		parameter.setCustomParam("entityName", entityName);
		return true;
	}

	private Long getProcInstIdFromBizMount(String entityName, String value) {
		// "all" is passed to the history service as null.
		String queryEntityName = "all".equals(entityName) ? null : entityName;
		return wfService.getHistoryService().getProcInstIdFromHistoricActivityByBusinessKey(queryEntityName, value);
	}

	/**
	 * Without an entity name no tip is set. A found wfJob decides the tip alone, even when its
	 * message is null. Only without one is the running business job consulted, and its message is
	 * stored only when non-empty.
	 */
	private void setTipMessage(String entityName, String value) {
		if (WfUtils.isEmpty(entityName)) {
			return;
		}
		String message = getMessageFromWFJob(value);
		// 只存在MQ寻址job
		if (this.wfJob != null) {
			setTip(message);
			return;
		}
		message = getMessageFromBizJob(entityName, value);
		if (WfUtils.isNotEmpty(message)) {
			setTip(message);
		}
	}

}
