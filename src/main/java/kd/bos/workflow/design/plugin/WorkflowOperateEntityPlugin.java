/*
 * Lets a user pick one or more operations of an entity in a popup and hands them back through
 * returnDataToParent. afterCreateNewData resolves the entity from the "context" custom parameter,
 * fills the entryentity grid with its operations and caches them for searching, and afterBindData
 * then selects the preselected rows. In multi-select mode an ordered list of picks (rowIndex,
 * number, name) kept in the page cache records the order rows were chosen in, and grid clicks,
 * removals in the F7 selected-list control and searches each update that list, the grid selection
 * and a snapshot of the previous grid selection together. OK or a double-click returns the picks,
 * in chosen order for multi-select.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.F7SelectedList;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;

/**
 *
 * Description: 流程模板-实体操作表单插件
 */
public class WorkflowOperateEntityPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener {

    /**
     * Key of the entry grid. Every grid read, selection call and row creation in this plugin goes
     * through it.
     */
    private String ENTRYKEY = "entryentity";
    /**
     * Entry field holding the operation key. It is the value matched against selectValues, stored
     * as "number" in the ordered list and returned as both "id" and "number" in single-select
     * mode.
     */
    private static final String FCODE = "FCode";

    // F7多选组件控件标识
    private static final String SELECTED_LIST_KEY = "f7selectedlistap";

    /**
     * Page-cache key for the JSON list of picks in the order the user chose them. Each item is a
     * map with rowIndex, number and name, and rowIndex is -1 while a search hides that row.
     */
    private static final String ORDERED_SELECTION_CACHE = "orderedSelectionCache";
    /**
     * Page-cache key for the JSON snapshot of the grid's selected row indices.
     * syncOrderedSelectionWithGrid diffs against this snapshot to find what a click changed.
     */
    private static final String PREV_SELECTED_ROWS_CACHE = "prevSelectedRowsCache";

    /**
     * Custom parameter set to "true" in afterCreateNewData. getOperations reads it later to decide
     * whether WfUtils.filterEntityOperations narrows the list.
     */
    private static final String FILTERENTITYOPERATIONS = "filterEntityOperations";
    private static final String TIPS_FLEXPANEL = "tips_flexpanel";
    private static final String STR_TRUE = "true";
    private static final String CUSTOMEVENTPLUGIN = "kd.bos.bec.service.formplugin.CustomExecutionOperationPlugin";

    // 按名称/编码搜索控件标识
    private static final String SEARCH_KEY = "searchap";

    // 全部操作数据缓存（用于搜索时过滤）
    private static final String ALL_OPERATIONS_CACHE = "allOperationsCache";

    /**
     * Callback action ids compared in lower case. For these ids the operation filter applies only
     * when the callback class is CUSTOMEVENTPLUGIN.
     */
    private static final List<String> NOT_FILTER_SCENES = Arrays.asList("operationcallback", "extendbtns_operationname");

    /**
     * Wires the OK and cancel buttons, grid row clicks and search Enter to this plugin. In
     * multi-select mode it also wires the F7 selected-list removal events.
     */
    @Override
    public void initialize() {
        Button btn = this.getView().getControl("btnok");
        btn.addClickListener(this);

        Button btncel = this.getView().getControl("btncancel");
        btncel.addClickListener(this);

        EntryGrid entryGrid = this.getView().getControl(ENTRYKEY);
        entryGrid.addRowClickListener(this);

        // 初始化搜索控件回车事件，支持按名称/编码模糊搜索
        Search search = this.getView().getControl(SEARCH_KEY);
        // The search control is optional. Without it no search handler is registered and the grid
        // always shows the full list.
        if (search != null) {
            search.addEnterListener(evt -> handleSearch(evt.getText()));
        }

        // 注册F7多选组件的删除监听器
        if (isMultiSelectMode()) {
            F7SelectedList f7SelectedList = this.getView().getControl(SELECTED_LIST_KEY);
            if (f7SelectedList != null) {
                // A single removal passes the removed item's value as the event parameter. That
                // value is the operation number set in updateSelectedListControl, so it is matched
                // against "number" in the ordered list.
                f7SelectedList.addF7SelectedListRemoveListener(event -> {
                    // 单个删除：通过编码从orderedList中精确移除
                    if (event.getParam() != null) {
                        removeFromOrderedListByNumber(event.getParam().toString());
                    }
                });
                // Remove-all drops every pick, including picks whose rows are hidden by a search.
                f7SelectedList.addF7SelectedListRemoveAllListener(event -> {
                    // 全部删除：清空orderedList和grid选中，重置缓存
                    clearOrderedList();
                });
            }
        }
    }

    /**
     * Sets up the tips panel and filter flag first, then loads operations. The order is required
     * because getOperations reads the FILTERENTITYOPERATIONS parameter written here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter params = this.getView().getFormShowParameter();
        // 默认隐藏提示信息面板
        this.getView().setVisible(false, TIPS_FLEXPANEL);
        CloseCallBack closeCallBack = this.getView().getFormShowParameter().getCloseCallBack();
        if (closeCallBack != null) {
            String closeCallBackId = closeCallBack.getActionId();
            String pluginName = closeCallBack.getClassName();
            // Filtering is considered only when the callback carries an action id. The id must
            // also be outside NOT_FILTER_SCENES, or else the callback class must be
            // CUSTOMEVENTPLUGIN. For example, an id of "OperationCallback" is lower-cased into the
            // list and is skipped unless the class matches.
            if (WfUtils.isNotEmpty(closeCallBackId) && (!NOT_FILTER_SCENES.contains(closeCallBackId.toLowerCase()) || CUSTOMEVENTPLUGIN.equals(pluginName))) {
                // 是否配置成显示表单中的所有操作
                boolean isShowFormOperation = WfConfigurationUtil.ifShowFormOperation();
                if (!isShowFormOperation) {//不显示所有操作的情况下 显示提示信息
                    this.getView().setVisible(true, TIPS_FLEXPANEL);
                    // Written before getOperations runs, so getOperations applies
                    // WfUtils.filterEntityOperations to the list it returns.
                    params.setCustomParam(FILTERENTITYOPERATIONS,STR_TRUE);
                    params.getFormConfig().setCaption(new LocaleString(ResManager.loadKDString("实体操作","WorkflowOperateEntityPlugin_11", "bos-wf-formplugin", new Object[0])));
                }
            }
        }

        List<Operation> operations = getOperations(params);

        // A null list means getOperations already showed an error and closed the view, so no rows
        // are built.
        if (null != operations) {
            // 将操作数据加载进表单的实体字段中
            setEntryEntityData(params, operations);
            // 如果是多选，则设置CheckBox
            setSelCheckBox(params);
            // 更新页面的值
            this.getView().updateView();
        }
    }

    /**
     *
     * Description: 设置CheckBox（多选模式下）
     */
    @SuppressWarnings("unchecked")
    private void setSelCheckBox(FormShowParameter params) {
        // "selchexkbox" is forwarded as-is in a metadata update of the grid. A new random
        // colDefsGUID is generated for each such update.
        Object selCheckBox = params.getCustomParam("selchexkbox");
        if (WfUtils.isNotEmptyString(selCheckBox)) {
            @SuppressWarnings("rawtypes")
            Map<String, Object> prop = new HashMap();
            prop.put("selchexkbox", selCheckBox);
            prop.put("colDefsGUID", UUID.randomUUID().toString());
            this.getView().updateControlMetadata(ENTRYKEY, prop);
        }
    }

    /**
     * 将操作数据加载进表单的实体字段中
     * @param params
     * @param operations
     */
    private void setEntryEntityData(FormShowParameter params, List<Operation> operations) {

        // Comma-separated operation keys to preselect. Each piece is compared exactly, with no
        // trimming.
        Object selectValues = params.getCustomParam("selectValues");

        List<Integer> selectIndexList = new ArrayList<>();

        IDataModel model = this.getModel();
        // i tracks the row created by createNewEntryRow. It lines up with that row only when the
        // entry starts with no rows.
        int i = 0;
        String operationKey = null;
        for(Operation operation : operations) {
            operationKey = operation.getKey();
            model.createNewEntryRow(ENTRYKEY);
            model.setValue(FCODE, operationKey, i);
            model.setValue("FName", operation.getName(), i);
            model.setValue("FType", operation.getOperationType(), i);
            model.setValue("FId", operation.getId(), i);

            // Example: with selectValues "save,submit", rows whose key is exactly "save" or
            // "submit" have their index recorded. A piece such as " submit" with a leading space
            // would not match here.
            if (WfUtils.isNotEmptyString(selectValues)
                    && Arrays.asList(selectValues.toString().split(",")).contains(operationKey)) {
                selectIndexList.add(i);
            }
            i++;
        }

        // 缓存所有操作数据，用于搜索时过滤
        cacheAllOperations(operations);

        // 备份选中行数据
        this.getPageCache().put("selectIndexList", SerializationUtils.toJsonString(selectIndexList));
    }

    /**
     * 获取表单实体操作数据
     */
    @SuppressWarnings("unchecked")
    private List<Operation> getOperations(FormShowParameter params) {
        // The "context" parameter is read as a map without a null check. nodeProperties takes
        // precedence over processProperties when both are present.
        Map<String, Object> extendData = (Map<String, Object>) params.getCustomParam("context");
        Map<String, Object> nodeProperties = (Map<String, Object>) extendData.get("nodeProperties");
        Map<String, Object> processProperties = (Map<String, Object>) extendData.get("processProperties");
        String entityId = null;
        String formKey = "";
        if (nodeProperties != null) {
            formKey = (String) nodeProperties.get("formKey");
            entityId=(String)nodeProperties.get("entityId");
        } else if (processProperties != null) {
            formKey = (String) processProperties.get("entraBill");
        }
        // Fails only when both the form key and the entity id are empty. The user sees a message,
        // the view closes, and null is returned for the caller to check.
        if (WfUtils.isEmptyString(formKey)&&WfUtils.isEmpty(entityId)) {
            this.getView().showMessage(ResManager.loadKDString("界面元数据或实体元数据不能为空。",
                    "WorkflowOperateEntityPlugin_1", "bos-wf-formplugin", new Object[0]));
            this.getView().close();
            return null;
        }

        // 自动任务节点通过nodeProperties中的service.entityId获取实体的id
        String autoTask = (String) extendData.get("autoTask");
        // For auto tasks with node properties, service.entityId replaces any entityId taken from
        // nodeProperties.
        if(WfUtils.isNotEmpty(autoTask) && nodeProperties != null){
            entityId = (String) nodeProperties.get("service.entityId");
        }else if(WfUtils.isEmpty(entityId)){
            // Otherwise, when no entity id is known, the form key is resolved to a form id by
            // number. That form's runtime metadata then supplies its entity id.
            if(WfUtils.isNotEmpty(formKey)){
                MetadataReader reader = new MetadataReader();
                String formId = reader.loadIdByNumber(formKey, MetaCategory.Form);
                FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
                entityId = formMetadata.getEntityId();
            }
        }
        // 根据实体Id获取实体元数据
        EntityMetadata metadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
        // 获取实体的操作列表
        List<Operation> operations = metadata.getRootEntity().getOperations();

        // The "optionalActions" numbers and the operation list are passed together to
        // ProcTemplatePluginUtil.filterOptionalDatas. That call's return value is not used.
        Collection<String> optionalNumbers = (Collection<String>) params.getCustomParam("optionalActions");
        ProcTemplatePluginUtil.filterOptionalDatas(operations, optionalNumbers);

        Object filterEntityOperations = params.getCustomParam(FILTERENTITYOPERATIONS);
        boolean isFilterEntityOperation = false;
        // Any case of "true" turns filtering on. A missing parameter leaves it off.
        if(filterEntityOperations != null){
            isFilterEntityOperation = STR_TRUE.equalsIgnoreCase(filterEntityOperations.toString());
        }
        if(isFilterEntityOperation){
            // 过滤实体操作
            operations = WfUtils.filterEntityOperations(metadata, operations);
        }

        return operations;
    }

    /**
     * Binding runs after afterCreateNewData has filled the grid, so restoring selection here can
     * address the new rows.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据是否多选模式控制F7多选组件可见性
        this.getView().setVisible(isMultiSelectMode(), SELECTED_LIST_KEY);
        setSelectRows();
    }

    /**
     *
     * Description: 设置默认选中行
     */
    @SuppressWarnings("unchecked")
    private void setSelectRows() {
        // 多选模式下尝试从缓存恢复已选中的顺序和行
        if (isMultiSelectMode()) {
            String orderedCache = this.getPageCache().get(ORDERED_SELECTION_CACHE);
            if (WfUtils.isNotEmpty(orderedCache)) {
                // 有有序缓存，从缓存恢复选中行和F7控件
                restoreSelectionsFromOrderedCache();
                return;
            }
        }

        // 从selectIndexList缓存恢复选中行
        String selectIndexCache = this.getPageCache().get("selectIndexList");
        if (WfUtils.isNotEmpty(selectIndexCache)) {
            // Indices come back from JSON, and the loop converts them to a primitive array for
            // selectRows. The first index becomes the focused row.
            List<Integer> selectIndexList = (List<Integer>) SerializationUtils.fromJsonString(selectIndexCache, List.class);
            if (0 != selectIndexList.size()) {
                AbstractGrid grid = this.getView().getControl(ENTRYKEY);
                int[] selectIndex = new int[selectIndexList.size()];
                for (int j = 0; j < selectIndexList.size(); j++) {
                    selectIndex[j] = (int) selectIndexList.get(j);
                }
                grid.selectRows(selectIndex, selectIndex[0]);
            }
        }

        // 多选模式下初始化有序选择缓存（如果从selectIndex恢复了选中行）
        if (isMultiSelectMode()) {
            initOrderedSelectionFromSelectValues();
            // 初始化prevSelectedRows快照
            updatePrevSelectedFromGrid();
        }
    }

    /**
     * 从有序选择缓存恢复选中行和F7多选控件
     */
    private void restoreSelectionsFromOrderedCache() {
        // Items with rowIndex -1 belong to rows hidden by a search. They are kept in the list and
        // shown in the F7 control, but are not selected in the grid.
        List<Map<String, Object>> orderedList = getOrderedSelectionFromCache();
        if (!orderedList.isEmpty()) {
            // 设置grid选中行
            AbstractGrid grid = this.getView().getControl(ENTRYKEY);
            List<Integer> validIndices = new ArrayList<>();
            for (Map<String, Object> item : orderedList) {
                // rowIndex goes through Number because it has passed through a JSON round trip in
                // the page cache.
                int idx = ((Number) item.get("rowIndex")).intValue();
                if (idx >= 0) {
                    validIndices.add(idx);
                }
            }
            if (!validIndices.isEmpty()) {
                int[] selectIndex = new int[validIndices.size()];
                for (int i = 0; i < validIndices.size(); i++) {
                    selectIndex[i] = validIndices.get(i);
                }
                grid.selectRows(selectIndex, selectIndex[0]);
            }
        }
        // 恢复F7多选控件
        updateSelectedListControl(orderedList);
        // 初始化prevSelectedRows快照
        updatePrevSelectedFromGrid();
    }

    /**
     * 从selectValues初始化有序选择缓存（当F7控件初始化时）
     */
    private void initOrderedSelectionFromSelectValues() {
        // Builds the ordered list in the order the keys appear in selectValues, not in grid order.
        // Example: "save,submit" with submit on row 0 and save on row 2 gives [save(2),
        // submit(0)], so the F7 control lists save first.
        FormShowParameter params = this.getView().getFormShowParameter();
        Object selectValues = params.getCustomParam("selectValues");
        if (!WfUtils.isNotEmptyString(selectValues)) {
            return;
        }

        String[] keys = selectValues.toString().split(",");
        IDataModel model = this.getModel();
        int rowCount = model.getEntryRowCount(ENTRYKEY);

        // 构建 number → rowIndex 映射
        Map<String, Integer> keyToIndex = new HashMap<>();
        // When two rows share a code, the later row's index is the one kept in the map.
        for (int i = 0; i < rowCount; i++) {
            Object val = model.getValue(FCODE, i);
            if (val != null) {
                keyToIndex.put(val.toString(), i);
            }
        }

        // 构建有序列表（按selectValues的顺序）
        List<Map<String, Object>> orderedList = new ArrayList<>();
        for (String key : keys) {
            String trimKey = key.trim();
            Integer rowIndex = keyToIndex.get(trimKey);
            // Keys with no matching row are dropped. Keys are trimmed here, unlike in
            // setEntryEntityData.
            if (rowIndex != null) {
                Map<String, Object> item = new HashMap<>();
                item.put("rowIndex", rowIndex);
                item.put("number", trimKey);
                Object name = model.getValue("FName", rowIndex);
                // The number stands in as the display name when the row has no name.
                item.put("name", name != null ? name.toString() : trimKey);
                orderedList.add(item);
            }
        }

        saveOrderedSelectionToCache(orderedList);
        updateSelectedListControl(orderedList);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Single-select mode keeps no ordered list, so row clicks need no bookkeeping.
        if (!isMultiSelectMode()) {
            return;
        }
        // Grid点击行时，同步orderedList：删除取消勾选的，追加新勾选的
        syncOrderedSelectionWithGrid();
    }

    /**
     * 同步orderedList与grid选中状态：只处理实际变化的行（增量同步）
     * 避免使用 selectRows() 全量替换
     */
    @SuppressWarnings("unchecked")
    private void syncOrderedSelectionWithGrid() {
        AbstractGrid grid = this.getView().getControl(ENTRYKEY);
        // Example: snapshot {0,2} and current selection {2,3} give added {3} and removed {0}. The
        // pick on row 0 leaves the ordered list and row 3 is appended at its end, so earlier picks
        // keep their positions.
        int[] currentSelectedRows = grid.getEntryState().getSelectedRows();
        Set<Integer> prevSelectedSet = getPreviousSelectedRows();
        Set<Integer> currentSelectedSet = new HashSet<>(currentSelectedRows.length);
        for (int row : currentSelectedRows) {
            currentSelectedSet.add(row);
        }

        // 计算增量：新勾选的行和取消勾选的行
        Set<Integer> added = new HashSet<>(currentSelectedSet);
        added.removeAll(prevSelectedSet);
        Set<Integer> removed = new HashSet<>(prevSelectedSet);
        removed.removeAll(currentSelectedSet);

        // 保存当前点击行为新的之前选中行（为下次比较做准备）
        savePreviousSelectedRows(currentSelectedSet);

        if (added.isEmpty() && removed.isEmpty()) {
            return; // 无变化
        }

        List<Map<String, Object>> orderedList = getOrderedSelectionFromCache();
        boolean changed = false;

        // 1. 删除取消勾选的行
        if (!removed.isEmpty()) {
            Iterator<Map<String, Object>> iter = orderedList.iterator();
            while (iter.hasNext()) {
                Map<String, Object> item = iter.next();
                int rowIndex = ((Number) item.get("rowIndex")).intValue();
                // Items with rowIndex -1 are never removed here. A pick hidden by a search
                // survives clicks on the visible rows.
                if (rowIndex >= 0 && removed.contains(rowIndex)) {
                    iter.remove();
                    changed = true;
                }
            }
        }

        // 2. 追加新勾选的行（只添加不在orderedList中已有的行）
        if (!added.isEmpty()) {
            // 构建已有行索引集合
            Set<Integer> existingRows = new HashSet<>();
            // existingRows guards against appending a row that is already in the ordered list
            // under its current index.
            for (Map<String, Object> item : orderedList) {
                int ri = ((Number) item.get("rowIndex")).intValue();
                if (ri >= 0) existingRows.add(ri);
            }

            IDataModel model = this.getModel();
            // 按grid渲染顺序遍历新增的行
            for (int row : currentSelectedRows) {
                if (added.contains(row) && !existingRows.contains(row)) {
                    Map<String, Object> newItem = new HashMap<>();
                    newItem.put("rowIndex", row);
                    Object num = model.getValue(FCODE, row);
                    newItem.put("number", num != null ? num.toString() : "");
                    Object name = model.getValue("FName", row);
                    newItem.put("name", name != null ? name.toString() : "");
                    orderedList.add(newItem);
                    changed = true;
                }
            }
        }

        // Cache and F7 control are rewritten only when the list actually changed. A change that
        // only touches hidden items, for example, leaves both as they were.
        if (changed) {
            saveOrderedSelectionToCache(orderedList);
            updateSelectedListControl(orderedList);
        }
    }

    /**
     * F7多选控件删除某项时，从orderedList中移除对应number的项
     */
    private void removeFromOrderedListByNumber(String number) {
        // Only the first item with that number is removed. The list is saved even when nothing
        // matched.
        List<Map<String, Object>> orderedList = getOrderedSelectionFromCache();
        int removedRowIndex = -1;
        Iterator<Map<String, Object>> iter = orderedList.iterator();
        while (iter.hasNext()) {
            Map<String, Object> item = iter.next();
            if (number.equals(item.get("number"))) {
                removedRowIndex = ((Number) item.get("rowIndex")).intValue();
                iter.remove();
                break;
            }
        }
        saveOrderedSelectionToCache(orderedList);

        // 同步更新grid选中状态
        if (removedRowIndex >= 0) {
            syncGridSelection(orderedList);
        }
        // 同步F7控件
        updateSelectedListControl(orderedList);
    }

    /**
     * F7多选控件删除全部时，清空orderedList
     */
    private void clearOrderedList() {
        // An empty list clears the cached picks, the grid selection and the F7 control in one
        // pass.
        List<Map<String, Object>> emptyList = new ArrayList<>();
        saveOrderedSelectionToCache(emptyList);

        // 清空grid选中行
        syncGridSelection(emptyList);

        // 同步F7控件
        updateSelectedListControl(emptyList);
    }

    /**
     * 根据orderedList同步设置grid的选中状态
     */
    private void syncGridSelection(List<Map<String, Object>> orderedList) {
        // Replaces the whole grid selection with the visible picks, in ordered-list order. The
        // first pick becomes the focused row, and an empty selection uses focus row 0.
        AbstractGrid grid = this.getView().getControl(ENTRYKEY);
        // 构建rowIndex数组
        List<Integer> validIndices = new ArrayList<>();
        for (Map<String, Object> item : orderedList) {
            int idx = ((Number) item.get("rowIndex")).intValue();
            if (idx >= 0) validIndices.add(idx);
        }
        if (validIndices.isEmpty()) {
            grid.selectRows(new int[0], 0);
        } else {
            int[] selectedRows = new int[validIndices.size()];
            for (int i = 0; i < validIndices.size(); i++) {
                selectedRows[i] = validIndices.get(i);
            }
            grid.selectRows(selectedRows, selectedRows[0]);
        }
        // 更新prevSelectedRows快照
        updatePrevSelectedFromGrid();
    }

    /**
     * 判断是否为多选模式
     */
    private boolean isMultiSelectMode() {
        Object selCheckBox = this.getView().getFormShowParameter().getCustomParam("selchexkbox");
        // True only when the parameter text parses as true, ignoring case. For example "TRUE"
        // gives true, while "1" or "yes" give false.
        return WfUtils.isNotEmptyString(selCheckBox) && Boolean.parseBoolean(selCheckBox.toString());
    }

    /**
     * 从缓存获取有序选择列表
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getOrderedSelectionFromCache() {
        // Returns a new empty list when nothing is cached. Callers may modify the result and must
        // save it back for the change to stick.
        String cache = this.getPageCache().get(ORDERED_SELECTION_CACHE);
        if (WfUtils.isNotEmpty(cache)) {
            return (List<Map<String, Object>>) SerializationUtils.fromJsonString(cache, List.class);
        }
        return new ArrayList<>();
    }

    /**
     * 保存有序选择列表到缓存
     */
    private void saveOrderedSelectionToCache(List<Map<String, Object>> orderedList) {
        // Overwrites the whole cached list each time, so callers always pass the full list.
        this.getPageCache().put(ORDERED_SELECTION_CACHE, SerializationUtils.toJsonString(orderedList));
    }

    /**
     * 更新F7多选控件，显示按选择顺序排列的已选项
     */
    @SuppressWarnings("unchecked")
    private void updateSelectedListControl(List<Map<String, Object>> orderedList) {
        // Nothing happens if the form has no F7 selected-list control.
        F7SelectedList f7SelectedList = this.getView().getControl(SELECTED_LIST_KEY);
        if (f7SelectedList == null) {
            return;
        }
        List<ValueTextItem> items = new ArrayList<>(orderedList.size());
        for (Map<String, Object> item : orderedList) {
            // The value becomes the operation number and the text becomes the name. The remove
            // listener relies on this value to find the pick again.
            String value = item.get("number") != null ? item.get("number").toString() : "";
            String text = item.get("name") != null ? item.get("name").toString() : "";
            items.add(new ValueTextItem(value, text));
        }
        f7SelectedList.addItems(items);
    }

    @Override
    public void click(EventObject evt) {
        // Button keys are compared case-insensitively. Any other clickable control is ignored.
        String key = ((Control)evt.getSource()).getKey();
        if (key.equalsIgnoreCase("btnok")) {
            returnDataToParent();
        } else if (key.equalsIgnoreCase("btncancel")) {
            this.getView().close();
        }
    }

    /**
     * 返回选中数据给父页面
     */
    @SuppressWarnings("unchecked")
    private void returnDataToParent() {
        FormShowParameter params = this.getView().getFormShowParameter();
        Object selCheckBox = params.getCustomParam("selchexkbox");
        // Uses the same test as isMultiSelectMode. Multi-select returns the cached ordered list,
        // so picks hidden by the current search are still returned.
        if (WfUtils.isNotEmptyString(selCheckBox) && Boolean.parseBoolean(selCheckBox.toString())) {
            // 多选，使用orderedList缓存，按选择顺序返回
            List<Map<String, Object>> orderedList = getOrderedSelectionFromCache();
            if (orderedList.isEmpty()) {
                this.getView().showMessage(ResManager.loadKDString("没有选中行。", "WorkflowOperateEntityPlugin_2", "bos-wf-formplugin", new Object[0]));
                return;
            }
            // Each returned map carries only name and number, in the order the user chose them.
            List<Map<String, Object>> paramList = new ArrayList<>(orderedList.size());
            for (Map<String, Object> item : orderedList) {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("name", item.get("name"));
                paramMap.put("number", item.get("number"));
                paramList.add(paramMap);
            }
            this.getView().returnDataToParent(paramList);
            this.getView().close();
        } else {
            // 单选，获取选中行传递给父页面
            AbstractGrid grid = this.getView().getControl(ENTRYKEY);
            int[] rowKeys = grid.getEntryState().getSelectedRows();
            if(rowKeys.length > 0) {
                IDataModel model = this.getModel();
                // 由于是单选，所以只取第一个选中的行
                int rowKey = rowKeys[0];
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("id", model.getValue(FCODE, rowKey));
                paramMap.put("name", model.getValue("FName", rowKey));
                paramMap.put("number", model.getValue(FCODE, rowKey));
                paramMap.put("type", model.getValue("FType", rowKey));
                this.getView().returnDataToParent(paramMap);
                this.getView().close();
            } else {
                this.getView().showMessage(ResManager.loadKDString("没有选中行。", "WorkflowOperateEntityPlugin_2", "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 从Grid当前选中状态更新prevSelectedRows快照
     */
    private void updatePrevSelectedFromGrid() {
        AbstractGrid grid = this.getView().getControl(ENTRYKEY);
        // Builds the set from the live grid selection so that later diffs start from what is
        // really selected.
        int[] rows = grid.getEntryState().getSelectedRows();
        Set<Integer> set = new HashSet<>(rows.length);
        for (int r : rows) {
            set.add(r);
        }
        savePreviousSelectedRows(set);
    }

    /**
     * 从缓存获取之前的选中行索引
     */
    @SuppressWarnings("unchecked")
    private Set<Integer> getPreviousSelectedRows() {
        // With no cached snapshot the result is empty. The first click then treats every selected
        // row as newly added.
        String cache = this.getPageCache().get(PREV_SELECTED_ROWS_CACHE);
        if (WfUtils.isNotEmpty(cache)) {
            // The JSON list comes back as generic numbers, so each is converted to an Integer.
            List<Number> list = (List<Number>) SerializationUtils.fromJsonString(cache, List.class);
            Set<Integer> result = new HashSet<>(list.size());
            for (Number item : list) {
                result.add(item.intValue());
            }
            return result;
        }
        return new HashSet<>();
    }

    /**
     * 保存之前的选中行索引
     */
    private void savePreviousSelectedRows(Set<Integer> rows) {
        // Stored as a JSON list because the page cache holds strings.
        this.getPageCache().put(PREV_SELECTED_ROWS_CACHE, SerializationUtils.toJsonString(new ArrayList<>(rows)));
    }

    /**
     * 缓存所有操作数据到页面缓存
     */
    @SuppressWarnings("unchecked")
    private void cacheAllOperations(List<Operation> operations) {
        // Keeps code, name, type and id per operation so handleSearch can rebuild the grid without
        // reading metadata again.
        List<Map<String, Object>> opList = new ArrayList<>(operations.size());
        for (Operation operation : operations) {
            Map<String, Object> item = new HashMap<>();
            item.put("code", operation.getKey());
            Object name = operation.getName();
            // The name is stored as a string, or as an empty string when null.
            item.put("name", name != null ? name.toString() : "");
            item.put("type", operation.getOperationType());
            item.put("id", operation.getId());
            opList.add(item);
        }
        this.getPageCache().put(ALL_OPERATIONS_CACHE, SerializationUtils.toJsonString(opList));
    }

    /**
     * 从缓存获取所有操作数据
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> getAllOperationsFromCache() {
        String cache = this.getPageCache().get(ALL_OPERATIONS_CACHE);
        if (WfUtils.isNotEmpty(cache)) {
            return (List<Map<String, Object>>) SerializationUtils.fromJsonString(cache, List.class);
        }
        return new ArrayList<>();
    }

    /**
     * 处理搜索/过滤操作：按名称或编码模糊匹配，动态重建Grid行
     * @param keyword 搜索关键字
     */
    private void handleSearch(String keyword) {
        // Searching before any operations are cached does nothing.
        List<Map<String, Object>> allOps = getAllOperationsFromCache();
        if (allOps.isEmpty()) {
            return;
        }

        // 按关键字过滤
        List<Map<String, Object>> filtered;
        // A blank or whitespace-only keyword restores the full cached list.
        if (WfUtils.isEmptyString(keyword) || keyword.trim().isEmpty()) {
            // 关键字为空，显示全部
            filtered = new ArrayList<>(allOps);
        } else {
            // Matching is a case-insensitive substring test on code or name. Example: " Sub "
            // becomes "sub" and matches a code such as "submit".
            String lowerKeyword = keyword.trim().toLowerCase();
            filtered = new ArrayList<>();
            for (Map<String, Object> op : allOps) {
                String code = op.get("code") != null ? op.get("code").toString().toLowerCase() : "";
                String name = op.get("name") != null ? op.get("name").toString().toLowerCase() : "";
                if (code.contains(lowerKeyword) || name.contains(lowerKeyword)) {
                    filtered.add(op);
                }
            }
        }

        // 重建Grid数据
        rebuildEntryData(filtered);
    }

    /**
     * 动态重建Grid的数据行，保留多选状态
     * @param operations 过滤后的操作列表
     */
    @SuppressWarnings("unchecked")
    private void rebuildEntryData(List<Map<String, Object>> operations) {
        // Rebuilds the grid from the given list and remaps picks to the new row indices. The grid
        // selection is cleared, so single-select mode loses its selected row after a search.
        IDataModel model = this.getModel();

        // 1. 清除现有Grid数据（从后往前删除）
        int rowCount = model.getEntryRowCount(ENTRYKEY);
        // Deleting from the last row down keeps the remaining indices valid while rows are
        // removed.
        for (int i = rowCount - 1; i >= 0; i--) {
            model.deleteEntryRow(ENTRYKEY, i);
        }

        // 2. 收集当前已选中的操作编码（用于重新选中）
        Set<String> selectedNumbers = new HashSet<>();
        if (isMultiSelectMode()) {
            List<Map<String, Object>> orderedList = getOrderedSelectionFromCache();
            for (Map<String, Object> item : orderedList) {
                if (item.get("number") != null) {
                    selectedNumbers.add(item.get("number").toString());
                }
            }
        }

        // 3. 重新创建Grid行
        List<Integer> selectIndexList = new ArrayList<>();
        // 同时建立新的 key → 新rowIndex 映射
        Map<String, Integer> newKeyToIndex = new HashMap<>(operations.size());

        for (int i = 0; i < operations.size(); i++) {
            Map<String, Object> op = operations.get(i);
            String code = op.get("code") != null ? op.get("code").toString() : "";

            model.createNewEntryRow(ENTRYKEY);
            model.setValue(FCODE, code, i);
            model.setValue("FName", op.get("name"), i);
            model.setValue("FType", op.get("type"), i);
            // FId is filled from the cached id so that rebuilt rows carry the same fields as the
            // original load.
            model.setValue("FId", op.get("id"), i);

            newKeyToIndex.put(code, i);

            // selectIndexList is built in grid order. The ordered list, not this list, keeps the
            // order of choosing.
            if (selectedNumbers.contains(code)) {
                selectIndexList.add(i);
            }
        }

        // 4. 刷新视图
        this.getView().updateView();

        // 5. 更新orderedList中每项的rowIndex（搜索后行索引变化）
        AbstractGrid grid = this.getView().getControl(ENTRYKEY);
        // 先清空grid选中
        grid.selectRows(new int[0], 0);

        if (isMultiSelectMode()) {
            List<Map<String, Object>> orderedList = getOrderedSelectionFromCache();
            // 更新每项的rowIndex为新Grid中的行索引
            for (Map<String, Object> item : orderedList) {
                String number = item.get("number") != null ? item.get("number").toString() : "";
                Integer newIndex = newKeyToIndex.get(number);
                // Picks filtered out by the search get rowIndex -1. They stay in the list and
                // reappear when a later search shows their rows again.
                item.put("rowIndex", newIndex != null ? newIndex : -1);
            }
            // 保存更新后的orderedList
            saveOrderedSelectionToCache(orderedList);

            // 恢复Grid选中状态
            if (!selectIndexList.isEmpty()) {
                int[] selectIndex = new int[selectIndexList.size()];
                for (int j = 0; j < selectIndexList.size(); j++) {
                    selectIndex[j] = selectIndexList.get(j);
                }
                // The first reselected row in grid order becomes the focused row.
                grid.selectRows(selectIndex, selectIndex[0]);
            }

            updateSelectedListControl(orderedList);
            // The snapshot is refreshed to match the reselected rows, so the next click's diff
            // starts from the rebuilt grid.
            updatePrevSelectedFromGrid();
        }
    }

    /**
     * A double-click on a row behaves like the OK button, using whatever selection is current.
     */
    public void entryRowDoubleClick(RowClickEvent evt) {
        returnDataToParent();
    }

}
