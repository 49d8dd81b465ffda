/*
 * Backs the detail form of a workflow data-management admin group, where a user edits the group's
 * organization rows, application rows, function type, the two data-isolation switches and the two
 * "same as superior group" flags. After data binding, the form fills the function-type combo,
 * locks controls by view status and group level, and stores the original values and the opener's
 * selectable organization, cloud and app id lists in the page cache. The picker listeners
 * registered at startup read those cached lists each time a picker opens, so they narrow each
 * picker to the group's allowed scope. On save, a chain of checks runs and the first one that
 * fails cancels the save. After a successful save, changed switches are copied to child groups,
 * the admin caches of the group and its children are cleared, and a change log is written from the
 * same JSON snapshot taken when the form opened. The page cache also carries the chosen cloud id
 * from the app picker to the row-added handler.
 */
package kd.bos.workflow.runtime.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.service.WfAdminGroupService;
import kd.bos.workflow.service.WfAdminGroupUserService;
import kd.bos.workflow.service.impl.ServiceFactory;

import org.apache.commons.compress.utils.Lists;

public class WfAdminGroupDetailPlugin extends AbstractWorkflowPlugin {
    protected static Log logger = LogFactory.getLog(WfAdminGroupDetailPlugin.class);
    private static final String FID = "id";
    private static final String LEVEL = "level";
    private static final String PARENT_ID = "parentid";
    private static final String GROUP_NAME = "groupname";
    private static final String ORG_USE_STATUS = "orgusestatus";
    private static final String APP_USE_STATUS = "appusestatus";
    private static final String BTN_SAVE = "btnsave";
    private static final String INCLUDE_SUB_ORG = "includesuborg";
    private static final String ADMIN_USER_ID = "adminuserid";
    private static final String NUMBER = "number";
    private static final String ORG_VIEW_TYPE = "orgviewtype";
    /**
     * Same field key as NUMBER; both name the group's "number" field.
     */
    private static final String FNUMBER = "number";
    private static final String ORG_SYNC_SUP = "orgsyncsup";
    private static final String APP_SYNC_SUP = "appsyncsup";
    private static final String REMARK = "remark";
    private static final String ORG_ENTRY = "orgentry";
    private static final String ADD_NEW_ORG = "addneworg";
    private static final String DELETE_ORG = "deleteorg";
    private static final String ORG_ID = "orgid";
    private static final String APP_ENTRY = "appentry";
    private static final String ADD_NEW_APP = "addnewapp";
    private static final String DELETE_APP = "deleteapp";
    private static final String BIZ_CLOUD = "bizcloud";
    private static final String BIZ_APP = "bizapp";
    private static final String TYPES = "types";
    private static final String ORG_NAME_MAP = "orgNameMap";
    private static final String LOG_TYPE_ADMIN_GROUP = "adminGroup";
    /**
     * Row limits checked in itemClick before a row is added: at 1000 organization rows or 500 app
     * rows the add button only shows an error.
     */
    private static final Integer ORG_MAX_NUMBER = 1000;
    private static final Integer APP_MAX_NUMBER = 500;
    /**
     * Both services are fetched once per plugin instance and serve group lookups, child counts,
     * scope queries and admin user listing.
     */
    private final WfAdminGroupService wfAdminGroupService = ServiceFactory.getService(WfAdminGroupService.class);
    private final WfAdminGroupUserService wfAdminGroupUserService = ServiceFactory.getService(WfAdminGroupUserService.class);


    /**
     * Registers listeners only. The picker listeners attached here read the page cache when a
     * picker opens, not now, so they see the lists that afterBindData stores later.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);


        // Items on these two toolbars arrive in itemClick as the add/delete keys for organizations
        // and apps.
        this.addItemClickListeners(new String[]{"advcontoolbarap", "advcontoolbarap1"});
        this.addClickListeners(new String[]{"orgid"});
        // F7
        showOrgAddCustomParam();
        showBizCloudCustomParam();
        showBizAppCustomParam();
    }

    /**
     * Prepares the form after data is bound. The later steps read values cached here: the original
     * switches, the level, the function type and the selectable id lists.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The remark field only displays the localized explanation, so it is locked before its
        // text is set.
        getView().setEnable(false, REMARK);
        getModel().setValue(REMARK, ResManager.loadKDString("说明\n" + "1、流程数据管理分组配置组织/应用范围后，分组用户具有所选范围的设计中心列表、管理中心列表、监控中心列表（除流转日志）和基础资料（除组织类型、常用审批意见）的数据权限；\n"
                + "2、流程数据管理用户仅可以管理自己管辖范围及下级的数据；\n" + "3、根分组“流程数据管理分组”默认拥有全部的组织和应用数据范围；\n"
                + "4、当分组的组织范围、应用范围不设置时，需勾选“同上级分组组织范围”、“同上级分组应用范围”同步上级分组的组织范围、应用范围；当组织范围、应用范围设置了管辖范围，则按照设置的管辖范围管控。", "WfAdminGroupDetailPlugin_25", "bos-wf-formplugin"));
        // Runs before ORG_VIEW_TYPE is assigned below, so the combo already holds its items when
        // the value arrives.
        initOrgType();
        // 打开页面后，使得页面不可编辑
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        // In VIEW status the save button is hidden and every editor for rows, switches, flags and
        // function type is disabled. The level checks below also require a non-VIEW status, so
        // they never re-enable anything here.
        if (OperationStatus.VIEW.equals(showParameter.getStatus())) {
            this.getView().setVisible(false, BTN_SAVE);
            this.getView().setEnable(false, ADD_NEW_ORG);
            this.getView().setEnable(false, DELETE_ORG);
            this.getView().setEnable(false, ADD_NEW_APP);
            this.getView().setEnable(false, DELETE_APP);
            this.getView().setEnable(false, ORG_USE_STATUS);
            this.getView().setEnable(false, APP_USE_STATUS);
            this.getView().setEnable(false, ORG_VIEW_TYPE);
            this.getView().setEnable(false, ORG_SYNC_SUP);
            this.getView().setEnable(false, APP_SYNC_SUP);
        }

        // The function type comes from the opener's custom parameter, not from the loaded record.
        // It is cached as oldOrgViewType so beforeDoOperation can tell whether the user changed
        // it.
        String orgViewType = (String) showParameter.getCustomParam(ORG_VIEW_TYPE);
        getModel().setValue(ORG_VIEW_TYPE, orgViewType);
        getPageCache().put("oldOrgViewType", orgViewType);

        //记录管理员维护操作日志
        try {
            // Takes the "before" snapshot for the change log through the getViewGroupAuthArray
            // supplier. A failure is only logged, so the form still opens.
            BaseChangeLogsUtil.putBaseModelCache(this.getView(), LOG_TYPE_ADMIN_GROUP, this::getViewGroupAuthArray);
        } catch (Exception e1) {
            logger.error("记录管理员分组授权操作日志发生异常, e = ", e1);
        }

        // No primary key means no stored group. Then nothing below is cached, including currLevel
        // and the selectable lists, so the pickers fall back to their -1 placeholder.
        if (showParameter.getPkId() != null) {
            // The key is parsed from its string form; a non-numeric key throws
            // NumberFormatException.
            DynamicObject groupInfo = wfAdminGroupService.getGroupInfoByPkId(Long.parseLong(showParameter.getPkId().toString()));
            if (Objects.nonNull(groupInfo)) {
                // The switches are stored as strings so updateSubHighConfig can compare them with
                // the model's current values in string form.
                this.getPageCache().put("oldOrgUseStatus", groupInfo.getString(ORG_USE_STATUS));
                this.getPageCache().put("oldAppUseStatus", groupInfo.getString(APP_USE_STATUS));
                this.getPageCache().put("currLevel", groupInfo.getString(LEVEL));
                // 仅无下级分组的二级分组可修改职能类型
                int count = this.wfAdminGroupService.countAdminGroupByParentId(groupInfo.getLong(FID));
                // Example: a level-2 group with 0 children in edit mode gets an editable function
                // type. The same group with 3 children, or any level-3 group, stays locked.
                if (groupInfo.getInt(LEVEL) == 2 && count == 0 && !OperationStatus.VIEW.equals(showParameter.getStatus())) {
                    this.getView().setEnable(Boolean.TRUE, ORG_VIEW_TYPE);
                } else {
                    this.getView().setEnable(Boolean.FALSE, ORG_VIEW_TYPE);
                }
                // Only level-2 groups may edit the isolation switches. updateSubHighConfig copies
                // their values down to that group's descendants after a save.
                if (groupInfo.getInt(LEVEL) == 2 && !OperationStatus.VIEW.equals(showParameter.getStatus())) {
                    this.getView().setEnable(Boolean.TRUE, ORG_USE_STATUS);
                    this.getView().setEnable(Boolean.TRUE, APP_USE_STATUS);
                } else {
                    this.getView().setEnable(Boolean.FALSE, ORG_USE_STATUS);
                    this.getView().setEnable(Boolean.FALSE, APP_USE_STATUS);
                }

                // These JSON id lists are passed in by the opener. The picker listeners
                // deserialize them on every open.
                this.getPageCache().put("canSelectOrgIdList", (String) showParameter.getCustomParam("canSelectOrgIdList"));
                this.getPageCache().put("canSelectCloudIdList", (String) showParameter.getCustomParam("canSelectCloudIdList"));
                this.getPageCache().put("canSelectAppIdList", (String) showParameter.getCustomParam("canSelectAppIdList"));
            }
        }
        // Marks the model as unchanged, so the values set in code above (remark, function type) do
        // not count as user edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * Reacts to a single field change and reads only the first entry of the change set. Turning an
     * isolation switch off shows an OK-only notice. Changing a row's cloud clears that row's app,
     * and changing the function type removes all organization rows, because the organization
     * picker filters by that type.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 关闭数据隔离开关时提示用户
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only a change to false triggers the notice; turning a switch on shows nothing.
        if (StringUtils.equals(fieldKey, ORG_USE_STATUS) && changeSet != null && !(boolean) changeSet[0].getNewValue()) {
            this.getView().showConfirm(
                    ResManager.loadKDString("关闭“按组织范围进行数据隔离”参数，组织范围配置仅用于接收异常消息，不进行数据隔离。",
                            "WfAdminGroupDetailPlugin_6", "bos-wf-formplugin"),
                    MessageBoxOptions.OK);
        } else if (StringUtils.equals(fieldKey, APP_USE_STATUS) && changeSet != null && !(boolean) changeSet[0].getNewValue()) {
            this.getView().showConfirm(
                    ResManager.loadKDString("关闭“按应用范围进行数据隔离”参数，应用范围配置仅用于接收异常消息，不进行数据隔离。",
                            "WfAdminGroupDetailPlugin_7", "bos-wf-formplugin"),
                    MessageBoxOptions.OK);
        } else if (changeSet != null && StringUtils.equals(fieldKey, BIZ_CLOUD)) {
            int index = changeSet[0].getRowIndex();
            // Clears the app only in the row whose cloud changed. The app picker filters by that
            // row's cloud.
            getModel().setValue(BIZ_APP, "", index);
        } else if (changeSet != null && StringUtils.equals(fieldKey, ORG_VIEW_TYPE)) {
            // Every organization row is dropped, whatever its content, as soon as the function
            // type changes.
            getModel().deleteEntryData(ORG_ENTRY);
        }
    }

    /**
     * Empty body: the parent class's beforeClosed is not called from here.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
    }

    /**
     * Handles the four row buttons. Adding a manual row turns the matching "same as superior" flag
     * off and locks it. Leaving a grid empty turns the flag back on and unlocks it. This keeps the
     * rule checkEntryIsEmpty enforces: the flag and manual rows must not be used together.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case ADD_NEW_ORG:
                //组织范围管辖组织
                if (getModel().getEntryRowCount(ORG_ENTRY) >= ORG_MAX_NUMBER) {
                    this.getView().showErrorNotification(ResManager.loadKDString("添加失败，组织范围最多添加1000条。",
                            "WfAdminGroupDetailPlugin_8", "bos-wf-formplugin"));
                } else {
                    getModel().createNewEntryRow(ORG_ENTRY);
                    // Unlike the notice path, setting the flag here fires propertyChanged, but
                    // only the isolation-switch, cloud and function-type keys act there, so
                    // nothing else runs.
                    getModel().setValue(ORG_SYNC_SUP, false);
                    this.getView().setEnable(false, ORG_SYNC_SUP);
                }
                break;
            case DELETE_ORG:
                // 删除组织
                EntryGrid grid = (EntryGrid) this.getControl("orgentry");
                // Uses the grid's selected rows, not its focus row. With nothing selected, the
                // standard "no row selected" tip is shown and nothing is deleted.
                int[] focusRows = grid.getEntryState().getSelectedRows();
                if (focusRows.length > 0) {
                    getModel().deleteEntryRows(ORG_ENTRY, focusRows);
                } else {
                    StandardTips.view(getView()).notSelectRow();
                }
                // Also runs when nothing was deleted. Clicking delete on an already empty grid
                // turns the flag back on.
                if (getModel().getEntryRowCount(ORG_ENTRY) == 0) {
                    getModel().setValue(ORG_SYNC_SUP, true);
                    this.getView().setEnable(true, ORG_SYNC_SUP);
                }
                break;
            case ADD_NEW_APP:
                // 管辖应用
                if (getModel().getEntryRowCount(APP_ENTRY) >= APP_MAX_NUMBER) {
                    this.getView().showErrorNotification(ResManager.loadKDString("添加失败，应用范围最多添加500条。",
                            "WfAdminGroupDetailPlugin_9", "bos-wf-formplugin"));
                } else {
                    getModel().createNewEntryRow(APP_ENTRY);
                    getModel().setValue(APP_SYNC_SUP, false);
                    this.getView().setEnable(false, APP_SYNC_SUP);
                }
                break;
            case DELETE_APP:
                // 删除App
                EntryGrid gridApp = (EntryGrid) this.getControl("appentry");
                // Same flow as organization deletion, applied to the app grid and the app flag.
                int[] focusRowsApp = gridApp.getEntryState().getSelectedRows();
                if (focusRowsApp.length > 0) {
                    getModel().deleteEntryRows(APP_ENTRY, focusRowsApp);
                } else {
                    StandardTips.view(getView()).notSelectRow();
                }
                if (getModel().getEntryRowCount(APP_ENTRY) == 0) {
                    getModel().setValue(APP_SYNC_SUP, true);
                    this.getView().setEnable(true, APP_SYNC_SUP);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on a successful Save. Descendants are updated first, admin caches are cleared
     * second, and the change log is written last, so a log failure cannot undo the earlier steps.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        Object source = args.getSource();
        if (source instanceof Save && args.getOperationResult().isSuccess()) {
            // 更新子分组的管辖范围
            updateSubHighConfig();
            // 清除缓存
            removeAdminUserCache();
            try {
                // Uses the same snapshot supplier as afterBindData, so the stored "before" data
                // and this "after" data share one JSON shape.
                BaseChangeLogsUtil.addGroupAuthBaseLog(this.getView(), LOG_TYPE_ADMIN_GROUP, this.getModel().getValue("id").toString(), this::getViewGroupAuthArray);
            } catch (Exception e) {
                logger.error("记录管理员分组授权操作日志发生异常, e = ", e);
            }
        }
    }

    /**
     * Copies this group's isolation switches to its descendant groups. It runs only for a level-2
     * group, and only when a switch differs from the value cached at load or at the previous save.
     * Afterwards the current values become the new cached originals, so a second save with no
     * change does not repeat the update.
     */
    private void updateSubHighConfig() {
        String currLevel = this.getPageCache().get("currLevel");
        String oldOrgUseStatus = this.getPageCache().get("oldOrgUseStatus");
        String oldAppUseStatus = this.getPageCache().get("oldAppUseStatus");
        String orgUseStatus = this.getModel().getValue(ORG_USE_STATUS).toString();
        String appUseStatus = this.getModel().getValue(APP_USE_STATUS).toString();
        // currLevel is null for a form opened without a key. StringUtils.equals then fails, so
        // nothing is copied.
        if (StringUtils.equals(currLevel, "2") && (!StringUtils.equals(orgUseStatus, oldOrgUseStatus) || !StringUtils.equals(appUseStatus, oldAppUseStatus))) {
            Long groupId = Long.parseLong(this.getModel().getValue("id").toString());
            String number = this.getModel().getValue("number").toString();

            // 更新分组表
            int orgIntValue = StringUtils.equals("true", orgUseStatus) ? 1 : 0;
            int appIntValue = StringUtils.equals("true", appUseStatus) ? 1 : 0;
            // Descendants are matched by number prefix. Example: number "00010002" matches
            // "000100020001" and "000100020003", and the id filter removes the group itself. Only
            // records with type '0' are included.
            QFilter filter1 = new QFilter("number", "like", number + "%");
            QFilter filter2 = new QFilter("id", "!=", groupId);
            QFilter filter3 = new QFilter("type", "=", '0');
            QFilter[] filters = new QFilter[]{filter1, filter2, filter3};
            // Loads only id, number and the two switch columns, then writes the changed switch
            // values back in one update call.
            DynamicObject[] dynamicObjetArray = BusinessDataServiceHelper.load("wf_admin_group_detail", "id,number,orgusestatus, appusestatus", filters);
            if (dynamicObjetArray != null && dynamicObjetArray.length > 0) {
                for (DynamicObject dynamicObject : dynamicObjetArray) {
                    dynamicObject.set(ORG_USE_STATUS, orgIntValue);
                    dynamicObject.set(APP_USE_STATUS, appIntValue);
                }
                SaveServiceHelper.update(dynamicObjetArray, OperateOption.create());

            }
        }
        this.getPageCache().put("oldOrgUseStatus", orgUseStatus);
        this.getPageCache().put("oldAppUseStatus", appUseStatus);
    }

    /**
     * For rows added to the app grid, fills the cloud field with the cloud id that the app picker
     * cached in currCloudId. The entry is removed afterwards, so later rows start without it. With
     * no cached id, the cloud is set to an empty string.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String entryName = e.getEntryProp().getName();
        if ("appentry".equals(entryName)) {
            String cloudNumber = this.getPageCache().get("currCloudId") == null ? "" : this.getPageCache().get("currCloudId");
            for (RowDataEntity rowDataEntity : e.getRowDataEntities()) {
                int index = rowDataEntity.getRowIndex();
                this.getModel().setValue(BIZ_CLOUD, cloudNumber, index);
            }
            this.getPageCache().remove("currCloudId");
        }
    }

    /**
     * Save guard. The checks run in a fixed order, and the first one that fails cancels the save
     * and returns, so at most one message appears. Order: permission, group still exists, row and
     * flag consistency, superior scope still covers this group, first group's switches unchanged,
     * and function type changed only while the group has no children.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof Save) {
            // 首先查看是否有保存权限
            if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "a479ec06000000ac", "wf_admin_user", "0=KX5+QVF5+R")) {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有“流程数据管理分组授权”页面的“保存”权限。",
                        "WfAdminTreeListPlugin_24", "bos-wf-formplugin"));
                args.cancel = true;
                return;
            }

            // 判断当前分组是否已经被删除
            DynamicObject groupInfo = this.wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(this.getModel().getValue(FID).toString()));
            if (Objects.isNull(groupInfo)) {
                this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。",
                        "WfAdminGroupDetailPlugin_10", "bos-wf-formplugin"));
                args.cancel = true;
                return;
            }

            // 判断组织范围、应用范围是否为空
            if (checkEntryIsEmpty()) {
                args.cancel = true;
                return;
            }

            if (!checkCanOperate(groupInfo)) {
                args.cancel = true;
                return;
            }

            // 当前分组的上级分组管辖范围是否发生了变更
            if (!isHighConfigSame()) {
                args.cancel = true;
                return;
            }
            // 如果对组织视图类型进行了修改，判断是否已有下级分组了，如果有下级分组，则不允许修改
            String oldOrgViewType = this.getPageCache().get("oldOrgViewType");
            if (!StringUtils.equals(oldOrgViewType, (String) this.getModel().getValue(ORG_VIEW_TYPE))) {
                int chileCount = this.wfAdminGroupService.countAdminGroupByParentId(
                        Long.valueOf(this.getModel().getValue(FID).toString()));
                if (chileCount > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("已存在下级分组无法修改职能类型，请刷新页面。",
                            "WfAdminGroupDetailPlugin_18", "bos-wf-formplugin"));
                    args.cancel = true;
                }
            }

        }
    }


    // 设置显示的业务组织参数 根据职能类型显示
    private void showOrgAddCustomParam() {
        BasedataEdit bosOrgF7 = (BasedataEdit) getControl(ORG_ID);
        bosOrgF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            // 携带参数到新增页
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            final String orgType = (String) this.getModel().getValue("orgviewtype");
            // Cached under currFocusOrg; the type is also passed to the picker as orgFuncId.
            getPageCache().put("currFocusOrg", orgType);
            // 设置业务组织控件上组织的过滤条件
            parameter.setCustomParam("orgFuncId", orgType);
            // 分组的组织范围
            List<Long> orgIds = new ArrayList<>();
            String canSelectOrgIdListStr = getPageCache().get("canSelectOrgIdList");
            if (canSelectOrgIdListStr != null) {
                orgIds = SerializationUtils.fromJsonStringToList(canSelectOrgIdListStr, Long.class);
            } else {
                // Without a cached scope list, the in-filter still gets the single id -1 instead
                // of being left out. A cached list that deserializes to empty adds no scope filter
                // at all.
                orgIds.add(-1L);
            }

            // 已经存在的组织
            List<Long> filterOrgIdList = Lists.newArrayList();
            // Collects ids of organizations already chosen, skipping rows whose organization is
            // still blank, so the same organization cannot be picked twice.
            for (int i = 0; i < getModel().getEntryRowCount(ORG_ENTRY); i++) {
                IDataModel model = this.getView().getControl(ORG_ENTRY).getModel();
                DynamicObject orgObject = (DynamicObject) model.getValue(ORG_ID, i);
                if (null != orgObject) {
                    filterOrgIdList.add(Long.parseLong(orgObject.getString("id")));
                }
            }
            if (WfUtils.isNotEmptyForCollection(orgIds)) {
                // 可选范围包含分组组织范围及其下级组织
                List<Long> orgIdWithChildList = OrgUnitServiceHelper.getAllSubordinateOrgs(orgType, orgIds, true);
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", orgIdWithChildList));
            }
            if (WfUtils.isNotEmptyForCollection(filterOrgIdList)) {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "not in", filterOrgIdList));
            }

        });
    }

    /**
     * Restricts the cloud picker to the cached selectable cloud ids, or to the single id "-1" when
     * none are cached. An empty cached list adds no filter.
     */
    private void showBizCloudCustomParam() {
        BasedataEdit bizCloudF7 = (BasedataEdit) getControl(BIZ_CLOUD);
        bizCloudF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            // 分组的应用范围
            List<String> cloudList = new ArrayList<>();

            String canSelectCloudIdListStr = getPageCache().get("canSelectCloudIdList");
            if (canSelectCloudIdListStr != null) {
                cloudList = SerializationUtils.fromJsonStringToList(canSelectCloudIdListStr, String.class);
            } else {
                cloudList.add("-1");
            }

            if (WfUtils.isNotEmptyForCollection(cloudList)) {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", cloudList));
            }
        });
    }

    /**
     * App picker filter based on the focus row of the app grid. Without a cloud in that row, the
     * picker is cancelled with a tip. Otherwise the cloud id is cached for afterAddRow, and
     * choices are limited to apps of that cloud with type "0", inside the cached app scope, and
     * not already in the grid.
     */
    private void showBizAppCustomParam() {
        BasedataEdit bizAppF7 = (BasedataEdit) getControl(BIZ_APP);
        bizAppF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            EntryGrid grid = (EntryGrid) this.getControl(APP_ENTRY);
            // Reads the focus row, not the selected rows, so the cloud comes from the row the user
            // is editing.
            int focusRow = grid.getEntryState().getFocusRow();
            DynamicObject bizCloud = (DynamicObject) getModel().getValue(BIZ_CLOUD, focusRow);
            if (bizCloud == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择业务云类型。",
                        "AdminsSettingPlugin_7", "bos-wf-formplugin"));
                beforeF7SelectEvent.setCancel(Boolean.TRUE);
                return;
            }
            String cloudId = bizCloud.getString("id");
            // afterAddRow uses this value to fill the cloud of rows the picker adds, then removes
            // it.
            this.getPageCache().put("currCloudId", cloudId);
            // 业务应用控件的过滤条件

            List<QFilter> filters = new ArrayList<>(2);
            filters.add(new QFilter("bizcloud", "=", cloudId));
            filters.add(new QFilter("type", "=", "0"));

            // 分组的应用范围
            List<String> appIds = new ArrayList<>();
            String canSelectAppIdListStr = getPageCache().get("canSelectAppIdList");
            if (canSelectAppIdListStr != null) {
                appIds = SerializationUtils.fromJsonStringToList(canSelectAppIdListStr, String.class);
            } else {
                appIds.add("-1");
            }

            // 已经存在的应用
            List<String> alreadyExistsIdList = Lists.newArrayList();
            for (int i = 0; i < getModel().getEntryRowCount(APP_ENTRY); i++) {
                IDataModel model = this.getView().getControl(APP_ENTRY).getModel();
                DynamicObject orgObject = (DynamicObject) model.getValue(BIZ_APP, i);
                if (null != orgObject) {
                    alreadyExistsIdList.add(orgObject.getString("id"));
                }
            }

            if (WfUtils.isNotEmptyForCollection(appIds)) {
                filters.add(new QFilter("id", "in", appIds));
            }
            if (WfUtils.isNotEmptyForCollection(alreadyExistsIdList)) {
                filters.add(new QFilter("id", "not in", alreadyExistsIdList));
            }
            // Replaces the event's filter list with this one, while the other pickers add to the
            // existing list.
            beforeF7SelectEvent.setCustomQFilters(filters);

        });
    }

    /**
     * Builds the function-type combo from OrgUnitServiceHelper's selector list plus one extra
     * entry with key "15" and a localized label. It also caches a comma-joined key string with a
     * trailing comma (e.g. "01,15,") under TYPES, and a JSON key-to-label map under ORG_NAME_MAP,
     * which getViewGroupAuthArray reads.
     */
    private void initOrgType() {
        List<Map<String, String>> orgBizList = OrgUnitServiceHelper.getOrgBizSelectorList();
        Map<String, String> addOrgUnit = new HashMap();
        Map<String, String> orgNameMap = new HashMap();
        addOrgUnit.put("15", ResManager.loadKDString("业务单元", "AdminsSettingPlugin_8", "bos-wf-formplugin"));
        orgBizList.add(addOrgUnit);
        if (WfUtils.isNotEmptyForCollection(orgBizList)) {
            StringBuilder types = new StringBuilder();
            List<ComboItem> items = new ArrayList<>(orgBizList.size());
            for (Map<String, String> m : orgBizList) {
                for (Map.Entry<String, String> entry : m.entrySet()) {
                    // Each map entry becomes one combo item: the value is the displayed label and
                    // the key is the stored value.
                    items.add(new ComboItem(new LocaleString(entry.getValue()), entry.getKey()));
                    types.append(entry.getKey()).append(",");
                    orgNameMap.put(entry.getKey(), entry.getValue());
                }
            }
            this.getView().getPageCache().put(TYPES, types.toString());
            this.getView().getPageCache().put(ORG_NAME_MAP, SerializationUtils.toJsonString(orgNameMap));
            ComboEdit select = (ComboEdit) this.getControl(ORG_VIEW_TYPE);
            select.setComboItems(items);
        }
    }


    /**
     * Returns true when the save must stop, showing exactly one error. Order: blank function type,
     * then flag/row mismatches (organization before app), then blank fields inside rows. Example:
     * with the organization flag off and zero organization rows, the message for an empty
     * organization scope is shown and the row checks never run.
     */
    private boolean checkEntryIsEmpty() {
        StringBuilder errorMessage = new StringBuilder();

        String orgViewType = (String) getModel().getValue(ORG_VIEW_TYPE);
        if (StringUtils.isBlank(orgViewType)) {
            this.getView().showErrorNotification(
                    String.format(ResManager.loadKDString("“职能类型”不能为空，请设置。", "WfAdminGroupDetailPlugin_17",
                            "bos-wf-formplugin"), errorMessage));
            return true;
        }

        Object orgSyncSup = getModel().getValue(ORG_SYNC_SUP);
        Object appSyncSup = getModel().getValue(APP_SYNC_SUP);
        // A null flag skips both its checks. Then either rows or no rows are accepted for that
        // grid.
        if (orgSyncSup != null && !(boolean) orgSyncSup && getModel().getEntryRowCount(ORG_ENTRY) == 0) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("保存失败。当前分组的组织范围为空，请检查配置。", "WfAdminGroupDetailPlugin_19",
                            "bos-wf-formplugin"), errorMessage));
            return true;
        } else if (orgSyncSup != null && (boolean) orgSyncSup && getModel().getEntryRowCount(ORG_ENTRY) > 0) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("保存失败。开启“同步上级分组组织范围”参数后，不允许手动配置组织范围。请关闭该参数，或清空手动配置的组织范围。", "WfAdminGroupDetailPlugin_21",
                            "bos-wf-formplugin"), errorMessage));
            return true;
        } else if (appSyncSup != null && !(boolean) appSyncSup && getModel().getEntryRowCount(APP_ENTRY) == 0) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("保存失败。当前分组的应用范围为空，请检查配置。", "WfAdminGroupDetailPlugin_20",
                            "bos-wf-formplugin"), errorMessage));
            return true;
        } else if (appSyncSup != null && (boolean) appSyncSup && getModel().getEntryRowCount(APP_ENTRY) > 0) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("保存失败。开启“同步上级分组应用范围”参数后，不允许手动配置应用范围。请关闭该参数，或清空手动配置的应用范围。", "WfAdminGroupDetailPlugin_22",
                            "bos-wf-formplugin"), errorMessage));
            return true;
        }

        DynamicObjectCollection orgEntryList = getModel().getEntryEntity("orgentry");

        // Stops at the first organization row that yields any label. That row can add two labels:
        // the missing organization and the missing include-subordinates value.
        if (WfUtils.isNotEmptyForCollection(orgEntryList)) {
            for (DynamicObject orgEntry : orgEntryList) {
                boolean isOrgNull = Objects.nonNull(orgEntry) && WfUtils.isEmptyString(orgEntry.get(ORG_ID));
                if (isOrgNull) {
                    errorMessage.append(ResManager.loadKDString("管辖组织", "WfAdminGroupDetailPlugin_2", "bos-wf-formplugin"));
                }

                if (Objects.nonNull(orgEntry) && WfUtils.isEmptyString(orgEntry.get(INCLUDE_SUB_ORG))) {
                    errorMessage.append(ResManager.loadKDString("接收异常信息", "WfAdminGroupDetailPlugin_16", "bos-wf-formplugin"));
                }
                if (errorMessage.length() > 0) {
                    break;
                }
            }

        }

        DynamicObjectCollection appEntryList = getModel().getEntryEntity("appentry");
        // If the organization loop already found something, this loop checks only the first app
        // row and then breaks, because the buffer is already non-empty.
        if (WfUtils.isNotEmptyForCollection(appEntryList)) {
            for (DynamicObject appEntry : appEntryList) {
                boolean isAppNull = Objects.nonNull(appEntry) && WfUtils.isEmptyString(appEntry.get(BIZ_APP));
                if (Objects.nonNull(appEntry) && WfUtils.isEmptyString(appEntry.get(BIZ_CLOUD))) {
                    errorMessage.append(ResManager.loadKDString("业务云类型", "WfAdminGroupDetailPlugin_3", "bos-wf-formplugin"));
                    // A space separates the cloud and app labels when both are missing in the same
                    // row.
                    if (isAppNull) {
                        errorMessage.append(" ");
                    }
                }
                if (isAppNull) {
                    errorMessage.append(ResManager.loadKDString("管辖应用", "WfAdminGroupDetailPlugin_4", "bos-wf-formplugin"));
                }
                if (errorMessage.length() > 0) {
                    break;
                }
            }
        }
        // All collected labels fill the single %s of one "cannot be empty" message.
        if (errorMessage.length() > 0) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("“%s”不能为空，请设置。", "WfAdminGroupDetailPlugin_5", "bos-wf-formplugin"),
                    errorMessage));
            return true;
        }

        return false;
    }

    /**
     * Builds the snapshot used for the change log. It adds one object per organization row that
     * has an organization (its localized name as JSON plus the include-subordinates state), one
     * object per app row (cloud id, app name JSON and receivemsg), and then the summary object
     * with the switches, the flags and the function type's display label.
     */
    private JSONArray getViewGroupAuthArray() {
        JSONArray arr = new JSONArray();
        // 获取界面数据
        for (int i = 0; i < getModel().getEntryRowCount(ORG_ENTRY); i++) {
            IDataModel model = this.getView().getControl(ORG_ENTRY).getModel();
            DynamicObject orgObject = (DynamicObject) model.getValue(ORG_ID, i);
            Object state = model.getValue(INCLUDE_SUB_ORG, i);
            if (null != orgObject) {
                JSONObject org = new JSONObject();
                org.put("org", SerializationUtils.toJsonString(orgObject.getLocaleString("name")));
                org.put("state", state);
                arr.add(org);
            }
        }
        for (int i = 0; i < getModel().getEntryRowCount(APP_ENTRY); i++) {
            IDataModel model = this.getView().getControl(APP_ENTRY).getModel();
            DynamicObject bizCloud = (DynamicObject) model.getValue(BIZ_CLOUD, i);
            DynamicObject bizApp = (DynamicObject) model.getValue(BIZ_APP, i);
            Object receiveMsg = model.getValue("receivemsg", i);
            JSONObject app = new JSONObject();
            app.put("bitType", bizCloud.getString("id"));
            app.put("appnames", SerializationUtils.toJsonString(bizApp.getLocaleString("name")));
            app.put("receivemsg", receiveMsg);
            arr.add(app);
        }
        JSONObject app = new JSONObject();
        app.put("orgusestatus", getModel().getValue(ORG_USE_STATUS));
        app.put("appusestatus", getModel().getValue(APP_USE_STATUS));
        app.put("orgsyncsup", getModel().getValue(ORG_SYNC_SUP));
        app.put("appsyncsup", getModel().getValue(APP_SYNC_SUP));
        // Refreshes the combo items and the cached ORG_NAME_MAP before the map is read. This call
        // also resets the combo items each time the snapshot is taken.
        initOrgType();
        Map<String, String> orgNameMap = SerializationUtils.fromJsonString(getPageCache().get(ORG_NAME_MAP), Map.class);
        if (orgNameMap != null && orgNameMap.size() > 0) {
            // Stores the function type's label from the map, or the raw key when the map has no
            // entry for it.
            app.put("orgviewtype", orgNameMap.getOrDefault((String) this.getModel().getValue(ORG_VIEW_TYPE), (String) this.getModel().getValue(ORG_VIEW_TYPE)));
        }
        arr.add(app);
        arr.add(app);
        return arr;
    }

    /**
     * 清除管理员用户缓存
     */
    private void removeAdminUserCache() {
        // Collects the ids returned by listByNumber for this group's id and number, plus the
        // group's own id, then lists the admin users of all those groups.
        Long groupId = Long.parseLong(getModel().getValue("id").toString());
        List<Long> removeGroupIdList = new ArrayList<>();
        DynamicObjectCollection groupList = this.wfAdminGroupService.listByNumber(groupId, getModel().getValue(NUMBER).toString());
        if (groupList != null && !groupList.isEmpty()) {
            for (DynamicObject group : groupList) {
                removeGroupIdList.add(group.getLong("id"));
            }
        }
        // Added after the loop, so the group's own admins are cleared even when listByNumber
        // returns nothing.
        removeGroupIdList.add(groupId);
        DynamicObjectCollection adminInfoList = this.wfAdminGroupUserService.listAdminByGroupIdList(removeGroupIdList);
        if (adminInfoList != null && !adminInfoList.isEmpty()) {
            for (DynamicObject userInfo : adminInfoList) {
                // 清除当前分组及下级分组管理员的缓存
                AdminLevelControlManager.get().removeWfAdminCache(userInfo.getString(ADMIN_USER_ID));
            }

        }

    }

    /**
     * Returns false and shows a notice when either switch differs from the group returned by
     * getFirstGroupByNumber for the first four characters of this number. Example: for number
     * "00010002" the lookup uses "0001". A number of four characters or fewer skips the check.
     */
    private boolean isHighConfigSame() {
        String orgUseStatus = this.getModel().getValue(ORG_USE_STATUS).toString();
        String appUseStatus = this.getModel().getValue(APP_USE_STATUS).toString();
        String number = this.getModel().getValue(NUMBER).toString();
        if (StringUtils.isNotBlank(number) && number.length() > 4) {
            String firstGroupNumber = number.substring(0, 4);
            DynamicObject firstGroupInfo = this.wfAdminGroupService.getFirstGroupByNumber(firstGroupNumber);
            if (firstGroupInfo != null
                    && (!StringUtils.equals(firstGroupInfo.getString(ORG_USE_STATUS), orgUseStatus)
                    || !StringUtils.equals(firstGroupInfo.getString(APP_USE_STATUS), appUseStatus))) {
                this.getView().showConfirm(
                        ResManager.loadKDString("抱歉，当前分组的上级分组配置已经发生了变更，请重新打开页面。",
                                "WfAdminGroupDetailPlugin_23", "bos-wf-formplugin"), MessageBoxOptions.OK);
                return false;
            }
        }
        return true;
    }

    /**
     * Two checks against related groups. First, the parent's permitted organizations (expanded to
     * subordinates under the group's stored function type) and the parent's permitted apps must
     * contain every organization and app in the grids. Second, if the group has children, their
     * stored organizations and apps are queried against this group's scope, and each match becomes
     * a message. Any match blocks the save.
     */
    private Boolean checkCanOperate(DynamicObject groupInfo) {
        Set<Long> nowParentOrgIdSet = new HashSet<>(WfDataAdminUtils.listHavePermissionOrgId(groupInfo.getLong("parentid")));
        List<Long> nowParentOrgIdList = OrgUnitServiceHelper.getAllSubordinateOrgs(groupInfo.getString("orgviewtype"), new ArrayList<>(nowParentOrgIdSet), true);
        // The app and cloud ids are read from getValue() of the service result, as a collection of
        // strings.
        Set<String> nowParentAppSet = new HashSet<>((Collection<String>) WfDataAdminUtils.listHavePermissionCloudAdnAppId(groupInfo.getLong("parentid")).getValue());
        Set<Long> curOrgIdSet = getCurrentOrgId();
        Set<String> curAppIdSet = getCurrentAppId();

        // 校验上级分组的管辖范围是否仍包含当前分组的组织和应用
        if ((WfUtils.isNotEmptyForCollection(nowParentOrgIdList) && !nowParentOrgIdList.containsAll(curOrgIdSet)) ||
                (WfUtils.isNotEmptyForCollection(nowParentAppSet) && !nowParentAppSet.containsAll(curAppIdSet))
        ) {
            this.getView().showConfirm(
                    String.format(ResManager.loadKDString("抱歉，您当前编辑的“%s”分组的上级分组管辖范围已经发生了变更，请重新打开页面。",
                            "WfAdminGroupDetailPlugin_14", "bos-wf-formplugin"), groupInfo.getString(GROUP_NAME)), MessageBoxOptions.OK);
            return false;
        }

        // With no organization and no app rows, the child query is skipped.
        if (WfUtils.isEmptyForCollection(curAppIdSet) && WfUtils.isEmptyForCollection(curOrgIdSet)) {
            return true;
        }
        // 获取下级分组
        DynamicObjectCollection childGroupList = wfAdminGroupService.listByNumber(groupInfo.getLong(FID),
                groupInfo.getString(FNUMBER));
        if (childGroupList == null || childGroupList.isEmpty()) {
            return true;
        }
        List<Long> groupIdList = new ArrayList<>();
        for (DynamicObject group : childGroupList) {
            groupIdList.add(group.getLong(FID));
        }
        Set<String> errList = new HashSet<>();
        if (WfUtils.isNotEmptyForCollection(curOrgIdSet)) {
            // 组织控制
            List<Long> subOrgIdList = OrgUnitServiceHelper.getAllSubordinateOrgs(groupInfo.getString("orgviewtype"), new ArrayList<>(curOrgIdSet), true);
            DynamicObjectCollection orgList = this.wfAdminGroupService.listOrgByGroupIdAndOrgId(groupIdList,
                    new ArrayList<>(subOrgIdList));
            if (orgList != null && !orgList.isEmpty()) {
                for (DynamicObject orgInfo : orgList) {
                    if (Objects.nonNull(orgInfo) && Objects.nonNull(orgInfo.getString("orgentry.orgid.id"))) {
                        errList.add(String.format(ResManager.loadKDString("该分组存在下级分组已配置组织“%s”。",
                                "WfAdminGroupDetailPlugin_11", "bos-wf-formplugin"), orgInfo.getString("orgentry.orgid.name")));
                    }
                }
            }
        }

        if (WfUtils.isNotEmptyForCollection(curAppIdSet)) {
            // 应用控制
            DynamicObjectCollection appList = this.wfAdminGroupService.listAppByGroupIdAndAppId(groupIdList,
                    new ArrayList<>(curAppIdSet));
            if (appList != null && !appList.isEmpty()) {
                for (DynamicObject appInfo : appList) {
                    if (Objects.nonNull(appInfo) && Objects.nonNull(appInfo.getString("appentry.bizapp.id"))) {
                        errList.add(String.format(ResManager.loadKDString("该分组存在下级分组已配置应用“%s”。",
                                "WfAdminGroupDetailPlugin_12", "bos-wf-formplugin"), appInfo.getString("appentry.bizapp.name")));
                    }
                }
            }
        }
        // 下级分组存在已配置的组织或应用
        if (WfUtils.isNotEmptyForCollection(errList)) {
            String title = ResManager.loadKDString("保存失败，当前分组授权范围不允许小于下级分组。",
                    "WfAdminGroupDetailPlugin_13", "bos-wf-formplugin");
            // The messages go through a set, so an organization or app reported by several
            // children appears only once in the result dialog.
            WfDataAdminUtils.showOperationResult(new ArrayList<>(errList), this.getView(), title, true);
            return false;
        }

        return true;
    }

    /**
     * Ids of the organizations referenced by the organization rows. Duplicates collapse in the
     * set.
     */
    private Set<Long> getCurrentOrgId() {
        return getModel().getEntryEntity(ORG_ENTRY).stream().map(org -> org.getLong(ORG_ID + ".id"))
                .collect(Collectors.toSet());
    }

    /**
     * Ids of the apps referenced by the app rows, collected as strings into a set.
     */
    private Set<String> getCurrentAppId() {
        return getModel().getEntryEntity(APP_ENTRY).stream().map(org -> org.getString(BIZ_APP + ".id"))
                .collect(Collectors.toSet());
    }
}
