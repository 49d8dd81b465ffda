/*
 * Static helpers for the flowchart and approval-record operations. They find the selected bill key
 * from a list or bill view, map it to a real bill ID through a configured field, and count
 * distinct selected rows. They also build the parameter that opens the approval-record page with
 * archive routing applied.
 */
package kd.bos.workflow.form.operate.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * Operate调用审批流图和扩展公共使用方法
 *
 */
public class OperateForWorkflowUtil {

	/**
	 * 获取单据主键值
	 * 
	 * @param view
	 * @return
	 */
	public static Object getSelectedRowId(IFormView view) {
		// Stays null for a view that is neither a list view nor a bill view.
		Object rowId = null;
		if (view instanceof IListView) {
			IListView listView = (IListView) view;
			ListSelectedRowCollection rows = listView.getSelectedRows();
			int size = getSelectedRowSize(rows);
			if (size <= 0) {
				return null;
			} else if (size > 1) {
				// 多选时返回选中数量
				Map<String, Object> multiSelectResult = new HashMap<String, Object>(3);
				multiSelectResult.put("size", size);
				return multiSelectResult;
			}
			ListSelectedRow selectedRow = rows.get(0);
			if (null == selectedRow) {
				return null;
			}
			// Only reached when exactly one distinct key is selected, so row 0 carries it.
			rowId = selectedRow.getPrimaryKeyValue();
		} else if (view instanceof IBillView) {
			IBillModel billModel = (IBillModel) view.getModel();
			rowId = billModel.getPKValue();
		}
		return rowId;
	}

	/**
	 * 按billIdField从实体数据中取出真实单据ID，取不到时返回所选行ID
	 * 
	 * @return billId
	 */
	public static Object getRealBillId(Object selectedRowId, String entityName, String billIdField) {
		// With no field or entity given, the selected row ID is used as the bill ID.
		if (WfUtils.isEmpty(billIdField) || WfUtils.isEmpty(entityName)) {
			return selectedRowId;
		}
		// Loads only billIdField of that record; if no record is found, the row ID is returned
		// instead.
		DynamicObject dynObj = BusinessDataServiceHelper.loadSingle(selectedRowId, entityName, billIdField);
		if (null == dynObj) {
			return selectedRowId;
		}
		return dynObj.get(billIdField);
	}

	/**
	 * Counts distinct primary keys and skips null rows, so two rows with the same key count as
	 * one. A single row returns 1 without looking at it.
	 */
	public static int getSelectedRowSize(ListSelectedRowCollection rows) {
		if (rows == null || rows.isEmpty()) {
			return 0;
		}
		if (rows.size() == 1) {
			return 1;
		}
		Set<Object> ids = new HashSet<Object>(rows.size());
		for (ListSelectedRow row : rows) {
			if (null == row) {
				continue;
			}
			ids.add(row.getPrimaryKeyValue());
		}
		return ids.size();
	}

	/**
	 * 获取单据审批流查看操作参数信息
	 * 
	 * @param businessKey
	 * @param entityNumber
	 * @return
	 */
	public static FormShowParameter getApprovalRecordOpParameter(String businessKey, String entityNumber,
			IFormView view) {
		// Archive routing for wf_hiprocinst, keyed by businessKey, is injected into the view
		// before the task service queries run; setArchiveRouteInfo later applies it to the
		// returned parameter.
		ArchiveFormService archiveFormService = ArchiveFormService.create();
		// 查看审批记录分库链接处理
		ArchiveRouteIndexCondition condition = new ArchiveRouteIndexCondition("businessKey",
				businessKey);
		// 注入归档路由信息
		archiveFormService.injectArchiveRouteInfo(view, "wf_hiprocinst", condition);

		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		TaskService taskService = wfService.getTaskService();
		// 查询父流程以及当前流程实例信息
		List<HistoricProcessInstanceEntity> entities = taskService.getParentProcessInstanceInfo(businessKey, entityNumber, "id", null, true);
		// 查询审批记录
		List<IApprovalRecordGroup> approvalRecordGroups = taskService.queryApprovalRecord(businessKey, entityNumber,
				true,entities);
		// No approval records means there is no page to open, so null is returned and no parameter
		// is built.
		if (null == approvalRecordGroups || approvalRecordGroups.isEmpty()) {
			return null;
		}
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_viewapprovalrecord");
		parameter.setCustomParam("businessKey", businessKey);
		parameter.setCustomParam("entityNumber", entityNumber);
		// A null instance list counts as 0 processes.
		parameter.setCustomParam("processInstanceCount",
				entities == null ? 0 : entities.size());
		parameter.setCustomParam("approvalRecordGroups", approvalRecordGroups);
		archiveFormService.setArchiveRouteInfo(view, parameter);
		return parameter;
	}
}
