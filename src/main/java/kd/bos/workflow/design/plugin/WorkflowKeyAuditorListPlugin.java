/*
 * Serves the key auditor list view and keeps what an admin sees and deletes inside the orgs they
 * administer. The org ids they may manage are computed once per page and kept in the page cache as
 * a comma-joined string. beforeF7Select uses them to narrow org lookups in the filter panel, and
 * setFilter uses them to narrow the list rows. Before a delete, each selected row's org is checked
 * against the admin's rights, and any row still referenced by a process blocks the whole delete.
 * Successful deletes and status conversions are written to the change log, and the query toolbar
 * item opens that log.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.WfAdminCheckInfo;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.persistence.entity.basedata.BaseDataRefRecordEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.KeyAuditorEntity;

/**
 * 关键审批人列表控件操作事件插件
 * 
 */
public class WorkflowKeyAuditorListPlugin extends AbstractWorkflowListPlugin implements BeforeFilterF7SelectListener {
	private static final String QUERY = "query";
	private static final String KEYAUDITOR = "keyauditor";

	private static final String BARITEMNEW = "baritemnew";
	private static final String BARITEMCOPY = "baritemcopy";

	@Override
	public void initialize() {
		super.initialize();
		// Registering QUERY here is what routes that toolbar item's clicks to itemClick.
		this.addClickListeners(new String[] { QUERY });
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		// The plugin itself is the listener, so every F7 lookup opened from the filter panel
		// passes through beforeF7Select.
		filterContainer.addBeforeF7SelectListener(this);
	}

	public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
		List<Long> orgIds = this.getJurisdictionalOrgIds();

		// With no jurisdictional orgs, no filter is added and the lookup stays unrestricted.
		if (WfUtils.isNotEmptyForCollection(orgIds)) {
			evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));

		}
	}

	private List<Long> getJurisdictionalOrgIds() {
		List<Long> ret = null;
		// Only the first call in a page asks AdminLevelControlManager; later calls, from
		// beforeF7Select or setFilter, parse the cached string back into ids.
		Object cacheValue = this.getView().getPageCache().get("jurisdictionalOrgIds");
		if (null != cacheValue) {
			ret = (List) WfUtils.stringToCollection(cacheValue.toString(), ",");
		} else {
			ret = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgByEntity("wf_keyauditor",
					WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
			this.getView().getPageCache().put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
		}
		return ret;
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);

		Set<Long> orgIds = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgOfCurrentUser();
		// When the user has no jurisdictional orgs, the org column keeps its normal defaults and
		// stays optional.
		if (!orgIds.isEmpty()) {
			List<String> defaultValues = new ArrayList<>(1);
			for (Long orgId : orgIds) {
				defaultValues.add(String.valueOf(orgId));
			}
			FilterColumn orgField = args.getFilterColumn("orgunit.id");
			// The whole list is wrapped as one element of the default-value array, so every org is
			// preselected at once, and the column then becomes mandatory.
			orgField.setDefaultValues(new Object[] { defaultValues });
			((CommonFilterColumn) orgField).setMustInput(true);
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		if (QUERY.equals(evt.getItemKey())) {
			// Only users holding this specific permission on wf_keyauditor reach the change-log
			// query; others get a tip and nothing else happens.
			if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
					"a479ec06000000ac", "wf_keyauditor", "47150e89000000ac")) {
				this.getView()
						.showTipNotification(ResManager.loadKDString("您没有“查询”的权限。",
								"WorkflowKeyAuditorListPlugin_1", "bos-wf-formplugin", new Object[0]));
				return;
			}
			BaseChangeLogsUtil.queryLog(this.getView(), KEYAUDITOR);
			return;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// Failed operations are not logged; only successful deletes and status conversions are.
		if ((args.getSource() instanceof Delete || args.getSource() instanceof StatusConvert)
				&& args.getOperationResult().isSuccess()) {
			BaseChangeLogsUtil.addChangeLog(this.getView(), args.getSource(), KEYAUDITOR);
		}
	}

	// 删除关键审批人时，需验证是否管理直线级是否删除数据
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		if (args.getSource() instanceof Delete) {
			// 验证是否管理直线级是否可以删除
			if (!this.checkCanDoOperation()) {
				args.setCancel(true);
				return;
			}
			// 写入数据缓存
			BaseChangeLogsUtil.putBaseArrayCache(this.getView(), "wf_keyauditor");

			// 获取被选中的记录
			ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
			StringBuilder refTip = new StringBuilder();
			// Every selected row is scanned even after one is found referenced, so the tip can
			// name all blocked records, and one referenced row cancels the delete for the whole
			// selection.
			for (int i = 0; i < rows.size(); i++) {
				Long roleId = (Long) rows.get(i).getPrimaryKeyValue();
				// 当前记录的被引用记录
				List<BaseDataRefRecordEntity> entities = this.getManagementService()
						.getBaseDataRefEntities("WorkflowKeyAuditor", roleId);
				if (WfUtils.isNotEmptyForCollection(entities)) {
					// 有被引用
					args.setCancel(true);
					KeyAuditorEntity roleEntity = (KeyAuditorEntity) this.getRepositoryService().findEntityById(roleId,
							"wf_keyauditor", "name");
					// If the record's name cannot be loaded, the delete stays cancelled but this
					// row adds no line to the tip.
					if (roleEntity != null) {
						String roleName = (roleEntity.getName()).toString();

						StringBuilder tip = new StringBuilder();
						tip.append(roleName)
								.append(ResManager.loadKDString("删除失败，数据已被引用。", "WorkflowKeyAuditorListPlugin_2",
										"bos-wf-formplugin", new Object[0]))
								.append(ResManager.loadKDString("存在该引用的流程：", "WorkflowKeyAuditorListPlugin_3",
										"bos-wf-formplugin", new Object[0]));
						// Repeated process numbers are listed once, in first-seen order;
						// references from processes A, A, B add "A；B；".
						Set<String> procNums = new HashSet<>(16);
						for (BaseDataRefRecordEntity entity : entities) {
							String procNum = entity.getProcnum();
							if (!procNums.contains(procNum)) {
								tip.append(entity.getProcnum()).append("；");
							}
							procNums.add(procNum);
						}
						refTip.append(tip).append("\n");
					}
				}
			}
			if (refTip.length() > 0) {
				// All blocked records appear in one combined notification, shown with a duration
				// of 8000.
				this.getView().showTipNotification(refTip.toString(), 8000);
			}
		}
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<Long> orgIds = this.getJurisdictionalOrgIds();

		boolean hasOrgField = false;

		List<QFilter> filters = e.getQFilters();
		if (WfUtils.isNotEmptyForCollection(filters)) {
			// Stops at the first existing filter for which WfDataAdminUtils.orgFilter returns
			// true, given the jurisdictional ids.
			for (QFilter q : filters) {
				hasOrgField = WfDataAdminUtils.orgFilter("orgunit.id", q, orgIds);

				if (hasOrgField) {
					break;
				}
			}
		}

		// An org restriction is added only when the user has jurisdictional orgs and no existing
		// filter was matched, so the org limit is not applied twice.
		if (WfUtils.isNotEmptyForCollection(orgIds) && !hasOrgField) {
			e.getQFilters().add(new QFilter("orgunit", "in", orgIds));

		}
	}

	/**
	 * Returns true when the selection is empty or every selected record passes the jurisdiction
	 * check; otherwise it shows an error and returns false.
	 */
	private boolean checkCanDoOperation() {
		ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();

		if (selectedRows.isEmpty()) {
			return true;
		}

		List<Long> ids = new ArrayList<>(selectedRows.size());
		selectedRows.forEach(selectedRow -> ids.add((Long) selectedRow.getPrimaryKeyValue()));

		// Records are read from the business-data cache by their primary keys, which gives each
		// record's org and number for the check.
		Map<Object, DynamicObject> keyAudits = BusinessDataReader.loadFromCache(ids.toArray(new Long[0]),
				MetadataServiceHelper.getDataEntityType("wf_keyauditor"), false);

		List<WfAdminCheckInfo> infos = new ArrayList<>(keyAudits.size());
		keyAudits.forEach((id, keyAudit) -> infos
				.add(new WfAdminCheckInfo(null, keyAudit.getLong("orgunit_id"), keyAudit.getString("number"), null)));

		List<WfAdminCheckInfo> wfAdminCheckInfos = AdminLevelControlManager.get(this.getPageCache()).canDoOperation(
				infos, "wf_keyauditor", WfAdminJurisdictionalLimitScene.EDIT.getValue());
		// A non-empty result means denial; its numbers are joined with commas, so K1 and K2 show
		// as "K1,K2" in the error.
		if (wfAdminCheckInfos.size() > 0) {
			StringJoiner numbers = new StringJoiner(",");
			wfAdminCheckInfos.forEach(info -> {
				numbers.add(info.getNumber());
			});

			this.getView().showErrorNotification(String.format(
					ResManager.loadKDString("您没有编码“%s”的“所属组织”的管辖权限。", "WorkflowRoleListPlugin_17", "bos-wf-formplugin"),
					numbers));
			return false;
		}
		return true;

	}

}
