/*
 * List plugin for common audit comments backed by wf_commonauditcommenttree. The query button is
 * gated by a permission check before it shows change logs. Row clicks load the selected records
 * and enable or grey out the enable and disable buttons to match their state. Delete and
 * status-convert operations are logged in two steps: beforeDoOperation caches the base data, and
 * afterDoOperation writes a change log only on success, so the two hooks work as a pair.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.design.util.PluginUtil;

public class CommonAuditCommentListPlugin extends AbstractListPlugin {
    /**
     * Toolbar item keys and the enable/disable markers used to classify the selected rows.
     */
    private static final String QUERY = "query";// 查询
    private static final String COMMENT = "comment";
    private static final String ENABLE = "enable";// 启用
    private static final String DISABLE = "disable";// 禁用
    private static final String TBLENABLE = "tblenable";// 启用按钮
    private static final String TBLDISABLE = "tbldisable";// 禁用按钮
    private static final String TBLNEW = "tblnew";// 新增按钮
    private static final String TBLCOPY = "tblcopy";// 复制按钮


    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners(new String[] {QUERY});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // The current user id is parsed to long and checked for a specific permission on this
        // entity; without it a tip is shown and no log query runs.
        if (QUERY.equals(evt.getItemKey())) {
            boolean hasQueryPerm = PermissionServiceHelper.hasSpecificPerm(
                Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac",
                    "wf_commonauditcommenttree", "47150e89000000ac");
            if (!hasQueryPerm) {
                getView().showTipNotification(
                    ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30", "bos-wf-formplugin", new Object[0]));
                return;
            } else {
                BaseChangeLogsUtil.queryLog(getView(), COMMENT);
            }
        }
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
        // Each selected record counts as enabled when its "enable" value is "1" and disabled
        // otherwise. Mixed states grey out both buttons, all enabled leaves only Disable active,
        // and all disabled leaves only Enable active; e.g. rows with "1" and "0" grey out both.
        if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
            List<Long> primaryKeyList = new ArrayList<Long>(listSelectedRowCollection.size());
            for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
                // Primary keys are cast to Long, so the list's keys must be Long values.
                Long primaryKey = (Long)listSelectedRow.getPrimaryKeyValue();
                primaryKeyList.add(primaryKey);
            }
            Long[] primaryKeyArr = new Long[primaryKeyList.size()];
            // Records are read from the cache, and only records that load are counted.
            Map<Object , DynamicObject> commonaudits = BusinessDataServiceHelper.loadFromCache(primaryKeyList.toArray(primaryKeyArr), "wf_commonauditcommenttree");
            List<String> enableList = new ArrayList<String>(commonaudits.size());
            if(commonaudits != null && commonaudits.size() > 0) {
                for (Map.Entry<Object, DynamicObject> commonaudit : commonaudits.entrySet()) {
                    DynamicObject dynamicObject = commonaudit.getValue();
                    String enableValue = dynamicObject.getString(ENABLE);
                    if ("1".equals(enableValue)) {
                        enableList.add(ENABLE);
                    }else {
                        enableList.add(DISABLE);
                    }
                 }
            }
            // If no record loaded, the list is empty and the buttons keep their previous state.
            if (enableList.size() > 0) {
                if (enableList.contains(ENABLE) && enableList.contains(DISABLE)) {// 选中项中既有启用也有禁用,启用，禁用按钮灰度置灰
                    getView().setEnable(Boolean.FALSE, new String[] {TBLENABLE, TBLDISABLE});
                } else if (enableList.contains(ENABLE) && !enableList.contains(DISABLE)){// 选中项中只有启用，禁用按钮置亮，启用按钮灰度
                    getView().setEnable(Boolean.TRUE, new String[] {TBLDISABLE});
                    getView().setEnable(Boolean.FALSE, new String[] {TBLENABLE});
                }  else if (enableList.contains(DISABLE) && !enableList.contains(ENABLE)){// 选中项中只有禁用，启用按钮置亮，禁用按钮灰度
                    getView().setEnable(Boolean.FALSE, new String[] {TBLDISABLE});
                    getView().setEnable(Boolean.TRUE, new String[] {TBLENABLE});
                } else {
                    getView().setEnable(Boolean.TRUE, new String[] {TBLENABLE, TBLDISABLE});
                }
            }
        } else {
            // With nothing selected, both buttons are enabled.
            getView().setEnable(Boolean.TRUE, new String[] {TBLENABLE, TBLDISABLE});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A change log is written only after a successful delete or status change, using the data
        // cached in beforeDoOperation.
        if ((args.getSource() instanceof Delete || args.getSource() instanceof StatusConvert)
            && args.getOperationResult().isSuccess()) {
            BaseChangeLogsUtil.addChangeLog(getView(), args.getSource(), COMMENT);
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The data is cached before the operation runs, so the log can still refer to records that
        // are deleted or changed.
        if(args.getSource() instanceof Delete || args.getSource() instanceof StatusConvert) {
            BaseChangeLogsUtil.putBaseArrayCache(getView(), "wf_commonauditcommenttree");
        }
    }
    @Override
    public void afterCreateNewData(EventObject e) {
            // The close button is hidden when new data is created.
            PluginUtil.setControlInvisible(getView(), "tblclose");
     }
}
