/*
 * Drives the edit form for a process template. It fills defaults for a new record, narrows the
 * org, parent-template and bill (entity) pickers, checks required fields before save, and opens
 * the template designer for the first saved id after a save or copy. The page cache links these
 * steps: afterBindData stores the original bill number, propertyChanged stores a newly chosen one,
 * beforeDoOperation passes the original into the operation option, and afterDoOperation compares
 * the two to flag a cross-bill copy. A category added through quick-add sets a cache flag, so
 * closing the form refreshes categories in the parent tree-list plugin.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateEntity;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateReleaseLogEntity;

public class WorkflowProcTemplatePlugin extends AbstractWorkflowPlugin implements BeforeF7SelectListener, BeforeQuickAddNewListener {

    /**
     * Page-cache key set to "true" by closedCallBack after a category quick-add; beforeClosed
     * reads it and then removes it.
     */
    private static final String KEY_REFRESHCATEGORY = "refreshCategory";
    private static final String ENTRABILL = "entrabill";

    /**
     * 注册监听器
     */
    @Override
    public void registerListener(EventObject e) {
        // Org, parent and entity all share this object's beforeF7Select, which dispatches on the
        // property name, while category only gets the quick-add hook.
        super.registerListener(e);

        // 注册组织f7监听
        BasedataEdit orgF7 = (BasedataEdit) this.getView().getControl("org");
        orgF7.addBeforeF7SelectListener(this);

        // 注册所属分类的快速新增事件
        BasedataEdit category = (BasedataEdit) this.getView().getControl("category");
        category.addBeforeQuickAddNewListener(this);

        // 注册上级模板单据选择监听
        BasedataEdit parent = (BasedataEdit) this.getView().getControl("parent");
        parent.addBeforeF7SelectListener(this);

        // 注册单据过滤监听
        BasedataEdit entity = (BasedataEdit) this.getView().getControl("entity");
        entity.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // 模板定义窗口以模态方式显示
        e.getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Every newly created data entity gets this localized notice about copying a process to a
        // different bill in textareafield.
        this.getModel().setValue("textareafield", ResManager.loadKDString("温馨提示：复制流程时，如修改了“单据”，流程中引用原单据的地方将自动替换为修改后的单据，" +
                "但需注意： 1. 流程中引用的原单据字段或操作，系统将保留配置并自动校验新单据中是否存在这些字段或操作。如不存在，请根据校验信息手动调整。" +
                "2. 流程中配置的Java插件和脚本将被清空，请根据需求重新配置。", "WorkflowProcTemplatePlugin_11", "bos-wf-formplugin", new Object[0]));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //校验模板名称长度
        Object name = this.getModel().getValue("name");
        // Any locale entry of 50 or more characters is blanked rather than shortened. For example,
        // a 60-character value becomes an empty string, and if no other locale has text, the name
        // check in checkParamBeforeSave then fails.
        if (WfUtils.isNotEmptyString(name)) {
            ILocaleString nameStr = (ILocaleString) name;
            Set<Map.Entry<String, String>> entries = nameStr.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String value = entry.getValue();
                if (value.length() >= 50) {
                    nameStr.put(entry.getKey(), "");
                }
            }
        }
        // Defaults apply only when the bill status is ADDNEW, so editing an existing template
        // keeps its stored values.
        if (this.isAddNew()) {
            this.setControlInitialValue();
        }
        // The cross-bill copy panel shows only when the caller passed isCopyTpl as the string
        // "true". It can still be hidden again below for non-audit templates.
        if ("true".equals(getView().getFormShowParameter().getCustomParam("isCopyTpl"))) {
            getView().setVisible(Boolean.TRUE, "crossbillcopyflex");
        } else {
            getView().setVisible(Boolean.FALSE, "crossbillcopyflex");
        }
        // When an id is passed, the stored template is read for two things. Its bill number goes
        // to the page cache for beforeDoOperation and the copy branch of afterDoOperation. Its
        // type decides editability: audit flows unlock the bill and category fields, and any other
        // process type hides the copy panel.
        Object procTplId = getView().getFormShowParameter().getCustomParam("id");
        if (procTplId != null) {
            final String selectTemplateItems = "processtype,entity";
            DynamicObject procTpl = QueryServiceHelper.queryOne("wf_proctemplate", selectTemplateItems, new QFilter[]{new QFilter("id", "=", procTplId)});
            if (procTpl != null) {
                String processtype = procTpl.getString("processtype");
                String entityNumber = procTpl.getString("entity");
                getView().getPageCache().put("originalEntiityNumber", entityNumber);
                if (ModelType.AuditFlow.name().equals(processtype)) {
                    getView().setEnable(Boolean.TRUE, "entity");
                    getView().setEnable(Boolean.TRUE, "category");
                } else {
                    getView().setVisible(Boolean.FALSE, "crossbillcopyflex");
                }
            }
        }
    }

    /**
     * 设置控件的初始值
     */
    private void setControlInitialValue() {
        IDataModel model = this.getModel();
        TreeView treeView = null;
        // The category default comes from the focused node of the parent's treeviewap control, so
        // it is set only when such a parent view exists. setDataChanged(false) keeps these
        // defaults from counting as user edits.
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            treeView = parentView.getControl("treeviewap");
        }
        if (treeView != null) {
            String nodeId = treeView.getTreeState().getFocusNodeId();
            // 将树形状态模型的焦点节点的Id设置为单据中所属分类的初始值
            if (ProcTemplatePluginUtil.isNotEmptyNode(nodeId)) {
                // The node id must be a numeric string here, since Long.valueOf throws
                // NumberFormatException otherwise.
                model.setValue("category", Long.valueOf(nodeId));
                model.setDataChanged(false);
            }
        }
        // 设置流程类型的初始值
        if ("bpm".equals(this.getView().getFormShowParameter().getAppId())) {
            model.setValue("processtype", ModelType.BizFlow.name());// 'BizFlow'
        } else {
            model.setValue("processtype", ModelType.AuditFlow.name());// 'AuditFlow'
        }
        // 设置模版编号的初始值
        Object number = ProcTemplatePluginUtil.generateTemplateNumber(model.getDataEntity());
        if (number != null) {
            model.setValue("number", number);
            model.setDataChanged(false);
        }
    }

    private boolean isAddNew() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Only a BaseShowParameter carries a bill status, so any other show parameter counts as
        // not adding new and no defaults are set.
        if (parameter instanceof BaseShowParameter) {
            BaseShowParameter baseShowParameter = (BaseShowParameter) parameter;
            return BillOperationStatus.ADDNEW.equals(baseShowParameter.getBillStatus());
        } else {
            return false;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 获取触发事件的属性
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is read. For the bill field, the new value is a
        // DynamicObject, or null when the field is cleared.
        Object newValue = changeData[0].getNewValue();
        if ("entity".equals(propName)) {
            // entityChanged runs before the name is rewritten. When a bill is chosen, its number
            // goes to the page cache for the cross-bill copy check, and the name is overwritten
            // from the localized pattern. For example, a bill named Expense replaces %s with
            // Expense.
            entityChanged(newValue);
            if (newValue instanceof DynamicObject) {
                this.getView().getPageCache().put("newEntiityNumber", ((DynamicObject) newValue).getString("number"));
                String newTemplateName = String.format(ResManager.loadKDString("%s审批流程", "WorkflowProcTemplatePlugin_9", "bos-wf-formplugin", new Object[0]), ((DynamicObject) newValue).getString("name"));
                this.getModel().setValue("name", newTemplateName);
            }
        }
    }

    /**
     * Does nothing when there is no parent template, when the field is cleared, or when the new
     * bill has no number. Otherwise it loads only the parent's entity field, and on a mismatch it
     * clears the parent and shows a tip with 5000 passed as its duration.
     */
    private void entityChanged(Object newValue) {
        // 单据变化时，校验与父模板的单据是否一致
        DynamicObject parent = (DynamicObject) this.getModel().getValue("parent");
        // 点击清除按钮时，newValue为null。
        if (parent == null || !(newValue instanceof DynamicObject)) {
            return;
        }
        DynamicObject newEntity = (DynamicObject) newValue;
        String entityNumber = newEntity.getString("number");
        if (WfUtils.isEmpty(entityNumber)) {
            return;
        }
        RepositoryService repositoryService = this.getRepositoryService();
        ProcTemplateEntity parentProcTemplate = (ProcTemplateEntity) repositoryService.findEntityById((Long) parent.getPkValue(), "wf_proctemplate", "entity");
        if (!entityNumber.equals(parentProcTemplate.getEntityNumber())) {
            this.getModel().setValue("parent", null);
            this.getView().showTipNotification(ResManager.loadKDString("所选单据和父模板单据不一致，请重新选择父模板。", "WorkflowProcTemplatePlugin_1", "bos-wf-formplugin", new Object[0]), 5000);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Every AbstractOperate receives the stored original bill number as the option variable
        // originalEntiityNumber, which is null when the form was opened without an id. Both save
        // and saveastpl are cancelled when required fields are missing, but only save then fills
        // level, parent version and bizapp.
        final Object source = args.getSource();
        if (source instanceof AbstractOperate) {
            String key = ((AbstractOperate) source).getOperateKey();
            OperateOption option = ((AbstractOperate) source).getOption();
            String originalEntiityNumber = getView().getPageCache().get("originalEntiityNumber");
            option.setVariableValue("originalEntiityNumber", originalEntiityNumber);
            ((AbstractOperate) source).setOption(option);
            if ("save".equals(key)) {
                if (!checkParamBeforeSave()) {
                    args.setCancel(true);
                    return;
                }
                beforeSaveOperation();
            } else if ("saveastpl".equals(key)) {
                if (!checkParamBeforeSave()) {
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

    private boolean checkParamBeforeSave() {
        // Each missing field appends its localized label plus the separator. The trailing
        // separator is then dropped and the suffix added, so missing number and org yields the
        // number label, 、, the org label, then the suffix.
        StringBuilder checkMsg = new StringBuilder();
        String split = "、";
        if (StringUtils.isBlank(this.getModel().getValue("number"))) { // 模板编码
            checkMsg.append(ResManager.loadKDString("“模板编码”", "WorkflowProcTemplatePlugin_2", "bos-wf-formplugin", new Object[0])).append(split);
        }
        if (this.getModel().getValue("entity") == null) { // 单据
            checkMsg.append(ResManager.loadKDString("“单据”", "WorkflowProcTemplatePlugin_3", "bos-wf-formplugin", new Object[0])).append(split);
        }
        // The name counts as filled when at least one locale value is non-empty. A null name, an
        // empty locale map, or one whose values are all empty all add the name label.
        if (this.getModel().getValue("name") != null && !((ILocaleString) this.getModel().getValue("name")).isEmpty()) {
            boolean hasValue = false;
            for (String value : ((ILocaleString) this.getModel().getValue("name")).values()) {
                if (StringUtils.isNotEmpty(value)) {
                    hasValue = true;
                    break;
                }
            }
            if (!hasValue) {
                checkMsg.append(ResManager.loadKDString("“模板名称”", "WorkflowProcTemplatePlugin_4", "bos-wf-formplugin", new Object[0])).append(split);
            }
        } else { // 模板名称
            checkMsg.append(ResManager.loadKDString("“模板名称”", "WorkflowProcTemplatePlugin_4", "bos-wf-formplugin", new Object[0])).append(split);
        }
        if (StringUtils.isBlank(this.getModel().getValue("identification"))) { // 模板标识
            checkMsg.append(ResManager.loadKDString("“模板标识”", "WorkflowProcTemplatePlugin_5", "bos-wf-formplugin", new Object[0])).append(split);
        }
        if (this.getModel().getValue("category") == null) { // 所属分类
            checkMsg.append(ResManager.loadKDString("“所属分类”", "WorkflowProcTemplatePlugin_6", "bos-wf-formplugin", new Object[0])).append(split);
        }
        if (this.getModel().getValue("org") == null) { // 所属组织
            checkMsg.append(ResManager.loadKDString("“所属组织”", "WorkflowProcTemplatePlugin_7", "bos-wf-formplugin", new Object[0])).append(split);
        }
        if (checkMsg.length() > 0) {
            checkMsg.deleteCharAt(checkMsg.length() - 1);
            checkMsg.append(ResManager.loadKDString("不能为空，请按要求填写。", "WorkflowProcTemplatePlugin_8", "bos-wf-formplugin", new Object[0]));
            this.getView().showTipNotification(checkMsg.toString());
        }
        // Returns true only when no label was appended. The single tip above lists every missing
        // field at once.
        return checkMsg.length() == 0;
    }

    private void beforeSaveOperation() {
        IDataModel model = this.getModel();
        RepositoryService repositoryService = this.getRepositoryService();
        DynamicObject parent = (DynamicObject) model.getValue("parent");

        // A template without a parent is level 1. With a parent, it is the parent's level plus
        // one, so parent level "2" gives "3". The parent's release log, looked up with a null
        // second argument, supplies parentversion. A missing log is only logged, which leaves
        // parentversion as it was.
        Long parentId = null;
        // 无父模板时为第一层
        String level = "1";
        if (parent != null) {
            parentId = (Long) parent.getPkValue();
            ProcTemplateEntity entity = (ProcTemplateEntity) repositoryService.findEntityById(parentId, "wf_proctemplate", "level");
            level = getNextLevel(entity.getLevel());
            // 记录父模版的发布版本号
            ProcTemplateReleaseLogEntity releaseLog = repositoryService.getProcTemplateReleaseLog(parentId, null);
            if (releaseLog != null) {
                model.setValue("parentversion", releaseLog.getVersion());
            } else {
                logger.error(String.format("%s releaseLog is null.", parentId));
            }
        }
        // 设置模版层级
        model.setValue("level", level);

        // entity is non-null here because checkParamBeforeSave cancels a save that has no bill.
        // bizapp is overwritten only when the bill has an app id.
        DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
        // 同步单据所属应用
        if (WfUtils.isNotEmpty(entity.getString("bizappid.id"))) {
            model.setValue("bizapp", entity.getString("bizappid.id"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        // The model is marked unchanged after every operation, whatever its key.
        getModel().setDataChanged(false);
        String operateKey = evt.getOperateKey();
        if ("save".equals(operateKey)) {
            openProcTemplateDesigner(evt);
        }
        // 跨单据复制
        else if ("copy".equals(operateKey)) {
            // A copy counts as cross-bill only when a new bill number was cached and it differs
            // from the original. For example, original A and new B put isCrossBillduplicate =
            // "true", while no new bill, or A again, passes empty params.
            String originalEntityNumber = getPageCache().get("originalEntiityNumber");
            String newEntityNumber = getPageCache().get("newEntiityNumber");
            Map<String, Object> customParams = new HashMap<>(1);
            if (StringUtils.isNotEmpty(newEntityNumber) && !StringUtils.equals(originalEntityNumber, newEntityNumber)) {
                customParams.put("isCrossBillduplicate", "true");
            }
            openProcTemplateDesigner(evt, customParams);
        }
    }

    private void openProcTemplateDesigner(AfterDoOperationEventArgs evt) {
        openProcTemplateDesigner(evt, new HashMap<>());
    }

    private void openProcTemplateDesigner(AfterDoOperationEventArgs evt, Map<String, Object> customParams) {
        // Only the first successful primary key is used, and only if it is a Long. An empty or
        // null result opens nothing.
        List<Object> ids = evt.getOperationResult().getSuccessPkIds();
        if (ids == null || ids.isEmpty()) {
            // 无成功的数据
            return;
        }
        Object id = ids.get(0);
        if (id instanceof Long) {
            ProcTemplatePluginUtil.openProcTemplateDesigner((Long) id, this.getView(), customParams);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String field = evt.getProperty().getName();
        // Fields other than these three get no extra filter.
        switch (field) {
            case "org":
                beforeOrgF7Select(evt);
                break;

            case "parent":
                beforeParentF7Select(evt);
                break;

            case "entity":
                beforeEntityF7Select(evt);
                break;
            default:
                break;
        }
    }

    private void beforeEntityF7Select(BeforeF7SelectEvent evt) {
        // Restricts the bill picker to apps the current user has jurisdiction over. A null or
        // empty set adds no filter, so every bill stays selectable.
        Set<String> apps = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalAppOfCurrentUser();
        if (WfUtils.isNotEmptyForCollection(apps)) {
            evt.getCustomQFilters().add(new QFilter("bizappid.id", "in", apps));
        }
    }

    private void beforeOrgF7Select(BeforeF7SelectEvent evt) {
        // A bill is required first because the org function passed to the picker comes from that
        // bill's main org property. Without a bill, a tip is shown and the picker is cancelled.
        DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
        if (Objects.isNull(entity)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择“单据”，再选择“所属组织”。", "WorkflowProcTemplatePlugin_10", "bos-wf-formplugin", new Object[0]));
            evt.setCancel(true);
            return;
        }

        // 根据单据设置组织的组织功能
        MainEntityType dt = EntityMetadataCache.getDataEntityType(entity.getString("number"));
        String mainOrgPropName = dt.getMainOrg();
        if (WfUtils.isNotEmpty(mainOrgPropName)) {
            MainOrgProp orgProp = (MainOrgProp) dt.getProperty(mainOrgPropName);
            evt.getFormShowParameter().setCustomParam("orgFuncId", orgProp.getOrgFunc());
        }
        // 控制组织列表的权限 流程模板
        List<Long> orgIds = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgByEntity("wf_proctemplate", WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
        }
    }

    private void beforeParentF7Select(BeforeF7SelectEvent evt) {
        // Parent candidates are limited to levels 1 and 2, so a child saved through
        // beforeSaveOperation gets level 2 or 3. Candidates must also match the chosen bill when
        // one is set, and the process type implied by the app id, where "bpm" in any case gives
        // BizFlow.
        QFilter filter = new QFilter("level", "in", new String[]{"1", "2"});
        DynamicObject entity = (DynamicObject) this.getModel().getValue("entity");
        if (entity != null) {
            String entityNumber = entity.getString("number");
            filter.and(new QFilter("entity", "=", entityNumber));
        }
        boolean isBizFlow = "bpm".equalsIgnoreCase(this.getView().getFormShowParameter().getAppId());
        //流程类型进行过滤查询
        filter.and(new QFilter("processtype", "=", isBizFlow ? ModelType.BizFlow.name() : ModelType.AuditFlow.name()));
        evt.addCustomQFilter(filter);
    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent evt) {
        FormShowParameter parameter = evt.getShowParameter();
        // The close callback with action id category routes the new category back to
        // closedCallBack.
        parameter.setCloseCallBack(new CloseCallBack(this, "category"));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        if ("category".equals(evt.getActionId())) {
            // The flag defers the parent tree refresh to beforeClosed, and the returned data
            // becomes the category value.
            this.getPageCache().put(KEY_REFRESHCATEGORY, "true");
            this.getModel().setValue("category", evt.getReturnData());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // The refresh runs before super.beforeClosed, and the flag is removed afterwards whether
        // or not a refresh happened.
        if ("true".equals(this.getPageCache().get(KEY_REFRESHCATEGORY))) {
            refreshTreeListCategories();
        }
        super.beforeClosed(e);
        this.getPageCache().remove(KEY_REFRESHCATEGORY);
    }

    private void refreshTreeListCategories() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // Looks up the tree-list plugin on the parent view by its canonical class name. With no
        // parent view or no such plugin, nothing is refreshed.
        FormViewPluginProxy pluginProxy = parentView.getService(FormViewPluginProxy.class);
        WorkflowProcTemplateTreeListPlugin treeListPlugin = (WorkflowProcTemplateTreeListPlugin) pluginProxy
                .getPlugin(WorkflowProcTemplateTreeListPlugin.class.getCanonicalName());
        if (treeListPlugin == null) {
            return;
        }
        treeListPlugin.refreshCategory();
    }

    private String getNextLevel(String level) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric level.
        int next = Integer.parseInt(level) + 1;
        return String.valueOf(next);
    }

}
