/*
 * Manages the list page for "bpm_ext_register" records. It shows "-" in empty target-name and rpc
 * columns, sorts rows newest-created first, and on each row click enables or disables the
 * enable/disable buttons from the enable state of the selected rows. Before operations it takes
 * over "enable": it checks a permission, finds duplicate combinations among the selected rows and
 * against other enabled records, then either reports errors or updates the rows itself and
 * refreshes. It blocks "delete" when a selected preset record is not deletable. Each enable
 * attempt that reaches the duplicate check is logged as success or failure.
 */
package kd.bos.workflow.bpm.ext.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;

public class RelaExtRegisterListPlugin extends AbstractListPlugin implements ClickListener {
    private static final String FIELD_BREAK_ENTITY_NUMBER = "breakentitynumber";
    private static final String FIELD_TARGET_ENTITY_NUMBER = "targetentitynumber";
    /**
     * mode "2" marks a service-interface (rpc) record and "1" a relation record, as the duplicate
     * checks and the preset delete rule read it.
     */
    private static final String FIELD_MODE = "mode";
    private static final String FIELD_ENABLE = "enable";
    private static final String FIELD_RPC = "rpc";
    /** 启用 */
    private static final String OPERATE_ENABLE = "enable";
    /** 禁用 */
    private static final String OPERATE_DISABLE = "disable";

    @Override
    public void initialize() {
        super.initialize();
        BillList list = this.getView().getControl("billlistap");
        // Newest-created records come first; refresh() applies the same order again after an
        // enable.
        list.setOrderBy("createdatefield desc");
    }

    @Override
    public void packageData(PackageDataEvent e) {
        ColumnDesc source = (ColumnDesc) e.getSource();
        String key = source.getKey();

        // The target name is a multi-language value, so emptiness is tested through ILocaleString;
        // a null or empty name shows as "-".
        if ("targetentitynumber.name".equals(key)) {
            Object value = e.getRowData().get("targetentitynumber.name");
            if (value == null || ((ILocaleString) value).isEmpty()) {
                e.setFormatValue("-");
            }
        }

        // A blank rpc value (null, empty or whitespace) shows as "-"; super.packageData runs only
        // after both checks.
        if (FIELD_RPC.equals(key)) {
            String value = (String) e.getRowData().get(FIELD_RPC);
            if (StringUtils.isBlank(value)) {
                e.setFormatValue("-");
            }
        }
        super.packageData(e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the "enable" and "delete" keys are handled here; any other operation passes through
        // unchanged.
        String operationKey = ((FormOperate) args.getSource()).getOperateKey();

        if (StringUtils.equals(operationKey, OPERATE_ENABLE)) {
            enableConfig(args);
            // Cancel is set after enableConfig in every case, so the platform's own enable
            // operation never runs; enableConfig saves the rows itself through
            // SaveServiceHelper.update.
            args.setCancel(true);
        } else if (StringUtils.equals(operationKey, "delete")) {
            // For delete, only the selected rows that are preset ("preset" = "1") are queried; if
            // none of them are preset, the method returns and the delete goes ahead.
            ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
            if (WfUtils.isNotEmptyForCollection(rows)) {
                List<Long> pkIdList = rows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
                QFilter qFilter = new QFilter("id", "in", pkIdList);
                QFilter presetFilter = new QFilter("preset", "=", "1");
                DynamicObjectCollection presetData = QueryServiceHelper.query("bpm_ext_register",
                        "id,mode,relacondition", new QFilter[]{qFilter, presetFilter});
                if (presetData == null || presetData.isEmpty()) {
                    return;
                }
                // A preset record is deletable only when mode is "1" and its relacondition is
                // blank or lacks "targetfield"; any other preset record, such as mode "2", or mode
                // "1" with "targetfield" in relacondition, blocks the delete for the whole
                // selection.
                boolean hasUndeletablePreset = presetData.stream().anyMatch(item -> {
                    String mode = item.getString("mode");
                    String relaCondition = item.getString("relacondition");
                    if ("1".equals(mode) && (StringUtils.isBlank(relaCondition) || !relaCondition.contains("targetfield"))) {
                        return false;
                    }
                    return true;
                });
                if (hasUndeletablePreset) {
                    getView().showErrorNotification(ResManager.loadKDString("预制数据不允许删除。", "RelaExtRegisterListPlugin_02", "bos-wf-formplugin"));
                    args.setCancel(true);
                }
            }
        }
    }

    private void enableConfig(BeforeDoOperationEventArgs args) {
        // 判断是否有当前图标的操作权限
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "a479ec06000000ac",
                "bpm_ext_register", "4730fc5d000000ac")) {
            getView().showErrorNotification(ResManager.loadKDString("您没有“单据关系图关系注册”页面的“启用”权限。", "RelaExtRegisterListPlugin_01", "bos-wf-formplugin"));
            return;
        }

        ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
        // With nothing selected, a standard "no row selected" tip is shown.
        if (WfUtils.isEmptyForCollection(rows)) {
            StandardTips.view(this.getView()).notSelectRow();
        } else {
            List<Long> pkIdList = rows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
            // 判断是否有与启用组合重复的配置数据
            DynamicObjectCollection configList = listConfigByIdList(pkIdList);
            // Keys already seen in this batch, used to spot two selected rows that share the same
            // combination.
            List<String> relationKeyList = new ArrayList<>(10);
            List<String> rpcKeyList = new ArrayList<>(10);
            List<String> errMessageList = new ArrayList<>(10);
            // seq numbers each error message by the record's position in the query result,
            // starting at 1.
            int seq = 0;
            for (DynamicObject curConfig : configList) {
                seq++;
                // Mode "2" records are keyed by source + up + rpc; all others by source + target +
                // up. Example: source "A", up "1", rpc "svc" gives "A_1_svc", and a second
                // selected row with the same values adds a "enabled at the same time" error
                // carrying its seq.
                boolean isRpc = StringUtils.equals(curConfig.getString(FIELD_MODE), "2");
                String srcEntityNumber = curConfig.getString(FIELD_BREAK_ENTITY_NUMBER);
                String upStr = curConfig.getString("up");
                // up equal to "1" is labelled 上查; any other value, including null, is labelled 下查.
                String upMessage = (StringUtils.equals(upStr, "1")) ? ResManager.loadKDString("上查", "RelaExtRegisterPlugin_5", "bos-wf-formplugin") : ResManager.loadKDString("下查", "RelaExtRegisterPlugin_6", "bos-wf-formplugin");
                if (isRpc) {
                    String rpcStr = curConfig.getString(FIELD_RPC);
                    String rpcKey = srcEntityNumber + "_" + upStr + "_" + rpcStr;

                    if (rpcKeyList.contains(rpcKey)) {
                        errMessageList.add(String.format(ResManager.loadKDString("%1$s.检测到同时启用重复配置组合——当前单据【%2$s】、关系类型【服务接口】、上下查【%3$s】的组合不可重复启用，请核对后重新操作。", "RelaExtRegisterPlugin_4", "bos-wf-formplugin")
                                , seq, srcEntityNumber, upMessage));
                    } else {
                        rpcKeyList.add(rpcKey);
                        // 判断是否与当前配置之外的数据重复
                        DynamicObject rpcConfig = getRpcConfig(curConfig.getLong("id"), srcEntityNumber, upStr, rpcStr);
                        if (rpcConfig != null) {
                            errMessageList.add(String.format(ResManager.loadKDString("%1$s.检测到重复配置组合——当前单据【%2$s】、关系类型【服务接口】、上下查【%3$s】的组合不可重复启用，请核对后重新操作。", "RelaExtRegisterPlugin_3", "bos-wf-formplugin")
                                    , seq, srcEntityNumber, upMessage));
                        }
                    }
                } else {
                    String targetEntityNumber = curConfig.getString(FIELD_TARGET_ENTITY_NUMBER);
                    String relationKey = srcEntityNumber + "_" + targetEntityNumber + "_" + upStr;
                    if (relationKeyList.contains(relationKey)) {
                        errMessageList.add(String.format(ResManager.loadKDString("%1$s.检测到同时启用重复配置组合——当前单据【%2$s】、目标单据【%3$s】、关系类型【关联关系】、上下查【%4$s】的组合不可重复启用，请核对后重新操作。", "RelaExtRegisterPlugin_8", "bos-wf-formplugin")
                                , seq, srcEntityNumber, targetEntityNumber, upMessage));
                    } else {
                        relationKeyList.add(relationKey);
                        // The same database check for relation records: an enabled mode-"1" record
                        // with the same source, target and up but a different id.
                        DynamicObject rpcConfig = getRelationConfig(curConfig.getLong("id"), srcEntityNumber, upStr, targetEntityNumber);
                        if (rpcConfig != null) {
                            errMessageList.add(String.format(ResManager.loadKDString("%1$s.检测到重复配置组合——当前单据【%2$s】、目标单据【%3$s】、关系类型【关联关系】、上下查【%4$s】的组合不可重复启用，请核对后重新操作。", "RelaExtRegisterPlugin_7", "bos-wf-formplugin")
                                    , seq, srcEntityNumber, targetEntityNumber, upMessage));
                        }
                    }
                }
            }

            // Any error stops the whole batch, so no row is enabled, even those that had no error.
            if (WfUtils.isNotEmptyForCollection(errMessageList)) {
                // One selected row with one error gets a plain notification; otherwise a result
                // dialog is titled with both counts, e.g. 3 selected and 2 errors gives
                // "共3条数据，无法启用2条。".
                if (rows.size() == 1 && errMessageList.size() == 1) {
                    getView().showErrorNotification(errMessageList.get(0));
                } else {
                    String titleStr = String.format(ResManager.loadKDString("共%1$s条数据，无法启用%2$s条。", "RelaExtRegisterPlugin_9", "bos-wf-formplugin")
                            , rows.size(), errMessageList.size());
                    WfDataAdminUtils.showOperationResult(errMessageList, getView(), titleStr, false);
                }
                addOperateLog(pkIdList, false);
                return;
            }

            // Each record is loaded with only id, enable and modifydatefield, set to enable "1"
            // with the current time as its modify date, and all are saved in one update call.
            DynamicObject[] relationArray = getRelationByPkIdList(pkIdList);
            for (int i = 0; i < relationArray.length; i++) {
                DynamicObject curConfig = relationArray[i];
                // 设置为启用
                curConfig.set(FIELD_ENABLE, "1");
                curConfig.set("modifydatefield", new Date());
            }
            SaveServiceHelper.update(relationArray);
            addOperateLog(pkIdList, true);
            getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "RelaExtRegisterPlugin_10", "bos-wf-formplugin"));
            // Reloads the list so the new enable state shows.
            refresh();
        }
    }

    private void addOperateLog(List<Long> pkIdList, boolean isSuccess) {
        // Joins the ids with commas for the log text, e.g. [101, 102] gives "101,102"; a null list
        // gives an empty string.
        String idListStr = Optional.ofNullable(pkIdList).map(list -> list.stream().map(String::valueOf).collect(Collectors.joining(","))).orElse("");
        if (isSuccess) {
            // Both branches log under the same enable operation key; status "1" goes with the
            // success text and "0" with the failure text.
            WfUtils.addOpLogWithStatus("194JD185SVFC", "bpm_ext_register", OPERATE_ENABLE, "1",
                    new MultiLangEnumBridge("启用", "RelaExtRegisterPlugin_14", "bos-wf-formplugin"),
                    new MultiLangEnumBridge("启用%s成功。", "RelaExtRegisterPlugin_15", "bos-wf-formplugin"),
                    new Object[]{idListStr});
        } else {
            WfUtils.addOpLogWithStatus("194JD185SVFC", "bpm_ext_register", OPERATE_ENABLE, "0",
                    new MultiLangEnumBridge("启用", "RelaExtRegisterPlugin_14", "bos-wf-formplugin"),
                    new MultiLangEnumBridge("启用%s失败。", "RelaExtRegisterPlugin_16", "bos-wf-formplugin"),
                    new Object[]{idListStr});
        }
    }

    private void refresh() {
        IListView listView = (IListView) getView();
        // 清空已选记录
        listView.clearSelection();
        BillList list = this.getView().getControl("billlistap");
        list.setOrderBy("createdatefield desc");
        listView.refresh();
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // The whole current selection, not only the clicked row, decides the button state.
        ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
        this.setEnableBarItemAp(rows);
    }

    /**
     * 设置启用/禁用按钮
     *
     * @param rows 选中的数据
     */
    private void setEnableBarItemAp(ListSelectedRowCollection rows) {
        if (WfUtils.isNotEmptyForCollection(rows)) {
            List<Long> idList = new ArrayList<>(rows.size());
            for (ListSelectedRow row : rows) {
                idList.add((Long) row.getPrimaryKeyValue());
            }
            DynamicObjectCollection collection = listConfigByIdList(idList);
            // Counts selected records whose enable field is non-null and reads as true.
            int count = (int) collection.stream().filter(item -> (item.getString(FIELD_ENABLE) != null) && (Objects.equals(item.getBoolean(FIELD_ENABLE), Boolean.TRUE))).count();
            // If none are enabled, only enable is available; if all are enabled, only disable is;
            // for a mix, both are off. Example: 3 selected with 1 enabled falls to the last
            // branch.
            if (count == 0) {
                getView().setEnable(Boolean.FALSE, OPERATE_DISABLE);
                getView().setEnable(Boolean.TRUE, OPERATE_ENABLE);
            } else if (count == rows.size()) {
                getView().setEnable(Boolean.FALSE, OPERATE_ENABLE);
                getView().setEnable(Boolean.TRUE, OPERATE_DISABLE);
            } else {
                getView().setEnable(Boolean.FALSE, OPERATE_ENABLE, OPERATE_DISABLE);
            }

        } else {
            // With no selection, both buttons are turned back on.
            getView().setEnable(Boolean.TRUE, OPERATE_DISABLE, OPERATE_ENABLE);
        }
    }

    /**
     * 根据上下查 和 来源单据 查询 服务类型 数据
     */
    private DynamicObject getRpcConfig(Long pkId, String srcEntityNumber, String upStr, String rpcStr) {
        // Returns the first enabled mode-"2" record that matches on source, up and rpc and is not
        // pkId, or null when there is no conflict.
        QFilter qFilter1 = new QFilter(FIELD_BREAK_ENTITY_NUMBER, "=", srcEntityNumber);
        QFilter qFilter2 = new QFilter("up", "=", upStr);
        QFilter qFilter3 = new QFilter(FIELD_RPC, "=", rpcStr);
        QFilter qFilter4 = new QFilter(FIELD_ENABLE, "=", "1");
        QFilter qFilter5 = new QFilter(FIELD_MODE, "=", "2");
        QFilter qFilter6 = new QFilter("id", "!=", pkId);
        return QueryServiceHelper.queryOne("bpm_ext_register","id", new QFilter[]{qFilter1, qFilter2, qFilter3, qFilter4, qFilter5, qFilter6});
    }

    /**
     * 根据源单据，目标单据，上下查 查询
     */
    private DynamicObject getRelationConfig(Long pkId, String srcEntityNumber, String upStr, String targetEntityNumber) {
        // Returns the first enabled mode-"1" record that matches on source, target and up and is
        // not pkId, or null when there is no conflict.
        QFilter qFilter1 = new QFilter(FIELD_BREAK_ENTITY_NUMBER, "=", srcEntityNumber);
        QFilter qFilter2 = new QFilter(FIELD_TARGET_ENTITY_NUMBER, "=", targetEntityNumber);
        QFilter qFilter3 = new QFilter("up", "=", upStr);
        QFilter qFilter4 = new QFilter(FIELD_ENABLE, "=", "1");
        QFilter qFilter5 = new QFilter(FIELD_MODE, "=", "1");
        QFilter qFilter6 = new QFilter("id", "!=", pkId);
        return QueryServiceHelper.queryOne("bpm_ext_register","id", new QFilter[]{qFilter1, qFilter2, qFilter3, qFilter4, qFilter5, qFilter6});
    }

    public DynamicObject[] getRelationByPkIdList(List<Long> pkIdList) {
        QFilter filter1 = new QFilter("id", "in", pkIdList);
        QFilter[] filters = {filter1};
        // Loads full data entities rather than query rows, so they can be changed and passed to
        // SaveServiceHelper.update.
        return BusinessDataServiceHelper.load("bpm_ext_register", "id,enable,modifydatefield", filters);
    }

    /**
     * 根据id查询配置数据
     */
    private DynamicObjectCollection listConfigByIdList(List<Long> pkIdList) {
        QFilter qFilter1 = new QFilter("id", "in", pkIdList);
        // Returns query rows with the fields that the duplicate check and the button state read.
        return QueryServiceHelper.query("bpm_ext_register",
                "id,breakentitynumber,up,mode,rpc,targetentitynumber,enable", new QFilter[]{qFilter1});
    }

}
