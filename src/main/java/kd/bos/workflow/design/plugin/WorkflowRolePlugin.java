/*
 * Form plugin for the workflow role form: it wires F7 pickers, toolbar buttons and close callbacks
 * that fill the role entry grid with users, positions or organizations, and keeps each row's org
 * full name, function type and include-sub flag in step. Up to four dimension columns are
 * configured through a modal, picked per row through list pickers, and stored as id, number,
 * display and multi-language values, with long id or number strings moved into _tag fields. The
 * jurisdiction org list and the head org's subtree are cached as comma strings in the page cache
 * and reused by F7 filters, deletes, saves, row locking and import checks. Imports are screened
 * for org jurisdiction, alternate type and dimension values before and after the data is loaded.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.design.util.IBaseChangeLogCallBack;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfRoleDimensionUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.calculator.RoleDimension;
import kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType;
import kd.bos.workflow.engine.impl.persistence.entity.management.RoleEntity;
import kd.bos.workflow.management.plugin.WfCustomReportRelationUtil;

/**
 * 工作流角色插件
 */
public class WorkflowRolePlugin extends AbstractWorkflowPlugin implements RowClickEventListener,
		BeforeF7SelectListener, EntryGridBindDataListener {
	/**
	 * Entity id of the role form; also reused as the close-callback action id of the user picker
	 * opened by item_add, and as the form id passed to the change-log helper and to
	 * canDoOperationByScene.
	 */
	public static final String FORM_ID = "wf_role";
	public static final String NUMBER = "number";
	public static final String NAME = "name";
	public static final String ORGUNIT = "orgunit";
	public static final String MANAGER = "manager";
	public static final String ENTITYTYPE = "entitytype";
	public static final String ENTITYVALUE = "entityvalue";
	public static final String ROLETYPE = "roletype";
	private static final String DESCRIPTION = "description";
	private static final String ENABLE = "enable";
	public static final String FORM_ORG = "bos_org";
	public static final String FULLNAME = "fullname";
	public static final String FUNCTION_TYPE = "functiontype";
	public static final String ITEM_ADD = "item_add";
	private static final String ITEM_ADD_ORG = "item_add_org";
	private static final String ADD_ORG_CALLBACK = "addOrgCallBack";
	public static final String ADD_NEW = "addnew";
	public static final String ITEM_DELETE = "item_delete";
	// 人员明细分录
	public static final String GRID_ROLEENTRY = "roleentry";
	public static final String ORG = "org";
	public static final String USER = "user";
	public static final String ALTERNATETYPE = "alternatetype";
	/**
	 * Combo values of the alternatetype field: superior clears and locks the alternate user cell
	 * of its row, designatedPerson unlocks it so a person can be chosen.
	 */
	public static final String ALTERNATETYPE_ITEM_SUPERIOR = "superior";
	public static final String ALTERNATETYPE_ITEM_DESIGNATEDPERSON = "designatedPerson";
	public static final String ALTERNATEUSER = "alternateuser";
	public static final String USERPOSITION = "userposition";
	private static final String APPROVALPOSITION = "approvalposition";
	private static final String REMARK = "remark";
	private static final String ROLE = "role";
	private static final String BOS_ORG_STRUCTURE = "bos_org_structure";
	/**
	 * Page cache key read and then removed by the org F7 after-select handler; when it is absent
	 * that handler falls back to updateInfoToEntry for each affected row instead of writing a
	 * function type.
	 */
	private static final String ORGF7SELVIEWTREETYPE = "orgF7SelViewTreeType";
	private static final String ROLEDIMENSION = "roledimension";
	private static final String SETTING = "setting";
	/**
	 * Suffix for overflow fields: an id string longer than 36 characters or a number string longer
	 * than 100 characters is stored in the field named with this suffix while the base field holds
	 * an empty string.
	 */
	private static final String TAG = "_tag";
	// 维度数据的字段key
	private static final String DIMENSION = "dimension";
	private static final String DIMENSION1 = "dimension1";
	private static final String DIMENSION2 = "dimension2";
	private static final String DIMENSION3 = "dimension3";
	private static final String DIMENSION4 = "dimension4";
	private static final String NUMBERDIMENSION = "numberdimension";
	private static final String SHOWVALUEDIMENSION = "showvaluedimension";
	private static final String MULILANGDIMENSION = "mulilangdimension";
	private static final String SHOWVALUEDIMENSION1 = "showvaluedimension1";
	private static final String SHOWVALUEDIMENSION2 = "showvaluedimension2";
	private static final String SHOWVALUEDIMENSION3 = "showvaluedimension3";
	private static final String SHOWVALUEDIMENSION4 = "showvaluedimension4";
	/**
	 * Page cache marker that the one-time dimension setup in initialize has already run for this
	 * page, so later initialize calls skip reloading the role and rebuilding dimension headers.
	 */
	private static final String ISFIRSTOPEN = "isfirstopen";
	/**
	 * Page cache key holding "true" when the form was opened with an existing pk and ADDNEW bill
	 * status, which this plugin treats as a copy.
	 */
	private static final String ISCOPY = "iscopy";
	// 维度对象列表
	private static final String WFDIMENSIONSLIST = "dimensions";
	// 包含下级管理单元
	private static final String INCLUDADMINSUB = "includadminsub";
	// 管理单元等配置信息
	private static final String PARAM = "param";
	/**
	 * Key inside the per-row param JSON; true marks that the row's org was resolved in the
	 * administrative view, which is what keeps the include-sub checkbox editable when the grid
	 * binds.
	 */
	private static final String ISADMINORG = "isAdminOrg";
	/**
	 * Callback id of the save confirmation shown by beforeDoOperation; confirmCallBack matches on
	 * it to set confirmFlag and re-run save.
	 */
	private static final String KEY_WHETHERTOSAVE = "whethertosave";
	private static final String VIEW = "view";

	// 组织长名称缓存，key格式：视图_*_组织id
	private final Map<String, String> orgFullNames = new HashMap<>();

	/**
	 * Registers toolbar listeners and F7 hooks on every call, then, only on the first call for the
	 * page, reads the saved role dimension to set org-field visibility and dimension headers; the
	 * grid bind listener is added last.
	 */
	@Override
	public void initialize() {
		super.initialize();
		this.addItemClickListeners(new String[] { "advcontoolbarap", "toolbarap" });
		// 编辑状态下管理员不可修改
		addManagerEnableParam();
		// 管理员组织所有字段添加权限控制
		addOrgUnitParam(ORGUNIT);
		// 审批人员F7参数
		addApprovalUserIdParam();
		// 代理人F7参数
		addAlterNateUserParam();
		// 审批岗位F7参数
		addPositionParam();
		// 分录的审批组织字段添加权限控制
		addOrgUnitParam(ORG);
		// 人员类F7显示所有类型用户
		addUserF7ShowAllParam(MANAGER);
		addUserF7ShowAllParam(USER);
		addUserF7ShowAllParam(ALTERNATEUSER);

		// 维度相关参数
		if (WfUtils.isEmpty(this.getPageCache().get(ISFIRSTOPEN))) {
			// The show parameter's pk tells a new record (no pk) apart from an opened or copied
			// one; only the latter has a saved dimension to restore.
			BaseShowParameter parameter = (BaseShowParameter) this.getView().getFormShowParameter();
			Object pkId = parameter.getPkId();
			// New record: hide all four dimension display columns and treat the org fields as
			// enabled, since no dimension setting exists yet.
			if (WfUtils.isNullObject(pkId)) {
				this.getPageCache().put(ISFIRSTOPEN, Boolean.FALSE.toString());
				this.getView().setVisible(Boolean.FALSE, SHOWVALUEDIMENSION1, SHOWVALUEDIMENSION2,
						SHOWVALUEDIMENSION3, SHOWVALUEDIMENSION4);
				getPageCache().put("isOrgFieldEnableStr", "true");
				// Returning here also skips registering the grid data-bind listener at the end of
				// this method for this call.
				return;
			}
			// 判断是不是复制
			if (BillOperationStatus.ADDNEW.equals(parameter.getBillStatus())) {
				// An existing pk combined with ADDNEW status is recorded as a copy;
				// afterDoOperation, openDimension and entryGridBindData read this flag later.
				this.getPageCache().put(ISCOPY, Boolean.TRUE.toString());
			}

			// Loads only the roledimension property of the stored role, which is all the dimension
			// setup below needs.
			RoleEntity obj = (RoleEntity) this.getRepositoryService().findEntityById(
					Long.valueOf(String.valueOf(pkId)), FORM_ID, ROLEDIMENSION);
			if (!WfUtils.isNullObject(obj)) {
				String roleDimension = obj.getRoleDimension();
				if (WfUtils.isNotEmptyString(roleDimension)) {
					Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos(roleDimension);
					// A missing isOrgFieldEnable entry defaults to true, so older dimension
					// settings keep the org, full name and include-sub columns visible.
					Boolean isOrgFieldEnable = (Boolean) Optional
							.ofNullable(dimensionInfos.get("isOrgFieldEnable"))
							.orElseGet(() -> Boolean.TRUE);
					// Stored as a string because afterBindData and entryRowClick read it back with
					// Boolean.parseBoolean; a missing key parses to false there.
					getPageCache().put("isOrgFieldEnableStr", isOrgFieldEnable.toString());
					getView().setVisible(isOrgFieldEnable, ORG, FULLNAME, INCLUDADMINSUB);

					@SuppressWarnings("unchecked")
					List<RoleDimension> rd = (List<RoleDimension>) dimensionInfos.get(WFDIMENSIONSLIST);
					// Builds headers, visibility and the entity-number cache for each configured
					// dimension; click and buildDataWithMultiName depend on that cache.
					initDimension(rd);
				} else {
					getPageCache().put("isOrgFieldEnableStr", "true");
					this.getView().setVisible(Boolean.FALSE, SHOWVALUEDIMENSION1, SHOWVALUEDIMENSION2,
							SHOWVALUEDIMENSION3, SHOWVALUEDIMENSION4);
				}
			}
			// Set after both branches so a reopened page or a role with no stored dimension is not
			// processed again.
			this.getPageCache().put(ISFIRSTOPEN, Boolean.FALSE.toString());
		}
		// The grid listener drives entryGridBindData, which fills full names and locks include-sub
		// and alternate-user cells per row.
		EntryGrid entry = (EntryGrid) getView().getControl(GRID_ROLEENTRY);
		entry.addDataBindListener(this);
	}

	/**
	 * In edit status the manager field is locked; new and view statuses leave its enablement
	 * unchanged.
	 */
	private void addManagerEnableParam() {
		BaseShowParameter parameter = (BaseShowParameter) this.getView().getFormShowParameter();
		if (OperationStatus.EDIT.equals(parameter.getStatus())) {
			this.getView().setEnable(Boolean.FALSE, new String[] { MANAGER });
		}
	}

	/**
	 * Shared by the head org field (orgunit) and the entry org field (org); the key captured in
	 * the listeners decides whether the entry-only rules below apply.
	 */
	private void addOrgUnitParam(String key) {
		BasedataEdit bizUnitF7 = (BasedataEdit) getControl(key);
		bizUnitF7.addBeforeF7SelectListener(new BeforeF7SelectListener() {
			@Override
			public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
				ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
				listShowParameter.setCustomParam("showAdminOrgViewType", Boolean.TRUE);
				// 给所属组织设置权限控制条件
				List<Long> orgIds = listOrgWithSub();
				// An empty jurisdiction list adds no filter, so the picker shows all orgs;
				// otherwise only orgs in the list can be chosen.
				if (WfUtils.isNotEmptyForCollection(orgIds)) {
					beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", orgIds));
				}
				if (ORG.equals(key)) {
					// 审批组织字段要限制其只能选所属组织及其下级组织
					List<Long> headOrgIdSubList = new ArrayList<Long>(10);
					// Entry orgs are limited to the head org and its subtree; with no head org the
					// filter becomes id in (-1) rather than no filter at all.
					if (getModel().getValue(ORGUNIT) != null) {
						headOrgIdSubList = getAllSubOrgIdList();
					} else {
						headOrgIdSubList.add(-1L);
					}
					beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", headOrgIdSubList));
					// 设置为单选
					listShowParameter.setMultiSelect(false);

					// Other plugins may supply an extra filter and a root org through the custom
					// event; both are applied only to the entry org picker.
					CustomBasedataFilterEvent cbevent = getCustomBasedataFilter(FORM_ORG);
					QFilter customFilter = cbevent.getCustomBasedataFilter();
					if (customFilter != null) {
						listShowParameter.getListFilterParameter().getQFilters().add(customFilter);
					}
					Long customRootOrgId = cbevent.getCustomRootOrgId();
					if (WfUtils.isNotEmpty(customRootOrgId)) {
						listShowParameter.setCustomParam("initRootOrgId", customRootOrgId);
					}

					// Preselects the focused row's current org in the picker; returning when the
					// row has no org leaves nothing preselected.
					int focusRow = getEntryEntityFocusRow(GRID_ROLEENTRY);
					DynamicObject userDynamicObject = (DynamicObject) getModel().getValue(ORG, focusRow);
					if (userDynamicObject == null) {
						return;
					}
					Long orgId = userDynamicObject.getLong("id");
					listShowParameter.setSelectedRow(orgId);
				}
			}
		});
		bizUnitF7.addAfterF7SelectListener(new AfterF7SelectListener() {
			@Override
			public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
				// Runs for both keys; a grid with no focused row returns before the cached view
				// type is removed.
				int index = getEntryEntityFocusRow(GRID_ROLEENTRY);
				if (index == -1) {
					return;
				}
				String type = getPageCache().get(WorkflowRolePlugin.ORGF7SELVIEWTREETYPE);
				if (ORG.equals(key)) {
					ListSelectedRowCollection listSelectedRowCollection = afterF7SelectEvent
							.getListSelectedRowCollection();
					// Fills the full-name cache for the picked orgs under the cached view type
					// before the per-row updates read it.
					initOrgFullNameToPageCache(type, listSelectedRowCollection);
					// Rows are written from the focus row onward, one per picked org; with focus
					// on row 2 and one org picked, only row 2 is updated.
					int size = index + listSelectedRowCollection.size();
					if (type == null) {
						logger.debug("type cannot be null, if we meeting ,then analysis it");
					}
					// With a view type the row gets that function type and a full name from the
					// cache; without it updateInfoToEntry derives both from the org structure
					// queries.
					for (int j = index; j < size; j++) {
						if (type != null) {
							getModel().setValue(WorkflowRolePlugin.FUNCTION_TYPE, type, j);
							updateFfullNameByOne(j);
						} else {
							updateInfoToEntry(j);
						}
					}
					// Re-locks the alternate user cell on every row whose strategy is superior,
					// since row updates above can change cell states.
					FieldEdit fieldEdit = (FieldEdit) getControl(ALTERNATEUSER);
					DynamicObjectCollection roleEntitys = getModel().getEntryEntity(GRID_ROLEENTRY);
					if (roleEntitys != null && !roleEntitys.isEmpty()) {
						for (int i = 0; i < roleEntitys.size(); i++) {
							DynamicObject roleEntity = roleEntitys.get(i);
							String alternateType = roleEntity.getString(ALTERNATETYPE);
							if (ALTERNATETYPE_ITEM_SUPERIOR.equals(alternateType)) {
								fieldEdit.setEnable(ALTERNATEUSER, false, i);
							}
						}
					}
				}
				// Cleared on every exit past the index check so a stale view type cannot leak into
				// the next selection.
				getPageCache().remove(WorkflowRolePlugin.ORGF7SELVIEWTREETYPE);
			}
		});
	}

	/**
	 * 获取自定义事件
	 */
	private CustomBasedataFilterEvent getCustomBasedataFilter(String number) {
		// Fires a custom event through the plugin proxy so that other plugins on this view can set
		// a filter and root org for the given basedata number; the same args object is returned
		// with whatever they set.
		CustomBasedataFilterEvent args = new CustomBasedataFilterEvent(getView(), null, null, number);
		FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);
		return args;
	}

	private void addApprovalUserIdParam() {
		// Approval user picker: single select, preselects the focused row's user, and applies any
		// filter and root org supplied through the custom event for bos_user.
		BasedataEdit bosUserF7 = (BasedataEdit) getControl("user");
		bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// 设置为单选
			listShowParameter.setMultiSelect(false);

			int focusRow = getEntryEntityFocusRow(GRID_ROLEENTRY);
			DynamicObject dynamicObject = (DynamicObject) getModel().getValue(USER, focusRow);
			if (dynamicObject != null) {
				listShowParameter.setSelectedRow(dynamicObject.getPkValue());
			}
			CustomBasedataFilterEvent cbevent = getCustomBasedataFilter("bos_user");
			QFilter customFilter = cbevent.getCustomBasedataFilter();
			if (customFilter != null) {
				listShowParameter.getListFilterParameter().getQFilters().add(customFilter);
			}
			Long customRootOrgId = cbevent.getCustomRootOrgId();
			if (WfUtils.isNotEmpty(customRootOrgId)) {
				listShowParameter.setCustomParam("initRootOrgId", customRootOrgId);
			}
		});
	}

	/**
	 * 添加选择代理用户参数
	 */
	private void addAlterNateUserParam() {
		// Alternate user picker: single select with the focused row's current alternate user
		// preselected; no custom event filters are applied here.
		BasedataEdit bosUserF7 = (BasedataEdit) getControl("alternateuser");
		bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// 设置为单选
			listShowParameter.setMultiSelect(false);

			int focusRow = getEntryEntityFocusRow(GRID_ROLEENTRY);
			DynamicObject dynamicObject = (DynamicObject) getModel().getValue(ALTERNATEUSER, focusRow);
			if (dynamicObject != null) {
				listShowParameter.setSelectedRow(dynamicObject.getPkValue());
			}
		});
	}

	/**
	 * 添加选择岗位参数
	 */
	private void addPositionParam() {
		// Approval position picker: single select with the focused row's current position
		// preselected.
		BasedataEdit bosUserF7 = (BasedataEdit) getControl(APPROVALPOSITION);
		bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// 设置为单选
			listShowParameter.setMultiSelect(false);

			int focusRow = getEntryEntityFocusRow(GRID_ROLEENTRY);
			DynamicObject dynamicObject = (DynamicObject) getModel().getValue(APPROVALPOSITION, focusRow);
			if (dynamicObject != null) {
				listShowParameter.setSelectedRow(dynamicObject.getPkValue());
			}
		});
	}

	/**
	 * 人员类F7显示所有类型用户，并过滤已禁用用户
	 */
	private void addUserF7ShowAllParam(String fieldKey) {
		// Skips fields whose control is not on the form; for the others the picker shows all
		// external user types and only users not forbidden.
		BasedataEdit bosUserF7 = (BasedataEdit) getControl(fieldKey);
		if (bosUserF7 != null) {
			bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
				ListShowParameter parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
				parameter.setCustomParam("externalUserType", "all");

				List<QFilter> qFilters = new ArrayList<>(1);
				qFilters.add(new QFilter("isforbidden", "=", Boolean.FALSE));
				// setQFilters replaces the whole QFilter list of the list filter parameter with
				// this single not-forbidden condition.
				parameter.getListFilterParameter().setQFilters(qFilters);
			});
		}
	}

	/**
	 * A new role gets the current user as manager, and the change flag is reset afterwards so this
	 * default alone does not mark the form as modified.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IDataModel model = this.getModel();
		model.setValue(MANAGER, RequestContext.get().getUserId());
		// 包含下级管理单元的修复未完成时隐藏该字段
		if (!WfConfigurationUtil.isRepairWorkflowRoleIncludeAdminSubComplete()) {
			getView().setVisible(Boolean.FALSE, INCLUDADMINSUB);
		}
		model.setDataChanged(Boolean.FALSE);
	}

	/**
	 * Toolbar dispatch: item_add picks users, addnew picks positions, item_add_org picks orgs,
	 * item_delete removes rows and setting opens the dimension modal; picker results arrive in
	 * closedCallBack.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String id = evt.getItemKey();
		switch (id) {
		case ITEM_ADD:
			// Multi-select list of bos_user limited to enabled and not forbidden users; results
			// return under the FORM_ID action id.
			ListShowParameter parameter = ShowFormHelper
					.createShowListForm("bos_user", true, 0);
			ListFilterParameter listFilterParameter = new ListFilterParameter();
			QFilter qFilter = new QFilter(ENABLE, "=", Boolean.TRUE);
			// 添加用户字段过滤条件(启用且未禁用)
			QFilter qFilter1 = new QFilter("isforbidden", "=", Boolean.FALSE);
			// The combined enabled-and-not-forbidden filter is set as the list filter; the custom
			// event filter, if any, is added to the QFilter list beside it.
			QFilter qFilter2 = qFilter.and(qFilter1);
			listFilterParameter.setFilter(qFilter2);
			parameter.setListFilterParameter(listFilterParameter);
			parameter.setCustomParam("externalUserType", "all");
			CustomBasedataFilterEvent cbevent = getCustomBasedataFilter("bos_user");
			QFilter customFilter = cbevent.getCustomBasedataFilter();
			if (customFilter != null) {
				parameter.getListFilterParameter().getQFilters().add(customFilter);
			}
			Long customRootOrgId = cbevent.getCustomRootOrgId();
			if (WfUtils.isNotEmpty(customRootOrgId)) {
				parameter.setCustomParam("initRootOrgId", customRootOrgId);
			}

			parameter.setCloseCallBack(new CloseCallBack(this, FORM_ID));
			this.getView().showForm(parameter);
			break;
		case ADD_NEW:
			// Multi-select list of enabled positions; results come back to the bosPositionCallBack
			// branch of closedCallBack.
			ListShowParameter positionParameter = ShowFormHelper
					.createShowListForm("bos_position",
					true, 0);
			ListFilterParameter positionListFilterParameter = new ListFilterParameter();
			QFilter positionFilter = new QFilter
					(ENABLE,
					"=", Boolean.TRUE);
			positionListFilterParameter.setFilter(positionFilter);
			positionParameter.setListFilterParameter(positionListFilterParameter);
			positionParameter.setCloseCallBack(new CloseCallBack(this, "bosPositionCallBack"));
			this.getView().showForm(positionParameter);
			break;
		case ITEM_DELETE:
			// The jurisdiction check only runs when exactly one row is selected; multi-row deletes
			// skip it and go straight to deletion.
			EntryGrid grid = (EntryGrid) this.getControl(GRID_ROLEENTRY);
			int[] selectRows = grid.getEntryState().getSelectedRows();
			if (selectRows.length == 1) {
				List<Long> orgIdList = listOrgWithSub();
				IDataModel model = this.getView().getControl(GRID_ROLEENTRY).getModel();
				// A row without an org, or an empty jurisdiction list, passes the check; a row
				// whose org lies outside the list blocks the delete with a tip.
				if (model.getValue(ORG, selectRows[0]) != null) {
					Long orgId = (Long) ((DynamicObject) model.getValue(ORG, selectRows[0])).getPkValue();

					if (orgId != null && WfUtils.isNotEmptyForCollection(orgIdList) && !orgIdList.contains(orgId)) {
						this.getView().showTipNotification(ResManager.loadKDString(
								"您没有选中分录的数据操作权限，删除失败。", "WorkflowRolePlugin_15", "bos-wf-formplugin"));
						break;
					}
				}
			}
			// Deletes all selected rows, or shows the standard no-row-selected tip when the
			// selection is empty.
			StandardTips view = StandardTips.view(this.getView());
			if (selectRows.length > 0) {
				this.getModel().deleteEntryRows(GRID_ROLEENTRY, selectRows);
			} else {
				view.notSelectRow();
			}
			break;
		case SETTING:
			openDimension();
			break;
		// Org picker limited to enabled orgs, the jurisdiction list when it is not empty, and the
		// head org's subtree (or id -1 when no head org is set).
		case ITEM_ADD_ORG:
			ListShowParameter orgParameter = ShowFormHelper
					.createShowListForm(FORM_ORG, true, 0);
			orgParameter.setCustomParam("showAdminOrgViewType", Boolean.TRUE);
			ListFilterParameter orgListFilterParameter = new ListFilterParameter();
			QFilter orgQFilter = new QFilter
					(ENABLE,
					"=", Boolean.TRUE);
			List<Long> orgIds = listOrgWithSub();
			if (WfUtils.isNotEmptyForCollection(orgIds)) {
				orgQFilter.and(new QFilter("id", "in", orgIds));
			}
			// 审批组织字段要限制其只能选所属组织及其下级组织
			List<Long> headOrgIdSubList = new ArrayList<Long>(10);
			if (getModel().getValue(ORGUNIT) != null) {
				headOrgIdSubList = getAllSubOrgIdList();
			} else {
				headOrgIdSubList.add(-1L);
			}
			orgQFilter.and(new QFilter("id", "in", headOrgIdSubList));
			orgListFilterParameter.setFilter(orgQFilter);
			orgParameter.setListFilterParameter(orgListFilterParameter);
			orgParameter.setCloseCallBack(new CloseCallBack(this, ADD_ORG_CALLBACK));
			this.getView().showForm(orgParameter);
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the dimension setting modal with the current roledimension string, the role pk and the
	 * copy flag; the result returns as dimensionCallback.
	 */
	private void openDimension() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_roledimension");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("dimensions", getModel().getValue(ROLEDIMENSION));
		BaseShowParameter baseShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		parameter.setCustomParam("roleid", baseShowParameter.getPkId());
		parameter.setCustomParam(ISCOPY, getPageCache().get(ISCOPY));
		parameter.setCloseCallBack(new CloseCallBack(this, "dimensionCallback"));
		this.getView().showForm(parameter);
	}

	/**
	 * Dispatches on the action id of the closed picker or modal; each branch returns early on an
	 * empty selection.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		if (FORM_ID.equalsIgnoreCase(evt.getActionId())) {

			// Head-org subtree and jurisdiction list decide below whether each new user's
			// department may be written as the row's approval org.
			List<Long> billHeadOrgSubList = getAllSubOrgIdList();
			List<Long> orgIdList = listOrgWithSub();

			ListSelectedRowCollection lsrc = (ListSelectedRowCollection) evt.getReturnData();
			if (lsrc == null || lsrc.isEmpty()) {
				return;
			}
			DynamicObjectType type = EntityMetadataCache.getDataEntityType("bos_user");
			DynamicObject[] dos = null;
			List<Long> selectedIds = new ArrayList<>();
			for (ListSelectedRow row : lsrc) {
				selectedIds.add((Long) row.getPrimaryKeyValue());
			}
			// Loads the selected users through the cache; an empty or null result ends the
			// callback with no rows added.
			Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(selectedIds.toArray(), type);
			if (map == null || map.size() == 0) {
				return;
			}
			// When some ids were not loaded, the array keeps selection order and leaves a null
			// slot for each missing id; otherwise the map's values are used in their own iteration
			// order.
			if (map.size() != selectedIds.size()) {
				DynamicObject[] newDos = new DynamicObject[selectedIds.size()];
				for (int i = 0; i < selectedIds.size(); i++) {
					newDos[i] = map.get(selectedIds.get(i));
				}
				dos = newDos;
			} else {
				dos = map.values().toArray(new DynamicObject[] {});
			}

			IDataModel model = this.getModel();
			int oldRowCount = model.getEntryRowCount(GRID_ROLEENTRY);
			// New rows are appended after the existing ones, so row oldRowCount + i receives the
			// i-th user.
			model.batchCreateNewEntryRow(GRID_ROLEENTRY, dos.length);
			EntryGrid grid = (EntryGrid) this.getControl(GRID_ROLEENTRY);
			List<Long> pkValueList = new ArrayList<>(dos.length);
			for (int i = 0; i < dos.length; i++) {
				// Moves grid focus to the row being filled, as other handlers in this plugin read
				// the focused row.
				grid.getEntryState().setFocusRow(oldRowCount + i);

				model.setValue(USER, dos[i].get("id"), oldRowCount + i);

				DynamicObjectCollection doc = (DynamicObjectCollection) dos[i].get("entryentity");
				Long orgId = null;
				Long pkValue = null;
				String fullname = null;
				// Scans the user's job entries; for each entry not marked part-time, department,
				// structure pk and full name are taken, so the last such entry wins.
				for (DynamicObject d : doc) {
					if (!d.getBoolean("ispartjob")) {

						orgId = (Long) d.get("dpt.id");

						DynamicObject os = (DynamicObject) d.get("orgstructure");

						if (os != null) {
							pkValue = (Long) os.getPkValue();
						}
						Object osFullname = d.get("orgstructure.fullname");
						if (osFullname != null) {
							fullname = osFullname.toString();
						}
					}
				}
				// 未取到组织结构时，从行政组织结构中查询
				if (pkValue == null && WfUtils.isNotEmpty(orgId)) {
					// Falls back to the administrative org structure of the department when the
					// job entry carried no structure.
					DynamicObject structure = QueryServiceHelper.queryOne("bos_adminorg_structure",
							"id,fullname", new QFilter[] { new QFilter("org", "=", orgId) });
					if (structure != null) {
						pkValue = structure.getLong("id");
						fullname = structure.getString(FULLNAME);
					}
				}
				// One entry per new row, possibly null, so the later view lookup stays aligned
				// with row positions.
				pkValueList.add(pkValue);

				// The department is written as approval org only when a head org is set, the
				// department lies in its subtree, and it is within jurisdiction or no jurisdiction
				// list exists.
				if (model.getValue(ORGUNIT) != null && WfUtils.isNotEmptyForCollection(billHeadOrgSubList)
						&& billHeadOrgSubList.contains(orgId)
						&& (WfUtils.isEmptyForCollection(orgIdList) || orgIdList.contains(orgId))) {
					model.setValue(ORG, orgId, oldRowCount + i);
					model.setValue(FULLNAME, fullname, oldRowCount + i);
				}
				// 当开启开关时，普通工作流角色代理人处理策略默认值取“由上级审批”，岗位类型的不受影响。
				if (!WfConfigurationUtil.wfRoleAlternateTypeNullValue()) {
					model.setValue(ALTERNATETYPE, ALTERNATETYPE_ITEM_SUPERIOR, oldRowCount + i);
				} else {
					// 不开启开关时，普通工作流角色代理人处理策略默认值为空
					model.setValue(ALTERNATETYPE, null, oldRowCount + i);
				}
				// The alternate user cell starts locked; propertyChanged unlocks it once the
				// strategy becomes designatedPerson.
				FieldEdit fieldEdit = (FieldEdit) getControl(ALTERNATEUSER);
				fieldEdit.setEnable(ALTERNATEUSER, false, oldRowCount + i);
			}

			// Second pass: the view id of each structure pk becomes the row's function type; a pk
			// with no matching structure writes null.
			Map<Long, Long> pkValueToViewIdMap = new HashMap<>();
			DynamicObjectCollection orgs = QueryServiceHelper.query(BOS_ORG_STRUCTURE,
					"id,view.id", new QFilter[] { new QFilter("id", "in", pkValueList.toArray()) });
			if (orgs != null && !orgs.isEmpty()) {
				for (int i = 0; i < orgs.size(); i++) {
					Long functionType =  Long.valueOf(orgs.get(i).get(VIEW + ".id").toString());
					pkValueToViewIdMap.put((Long) orgs.get(i).get("id"),functionType);
				}
				int i = 0;
				// Walks pkValueList in row order, so the i-th entry updates row oldRowCount + i
				// even when its pk was null.
				for (Long pKValue : pkValueList) {
					Long functionType = pkValueToViewIdMap.get(pKValue);
					model.setValue(FUNCTION_TYPE, functionType, oldRowCount + (i++));
				}
			}

			// Clears the focus set during the loop so later handlers do not act on the last added
			// row.
			grid.clearEntryState();
		}

		// 维度设置的弹窗回调
		else if ("dimensionCallback".equalsIgnoreCase(evt.getActionId())) {
			// The modal returns the new roledimension string; an empty return leaves the current
			// setting untouched.
			Object data = evt.getReturnData();
			if (WfUtils.isNotEmptyString(data)) {
				Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos((String) data);
				Boolean isOrgFieldEnable = (Boolean) Optional
						.ofNullable(dimensionInfos.get("isOrgFieldEnable"))
						.orElseGet(() -> Boolean.TRUE);
				getView().setVisible(isOrgFieldEnable, ORG, FULLNAME, INCLUDADMINSUB);
				// Include-sub is shown only when org fields are enabled and the include-sub repair
				// is complete, overriding the visibility set on the line before.
				getView().setVisible(isOrgFieldEnable && WfConfigurationUtil.isRepairWorkflowRoleIncludeAdminSubComplete(),
						INCLUDADMINSUB);
				getPageCache().put("isOrgFieldEnableStr", String.valueOf(isOrgFieldEnable));
				getView().setEnable(isOrgFieldEnable, ITEM_ADD_ORG);
				@SuppressWarnings("unchecked")
				List<RoleDimension> rdList = (List<RoleDimension>) dimensionInfos.get(WFDIMENSIONSLIST);
				// Values are captured and moved before the new string is stored, because
				// getDimensionsTempValue reads the old roledimension from the model.
				if (!WfUtils.isNullObject(rdList)) {
					dimensionSettingCloseCallBack(rdList);
				}
				// Storing the new setting last keeps the capture above based on the previous
				// dimension layout.
				getModel().setValue(ROLEDIMENSION, data);
			}
		}
		// 维度单据数据选择弹窗回调
		else if ("dimensionclosecallback1".equalsIgnoreCase(evt.getActionId())
				|| "dimensionclosecallback2".equalsIgnoreCase(evt.getActionId())
				|| "dimensionclosecallback3".equalsIgnoreCase(evt.getActionId())
				|| "dimensionclosecallback4".equalsIgnoreCase(evt.getActionId())) {
			// The last character of the action id, '1' to '4', picks the dimension slot whose
			// fields are filled.
			char dimensionIndex = evt.getActionId().charAt(evt.getActionId().length() - 1);
			dimensionValueCloseCallback(evt, dimensionIndex);
		} else if (StringUtils.equals(evt.getActionId(), "bosPositionCallBack")) {

			// Same flow as the user branch, but rows get an approval position, the
			// designatedPerson strategy, and the position's department as approval org under the
			// same subtree and jurisdiction rules.
			List<Long> billHeadOrgSubList = getAllSubOrgIdList();
			List<Long> orgIdList = listOrgWithSub();

			ListSelectedRowCollection lsrc = (ListSelectedRowCollection) evt.getReturnData();
			if (lsrc == null || lsrc.isEmpty()) {
				return;
			}
			DynamicObjectType type = EntityMetadataCache.getDataEntityType("bos_position");
			List<Long> selectedIds = new ArrayList<>();
			for (ListSelectedRow row : lsrc) {
				selectedIds.add((Long) row.getPrimaryKeyValue());
			}
			Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(selectedIds.toArray(), type);
			if (WfUtils.isEmptyForMap(map)) {
				return;
			}
			DynamicObject[] dos;
			if (map.size() != selectedIds.size()) {
				DynamicObject[] newDos = new DynamicObject[selectedIds.size()];
				for (int i = 0; i < selectedIds.size(); i++) {
					newDos[i] = map.get(selectedIds.get(i));
				}
				dos = newDos;
			} else {
				dos = map.values().toArray(new DynamicObject[] {});
			}
			if (dos.length > 0) {
				IDataModel model = this.getModel();
				int oldRowCount = model.getEntryRowCount(GRID_ROLEENTRY);
				model.batchCreateNewEntryRow(GRID_ROLEENTRY, dos.length);
				EntryGrid grid = (EntryGrid) this.getControl(GRID_ROLEENTRY);
				for (int i = 0; i < dos.length; i++) {
					grid.getEntryState().setFocusRow(oldRowCount + i);
					// Writing the position id fires no user change, so the userposition clearing
					// in propertyChanged does not run for these rows.
					model.setValue(APPROVALPOSITION, dos[i].get("id"), oldRowCount + i);

					// 岗位类的工作流角色，代理策略默认为指定人员
					model.setValue(ALTERNATETYPE,
							ALTERNATETYPE_ITEM_DESIGNATEDPERSON, oldRowCount + i);
					// The full name is taken from the position's own org structure and only
					// written when that structure is present.
					if (model.getValue(ORGUNIT) != null && WfUtils.isNotEmptyForCollection(billHeadOrgSubList)
							&& billHeadOrgSubList.contains(dos[i].get("dpt_id"))
							&& (WfUtils.isEmptyForCollection(orgIdList) || orgIdList.contains(dos[i].get("dpt_id")))) {
						model.setValue(ORG, dos[i].get("dpt_id"), oldRowCount + i);
						DynamicObject orgInfo = (DynamicObject) dos[i].get("orgstructure");
						if (orgInfo != null) {
							model.setValue(FULLNAME, dos[i].get("orgstructure.fullname"),
									oldRowCount + i);
						}
					}
				}
			}
		} else if (StringUtils.equals(evt.getActionId(), ADD_ORG_CALLBACK)) {
			// One new row per picked org; each row gets the org, its administrative full name and
			// a default alternate strategy.
			ListSelectedRowCollection lsrc = (ListSelectedRowCollection) evt.getReturnData();
			if (lsrc == null || lsrc.isEmpty()) {
				return;
			}
			IDataModel model = this.getModel();
			int oldRowCount = model.getEntryRowCount(GRID_ROLEENTRY);
			// 新增分录
			model.batchCreateNewEntryRow(GRID_ROLEENTRY, lsrc.size());
			List<Long> orgList = new ArrayList<>(lsrc.size());
			for (int i = 0; i < lsrc.size(); i++) {
				if (lsrc.get(i) == null || lsrc.get(i).getPrimaryKeyValue() == null) {
					continue;
				}
				// Collects ids of non-null selections for a single batch full-name query.
				orgList.add(Long.parseLong(lsrc.get(i).getPrimaryKeyValue().toString()));
			}
			// Names come only from the administrative org structure; an org without one gets a
			// null full name.
			Map<Long, String> idAndFullNameMap = getOrgIdAndFullNameMap(orgList);

			for (int i = 0; i < lsrc.size(); i++) {
				ListSelectedRow curRow = lsrc.get(i);
				if (curRow == null || curRow.getPrimaryKeyValue() == null) {
					continue;
				}
				Long orgId = Long.parseLong(curRow.getPrimaryKeyValue().toString());
				// The row index follows the selection position, so a skipped null selection leaves
				// its appended row empty.
				model.setValue(ORG, orgId, oldRowCount + i);
				model.setValue(FULLNAME, idAndFullNameMap.get(orgId), oldRowCount + i);
				// The role type comes from the form's custom params here, whereas
				// getViewModelArray and the import check read it from the model.
				String roleType = (String) this.getView().getFormShowParameter()
						.getCustomParam(ROLETYPE);
				// 岗位类的工作流角色，代理策略默认为指定人员
				if (StringUtils.equals(roleType, APPROVALPOSITION)) {
					model.setValue(ALTERNATETYPE,
							ALTERNATETYPE_ITEM_DESIGNATEDPERSON, oldRowCount + i);
				} else if (!WfConfigurationUtil.wfRoleAlternateTypeNullValue()) {
					// 当开启开关时，普通工作流角色代理人处理策略默认值取“由上级审批”，岗位类型的不受影响。
					model.setValue(ALTERNATETYPE,
							ALTERNATETYPE_ITEM_SUPERIOR, oldRowCount + i);
				} else {
					// 不开启开关时，普通工作流角色代理人处理策略默认值为空
					model.setValue(ALTERNATETYPE, null, oldRowCount + i);
				}
			}
		}
	}

	/**
	 * 维度值选择回调，根据所选维度值设置对应维度的字段
	 * 
	 * @param dimensionIndex 维度序号
	 */
	private void dimensionValueCloseCallback(ClosedCallBackEvent evt, char dimensionIndex) {
		// Builds the field keys for the slot, e.g. slot '2' gives dimension2, numberdimension2,
		// showvaluedimension2 and mulilangdimension2.
		String idDimension = DIMENSION + dimensionIndex;
		String numberDimension = NUMBERDIMENSION + dimensionIndex;
		String showValueDimension = SHOWVALUEDIMENSION + dimensionIndex;
		String mulilangDimension = MULILANGDIMENSION + dimensionIndex;
		if (WfUtils.isNotEmptyString(evt.getReturnData())) {
			int index = getEntryEntityFocusRow(GRID_ROLEENTRY);
			ListSelectedRowCollection collection = (ListSelectedRowCollection) evt.getReturnData();
			if (!collection.isEmpty()) {
				// More than 1000 values are refused, but the picked ids are kept under the page
				// cache key dimension + slot + row, e.g. "dimension13" for slot 1 row 3, so
				// reopening the picker preselects them.
				if (collection.size() > 1000) {
					this.getView().showErrorNotification(ResManager.
							loadKDString("维度单列不能超过1000个数据。", "WorkflowRolePlugin_16",
									"bos-wf-formplugin"));
					List<Object> tempKeys = new ArrayList<>(collection.size());
					for (ListSelectedRow row : collection) {
						tempKeys.add(row.getPrimaryKeyValue());
					}
					String tempCache = WfUtils.listToString(tempKeys, ",");
					getPageCache().put(idDimension + index, tempCache);
					return;
				}
				// A valid pick clears that pending selection so the picker later preselects from
				// the saved fields again.
				getPageCache().remove(idDimension + index);
				// All six fields of the slot are written on the focused row from the map built for
				// this selection.
				Map<String, Object> buildData = buildDataWithMultiName(collection, dimensionIndex);
				getModel().setValue(idDimension, buildData.get(idDimension), index);
				getModel().setValue(idDimension + TAG, buildData.get(idDimension + TAG), index);
				getModel().setValue(numberDimension, buildData.get(numberDimension), index);
				getModel().setValue(numberDimension + TAG, buildData.get(numberDimension + TAG), index);
				getModel().setValue(showValueDimension, buildData.get(showValueDimension), index);
				getModel().setValue(mulilangDimension, buildData.get(mulilangDimension), index);
			}
		}
	}

	/**
	 * Joins the picked ids, numbers and names into the slot's values and applies the _tag overflow
	 * and 499-character limits.
	 */
	private Map<String, Object> buildDataWithMultiName(ListSelectedRowCollection collection, char dimensionIndex) {
		List<Object> ids = new ArrayList<>();
		List<String> numbers = new ArrayList<>();
		List<String> showNames = new ArrayList<>();
		List<ILocaleString> mulilangDimensionValue = new ArrayList<>();
		for (ListSelectedRow row : collection) {
			ids.add(row.getPrimaryKeyValue());
			numbers.add(row.getNumber());
			showNames.add(row.getName());
		}
		// Reads the entity number that initDimension cached under the dimension's index key, then
		// loads the name property of the picked records.
		String entityNumber = getPageCache().get(DIMENSION + dimensionIndex);
		BasedataEntityType basedataEntityTaype = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
		String nameProperty = basedataEntityTaype.getNameProperty();
		DynamicObject[] objs = BusinessDataServiceHelper.load(entityNumber, nameProperty,
				new QFilter[] { new QFilter("id", "in", ids.toArray()) });
		if (objs != null && objs.length > 0) {
			for (DynamicObject obj : objs) {
				// A name of an unexpected type is logged and skipped, so the multi-language list
				// may hold fewer names than picked rows.
				try {
					if (obj.get(nameProperty) instanceof ILocaleString) {
						mulilangDimensionValue.add(obj.getLocaleString(nameProperty));
					} else if (obj.get(nameProperty) instanceof String) {
						mulilangDimensionValue.add(new LocaleString((String) obj.get(nameProperty)));
					} else {
						mulilangDimensionValue.add(new LocaleString(obj.get(nameProperty) == null ? ""
								: obj.get(nameProperty).toString()));
					}
				} catch (Exception e) {
					logger.error("field type parse is error.");
				}
			}
		}
		
		String idsStr = WfUtils.listToString(ids, ",");
		String numberStr = WfUtils.listToString(numbers, ",");
		// Chinese sessions join display names with a full-width comma, other languages with an
		// ASCII comma.
		boolean isChinese = "zh_CN".equals(RequestContext.get().getLang().name());
		char delimiter = isChinese ? '，' : ',';
		String showNameStr = WfUtils.listToString(showNames, delimiter + "");
		// 截取超长的显示名称
		if (showNameStr.length() > 499) {
			// Display names are cut to the first 499 characters, the same limit used for the
			// multi-language value.
			showNameStr = showNameStr.substring(0, 499);
		}
		ILocaleString mulilangDimensionValueFormat = WfMultiLangUtils.getFormatMergeValueSpecial(mulilangDimensionValue);
		ILocaleString limitedMulitiName = WfMultiLangUtils.subString(mulilangDimensionValueFormat, 0, 499);
		
		Map<String, Object> ret = new HashMap<>();
		// Example: three 19-digit ids join to 59 characters, over 36, so dimension1 gets "" and
		// dimension1_tag the whole string; a single id stays in dimension1 with a null tag.
		ret.put(DIMENSION + dimensionIndex, idsStr != null && idsStr.length() > 36 ? "" : idsStr);
		ret.put(DIMENSION + dimensionIndex + TAG, idsStr != null && idsStr.length() > 36 ? idsStr : null);
		// Numbers follow the same rule at 100 characters between numberdimension and
		// numberdimension_tag.
		ret.put(NUMBERDIMENSION +dimensionIndex, numberStr != null && numberStr.length() > 100 ? "" : numberStr);
		ret.put(NUMBERDIMENSION + dimensionIndex + TAG, numberStr != null && numberStr.length() > 100 ? numberStr : null);
		ret.put(SHOWVALUEDIMENSION + dimensionIndex, showNameStr);
		ret.put(MULILANGDIMENSION + dimensionIndex, limitedMulitiName);
		
		return ret;

	}

	/**
	 * 初始化维度数据，将数据设置，将对应的中文回写到维度表头中
	 * 
	 */
	private void initDimension(List<RoleDimension> rd) {
		// For each configured dimension, shows its column, sets the header from the entity's
		// display name and caches the entity number under the dimension's index key.
		EntryGrid entry = (EntryGrid) this.getControl(GRID_ROLEENTRY);
		int i = 0;
		StringBuilder delNumber = new StringBuilder();
		for (RoleDimension di : rd) {
			String index = di.getIndex();
			// The slot is the last character of the dimension index, matching the suffix of the
			// showvaluedimension fields.
			char dimensionIndex = index.charAt(index.length() - 1);
			this.getView().setVisible(Boolean.TRUE, SHOWVALUEDIMENSION + dimensionIndex);
			// Counts every configured dimension, including deleted ones, which decides how many
			// trailing slots are hidden below.
			i++;
			DynamicObject dynObject = WfRoleDimensionUtil.getObjectType(di.getEntityNumber());
			if (WfUtils.isNullObject(dynObject)) {
				// 维度被删除
				entry.setColumnProperty(SHOWVALUEDIMENSION + dimensionIndex, "header",
						new LocaleString(String.format(ResManager.loadKDString("维度%s被删除", "WorkflowRolePlugin_5",
								"bos-wf-formplugin"), dimensionIndex)));
				// Deleted dimensions keep a visible column headed as deleted and are listed,
				// separated by 、, in one error message.
				delNumber = delNumber.append(di.getEntityNumber()).append("、");
				continue;
			}
			DynamicObjectType type = dynObject.getDynamicObjectType();
			String entityId = di.getEntityNumber();
			entry.setColumnProperty(SHOWVALUEDIMENSION + dimensionIndex, "header", type.getDisplayName());
			getPageCache().put(index, entityId);
		}
		// Drops the trailing separator before showing the list of missing entity numbers.
		if (delNumber.length() != 0) {
			this.getView().showErrorNotification(String
					.format(ResManager.loadKDString("number为“%s”的元数据不存在，请调整维度设置。", "WorkflowRolePlugin_6", "bos-wf-formplugin"),
							delNumber.substring(0, delNumber.length() - 1)));
		}

		// Hides slots by count, not by the indexes actually shown: with two configured dimensions,
		// slots 3 and 4 are hidden.
		for (; i < 4; i++) {
			int index = i + 1;
			this.getView().setVisible(Boolean.FALSE, SHOWVALUEDIMENSION + index);
		}
	}

	/**
	 * Captures the current row values keyed by entity number, rebuilds the columns, then writes
	 * the values back under the new slot numbers.
	 */
	private void dimensionSettingCloseCallBack(List<RoleDimension> rd) {
		List<Map<String, Map<String, Object>>> temp = getDimensionsTempValue();
		initDimension(rd);
		moveDimension(temp, rd);
	}

	/**
	 * 重新设置维度值
	 * 
	 */
	private void moveDimension(List<Map<String, Map<String, Object>>> temp, List<RoleDimension> rd) {
		// Values follow their entity number, so a dimension moved from slot 1 to slot 3 keeps its
		// data on every row.
		int i = 0;
		int index = 1;
		for (Map<String, Map<String, Object>> data : temp) {
			Set<Character> filledSlots = new HashSet<>(4);
			for (RoleDimension di : rd) {
				char dimensionIndex = di.getIndex().charAt(di.getIndex().length() - 1);
				if (data.containsKey(di.getEntityNumber())) {
					Map<String, Object> dimensionMap = data.get(di.getEntityNumber());
					getModel().setValue(DIMENSION + dimensionIndex, dimensionMap.get(DIMENSION), i);
					getModel().setValue(DIMENSION + dimensionIndex + TAG, dimensionMap.get("dimension_tag"), i);
					getModel().setValue(SHOWVALUEDIMENSION + dimensionIndex, dimensionMap.get(SHOWVALUEDIMENSION), i);
					getModel().setValue(NUMBERDIMENSION + dimensionIndex, dimensionMap.get(NUMBERDIMENSION), i);
					getModel().setValue(NUMBERDIMENSION + dimensionIndex + TAG, dimensionMap.get("numberdimension_tag"), i);
					getModel().setValue(MULILANGDIMENSION + dimensionIndex, dimensionMap.get(MULILANGDIMENSION), i);
					filledSlots.add(dimensionIndex);
				}
			}
			// Every slot that was not restored above is cleared.
			for (; index <= 4; index++) {
				// Converts the slot number 1 to 4 into the char '1' to '4' so it can be compared
				// with the filled slot characters.
				if (filledSlots.contains((char) ('0' + index))) {
					continue;
				}
				getModel().setValue(DIMENSION + index, null, i);
				getModel().setValue(DIMENSION + index + TAG, null, i);
				getModel().setValue(SHOWVALUEDIMENSION + index, null, i);
				getModel().setValue(NUMBERDIMENSION + index, null, i);
				getModel().setValue(NUMBERDIMENSION + index + TAG, null, i);
				getModel().setValue(MULILANGDIMENSION + index, null, i);
			}
			// Resets the slot counter for the next row, since the clearing loop above leaves it at
			// 5.
			index = 1;
			i++;
		}
	}

	/**
	 * Both move handlers only set a moveFlag page cache entry; this plugin does not read it back.
	 */
	@Override
	public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
		super.afterMoveEntryDown(e);
		addMoveFlagToCache();
	}

	@Override
	public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
		super.afterMoveEntryUp(e);
		addMoveFlagToCache();
	}

	/**
	 * 处理移动事件，缓存moveflag
	 */
	private void addMoveFlagToCache() {
		// The flag is written once and left as is on later moves.
		if (getPageCache().get("moveFlag") != null) {
			return;
		}
		getPageCache().put("moveFlag", "true");
	}

	/**
	 * Keeps dependent cells in step: alternate type drives the alternate user cell, user changes
	 * clear positions, emptied dimension displays clear their hidden fields, and org changes
	 * refresh full names.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs pca) {
		super.propertyChanged(pca);
		String prop = pca.getProperty().getName();
		FieldEdit fieldEdit = (FieldEdit) getControl(ALTERNATEUSER);
		switch (prop) {
		case ALTERNATETYPE:
			ChangeData[] changeData = pca.getChangeSet();
			if (changeData != null && changeData.length != 0) {
				// Only the first change entry is read; superior and blank strategies clear the
				// alternate user on the current row and lock the cell on the changed row.
				if (WorkflowRolePlugin.ALTERNATETYPE_ITEM_SUPERIOR.equals(changeData[0].getNewValue())) {
					int rowIndex = this.getModel().getEntryCurrentRowIndex(GRID_ROLEENTRY);
					this.getModel().setValue(WorkflowRolePlugin.ALTERNATEUSER, null, rowIndex);
					fieldEdit.setEnable(ALTERNATEUSER, false, changeData[0].getRowIndex());
				} else if (ALTERNATETYPE_ITEM_DESIGNATEDPERSON.equals(changeData[0].getNewValue())) {
					fieldEdit.setEnable(ALTERNATEUSER, true, changeData[0].getRowIndex());
				} else if (StringUtils.isBlank(changeData[0].getNewValue())) {
					int rowIndex = this.getModel().getEntryCurrentRowIndex(GRID_ROLEENTRY);
					this.getModel().setValue(WorkflowRolePlugin.ALTERNATEUSER, null, rowIndex);
					fieldEdit.setEnable(ALTERNATEUSER, false, changeData[0].getRowIndex());
				}
			}
			break;
		// Any user change re-locks superior rows and clears the position of each changed row,
		// since a position belongs to one user.
		case USER:
			DynamicObjectCollection roleEntitys = getModel().getEntryEntity(GRID_ROLEENTRY);
			if (roleEntitys != null && !roleEntitys.isEmpty()) {
				for (int i = 0; i < roleEntitys.size(); i++) {
					DynamicObject roleEntity = roleEntitys.get(i);
					String alternateType = roleEntity.getString(ALTERNATETYPE);
					if (ALTERNATETYPE_ITEM_SUPERIOR.equals(alternateType)) {
						fieldEdit.setEnable(ALTERNATEUSER, false, i);
					}
				}
			}
			List<Integer> indexList = new ArrayList<>(10);
			ChangeData[] changeSet = pca.getChangeSet();
			if (changeSet != null) {
				for (ChangeData data : changeSet) {
					indexList.add(data.getRowIndex());
				}
			}
			for (int index : indexList) {
				getModel().setValue(USERPOSITION, null, index);
			}
			break;
		// Clearing a dimension display on the focused row empties the id, tag, number and
		// multi-language fields of that slot as well.
		case SHOWVALUEDIMENSION1:
		case SHOWVALUEDIMENSION2:
		case SHOWVALUEDIMENSION3:
		case SHOWVALUEDIMENSION4:
			char dimensionIndex = prop.charAt(prop.length() - 1);
			int roleIndex = getEntryEntityFocusRow(GRID_ROLEENTRY);
			// 如果为空，则把维度字段设置为null，以免该值存在
			if (WfUtils.isEmptyString(pca.getChangeSet()[0].getNewValue()) && roleIndex >= 0) {
				// Runs only when the new value is empty and a row has focus; non-empty edits leave
				// the hidden fields unchanged.
				getModel().setValue(DIMENSION + dimensionIndex, null, roleIndex);
				getModel().setValue(DIMENSION + dimensionIndex + TAG, null, roleIndex);
				getModel().setValue(NUMBERDIMENSION + dimensionIndex, null, roleIndex);
				getModel().setValue(NUMBERDIMENSION + dimensionIndex + TAG, null, roleIndex);
				getModel().setValue(MULILANGDIMENSION + dimensionIndex, null,roleIndex);
			}
			break;

		// Only a single-row org change refreshes the full name and include-sub defaults; batch
		// changes are handled by their callers.
		case ORG:
			ChangeData[] datas = pca.getChangeSet();
			if (datas.length == 1) {
				updateInfoToEntry(datas[0].getRowIndex());
			}
			break;
		// Dropping the cached subtree makes the next getAllSubOrgIdList call rebuild it from the
		// new head org.
		case ORGUNIT:
			getPageCache().remove("billHeadOrgSubList");
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化orgFullNames
	 * 
	 */
	private void initOrgFullNameToPageCache(String functionType, ListSelectedRowCollection listSelectedRowCollection) {
		// Despite the name, this fills the orgFullNames map, which belongs to this plugin
		// instance.
		getModel().getEntryEntity(GRID_ROLEENTRY);
		// Nothing is queried without selected rows or without a view type.
		if (listSelectedRowCollection == null || listSelectedRowCollection.isEmpty()
				|| WfUtils.isEmptyString(functionType)) {
			return;
		}
		List<Long> orgIds = new ArrayList<>(listSelectedRowCollection.size());
		for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
			Long orgId = (Long) listSelectedRow.getPrimaryKeyValue();
			// Cache keys look like "1_*_100" for view 1 and org 100; orgs already cached are not
			// queried again.
			String orgFullName = orgFullNames.get(String.format("%s_*_%s", functionType, orgId));
			// 已缓存的组织不再查询数据库
			if (WfUtils.isNotEmpty(orgFullName)) {
				continue;
			}
			orgIds.add(orgId);
		}
		if (orgIds.isEmpty()) {
			return;
		}
		QFilter qFilter1 = new QFilter("view", "=", Long.valueOf(functionType));
		QFilter qFilter2 = new QFilter("org", "in", orgIds);
		QFilter[] qFilter = new QFilter[] { qFilter1, qFilter2 };
		DynamicObjectCollection orgStructures = QueryServiceHelper.query(BOS_ORG_STRUCTURE, "view,org,fullname",
				qFilter);
		for (DynamicObject orgStructure : orgStructures) {
			long orgId = orgStructure.getLong("org");
			String orgFullName = orgStructure.getString(FULLNAME);
			// An empty full name is stored as the string "null" so the entry still counts as
			// cached; getFfullname turns it back into "".
			orgFullName = WfUtils.isEmpty(orgFullName) ? "null" : orgFullName;
			orgFullNames.put(String.format("%s_*_%s", functionType, orgId), orgFullName);
		}
	}

	/**
	 * 获取当前填的维度值
	 * 
	 * @return List<Map<String, Map<String, Object>>>
	 */
	private List<Map<String, Map<String, Object>>> getDimensionsTempValue() {
		// Snapshots every row's dimension values, one map per row keyed by entity number, using
		// the dimension list of the stored roledimension.
		List<RoleDimension> rd = new ArrayList<>(4);
		String oldRoleDimension = (String) getModel().getValue(ROLEDIMENSION);
		if (WfUtils.isNotEmpty(oldRoleDimension)) {
			Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos(oldRoleDimension);
			rd = (List<RoleDimension>) dimensionInfos.get(WFDIMENSIONSLIST);
		}

		List<Map<String, Map<String, Object>>> temp = new ArrayList<>(4);
		int size = getModel().getEntryRowCount(GRID_ROLEENTRY);
		for (int i = 0; i < size; i++) {
			Map<String, Map<String, Object>> tempMap = new HashMap<>(4);
			// With no stored setting the list stays empty and each row gets an empty map.
			for (RoleDimension di : rd) {
				char dimensionIndex = di.getIndex().charAt(di.getIndex().length() - 1);
				
				Map<String, Object> dimensionMap = new HashMap<>(4);
				
				dimensionMap.put(DIMENSION, getModel().getValue(DIMENSION + dimensionIndex, i));
				dimensionMap.put(DIMENSION + TAG, getModel().getValue(DIMENSION + dimensionIndex + TAG, i));
				dimensionMap.put(SHOWVALUEDIMENSION, getModel().getValue(SHOWVALUEDIMENSION + dimensionIndex, i));
				dimensionMap.put(NUMBERDIMENSION, getModel().getValue(NUMBERDIMENSION + dimensionIndex, i));
				dimensionMap.put(NUMBERDIMENSION + TAG, getModel().getValue(NUMBERDIMENSION + dimensionIndex + TAG, i));
				dimensionMap.put(MULILANGDIMENSION, getModel().getValue(MULILANGDIMENSION + dimensionIndex, i));
				
				// Keying by entity number lets moveDimension place the values under whatever slot
				// that entity occupies after the change.
				tempMap.put(di.getEntityNumber(), dimensionMap);
			}
			temp.add(tempMap);
		}
		return temp;
	}

	/**
	 * Save checks run in order: head org permission, then a one-time confirmation when an entry
	 * org lies outside the head org's subtree.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		if (args.getSource() instanceof Save) {
			// 保存时对“所属组织”字段进行权限判断
			Object orgObj = getModel().getValue(ORGUNIT);
			if (null != orgObj) {
				Object orgId = ((DynamicObject) orgObj).getPkValue();
				// A head org the user may not manage cancels the save with an error, before the
				// entry check.
				if (!canDoOperationByScene((Long) orgId, null, FORM_ID,
						WfAdminJurisdictionalLimitScene.LISTVIEW.getValue())) {
					args.cancel = true;
					this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperation());
					return;
				}
			}
			// confirmFlag is set by confirmCallBack after the user answers Yes, so the re-run save
			// skips the subtree check.
			if (getPageCache().get("confirmFlag") == null
					|| !Boolean.parseBoolean(getPageCache().get("confirmFlag"))) {

				List<Long> billHeadOrgSubList = getAllSubOrgIdList();

				// The first row with an org outside the subtree, or any org when the subtree is
				// empty, shows the confirmation and cancels this save.
				for (int i = 0; i < getModel().getEntryRowCount(GRID_ROLEENTRY); i++) {
					IDataModel model = this.getView().getControl(GRID_ROLEENTRY).getModel();
					if (model.getValue(ORG, i) != null && (WfUtils.isEmptyForCollection(billHeadOrgSubList)
							|| !billHeadOrgSubList.contains((Long) ((DynamicObject) model.getValue(ORG, i))
									.getPkValue()))) {

						this.getView().showConfirm(ResManager.
								loadKDString(
												"存在人员明细分录“审批组织”不是“所属组织”的本级或下级组织，确定要保存吗？",
												"WorkflowRolePlugin_10",
												"bos-wf-formplugin"),
								MessageBoxOptions.YesNo, new ConfirmCallBackListener(KEY_WHETHERTOSAVE));
						args.cancel = true;
						return;
					}
				}
			}
			// Reached when the check passes or was confirmed; the flag is consumed so the next
			// save asks again.
			getPageCache().remove("confirmFlag");
		}
	}

	/**
	 * After a successful save: writes a change log, locks header fields and rows outside
	 * jurisdiction, caches the new role id and dimension, and shows reference records.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		if (evt.getSource() instanceof Save) {
			if (evt.getOperationResult().isSuccess()) {
				// The first saved pk identifies the role in the change log.
				String baseFormId = evt.getOperationResult().getSuccessPkIds().get(0).toString();
				// A role id cached after an earlier save is put back as the show parameter's pk,
				// so a form opened as new keeps its saved identity.
				if (StringUtils.isNotBlank(getView().getPageCache().get("roleId"))) {
					((BaseShowParameter) getView().getFormShowParameter())
							.setPkId(Long.valueOf(getView().getPageCache().get("roleId")));
				}

				// A missing or empty copy flag counts as false.
				Boolean isCopy = WfUtils.isEmpty(getPageCache().get(ISCOPY)) ? Boolean.FALSE
						: Boolean.valueOf(getPageCache().get(ISCOPY));
				// A copy is logged with the extra true flag of the change-log helper; a normal
				// save uses the default call.
				if (isCopy) {
					BaseChangeLogsUtil.addBaseLog(getView(), ROLE, FORM_ID, baseFormId,
							new IBaseChangeLogCallBack() {
								@Override
								public JSONArray getModelArray() {
									return getViewModelArray();
								}
							}, true);
				} else {
					BaseChangeLogsUtil.addBaseLog(getView(), ROLE, FORM_ID, baseFormId,
							new IBaseChangeLogCallBack() {
								@Override
								public JSONArray getModelArray() {
									return getViewModelArray();
								}
							});
				}

				// Header fields are locked after save when the head org lies outside a non-empty
				// jurisdiction list.
				List<Long> orgIdList = listOrgWithSub();
				if (WfUtils.isNotEmptyForCollection(orgIdList)
						&& !orgIdList.contains((Long) ((DynamicObject) getModel().getValue(ORGUNIT)).getPkValue())) {
					this.getView().setEnable(Boolean.valueOf(false), ORGUNIT, NUMBER, NAME, MANAGER, DESCRIPTION,
							ENABLE);
				}

				setEntryEnable(orgIdList);

				// The role id is cached only while the show parameter still has no pk and the
				// model has an id.
				if (StringUtils.isBlank(((BaseShowParameter) getView().getFormShowParameter()).getPkId())
						&& StringUtils.isNotBlank(getModel().getValue("id"))) {
					getView().getPageCache().put("roleId", String.valueOf(getModel().getValue("id")));
				}
				// Caches the saved dimension string in the page cache under roledimension.
				String newRoleDimension = (String) getModel().getValue(ROLEDIMENSION);
				this.getView().getService(IPageCache.class).put(ROLEDIMENSION,
						newRoleDimension);

				// 存在引用记录则弹出引用列表
				BaseShowParameter parameter = (BaseShowParameter) getView().getFormShowParameter();
				// When the saved role has reference records of type workflowRole, a modal list of
				// them is shown; copies skip this.
				if (!WfUtils.isNullObject(parameter.getPkId()) && !isCopy) {
					QFilter vFilter = new QFilter("value", "in", parameter.getPkId());
					QFilter tFilter = new QFilter("type", "=", "workflowRole");
					if (QueryServiceHelper.exists("wf_basedatarefrecord",
							new QFilter[] { vFilter, tFilter })) {
						ListFilterParameter filterParameter = new ListFilterParameter();
						List<QFilter> qFilters = new ArrayList<>(2);
						qFilters.add(vFilter);
						qFilters.add(tFilter);
						filterParameter.setQFilters(qFilters);
						ListShowParameter lsp = new ListShowParameter();
						lsp.setCaption(ResManager.loadKDString("工作流角色引用记录","WorkflowRolePlugin_3","bos-wf-formplugin"));
						lsp.setBillFormId("wf_basedatarefrecord");
						lsp.getOpenStyle().setShowType(ShowType.Modal);
						lsp.setListFilterParameter(filterParameter);
						lsp.setFormId("wf_basedatarefrecordmodal");
						this.getView().showForm(lsp);
					}
				}
			}
		}
	}

	/**
	 * Fills the read-only remark text, then applies copy, jurisdiction, permission and dimension
	 * display rules to the bound data, and finally records the model for the change log.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.getView().setEnable(Boolean.valueOf(false), REMARK);
		this.getModel().setValue(REMARK,
				ResManager.loadKDString("说明\n"+
						"1.自苍穹V8.0.1起，工作流角色支持按照\"所属组织\"进行流程数据管理：您仅可编辑“所属组织”在您数据管控范围内的工作流角色数据。\n"+
						"2.自苍穹V8.0.7起，工作流角色支持按照分录\"审批组织\"进行流程数据精细化管理：您仅可编辑分录“审批组织”在您数据管控范围内的分录数据。注意：“审批组织”的可选范围为【“所属组织”及其下级组织】与【您的数据管控范围】的交集。\n"+
						"3.如需查看或调整您的数据管控范围，请前往\"工作流服务 > 基础资料 > 流程数据管理\"，或联系流程数据管理员处理。\n"+
						"特别说明：当未开启基础服务云>公共设置>系统参数>工作流服务>“按‘流程数据管理’强控”参数时，未配置“流程数据管理”分组的用户（即无配置流程数据管控范围的用户）不做数据管控，“所属组织”与分录“审批组织”能选择到所有组织数据。",
						"WorkflowRolePlugin_18", "bos-wf-formplugin"));

		long userId = RequestContext.get().getCurrUserId();
		Object isCopy = this.getView().getFormShowParameter().getCustomParams().get(ISCOPY);
		// Here the copy flag comes from the show parameter's custom params, not from the page
		// cache used elsewhere.
		boolean copy = WfUtils.isEmptyString(isCopy) ? Boolean.FALSE : Boolean.valueOf(isCopy.toString());
		List<Long> orgIdList = listOrgWithSub();

		// 复制后所属组织不能设置数据，要管理员选择
		if (copy) {
			// A copy starts without a head org so the user has to choose one.
			getModel().setValue(ORGUNIT,null);
		}
		// Read from the string cached in initialize or the dimension callback; a missing entry
		// parses to false and disables the add-org button.
		boolean isOrgFieldEnable = Boolean.parseBoolean(getPageCache().get("isOrgFieldEnableStr"));
		getView().setEnable(Boolean.valueOf(isOrgFieldEnable), ITEM_ADD_ORG);
		
		// With org fields disabled, a head org outside jurisdiction makes the inherited view-state
		// control apply to the whole form.
		if (!isOrgFieldEnable && WfUtils.isNotEmptyForCollection(orgIdList)
				&& getModel().getValue(ORGUNIT) != null
				&& !orgIdList.contains((Long) ((DynamicObject) getModel().getValue(ORGUNIT)).getPkValue())) {
			controlViewState((Long) ((DynamicObject) getModel().getValue(ORGUNIT)).getPkValue(),
					(String) null, FORM_ID);
		}
		// A head org outside a non-empty jurisdiction list locks the header fields and the
		// dimension setting button.
		if (getModel().getValue(ORGUNIT) != null
				&& WfUtils.isNotEmptyForCollection(orgIdList)
				&& !orgIdList.contains((Long) ((DynamicObject) getModel().getValue(ORGUNIT)).getPkValue())) {
			this.getView().setEnable(Boolean.valueOf(false), ORGUNIT, NUMBER, NAME, MANAGER, DESCRIPTION, ENABLE,
					SETTING);
		}

		setEntryEnable(orgIdList);

		// 如果管理员为空，则管理员为当前用户
		if (WfUtils.isNullObject(getModel().getValue(MANAGER))) {
			// An empty manager is filled with the current user id as a string.
			getModel().setValue(MANAGER, String.valueOf(userId));
		}

		// 本级控制的功能权限
		Boolean dimensionSetPermission=PermissionServiceHelper.hasSpecificPerm(userId, "a479ec06000000ac", "wf_role", "26UV+S4A=VRY");
		// The dimension setting button is shown only to users holding the specific permission
		// checked on the line before.
		getView().setVisible(dimensionSetPermission, SETTING);
		// 用多语言维度值刷新维度显示值
		int count = getModel().getEntryRowCount(GRID_ROLEENTRY);
		// Display values of slots 1 to 4 are rewritten from the stored multi-language value in the
		// current language.
		for (int i = 0; i < count; i++) {
			for (int j = 1; j <= 4; j++) {
				if (WfUtils.isNotEmptyString(getModel().getValue(MULILANGDIMENSION + j, i))) {
					OrmLocaleValue o = (OrmLocaleValue) getModel().getValue(MULILANGDIMENSION + j, i);
					getModel().setValue(SHOWVALUEDIMENSION + j, o.getLocaleValue(), i);
				}
			}
		}

		// Caches the loaded dimension string in the page cache under roledimension.
		String oldRoleDimension = (String) getModel().getValue(ROLEDIMENSION);
		this.getView().getService(IPageCache.class).put(ROLEDIMENSION,
				oldRoleDimension);

		// 记录下模型的缓存，保存后生成日志
		BaseChangeLogsUtil.putBaseModelCache(getView(), ROLE, new IBaseChangeLogCallBack() {
			@Override
			public JSONArray getModelArray() {
				return getViewModelArray();
			}
		});

		// The writes above are marked as unchanged so that opening the form alone does not count
		// as an edit.
		getModel().setDataChanged(false);

	}
	
	/**
	 * 按当前基础资料数据刷新各维度的值
	 */
	@Deprecated
	private void refreshSystemDimension() {
		// 获取当前工作流角色使用的维度，并初始化
		String oldRoleDimension = (String) getModel().getValue(ROLEDIMENSION);
		// Refreshes each configured dimension of the stored setting against current basedata.
		if (WfUtils.isNotEmpty(oldRoleDimension)) {
			Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos(oldRoleDimension);
			@SuppressWarnings("unchecked")
			List<RoleDimension> rdList = (List<RoleDimension>) dimensionInfos.get(WFDIMENSIONSLIST);
			for (RoleDimension rd : rdList) {
				refreshSingleDimension(rd);
			}
		}
	}
	
	@Deprecated
	private void refreshSingleDimension(RoleDimension rd) {
		// Groups rows by the values they hold for one slot: rows with an id go into the id map,
		// rows with only a number into the number map, and rows with neither are cleared.
		int count = getModel().getEntryRowCount(GRID_ROLEENTRY);
		String index = rd.getIndex();
		char dimensionIndex = index.charAt(index.length() - 1);
		Map<Object, List<Integer>> numberMapDimension = new HashMap<>(count);
		Map<Object, List<Integer>> idMapDimension = new HashMap<>(count);
		// 先准备数据下
		for (int i = 0; i < count; i++) {
			Object idDimension = getModel().getValue(DIMENSION + dimensionIndex, i);
			// 判空
			if (!WfUtils.isNotEmptyString(idDimension) || "0".equals(idDimension)) {
				// A row whose id is empty or "0" falls back to its number.
				Object numberDimension = getModel().getValue(NUMBERDIMENSION + dimensionIndex, i);
				if (WfUtils.isNotEmptyString(numberDimension)) {
					List<Integer> indexList = numberMapDimension.containsKey(numberDimension) ? numberMapDimension.get(numberDimension) : new ArrayList<>(1);
					indexList.add(i);
					numberMapDimension.put(numberDimension, indexList);
				} else {
					// 都为空则清除
					getModel().setValue(DIMENSION + dimensionIndex, null, i);
					getModel().setValue(DIMENSION + dimensionIndex + TAG, null, i);
					getModel().setValue(NUMBERDIMENSION + dimensionIndex, null, i);
					getModel().setValue(NUMBERDIMENSION + dimensionIndex + TAG, null, i);
					getModel().setValue(MULILANGDIMENSION + dimensionIndex, null, i);
					getModel().setValue(SHOWVALUEDIMENSION + dimensionIndex, null, i);
				}
			} else {
				List<Integer> indexList = idMapDimension.containsKey(idDimension) ? idMapDimension.get(idDimension) : new ArrayList<>(1);
				indexList.add(i);
				idMapDimension.put(idDimension, indexList);
			}
		}
		refreshSingleDimensionValue(rd, numberMapDimension, idMapDimension);
	}
	
	/**
	 * Re-reads each slot value from basedata by id or number and rewrites all six fields; rows
	 * with no match are cleared.
	 */
	private void refreshSingleDimensionValue(RoleDimension rd, Map<Object, List<Integer>> numberMapDimension,
			Map<Object, List<Integer>> idMapDimension) {
		// No rows hold a value for this slot, so nothing is queried.
		if (numberMapDimension.isEmpty() && idMapDimension.isEmpty()) {
			return;
		}
		String entityNumber = rd.getEntityNumber();
		String index = rd.getIndex();
		char dimensionIndex = index.charAt(index.length() - 1);
		DynamicObject dynObject = WfRoleDimensionUtil.getObjectType(entityNumber);
		int count = getModel().getEntryRowCount(GRID_ROLEENTRY);
		// A deleted dimension entity clears the slot on every row.
		if (WfUtils.isNullObject(dynObject)) {
			for (int i = 0; i < count; i++) {
				getModel().setValue(DIMENSION + dimensionIndex, null, i);
				getModel().setValue(DIMENSION + dimensionIndex + TAG, null, i);
				getModel().setValue(NUMBERDIMENSION + dimensionIndex, null, i);
				getModel().setValue(NUMBERDIMENSION + dimensionIndex + TAG, null, i);
				getModel().setValue(MULILANGDIMENSION + dimensionIndex, null, i);
				getModel().setValue(SHOWVALUEDIMENSION + dimensionIndex, null, i);
			} 
		} else {
			BasedataEntityType basedataEntityTaype = (BasedataEntityType) dynObject.getDataEntityType();
			String numberProperty = basedataEntityTaype.getNumberProperty();
			String nameProperty = basedataEntityTaype.getNameProperty();
			String idProperty = basedataEntityTaype.getPrimaryKey().getName();
			QFilter qFilter = null;
			if (!idMapDimension.isEmpty()) {
				Set<Object> keySet = idMapDimension.keySet();
				// 主键为长整型时，转换为Long再过滤
				if (basedataEntityTaype.getPrimaryKey() instanceof LongProp) {
					// Keys from the model are strings; for a long primary key they are converted
					// to Long before filtering.
					Set<Long> idSet = new HashSet<>(keySet.size());
					for (Object key : keySet) {
						idSet.add(Long.valueOf(key.toString()));
					}
					qFilter = new QFilter("id", "in", idSet);
				} else {
					qFilter = new QFilter("id", "in", keySet);
				}
				
			}
			// Rows known only by number are matched with an OR on the number property.
			if (!numberMapDimension.isEmpty()) {
				if (qFilter == null) {
					qFilter = new QFilter(numberProperty, "in", numberMapDimension.keySet());
				} else {
					qFilter.or(new QFilter(numberProperty, "in", numberMapDimension.keySet()));
				}
			}
			List<Integer> valueList = new ArrayList<>(count);
			DynamicObjectCollection dimensionDymObject = QueryServiceHelper.query(entityNumber,
					String.format("%s,%s,%s", idProperty, numberProperty,
							nameProperty), new QFilter[] { qFilter });
			for (DynamicObject obj : dimensionDymObject) {
				Object pkValue = obj.get(idProperty);
				Object number = obj.get(numberProperty);
				ILocaleString name;
				if (obj.get(nameProperty) instanceof ILocaleString) {
					name = obj.getLocaleString(nameProperty);
				} else if (obj.get(nameProperty) instanceof String) {
					name = new LocaleString((String) obj.get(nameProperty));
				} else {
					name = new LocaleString(obj.get(nameProperty) == null ? ""
							: obj.get(nameProperty).toString());
				}
				List<Integer> list = new ArrayList<>();
				// Id matches take priority; a record found by both id and number updates only the
				// id rows.
				if (idMapDimension.containsKey(pkValue.toString())) {
					list = idMapDimension.get(pkValue.toString());
				} else if (numberMapDimension.containsKey(number)) {
					list = numberMapDimension.get(number);
				}
				// Each matched row gets the record's values with the same 36 and 100 character
				// overflow rules used when picking.
				for (int i : list) {
					String dimStr = pkValue != null ? String.valueOf(pkValue) : null;
					// 内码超过36位时改存到_tag字段
					getModel().setValue(DIMENSION + dimensionIndex, dimStr != null && dimStr.length() > 36 ? "" : pkValue, i);
					getModel().setValue(DIMENSION + dimensionIndex + TAG, dimStr != null && dimStr.length() > 36 ? pkValue
							: null, i);
					
					String numStr = number != null ? String.valueOf(number) : null;
					// 编码超过100位时改存到_tag字段
					getModel().setValue(NUMBERDIMENSION + dimensionIndex, numStr != null
							&& numStr.length() > 100 ? "" : number,
							i);
					getModel().setValue(NUMBERDIMENSION + dimensionIndex + TAG,
							numStr != null && numStr.length() > 100 ? number
									: null,
							i);
					getModel().setValue(MULILANGDIMENSION + dimensionIndex, name, i);
					getModel().setValue(SHOWVALUEDIMENSION + dimensionIndex, name.getLocaleValue(), i);
					valueList.add(i);
				}
			}
			// Rows not updated above no longer match any record and are cleared.
			for (int i = 0; i < count; i++) {
				if (!valueList.contains(i)) {
					getModel().setValue(DIMENSION + dimensionIndex, null, i);
					getModel().setValue(DIMENSION + dimensionIndex + TAG, null, i);
					getModel().setValue(NUMBERDIMENSION + dimensionIndex, null, i);
					getModel().setValue(NUMBERDIMENSION + dimensionIndex + TAG, null, i);
					getModel().setValue(MULILANGDIMENSION + dimensionIndex, null, i);
					getModel().setValue(SHOWVALUEDIMENSION + dimensionIndex, null, i);
				}
			}
		}
	}
	
	/**
	 * 为工作流角色人员分录填充审批组织
	 */
	private void setFullNameToUserList(EntryGridBindDataEvent e, Boolean isCopy) {
		// Writes full names straight into the bound row data of the grid, using one batch query
		// over all orgs and function types of the bound rows.
		Map<String, Object> data = e.getData();
		List<RowDataEntity> rows = e.getRows();
		if (data == null || data.isEmpty() || rows == null || rows.isEmpty()) {
			return;
		}
		// Null when the row has no org; such rows are skipped below.
		Function<RowDataEntity, Long> getOrgId = r -> r.getDataEntity().get(ORG) != null
                ? (Long) ((DynamicObject) r.getDataEntity().get(ORG)).getPkValue() : null;
		Set<Long> orgIds = rows.stream().map(getOrgId).collect(Collectors.toSet());
		
		// A missing or zero function type is treated as 1, so full-name lookups then use view 1.
		Function<RowDataEntity, Long> getFunType = r -> {
				Object objFunType = r.getDataEntity().get(FUNCTION_TYPE);
				Long lFunType = objFunType != null ? Long.parseLong(objFunType.toString()) : 0L;
				if (lFunType == 0L) {
					lFunType = 1L;
				}
				return lFunType;
			};
		Set<Long> funTypes = rows.stream().map(getFunType).collect(Collectors.toSet());
		// Result keys are "view_org", e.g. "1_100" for view 1 and org 100.
		Map<String, String> fullNameMap = batchGetFullName(funTypes, orgIds);
		
		if (fullNameMap.isEmpty()) {
			return;
		}
		List<Long> orgIdList = listOrgWithSub();
		// The dataindex map gives the column position of fullname inside each row array of the
		// bound data.
		Map dataIndex = (Map) e.getData().get("dataindex");
        Integer idxFullName = (Integer) dataIndex.get(FULLNAME);
        List dataRows = (ArrayList) data.get("rows");
		// Bound rows and data rows are paired by position, so entry i of the data rows belongs to
		// rows.get(i).
		for (int i = 0; i < rows.size(); i++) {
            RowDataEntity row = rows.get(i);
			Long orgId = getOrgId.apply(row);
            if (orgId == null) {
            	continue;
            }
            Long funType = getFunType.apply(row);
            if (funType == null) {
            	continue;
            }
			// 复制时不填充不在管控范围内的审批组织
			if (isCopy && WfUtils.isNotEmptyForCollection(orgIdList) && !orgIdList.contains(orgId)) {
				// When copying, orgs outside a non-empty jurisdiction list keep whatever full name
				// was bound.
				continue;
			}
			// A combination with no structure record leaves the bound value unchanged.
			String fullName = fullNameMap.get(funType + "_" + orgId);
			if (fullName == null) {
				continue;
			}
			@SuppressWarnings("unchecked")
            ArrayList<Object> rec = (ArrayList<Object>) dataRows.get(i);
			rec.set(idxFullName, fullName);
        }
	}

	/**
	 * Refreshes the full name of one row through the row-entity path, which uses the function type
	 * the row already holds.
	 */
	private void updateFfullNameByOne(int index) {
		final DynamicObject row = getModel().getEntryRowEntity(GRID_ROLEENTRY, index);
		updateInfoToEntry(row, index);
	}

	/**
	 * Derives full name, function type, include-sub value and the isAdminOrg param for one row
	 * from its org, querying the org structure in view 01 first and then view 15.
	 */
	private void updateInfoToEntry(int index) {
		final DynamicObject row = getModel().getEntryRowEntity(GRID_ROLEENTRY, index);
		DynamicObject org = (DynamicObject) row.get(ORG);
		if (org == null) {
			// A row without org gets a single-space full name and include-sub off.
			getModel().setValue(FULLNAME, " ", index);
			getModel().setValue(INCLUDADMINSUB, Boolean.FALSE, index);
			return;
		}
		/*
		 * 先按行政组织视图查询，查不到再按业务单元视图查询
		 */
		Long tmpFunctionType = Long.valueOf("01");
		// Function type 01 stays when the first query finds the org; otherwise the second query
		// runs and 15 is used.
		Long orgId = (Long) org.getPkValue();
		QFilter filter = new QFilter("view", "=", Long.valueOf("01")).and(new QFilter("org", "=", orgId));
		DynamicObjectCollection collection = QueryServiceHelper.query("bos_org_structure", FULLNAME,
				new QFilter[] { filter });
		// An empty view-01 result moves the lookup to view 15.
		if (collection == null || collection.isEmpty()) {
			filter = new QFilter("view", "=", Long.valueOf("15")).and(new QFilter("org", "=", orgId));
			collection = QueryServiceHelper.query("bos_org_structure", FULLNAME,
					new QFilter[] { filter });
			tmpFunctionType = Long.valueOf("15");
		}
		
		// 如果functionType为空，则给其默认赋值
		if (getModel().getValue(FUNCTION_TYPE, index) == null
				|| ((Long) getModel().getValue(FUNCTION_TYPE, index)) == 0L) {
	        // A row's existing non-zero function type is kept; only null or zero is replaced by
	        // the view just found.
	        getModel().setValue(FUNCTION_TYPE, tmpFunctionType, index);
		}

		// 根据组织类型控制包含下级管理单元的值与可编辑状态
		Map<String, Object> params = WfUtils.isNotEmptyString(getModel().getValue(PARAM, index))
				? ((Map<String, Object>) SerializationUtils.fromJsonString((String) getModel().getValue(PARAM, index),
						Map.class))
				: new HashMap<>(1);
		// Existing param JSON is kept and only the isAdminOrg key is overwritten.
		FieldEdit fieldEdit = (FieldEdit) getControl(INCLUDADMINSUB);
		// View 15 rows get include-sub off and locked; view 01 rows get it on and editable.
		if (!Long.valueOf("01").equals(tmpFunctionType)) {
			getModel().setValue(INCLUDADMINSUB, Boolean.FALSE, index);
			fieldEdit.setEnable(INCLUDADMINSUB, Boolean.FALSE, index);
			params.put(ISADMINORG, Boolean.FALSE);
		} else {
			getModel().setValue(INCLUDADMINSUB, Boolean.TRUE, index);
			fieldEdit.setEnable(INCLUDADMINSUB, Boolean.TRUE, index);
			params.put(ISADMINORG, Boolean.TRUE);
		}
		getModel().setValue(PARAM, SerializationUtils.toJsonString(params), index);

		String fullname = collection.get(0).getString(WorkflowRolePlugin.FULLNAME);
		getModel().setValue(FULLNAME, fullname, index);
	}

	/**
	 * 检查分录中是否有选中的管理组织，如果有并且参数为空，则根据管理组织与类型给参数赋值，并且给包含下级控件赋值与锁定
	 * 
	 * @param rows 所有行数据行
	 */
	private void updateInfoToEntryWhenImportEntry(List<RowDataEntity> rows) {
		// Fills function type, include-sub state, param JSON and full name for bound rows whose
		// param is still empty, using one query across both views.
		if (null == rows || rows.isEmpty()) {
			return;
		}
		int size = rows.size();
		Set<Long> orgIdsSet = new HashSet<>(size);
		Set<Integer> filterSet = new HashSet<>(size);
		// 遍历所有行，将所有管理单元id缓存，并且将params不为空的行筛出
		for (int i = 0; i < size; i++) {
			RowDataEntity row = rows.get(i);
			if (row == null) {
				continue;
			}
			DynamicObject dataEntity = row.getDataEntity();
			if (dataEntity == null) {
				continue;
			}
			DynamicObject org = (DynamicObject) dataEntity.get(ORG);
			if (org == null) {
				continue;
			}
			Long orgId = (Long) org.getPkValue();
			if (orgId == null) {
				continue;
			}
			// Rows that already have a param are recorded and skipped in the second pass, so saved
			// settings are not overwritten.
			Object param = dataEntity.get(PARAM);
			if (WfUtils.isNotEmptyString(param)) {
				filterSet.add(i);
				continue;
			}
			orgIdsSet.add(orgId);
		}
		// 没有需要处理的管理单元数据，直接返回
		if (orgIdsSet.isEmpty()) {
			// Returns when no row needs a fresh param.
			return;
		}
		List<Long> orgIds = new ArrayList<>(orgIdsSet);
		String selectFields = String.format("%s, %s, %s", FULLNAME, ORG, VIEW);
		List<Long> views = new ArrayList<>(2);
		views.add(Long.valueOf("01"));
		views.add(Long.valueOf("15"));
		// Views 01 and 15 are queried together; the result holds the admin map first and the
		// business-unit map second.
		List<Map<Long, List<DynamicObject>>> maps = queryOrgMap(orgIds, views, selectFields);
		Map<Long, List<DynamicObject>> adminMap = new HashMap<>(1);
		Map<Long, List<DynamicObject>> orgUnitMap = new HashMap<>(1);
		// On a query failure both maps stay empty, so rows fall through to view 15 with no full
		// name.
		if (!maps.isEmpty()) {
			adminMap = maps.get(0);
			orgUnitMap = maps.get(1);
		} 
		// The list position is passed as the model row index when writing values.
		for (int index = 0; index < size; index++) {
			if (filterSet.contains(index)) {
				continue;
			}
			RowDataEntity row = rows.get(index);
			if (row == null) {
				continue;
			}
			DynamicObject rowData = row.getDataEntity();
			if (rowData == null) {
				continue;
			}
			Map<String, Object> params = new HashMap<>(1);
			DynamicObject org = (DynamicObject) rowData.get(ORG);
			if (org == null) {
				continue;
			}
			Long tmpFunctionType = Long.valueOf("01");
			Long orgId = (Long) org.getPkValue();
			if (orgId == null) {
				continue;
			}
			List<DynamicObject> dynamicObjects = adminMap.getOrDefault(orgId, Collections.emptyList());
			if (dynamicObjects.isEmpty()) {
				dynamicObjects = orgUnitMap.getOrDefault(orgId, Collections.emptyList());
				tmpFunctionType = Long.valueOf("15");
			}
			
			// 如果functionType为空，则给其默认赋值
			Object functionTypeValue = getModel().getValue(FUNCTION_TYPE, index);
			if (functionTypeValue == null || ((Long) functionTypeValue) == 0L) {
		        getModel().setValue(FUNCTION_TYPE, tmpFunctionType, index);
			}

			// 根据组织类型控制包含下级管理单元的可编辑状态
			FieldEdit fieldEdit = (FieldEdit) getControl(INCLUDADMINSUB);
			if (!Long.valueOf("01").equals(tmpFunctionType)) {
				getModel().setValue(INCLUDADMINSUB, Boolean.FALSE, index);
				fieldEdit.setEnable(INCLUDADMINSUB, Boolean.FALSE, index);
				params.put(ISADMINORG, Boolean.FALSE);
			} else {
				// Admin-view rows become editable but keep their include-sub value, unlike
				// updateInfoToEntry, which sets it to true.
				fieldEdit.setEnable(INCLUDADMINSUB, Boolean.TRUE, index);
				params.put(ISADMINORG, Boolean.TRUE);
			}
			try {
				String jsonString = SerializationUtils.toJsonString(params);
				getModel().setValue(PARAM, jsonString, index);
				// Written to both model and row entity, so the bind handler reads the new
				// isAdminOrg from the row right after this call.
				rowData.set(PARAM, jsonString);
			} catch (Exception e) {
				logger.error("json序列化出现错误，详细信息：" + e);
			}
			if (!dynamicObjects.isEmpty()) {
				String fullname = dynamicObjects.get(0).getString(WorkflowRolePlugin.FULLNAME);
				getModel().setValue(FULLNAME, fullname, index);
			}
			
		}
	}
	
	/**
	 * Splits org structure records by view into two maps keyed by org id; on any error it logs and
	 * returns an empty list.
	 */
	private List<Map<Long,List<DynamicObject>>> queryOrgMap(List<Long> orgIds , List<Long> viewType, String selectFields) {
		try {
			QFilter filter = new QFilter("view", "in", viewType).and(new QFilter("org", "in", orgIds));
			DynamicObjectCollection collection = QueryServiceHelper.query("bos_org_structure", selectFields,
					new QFilter[] { filter });
			Map<Long,List<DynamicObject>> adminMap = new HashMap<>(collection.size());
			Map<Long,List<DynamicObject>> orgUnitMap = new HashMap<>(collection.size());
			List<Map<Long,List<DynamicObject>>> result = new ArrayList<>(collection.size());
			for (DynamicObject obj : collection) {
				Long orgId = obj.getLong(ORG);
				Long view = obj.getLong(VIEW);
				// Long.valueOf("01") is 1, so view 1 records go to the admin map and every other
				// view to the org-unit map.
				if (view.equals(1L)) {
					adminMap.computeIfAbsent(orgId, k -> new ArrayList<>()).add(obj);
					continue;
				}
				orgUnitMap.computeIfAbsent(orgId, k -> new ArrayList<>()).add(obj);
			}
			result.add(adminMap);
			result.add(orgUnitMap);
			return result;
		} catch (Exception e) {
			logger.error("导入工作流角色分录时出错，详细错误信息：" + e);
			return Collections.emptyList();
		}
	}

	/**
	 * 根据管理组织反写审批组织等信息
	 */
	private void updateInfoToEntry(final DynamicObject row, int index) {
		// Full name lookup through the instance cache, using the row's function type after a zero
		// value is replaced by 1.
		Long functionType = (Long) row.get(FUNCTION_TYPE);
		DynamicObject org = (DynamicObject) row.get(ORG);
		if (org == null) {
			return;
		}
		Long orgId = (Long) org.getPkValue();
		functionType = getFunctionType(row, functionType, index);
		String fullname = getFfullname(functionType, orgId);
		getModel().setValue(FULLNAME, fullname, index);
	}

	/**
	 * A zero function type becomes 1 in both the model and the row entity, so later reads of
	 * either see the same value.
	 */
	private Long getFunctionType(final DynamicObject row, Long functionType, int index) {
		if (functionType == 0L) {
			functionType = 1L;
			getModel().setValue(FUNCTION_TYPE, functionType, index);
			row.set(WorkflowRolePlugin.FUNCTION_TYPE, functionType);
		}
		return functionType;
	}

	/**
	 * Uses the "view_*_org" cache first; on a miss one structure record is loaded and its name, or
	 * "" when none exists, is cached.
	 */
	private String getFfullname(Long functionType, long orgId) {
		String orgFullName = orgFullNames.get(String.format("%s_*_%s", functionType, orgId));
		if (WfUtils.isNotEmpty(orgFullName)) {
			return "null".equals(orgFullName) ? "" : orgFullName;
		}
		QFilter qFilter1 = new QFilter("view", "=", functionType);
		QFilter qFilter2 = new QFilter("org", "=", orgId);
		QFilter[] qFilter = new QFilter[] { qFilter1, qFilter2 };
		DynamicObject orgStructure = BusinessDataServiceHelper.loadSingleFromCache(BOS_ORG_STRUCTURE, "fullname",
				qFilter);
		orgFullName = orgStructure != null ? orgStructure.getString(FULLNAME) : "";
		orgFullNames.put(String.format("%s_*_%s", functionType, orgId), orgFullName);
		return orgFullName;
	}

	/**
	 * One query for all view and org combinations; an empty org set returns an empty map without
	 * querying.
	 */
	private Map<String, String> batchGetFullName(Set<Long> functionTypeList, Set<Long> orgIdList) {
		if (orgIdList.isEmpty()) {
			return Collections.emptyMap();
		}
		QFilter filter1 = new QFilter("view", "in", functionTypeList.stream().distinct().collect(Collectors.toList()));
		QFilter filter2 = new QFilter("org", "in", orgIdList.stream().distinct().collect(Collectors.toList()));
		Map<String, String> fullnameMap = Collections.emptyMap();
		DynamicObjectCollection collection = QueryServiceHelper.query(BOS_ORG_STRUCTURE,
				"fullname,view,org", new QFilter[] { filter1, filter2 });
		if (collection != null && !collection.isEmpty()) {
			fullnameMap = new HashMap<>(collection.size());
			DynamicObject orgStructure = null;
			for (int i = 0; i < collection.size(); i++) {
				orgStructure = collection.get(i);
				// Key format "view_org", matching the lookup in setFullNameToUserList.
				fullnameMap.put(orgStructure.getLong(VIEW) + "_" + orgStructure.getLong(ORG),
						orgStructure.getString(WorkflowRolePlugin.FULLNAME));
			}
		}
		return fullnameMap;
	}

	/**
	 * Builds the JSON array the change-log helper compares: per row the pk, role type, org name,
	 * user or position name, alternate type and user, user position, dimension values and
	 * include-sub.
	 */
	private JSONArray getViewModelArray() {
		JSONArray arr = new JSONArray();
		// A missing role type counts as user, so the user field supplies each row's name.
		String roleType = (String) Optional.ofNullable(getModel().getValue(ROLETYPE)).orElseGet(() -> "user");
		DynamicObjectCollection collection = getModel().getEntryEntity(GRID_ROLEENTRY);
		for (DynamicObject dynamicObject : collection) {
			JSONObject roleEntry = new JSONObject();
			roleEntry.put("id", dynamicObject.getPkValue());
			roleEntry.put("roleType", roleType);
			DynamicObject org = dynamicObject.getDynamicObject(ORG);
			if (org != null) {
				String orgName = org.getLocaleString(NAME).getLocaleValue();
				// Falls back to the locale string's text when there is no value for the current
				// language.
				orgName = orgName == null ? org.getLocaleString(NAME).toString() : orgName;
				roleEntry.put(ORG, orgName);
			}
			DynamicObject obj = APPROVALPOSITION.equals(roleType)
					? dynamicObject.getDynamicObject(APPROVALPOSITION)
					: dynamicObject.getDynamicObject(USER);
			Optional.ofNullable(obj).ifPresent(x -> {
				ILocaleString objName = x.getLocaleString(NAME);
				String name = WfUtils.isEmpty(objName) ? "" : objName.toString();
				roleEntry.put(roleType, name);
			});
			roleEntry.put("type", dynamicObject.getString(WorkflowRolePlugin.ALTERNATETYPE));

			DynamicObject alternateuser = dynamicObject.getDynamicObject(WorkflowRolePlugin.ALTERNATEUSER);
			roleEntry.put(WorkflowRolePlugin.ALTERNATEUSER, alternateuser != null
					? alternateuser.getLocaleString(WorkflowRolePlugin.NAME).getLocaleValue()
					: "");

			DynamicObject userPosition = dynamicObject.getDynamicObject(WorkflowRolePlugin.USERPOSITION);
			roleEntry.put(WorkflowRolePlugin.USERPOSITION, userPosition != null
					? userPosition.getLocaleString("position").getLocaleValue()
					: "");

			// Dimension values are left out of the log when the closeDimensionRecord switch is on.
			if (!WfConfigurationUtil.closeDimensionRecord()) {
				ILocaleString mulilangdimension1 = dynamicObject.getLocaleString("mulilangdimension1");
				if (!WfUtils.isNullObject(mulilangdimension1)) {
					roleEntry.put(WorkflowRolePlugin.DIMENSION1, mulilangdimension1);
				} else {
					roleEntry.put(WorkflowRolePlugin.DIMENSION1, null);
				}
				ILocaleString mulilangdimension2 = dynamicObject.getLocaleString("mulilangdimension2");
				if (!WfUtils.isNullObject(mulilangdimension2)) {
					roleEntry.put(WorkflowRolePlugin.DIMENSION2, mulilangdimension2);
				} else {
					roleEntry.put(WorkflowRolePlugin.DIMENSION2, null);
				}
				ILocaleString mulilangdimension3 = dynamicObject.getLocaleString("mulilangdimension3");
				if (!WfUtils.isNullObject(mulilangdimension3)) {
					roleEntry.put(WorkflowRolePlugin.DIMENSION3, mulilangdimension3);
				} else {
					roleEntry.put(WorkflowRolePlugin.DIMENSION3, null);
				}
				ILocaleString mulilangdimension4 = dynamicObject.getLocaleString("mulilangdimension4");
				if (!WfUtils.isNullObject(mulilangdimension4)) {
					roleEntry.put(WorkflowRolePlugin.DIMENSION4, mulilangdimension4);
				} else {
					roleEntry.put(WorkflowRolePlugin.DIMENSION4, null);
				}
			}

			// Include-sub is always recorded as a Boolean object.
			roleEntry.put(INCLUDADMINSUB, Boolean.valueOf(dynamicObject.getBoolean(INCLUDADMINSUB)));
			arr.add(roleEntry);
		}
		return arr;
	}

	/**
	 * Returns the focused row index of the grid, or -1 when none is focused.
	 */
	private int getEntryEntityFocusRow(String entryEntityName) {
		EntryGrid grid = (EntryGrid) getControl(entryEntityName);
		int focusRow = grid.getEntryState().getFocusRow();
		return focusRow;
	}

	/**
	 * Clicks on the four dimension display fields open the value picker for that slot.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctrl = ((Control) evt.getSource());
		String key = ctrl.getKey();
		switch (key) {
		case SHOWVALUEDIMENSION1:
		case SHOWVALUEDIMENSION2:
		case SHOWVALUEDIMENSION3:
		case SHOWVALUEDIMENSION4:
			char dimensionIndex = key.charAt(key.length() - 1);
			// The entity number comes from the page cache filled by initDimension; when it is
			// missing, an error names the slot.
			String number = getPageCache().get(DIMENSION + dimensionIndex);
			// 维度元数据不存在时提示
			if (WfUtils.isNotEmpty(number)) {
				openDimensionSelection(number,dimensionIndex);
			} else {
				getView().showErrorNotification(String.format(ResManager.
						loadKDString("维度“%s”的元数据不存在，请调整维度设置。",
								"WorkflowRolePlugin_7", "bos-wf-formplugin"),
						dimensionIndex));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Drops imported entry rows whose approval org lies outside the jurisdiction list, logging
	 * each failure on the entry's import logger; rows with a matchid are checked against the
	 * stored entry's org too.
	 */
	public void checkImportEntry(Map<String, List<ImportEntryData>> data, Map<String, List<Object>> logMap, List<Long> orgIdList) {
		// 特殊：如果没有设置允许操作组织，则直接通过导入功能
		if (WfUtils.isEmptyForCollection(orgIdList)) {
			// No jurisdiction list means every row is accepted.
			return;
		}
		if (data == null || data.get(WorkflowRolePlugin.GRID_ROLEENTRY) == null) {
			return;
		}
		// 获取管理组织的编码，防止多次查询数据库
		List<String> orgNumberList = new ArrayList<>();
		// Jurisdiction org ids are turned into numbers once, since imported rows name orgs by
		// number.
		DynamicObjectCollection orgList = QueryServiceHelper.query("bos_org", "id, number",
				new QFilter[] {new QFilter("id", "in", orgIdList)});
		for (DynamicObject orgInfo : orgList) {
			orgNumberList.add(orgInfo.getString("number"));
		}
		
		// 导入分录权限控制
		List<ImportEntryData> importDataList = data.get(WorkflowRolePlugin.GRID_ROLEENTRY);
		// The first element logged for roleentry is used as the import logger for every failure
		// below.
		ImportLogger importLogger = (ImportLogger) logMap.get(WorkflowRolePlugin.GRID_ROLEENTRY).get(0);
		Set<Integer> errorIndexSet = new HashSet<>();
		Map<Integer, ImportEntryData> needCheckMap = new HashMap<>();
		Set<Long> needCheckMatchIdSet = new HashSet<>();
		Set<String> importOrgNumSet = new HashSet<>();
		// Rows without org data or number are not checked; rows without matchid are checked by
		// number alone, and rows with matchid are collected for the stored-entry check.
		for (ImportEntryData importEntryData : importDataList) {
			if ((importEntryData.getData() == null) || (importEntryData.getData().get(WorkflowRolePlugin.ORG) == null) 
					|| (((Map<String, String>) importEntryData.getData().get(WorkflowRolePlugin.ORG)).get("number") == null)) {
				continue;
			}
			Integer index = importEntryData.getStartIndex();
			String number = ((Map<String, String>) importEntryData.getData()
					.get(WorkflowRolePlugin.ORG)).get("number");
			// 如果没有内码，不用验证内码是否属于权限范围控制
			if (importEntryData.getData().get("$matchid$") == null) {
				// New rows pass only when their org number is in the jurisdiction number list.
				if (!orgNumberList.contains(number)) {
					errorIndexSet.add(index);
					importLogger.log(index, String.format(ResManager.
							loadKDString("“审批组织”不在您的管辖组织范围内，不能进行操作：【%s】。", "WorkflowRolePlugin_11",
									"bos-wf-formplugin"), number));
					importLogger.fail();
					importLogger.setTotal(importLogger.getTotal() + 1);
				}
				continue;
			} else {
				// 利用内码来更新
				String matchId = importEntryData.getData().get("$matchid$").toString();
				// A matchid that does not parse as a long is logged as a format error and the row
				// is dropped.
				Long matchIdLong;
				try {
					matchIdLong = Long.parseLong(matchId);
				} catch (Exception e1) {
					this.logger.warn("matchIdToLong_error, e1 = ", e1);
					errorIndexSet.add(index);
					importLogger.log(index, ResManager.
							loadKDString("matchid格式错误，无法更新", "WorkflowRolePlugin_13",
									"bos-wf-formplugin"));
					importLogger.fail();
					importLogger.setTotal(importLogger.getTotal() + 1);
					continue;
				}
				needCheckMatchIdSet.add(matchIdLong);
				needCheckMap.put(index, importEntryData);
				importOrgNumSet.add(number);
			}
        }
		// 通过内码去查询原有实体数据，根据管理组织判断是否有权限操作
		if (WfUtils.isNotEmptyForCollection(needCheckMatchIdSet)) {
			// Loads ids and numbers of the imported org numbers into a map.
			DynamicObjectCollection orgAndNumberList = QueryServiceHelper.query("bos_org", "id, number",
					new QFilter[] {new QFilter("number", "in", importOrgNumSet.stream().collect(Collectors.toList()))});
			Map<Long, String> idAndNumberMap = new HashMap<>();
			for (DynamicObject orgInfo : orgAndNumberList) {
				idAndNumberMap.put(orgInfo.getLong("id"), orgInfo.getString("number"));
			}
			
			List<Long> entryIdList = needCheckMatchIdSet.stream().collect(Collectors.toList());
			// Looks up the stored entries by matchid to find the org each one currently has.
			DynamicObjectCollection roleEntryList = QueryServiceHelper.query("wf_role", "id,roleentry.id, roleentry.org",
					new QFilter[] {new QFilter("roleentry.id", "in", entryIdList)});
			
			if (WfUtils.isNotEmptyForCollection(roleEntryList)) {
				Map<Long, Long> entryIdAndOrgMap = new HashMap<>(roleEntryList.size());
				for (DynamicObject roleEntryInfo : roleEntryList) {
					entryIdAndOrgMap.put(roleEntryInfo.getLong("roleentry.id"),
							roleEntryInfo.get("roleentry.org") != null ? 
									roleEntryInfo.getLong("roleentry.org") : null);
				}
				for (Map.Entry<Integer, ImportEntryData> entry : needCheckMap.entrySet()) {
					Integer index = entry.getKey();
					ImportEntryData importEntryData = entry.getValue();
					String matchId = importEntryData.getData().get("$matchid$").toString();
					String number = ((Map<String, String>) importEntryData.getData()
							.get(WorkflowRolePlugin.ORG)).get("number");
					// A stored entry with a known org is checked against jurisdiction; an entry
					// not found at all is rejected as a missing matchid record.
					if (entryIdAndOrgMap.containsKey(Long.parseLong(matchId))) {
						// 判断是否有权限更新
						Long orgId = entryIdAndOrgMap.get(Long.parseLong(matchId));
						// A row is rejected when the existing org is out of range, or when it is
						// in range or empty but the new org number is not.
						if ((orgId != null && !orgIdList.contains(orgId)) || ((orgId == null || orgIdList
								.contains(orgId)) && !orgNumberList.contains(number))) {
							importLogger.log(index, String.format(ResManager.
									loadKDString("内码【%s】的“审批组织”不在您的管辖组织范围内，不能进行操作。",
											"WorkflowRolePlugin_12", "bos-wf-formplugin"), matchId));
							importLogger.fail();
							importLogger.setTotal(importLogger.getTotal() + 1);
							errorIndexSet.add(index);
						}
						continue;
					}
					importLogger.log(index, ResManager.
							loadKDString("matchid记录不存在，无法更新", "WorkflowRolePlugin_14",
									"bos-wf-formplugin"));
					importLogger.fail();
					importLogger.setTotal(importLogger.getTotal() + 1);
					errorIndexSet.add(index);
				}
			}
		}
		// Failures are recorded by start index while removal compares each row's rowNum, so a row
		// is dropped when its rowNum equals a failed start index.
		Iterator<ImportEntryData> iterator = importDataList.iterator();
		while (iterator.hasNext()) {
			ImportEntryData entryData = iterator.next();
			Integer rowNum = (Integer) entryData.getData().get("rowNum");
			if (errorIndexSet.contains(rowNum)) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Runs the import filters in order: strip dimension keys, check org jurisdiction, reject
	 * superior strategy on position roles, drop userposition, then clear the alternate user where
	 * the strategy is not designatedPerson.
	 */
	@Override
	public void beforeImportEntry(BeforeImportEntryEventArgs e) {
		// 需要判断一下是否有权限导入
		List<Long> orgIdList = listOrgWithSub();
		// 导入条件过滤控制
		@SuppressWarnings("unchecked")
		Map<String, List<ImportEntryData>> data = (Map<String, List<ImportEntryData>>) e
				.getSource();
		// 清除维度内码字段
		cleanDimensionValues(data);
		checkImportEntry(data, e.getEntryDataMap(), orgIdList);
		// 检查岗位类型工作流角色的代理人处理策略
		checkAlternateTypeForPositionRole(data, e.getEntryDataMap());
		// 去掉不支持导入的岗位字段
		deleteUnSupportImportField(data);
		// 导入时替换代理人处理策略
		clearAlternateUserWhenNotDesignatedPerson(data);
	}

	/**
	 * 维度相关字段导入前清除
	 * @param data 导入数据
	 */
	private void cleanDimensionValues(Map<String, List<ImportEntryData>> data) {
        // Removes every imported entry key containing "dimension", including showvalue, number,
        // multi-language and tag variants; initImportData rebuilds dimension values from numbers.
        if (data == null || data.get(WorkflowRolePlugin.GRID_ROLEENTRY) == null) {
            return;
        }

        List<ImportEntryData> importDataList = data.get(WorkflowRolePlugin.GRID_ROLEENTRY);
        for (ImportEntryData importEntryData : importDataList) {
            if (importEntryData.getData() != null) {
                Map<String, Object> entryData = importEntryData.getData();
                List<String> keysToRemove = new ArrayList<>();
                for (String key : entryData.keySet()) {
                    if (key.contains("dimension")) {
                        keysToRemove.add(key);
                    }
                }
                // 遍历结束后统一删除，避免遍历时修改集合
                for (String key : keysToRemove) {
                    entryData.remove(key);
                }
            }
        }
    }

    /**
     * 导入时代理策略不是指定人员的，清空代理人
     * @param data 导入数据
     */
    private void clearAlternateUserWhenNotDesignatedPerson(Map<String, List<ImportEntryData>> data) {
        // Strategies arrive as captions, so the check compares against the localized
        // designatedPerson caption.
        if (data == null || data.get(WorkflowRolePlugin.GRID_ROLEENTRY) == null) {
            return;
        }
        // 代理人处理策略“指定人员”的显示名称
        String designatedPersonCaption = getAlternateTypeCaption(ALTERNATETYPE_ITEM_DESIGNATEDPERSON);
        
        // Entries without an alternatetype key are left untouched; all others not equal to
        // designatedPerson get a null alternate user.
        List<ImportEntryData> importDataList = data.get(WorkflowRolePlugin.GRID_ROLEENTRY);
        for (ImportEntryData importEntryData : importDataList) {
            Map<String, Object> entryData = importEntryData.getData();
            if (entryData == null || !entryData.containsKey(WorkflowRolePlugin.ALTERNATETYPE)) {
                continue;
            }
            Object alternateTypeObj = entryData.get(WorkflowRolePlugin.ALTERNATETYPE);
            String alternateType = alternateTypeObj == null ? null : alternateTypeObj.toString();
            // A null or superior strategy also clears the alternate user.
            if (!StringUtils.equals(designatedPersonCaption, alternateType)) {
                entryData.put(WorkflowRolePlugin.ALTERNATEUSER, null);
            }
        }
    }

    /**
     * 检查岗位类型工作流角色的代理人处理策略
     * @param data 原始汇总数据
     * @param logMap 用于记录错误明细
     */
    private void checkAlternateTypeForPositionRole(Map<String, List<ImportEntryData>> data, Map<String, List<Object>> logMap) {
        // 判断不是岗位类型，不需要特殊处理
        String roleType = (String) Optional.ofNullable(this.getModel().getValue(ROLETYPE)).orElse("user");
        // Only roles whose model role type is approvalposition are checked; a missing role type
        // counts as user.
        if (!APPROVALPOSITION.equals(roleType)) {
            return;
        }
        if (data == null || data.get(WorkflowRolePlugin.GRID_ROLEENTRY) == null) {
            return;
        }
        // 导入分录监控器
        List<ImportEntryData> importDataList = data.get(WorkflowRolePlugin.GRID_ROLEENTRY);
        // Rows whose strategy caption equals the superior caption are logged as failures and
        // removed.
        ImportLogger importLogger = (ImportLogger) logMap.get(WorkflowRolePlugin.GRID_ROLEENTRY).get(0);
        // 由直接上级审批：superior
        String superiorCaption = getAlternateTypeCaption(ALTERNATETYPE_ITEM_SUPERIOR);
        Set<Integer> errorIndexSet = new HashSet<>();
        for (ImportEntryData importEntryData : importDataList) {
            Map<String, Object> entryData = importEntryData.getData();
            if (entryData == null || !entryData.containsKey(WorkflowRolePlugin.ALTERNATETYPE)) {
                continue;
            }
            Object alternateTypeObj = entryData.get(WorkflowRolePlugin.ALTERNATETYPE);
            String alternateType = alternateTypeObj == null ? null : alternateTypeObj.toString();
            // Rows with any other strategy pass this check.
            if (!StringUtils.equals(superiorCaption, alternateType)) {
                continue;
            }
            Integer index = importEntryData.getStartIndex();
            errorIndexSet.add(index);
            importLogger.log(index, ResManager.loadKDString(
                    "岗位类型的工作流角色不支持“审批人员不可用时处理策略”为“由直接上级审批”，导入失败。", 
                            "WorkflowRolePlugin_17",
                            "bos-wf-formplugin"));
            importLogger.fail();
            importLogger.setTotal(importLogger.getTotal() + 1);
        }
        // 过滤掉处理策略为非法值，即：由直接上级审批
        if (errorIndexSet.isEmpty()) {
            // Returns without iterating when no row failed.
            return;
        }
        Iterator<ImportEntryData> iterator = importDataList.iterator();
        while (iterator.hasNext()) {
            ImportEntryData entryData = iterator.next();
            Integer rowNum = (Integer) entryData.getData().get("rowNum");
            if (errorIndexSet.contains(rowNum)) {
                iterator.remove();
            }
        }
    }

    /**
     * 根据工作流角色代理人处理策略internal value获取Caption（本地语言）。
     * @param targetValue 要查找的工作流角色代理人处理策略internal value
     * @return 代理人处理策略Caption，找不到返回targetValue
     */
    private String getAlternateTypeCaption(String targetValue) {
        // Looks up the localized caption of a combo value in the alternatetype field metadata; an
        // unknown value is returned unchanged.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(WorkflowRolePlugin.FORM_ID);
        IDataEntityProperty prop = entityType.findProperty(WorkflowRolePlugin.ALTERNATETYPE);
        if (prop instanceof ComboProp) {
            List<ValueMapItem> items = ((ComboProp) prop).getComboItems();
            for (ValueMapItem item : items) {
                if (StringUtils.equals(targetValue, item.getValue())) {
                    return item.getName().getLocaleValue();
                }
            }
        }
        // The raw value comes back when the property is not a combo or the value is not among its
        // items.
        return targetValue;
    }

    /**
     * Removes the userposition key from each imported entry that has one.
     */
    private void deleteUnSupportImportField(Map<String, List<ImportEntryData>> data) {
        if (data == null || data.get(WorkflowRolePlugin.GRID_ROLEENTRY) == null) {
            return;
        }
        List<ImportEntryData> importDataList = data.get(WorkflowRolePlugin.GRID_ROLEENTRY);
        Iterator<ImportEntryData> iterator = importDataList.iterator();
        while (iterator.hasNext()) {
            ImportEntryData importEntryData = iterator.next();
            Map<String, Object> entryData = importEntryData.getData();
            if (entryData == null || !entryData.containsKey(WorkflowRolePlugin.USERPOSITION)) {
                continue;
            }
            // 去掉岗位字段
            entryData.remove(WorkflowRolePlugin.USERPOSITION);
        }
    }

    /**
     * Opens a multi-select list for a dimension entity with the focused row's current ids
     * preselected; the result returns as dimensionclosecallback plus the slot digit.
     */
    private void openDimensionSelection(String number,char dimensionIndex) {
    	boolean isMultiSelect = Boolean.TRUE;
    	ListShowParameter showParameter = null;
    	CustomBasedataFilterEvent cbevent = getCustomBasedataFilter(number);
		Long customRootOrgId = cbevent.getCustomRootOrgId();
    	// Users get the tree list with enabled and not forbidden filters, orgs get the admin org
    	// list, and other entities need a registered list form.
    	if ("bos_user".equals(number)) {
    		showParameter=WfCustomReportRelationUtil.createShowListForm(number, isMultiSelect, BasedataFormListType.BOS_USERTREELISTF7.getNumber());
    		ListFilterParameter listFilterParameter = new ListFilterParameter();
			QFilter qFilter = new QFilter(ENABLE, "=", Boolean.TRUE);
			// 添加用户字段过滤条件(启用且未禁用)
			QFilter qFilter1 = new QFilter("isforbidden", "=", Boolean.FALSE);
			QFilter qFilter2 = qFilter.and(qFilter1);
			listFilterParameter.setFilter(qFilter2);
			showParameter.setListFilterParameter(listFilterParameter);
			showParameter.setCustomParam("externalUserType", "all");
			if (WfUtils.isNotEmpty(customRootOrgId)) {
				showParameter.setCustomParam("initRootOrgId", customRootOrgId);
			}
    	} else if ("bos_org".equals(number)) {
    		showParameter=WfCustomReportRelationUtil.createShowListForm(number, isMultiSelect, BasedataFormListType.BOS_ADMINORGLISTF7.getNumber());
    		if (WfUtils.isNotEmpty(customRootOrgId)) {
				showParameter.setCustomParam("initRootOrgId", customRootOrgId);
			}
    	} else {
    		// 如果当前基础资料没有注册列表，就不弹出
    		FormConfig formConfig = FormMetadataCache.getListFormConfig(number);
    		// Entities without a list form config show an error and nothing opens.
    		if (Objects.isNull(formConfig)) {
    			getView().showErrorNotification(ResManager.loadKDString("当前基础资料未维护列表数据，无法打开。",
    					"WorkflowRolePlugin_9",
    					"bos-wf-formplugin"));
    			return;
    		}
    		showParameter=WfCustomReportRelationUtil.createShowListForm(number, isMultiSelect, BasedataFormListType.BOS_LISTF7.getNumber());
    	}
    	// Any filter supplied through the custom event for this entity is added to the list
    	// filters.
    	QFilter customFilter = cbevent.getCustomBasedataFilter();
		if (customFilter != null) {
			showParameter.getListFilterParameter().getQFilters().add(customFilter);
		}
    	int index = getEntryEntityFocusRow(GRID_ROLEENTRY);
    	
    	// The _tag field holds long id strings, so it is read first and the base field only when
    	// it is empty.
    	String idsStr = (String) getModel().getValue(DIMENSION + dimensionIndex + TAG, index);
    	if (WfUtils.isEmpty(idsStr)) {
    		idsStr = (String) getModel().getValue(DIMENSION + dimensionIndex, index);
    	}

    	// A pending selection cached after an over-1000 pick overrides the saved ids.
    	String tempCache = getPageCache().get(DIMENSION + dimensionIndex + index);
    	if (WfUtils.isNotEmpty(tempCache)) {
    		idsStr = tempCache;
		}
    	
		List<String> keySet = (List<String>) WfUtils.stringToStringCollection(idsStr, ",");
		BasedataEntityType basedataEntityTaype = (BasedataEntityType) EntityMetadataCache.getDataEntityType(number);
		// Long primary keys need Long values for the preselection; other key types use the string
		// ids.
		if (basedataEntityTaype.getPrimaryKey() instanceof LongProp) {
			Set<Long> idSet = new HashSet<>(keySet.size());
			for (Object key : keySet) {
				idSet.add(Long.valueOf(key.toString()));
			}
			showParameter.setSelectedRows(idSet.toArray());
		} else {
			showParameter.setSelectedRows(keySet.toArray());
		}
    	showParameter.getOpenStyle().setShowType(ShowType.Modal);
    	// The slot digit in the action id routes the result back to the matching slot in
    	// closedCallBack.
    	CloseCallBack closeCallBack= new CloseCallBack(this, "dimensionclosecallback" + dimensionIndex);
    	showParameter.setCloseCallBack(closeCallBack);
    	this.getView().showForm(showParameter);
	}

	/**
	 * Registers dimension click listeners, the grid row click listener, this plugin as the
	 * position F7 listener, and a fuzzy-search rewrite for positions.
	 */
	@Override
    public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { SHOWVALUEDIMENSION1, SHOWVALUEDIMENSION2, SHOWVALUEDIMENSION3, SHOWVALUEDIMENSION4 });
		// 分录行点击监听
		EntryGrid orgGrid = (EntryGrid) this.getControl(GRID_ROLEENTRY);
		orgGrid.addRowClickListener(this);
		BasedataEdit userPositionBasedata = (BasedataEdit) this.getControl(USERPOSITION);
		// Position selection goes through beforeF7Select below, which requires a user on the row.
		userPositionBasedata.addBeforeF7SelectListener(this);

		// Rewrites fuzzy search results by re-querying positions by id: each result becomes id,
		// position and position with org name.
		userPositionBasedata.addBasedataFuzzySearchListener(event -> {
			List<Object> queryData = event.getQueryData();
			if (CollectionUtils.isEmpty(queryData)) {
				return;
			}
			List<Long> ids = new ArrayList<>(queryData.size());
			for (Object detail : queryData) {
				List<Object> detailItems = (List) detail;
				// The first column of each result is the position id.
				ids.add(Long.valueOf(detailItems.get(0).toString()));
			}
			QFilter idFilter = new QFilter("id", "in", ids);
			QFilter[] filters = { idFilter };
			// The data set is closed by try-with-resources once the results are rebuilt.
			try (DataSet dataSet = QueryServiceHelper
					.queryDataSet("biz.bos_userposition.queryDataSet", "bos_userposition",
							"id,org.name org,position", filters, "id asc")) {
				queryData.clear();
				for (Row positionObj : dataSet) {
					List<Object> detailItems = new ArrayList<>(3);
					detailItems.add(positionObj.getString("id"));
					String position = positionObj.getString("position");
					detailItems.add(position);
					String orgName = positionObj.getString("org");
					// With both parts present the shown text becomes "position/org", otherwise
					// just the position.
					if (StringUtils.isNotBlank(position) && StringUtils.isNotBlank(orgName)) {
						position += "/" + orgName;
					}
					detailItems.add(position);
					queryData.add(detailItems);
				}
			}
		});
    }

	/**
	 * Cancels position selection on rows without a user and otherwise limits positions to that
	 * user.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		int focusRow = getEntryEntityFocusRow(GRID_ROLEENTRY);
		DynamicObject userDynamicObject = (DynamicObject) getModel().getValue(USER, focusRow);
		if (userDynamicObject == null) {
			beforeF7SelectEvent.setCancel(true);
			getView().showErrorNotification(String.format(ResManager
							.loadKDString("第%s行未选择人员，无法选择岗位。",
									"WorkflowRolePlugin_4","bos-wf-formplugin"),
					focusRow + 1));
			return;
		}
		List<QFilter> qFilter = new ArrayList<>();
		Long userId = userDynamicObject.getLong("id");
		qFilter.add(new QFilter("user.id", "=", userId));
		beforeF7SelectEvent.setCustomQFilters(qFilter);
	}

	/**
	 * 在导入时，根据“现在”的基础元数据数据，按照所选择的维度“重新”加载导入的维度
	 */
	@Override
	public void initImportData(InitImportDataEventArgs e) {
		// Refreshes dimension values in each imported record that carries both a roledimension and
		// role entries.
		super.initImportData(e);
		// 获取工作流角色的当前数据，刷新维度
		List<Map<String, Object>> dataList = e.getSourceDataList();
		for (Map<String, Object> sourceData : dataList) {
			if (sourceData.containsKey(ROLEDIMENSION) && sourceData.containsKey(GRID_ROLEENTRY)) {
				refreshSingleRoleImportData(sourceData);
			}
		}
	}

	/**
	 * Yes on the save confirmation sets confirmFlag and re-runs save, which then skips the subtree
	 * check.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		String callBackId = e.getCallBackId();
		if (KEY_WHETHERTOSAVE.equals(callBackId) && "Yes".equals(e.getResult().name())) {
			getPageCache().put("confirmFlag", "true");
			this.getView().invokeOperation("save");
		}
	}

	/**
	 * Enables delete and then disables it again when any selected row has an org outside a
	 * non-empty jurisdiction list.
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		this.getView().setEnable(Boolean.valueOf(true), ITEM_DELETE);
		EntryGrid grid = (EntryGrid) this.getControl(GRID_ROLEENTRY);
		int[] selectRows = grid.getEntryState().getSelectedRows();

		boolean isOrgFieldEnable = Boolean.parseBoolean(getPageCache().get("isOrgFieldEnableStr"));
		// With org fields disabled by the dimension setting, delete stays enabled for any
		// selection.
		if (!isOrgFieldEnable){
			return;
		}
		
		if (selectRows != null && selectRows.length > 0){
			List<Long> orgIdList = listOrgWithSub();
			List<Integer> indexList =  Arrays.stream( selectRows ).boxed().collect(Collectors.toList());
			if (WfUtils.isNotEmptyForCollection(orgIdList)){
				// Scans rows in order and stops at the first selected row that fails the check.
				for (int i = 0; i < getModel().getEntryRowCount(GRID_ROLEENTRY); i++) {
					if (indexList.contains(i)){
						IDataModel model = this.getView().getControl(GRID_ROLEENTRY).getModel();
						if (model.getValue(ORG, i) != null && !orgIdList.contains((Long) ((DynamicObject) model
								.getValue(ORG, i)).getPkValue())) {
							this.getView().setEnable(Boolean.valueOf(false), ITEM_DELETE);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 获取有管辖权限的组织并写入页面缓存
	 * 
	 */
	private List<Long> addOrgListToPageCache() {
		// Queries the jurisdiction orgs for the role's org F7 scene and caches them as a comma
		// string; an empty result caches "".
		List<Long> orgIdList = AdminLevelControlManager.get().getJurisdictionalOrgByEntity("wf_role",
				WfAdminJurisdictionalLimitScene.ORGF7.getValue());
		String orgIdsStr = orgIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
		getPageCache().put("orgWithSubList", orgIdsStr);
		return WfUtils.isEmptyForCollection(orgIdList) ? new ArrayList<Long>() : orgIdList;
	}

	/**
	 * 获取有管辖权限的组织，优先从页面缓存读取
	 * 
	 */
	private List<Long> listOrgWithSub() {
		// A missing cache entry triggers the query; a blank entry means no jurisdiction list and
		// returns an empty list.
		if (getPageCache().get("orgWithSubList") == null) {
			return addOrgListToPageCache();
		}
		String orgWithSubListStr = getPageCache().get("orgWithSubList");
		if (StringUtils.isBlank(orgWithSubListStr)) {
			return new ArrayList<>();
		}
		List<String> orgIdStrList = new ArrayList<>();
		orgIdStrList = Arrays.asList(orgWithSubListStr.split(","));
		List<Long> orgIdList = new ArrayList<>(orgIdStrList.size());
		for (String orgIdStr : orgIdStrList) {
			orgIdList.add(Long.parseLong(orgIdStr));
		}
		return orgIdList;
	}

	/**
	 * 获取所属组织及其下级组织，优先从页面缓存读取
	 * 
	 */
	private List<Long> getAllSubOrgIdList() {
		// No head org gives an empty list; otherwise the cached subtree is parsed, or rebuilt when
		// the cache entry is empty.
		if (this.getModel().getValue(ORGUNIT) == null) {
			return new ArrayList<>();
		}
		String billHeadOrgSubList = getPageCache().get("billHeadOrgSubList");
		if (WfUtils.isEmpty(billHeadOrgSubList)) {
			return getAllSubOrgIdListByOrgId((Long) ((DynamicObject) this.getModel().getValue(ORGUNIT)).getPkValue());
		}
		List<String> orgIdStrList = new ArrayList<>();
		orgIdStrList = Arrays.asList(billHeadOrgSubList.split(","));
		List<Long> orgIdList = new ArrayList<>(orgIdStrList.size());
		for (String orgIdStr : orgIdStrList) {
			orgIdList.add(Long.parseLong(orgIdStr));
		}
		return orgIdList;
	}

	/**
	 * Joins the org's subordinates in views 01 and 15 into one deduplicated set and caches it as a
	 * comma string.
	 */
	private List<Long> getAllSubOrgIdListByOrgId(Long orgId) {
		if (orgId == null) {
			return new ArrayList<>();
		}
		Set<Long> orgIdList = new HashSet<>(10);
		List<Long> xzSubOrgIds = OrgUnitServiceHelper.getAllSubordinateOrgs("01", Lists.newArrayList(orgId),
				true);
		List<Long> bizSubOrgIds = OrgUnitServiceHelper.getAllSubordinateOrgs("15", Lists.newArrayList(orgId),
				true);
		if (WfUtils.isNotEmptyForCollection(xzSubOrgIds)) {
			orgIdList.addAll(xzSubOrgIds);
		}
		if (WfUtils.isNotEmptyForCollection(bizSubOrgIds)) {
			orgIdList.addAll(bizSubOrgIds);
		}
		// The cache entry is dropped by propertyChanged when the head org changes.
		String orgIdsStr = orgIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
		getPageCache().put("billHeadOrgSubList", orgIdsStr);
		return orgIdList.stream().collect(Collectors.toList());
	}

	/**
	 * 锁定审批组织不在管辖范围内的分录行
	 */
	private void setEntryEnable(List<Long> orgIdList) {
		// Nothing is locked without a jurisdiction list.
		if (WfUtils.isEmptyForCollection(orgIdList)) {
			return;
		}
		DynamicObjectCollection orgEntryList = this.getModel().getEntryEntity(GRID_ROLEENTRY);
		if (WfUtils.isNotEmptyForCollection(orgEntryList)) {
			EntryGrid grid = (EntryGrid) this.getControl(GRID_ROLEENTRY);
			int i = 0;
			List<Integer> lockRowIndexList = new ArrayList<>();
			for (DynamicObject orgEntry : orgEntryList) {
				if (orgEntry.get(ORG) != null
						&& !orgIdList
								.contains((Long) ((DynamicObject) orgEntry
										.get(ORG))
										.getPkValue())) {
					lockRowIndexList.add(i);
				}
				i++;
			}
			if(WfUtils.isNotEmptyForCollection(lockRowIndexList)) {
				int[] indexArr  = lockRowIndexList.stream().mapToInt(Integer::intValue).toArray();
				// Rows whose approval org lies outside the list are locked in one call.
				grid.setRowLock(true, indexArr);
			}
		}
	}
	
	/**
	 * Refreshes each configured dimension of one imported record against current basedata.
	 */
	private void refreshSingleRoleImportData(Map<String, Object> sourceData) {
		String roleDimension = sourceData.get(ROLEDIMENSION).toString();
		if (WfUtils.isNotEmpty(roleDimension)) {
			Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos(roleDimension);
			@SuppressWarnings("unchecked")
			List<RoleDimension> rdList = (List<RoleDimension>) dimensionInfos.get(WFDIMENSIONSLIST);
			for (RoleDimension rd : rdList) {
				refreshSingleDimensionImportData(rd, sourceData);
			}
		}
	}
	
	/**
	 * The imported role entries arrive as a JSON array that is updated in place.
	 */
	private void refreshSingleDimensionImportData(RoleDimension rd, Map<String, Object> sourceData) {
		JSONArray roleentry = (JSONArray) sourceData.get(GRID_ROLEENTRY);
		refreshSingleDimensionValueImportData(rd, roleentry);
	}
	
	/**
	 * Rebuilds one slot of every imported entry from its number string: unknown numbers are
	 * dropped, and at most 1000 matches are allowed per entry.
	 */
	private void refreshSingleDimensionValueImportData(RoleDimension rd, JSONArray roleentry) {
		if (roleentry == null || roleentry.isEmpty()) {
			return;
		}
		String entityNumber = rd.getEntityNumber();
		String index = rd.getIndex();
		char dimensionIndex = index.charAt(index.length() - 1);
		DynamicObject dynObject = WfRoleDimensionUtil.getObjectType(entityNumber);
		// A deleted dimension entity blanks the slot's fields on every entry.
		if (WfUtils.isNullObject(dynObject)) {
			// 如果对象为空，将分录中的所有内容置空
			for (int i = 0; i < roleentry.size(); i++) {
				Object role = roleentry.get(i);
				if (WfUtils.isJSONObject(role)) {
					// Each entry is parsed into a fresh JSON object and written back at the same
					// index.
					JSONObject jsonObj = JSONObject.parseObject(role.toString());
					jsonObj.put(DIMENSION + dimensionIndex, "");
					jsonObj.put(DIMENSION + dimensionIndex + TAG, "");
					jsonObj.put(NUMBERDIMENSION + dimensionIndex, "");
					jsonObj.put(NUMBERDIMENSION + dimensionIndex + TAG, "");
					jsonObj.put(MULILANGDIMENSION + dimensionIndex, "");
					roleentry.set(i, jsonObj);
				}
			}
			return;
		}
		
		// 初始化基础资料
		BasedataEntityType basedataEntityType = (BasedataEntityType) dynObject.getDataEntityType();
		String numberProperty = basedataEntityType.getNumberProperty();
		String nameProperty = basedataEntityType.getNameProperty();
		String idProperty = basedataEntityType.getPrimaryKey().getName();
		
		// 先收集所有需要查询的编码
		Set<String> allNumbers = new HashSet<>();
		// Gathers the numbers of all entries, preferring the _tag field, and trims blanks away.
		for (int i = 0; i < roleentry.size(); i++) {
			Object role = roleentry.get(i);
			if (WfUtils.isJSONObject(role)) {
				JSONObject roleObj = JSONObject.parseObject(role.toString());
				String numberDimension = roleObj.getString(NUMBERDIMENSION + dimensionIndex + TAG);
				if (WfUtils.isEmpty(numberDimension)) {
					numberDimension = roleObj.getString(NUMBERDIMENSION + dimensionIndex);
				}
				if (WfUtils.isNotEmptyString(numberDimension)) {
					String[] numbers = numberDimension.split(",");
					for (String num : numbers) {
						String trimmedNum = num.trim();
						if (WfUtils.isNotEmptyString(trimmedNum)) {
							allNumbers.add(trimmedNum);
						}
					}
				}
			}
		}
		
		// 一次性查询所有有效的数据
		Map<String, Object> validIdMap = new HashMap<>();
		Map<String, ILocaleString> validNameMap = new HashMap<>();
		// A single query covers every distinct number of the slot.
		if (!allNumbers.isEmpty()) {
			QFilter qFilter = new QFilter(numberProperty, "in", allNumbers);
			DynamicObjectCollection dimensionDymObject = QueryServiceHelper.query(entityNumber,
					String.format("%s,%s,%s", idProperty, numberProperty, nameProperty), new QFilter[] { qFilter });
			for (DynamicObject obj : dimensionDymObject) {
				Object pkValue = obj.get(idProperty);
				String number = obj.getString(numberProperty);
				ILocaleString name;
				if (obj.get(nameProperty) instanceof ILocaleString) {
					name = obj.getLocaleString(nameProperty);
				} else if (obj.get(nameProperty) instanceof String) {
					name = new LocaleString((String) obj.get(nameProperty));
				} else {
					name = new LocaleString(obj.get(nameProperty) == null ? "" : obj.get(nameProperty).toString());
				}
				// Records are keyed by number, so if two share a number the last one read wins.
				validIdMap.put(number, pkValue);
				validNameMap.put(number, name);
			}
		}

		// 处理每一行，使用缓存的数据
		for (int i = 0; i < roleentry.size(); i++) {
			Object role = roleentry.get(i);
			if (WfUtils.isJSONObject(role)) {
				JSONObject jsonObj = JSONObject.parseObject(role.toString());
				// Entries without either number field are left as they are.
				if (jsonObj.containsKey(NUMBERDIMENSION + dimensionIndex) 
						|| jsonObj.containsKey(NUMBERDIMENSION + dimensionIndex + TAG)) {
					String numberDimension = jsonObj.getString(NUMBERDIMENSION + dimensionIndex + TAG);
					if (WfUtils.isEmptyString(numberDimension)) {
						numberDimension = jsonObj.getString(NUMBERDIMENSION + dimensionIndex);
					}

					if (WfUtils.isEmptyString(numberDimension)) {
						// 都为空则清除
						jsonObj.put(DIMENSION + dimensionIndex, "");
						jsonObj.put(DIMENSION + dimensionIndex + TAG, "");
						jsonObj.put(NUMBERDIMENSION + dimensionIndex, "");
						jsonObj.put(NUMBERDIMENSION + dimensionIndex + TAG, "");
						jsonObj.put(MULILANGDIMENSION + dimensionIndex, "");
						roleentry.set(i, jsonObj);
					} else {
						String[] numbers = numberDimension.split(",");
						List<Object> validIds = new ArrayList<>();
						List<String> validNumbers = new ArrayList<>();
						List<ILocaleString> validNames = new ArrayList<>();
						for (String num : numbers) {
							String trimmedNum = num.trim();
							// Only numbers found in basedata are kept, in their imported order.
							if (WfUtils.isNotEmptyString(trimmedNum) && validIdMap.containsKey(trimmedNum)) {
								validIds.add(validIdMap.get(trimmedNum));
								validNumbers.add(trimmedNum);
								validNames.add(validNameMap.get(trimmedNum));
							}
						}

						// 始终使用过滤后的数据更新字段
						if (validNumbers.size() > 1000) {
							// More than 1000 matched values abort the import of this record with
							// an exception.
							throw new KDBizException(ResManager.
									loadKDString("维度单列不能超过1000个数据。", "WorkflowRolePlugin_16",
											"bos-wf-formplugin"));
						}
						
						if (validIds.isEmpty()) {
							// 如果没有有效数据，清空字段
							jsonObj.put(DIMENSION + dimensionIndex, "");
							jsonObj.put(DIMENSION + dimensionIndex + TAG, "");
							jsonObj.put(NUMBERDIMENSION + dimensionIndex, "");
							jsonObj.put(NUMBERDIMENSION + dimensionIndex + TAG, "");
							jsonObj.put(MULILANGDIMENSION + dimensionIndex, "");
						} else {
							String idsStr = WfUtils.listToString(validIds, ",");
							String numberStr = WfUtils.listToString(validNumbers, ",");
							ILocaleString mulilangValue = WfMultiLangUtils.getFormatMergeValueSpecial(validNames);
							ILocaleString limitedMultiName = WfMultiLangUtils.subString(mulilangValue, 0, 499);
							
							// The same 36 and 100 character overflow rules used by
							// buildDataWithMultiName, but empty strings instead of nulls.
							jsonObj.put(DIMENSION + dimensionIndex, idsStr.length() > 36 ? "" : idsStr);
							jsonObj.put(DIMENSION + dimensionIndex + TAG, idsStr.length() > 36 ? idsStr : "");
							jsonObj.put(NUMBERDIMENSION + dimensionIndex, numberStr.length() > 100 ? "" : numberStr);
							jsonObj.put(NUMBERDIMENSION + dimensionIndex + TAG,
									numberStr.length() > 100 ? numberStr : "");
							jsonObj.put(MULILANGDIMENSION + dimensionIndex, limitedMultiName);
						}
						roleentry.set(i, jsonObj);
					}
				}
			}
		}
	}

	/**
	 *  添加防呆，在工作流角色导入时，对ROLEDIMENSION（工作流角色维度）字段进行校验，若删除已有维度，则提示“导入工作流角色不允许删除已有维度。”，且不允许导入
	 */
	@Override
	public void afterImportData(ImportDataEventArgs e) {
		// For an imported record whose id already exists, cancels the import when the imported
		// dimension setting drops any entity the stored setting has.
		Long id = (Long) e.getSourceData().get("id");
		if (QueryServiceHelper.exists("wf_role", id)) {
			DynamicObject role = BusinessDataServiceHelper.loadSingle(id, "wf_role", "roledimension");
			String roleDimension = role.getString(ROLEDIMENSION);
			if (WfUtils.isNotEmpty(roleDimension)) {
				Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos(roleDimension);
				@SuppressWarnings("unchecked")
				List<RoleDimension> rdList = (List<RoleDimension>) dimensionInfos.get(WFDIMENSIONSLIST);
				// Every stored entity number that remains after removing those present in the
				// import is a dimension the import would delete.
				Set<String> entitySet = new HashSet<>(rdList.size());
				for (RoleDimension dimension : rdList) {
					entitySet.add(dimension.getEntityNumber());
				}
				
				String importDimension = (String) this.getModel().getValue(ROLEDIMENSION);
				Map<String, Object> importDimensionInfos = WfRoleDimensionUtil.getDimensionInfos(importDimension);
				@SuppressWarnings("unchecked")
				List<RoleDimension> importList = (List<RoleDimension>) importDimensionInfos.get(WFDIMENSIONSLIST);
				// Entity numbers are compared, so a dimension moved to another slot still counts
				// as kept.
				for (RoleDimension dimension : importList) {
					entitySet.remove(dimension.getEntityNumber());
				}
				
				// Any remaining entity cancels with one message.
				if (!entitySet.isEmpty()) {
					e.addCancelMessage(0, -1, ResManager.
							loadKDString("导入工作流角色不允许删除已有维度。", "WorkflowRolePlugin_8",
									"bos-wf-formplugin"));
					e.setCancel(true);
				}
			}
		}
	}

	@Override
	public void entryGridBindData(EntryGridBindDataEvent e) {
		// Runs the include-sub filling first when the repair is complete, then locks include-sub
		// and alternate-user cells per row, and last writes full names into the bound data.
		List<RowDataEntity> rows = e.getRows();
		if (WfUtils.isNotEmptyForCollection(rows)) {
			boolean repairWorkflowRoleIncludeAdminSubComplete = WfConfigurationUtil.isRepairWorkflowRoleIncludeAdminSubComplete();
			if(repairWorkflowRoleIncludeAdminSubComplete) {
				// Filling param first lets the isAdminOrg check below see the values just written.
				updateInfoToEntryWhenImportEntry(rows);
			}
			rows.forEach(row -> {
				DynamicObject obj = row.getDataEntity();
				// 根据“管理单元”的类型，控制包含下级的控件是否可编辑
				if (repairWorkflowRoleIncludeAdminSubComplete) {
					Map<String, Object> params = WfUtils.isNotEmptyString(obj.getString(PARAM))
							? ((Map<String, Object>) SerializationUtils.fromJsonString(obj.getString(PARAM), Map.class))
							: new HashMap<>(1);
					// A missing or false isAdminOrg locks the row's include-sub cell.
					if (params.get(ISADMINORG) == null || !(Boolean) params.get(ISADMINORG)) {
						// 非行政组织，直接不可编辑
						FieldEdit fieldEdit = (FieldEdit) getControl(INCLUDADMINSUB);
						fieldEdit.setEnable(INCLUDADMINSUB, Boolean.FALSE, row.getRowIndex());
					}
				}
				// 没有代理人处理策略时，代理人不可编辑
				if (WfUtils.isEmpty(obj.getString(ALTERNATETYPE))) {
					FieldEdit fieldEdit = (FieldEdit) getControl(ALTERNATEUSER);
					fieldEdit.setEnable(ALTERNATEUSER, Boolean.FALSE, row.getRowIndex());
				}
			});
			// Read from the page cache; only the copy case filters full names by jurisdiction.
			Boolean isCopy = WfUtils.isEmpty(getPageCache().get(ISCOPY)) ? Boolean.FALSE
					: Boolean.valueOf(getPageCache().get(ISCOPY));
			setFullNameToUserList(e, isCopy);
		}
	}
	
	/**
	 * Maps org id to full name from the administrative org structure only; an empty id list
	 * returns an empty map without querying.
	 */
	private Map<Long, String> getOrgIdAndFullNameMap(List<Long> orgIdList) {
		Map<Long, String> resultMap = new HashMap<>(16);
		if (WfUtils.isEmptyForCollection(orgIdList)) {
			return resultMap;
		}
		DynamicObjectCollection structureList = QueryServiceHelper.query("bos_adminorg_structure",
                "id,org, fullname", 
                new QFilter[] {new QFilter("org", "in", orgIdList)});
		if (WfUtils.isNotEmptyForCollection(structureList)) {
			for (DynamicObject structure : structureList) {
				resultMap.put(structure.getLong("org"), structure.getString("fullname"));
			}
		}
		return resultMap;
	}
}
