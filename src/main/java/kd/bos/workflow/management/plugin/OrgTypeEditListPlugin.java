/*
 * List page for org-type records that logs changes, gates viewing on a permission and toggles the
 * enable and disable buttons. For delete and status-convert operations, beforeDoOperation caches a
 * snapshot of the data and afterDoOperation records the change log. This order is needed, and the
 * log is only written when the operation succeeds. The query button and the hyperlink both check
 * the same specific permission for the current user. Row clicks count how many selected org types
 * are in the true state, so that only the button that fits the whole selection stays enabled.
 */
package kd.bos.workflow.management.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class OrgTypeEditListPlugin extends AbstractListPlugin {

    private static final String QUERY = "query";

    private static final String ORGTYPE = "orgtype";

    /**
     * Keys of the two toolbar buttons whose enabled state listRowClick switches.
     */
    private static final String BTN_DISABLE = "baritemap2";

    private static final String BTN_ENABLE = "enable";

    private static final String BARITEMAP = "baritemap";
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 记录操作前日志
        if ((args.getSource() instanceof Delete) || (args.getSource() instanceof StatusConvert)) {
            BaseChangeLogsUtil.putBaseArrayCache(getView(), "wf_orgtype");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);
        // 记录操作日志
        if ((afterDoOperationEventArgs.getSource() instanceof Delete
                || afterDoOperationEventArgs.getSource() instanceof StatusConvert)
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            BaseChangeLogsUtil.addChangeLog(getView(), afterDoOperationEventArgs.getSource(), ORGTYPE);
        }
    }

    @Override
    public void initialize() {

        super.initialize();
        // Registers the query item so that itemClick receives it.
        addClickListeners(new String[] { QUERY });
    }

    /**
     * 单据列表点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {

        super.itemClick(evt);
        
        // 变更查询操作日志
        if (QUERY.equals(evt.getItemKey())) {
            // The user id from the request context is parsed as a long. Users without the
            // permission get a tip instead of the log query.
            if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                    "a479ec06000000ac", "wf_orgtype",
                    "47150e89000000ac")) {
            	BaseChangeLogsUtil.queryLog(getView(), ORGTYPE);
            } else {
                getView().showTipNotification(ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30",
                        "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 隐藏工具栏按钮
     */
    @Override
    public void afterCreateNewData(EventObject e) {

        // Hides the baritemap6 toolbar control.
        PluginUtil.setControlInvisible(getView(), "baritemap6");
    }

    /**
     * 列表超链接点击事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        // Same permission check as the query button. When it fails, the event is cancelled so that
        // the record does not open.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                "a479ec06000000ac", "wf_orgtype",
                "47150e89000000ac")) {
            getView().showTipNotification(ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30",
                    "bos-wf-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        super.billListHyperLinkClick(args);
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {

        // When the workflow service check fails, the buttons keep their current state.
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
            return;
        }
        
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection rows = listView.getSelectedRows();
        // With no selection both buttons are enabled.
        if (rows == null || rows.isEmpty()) {
            this.getView().setEnable(Boolean.TRUE, new String[] { BTN_DISABLE, BTN_ENABLE });
        } else {
            List<Long> ids = new ArrayList<>(rows.size());
            for (ListSelectedRow row : rows) {
                // Primary keys are cast to Long, so the list must use Long keys.
                ids.add((Long) row.getPrimaryKeyValue());
            }
            RepositoryService service = ServiceFactory.getService(WorkflowService.class)
                    .getRepositoryService();
            // Counts the selected ids in the true state. For example, with 3 rows selected, a
            // count of 0 enables only BTN_ENABLE and a count of 3 enables only BTN_DISABLE. A
            // count of 1 is a mixed selection and disables both.
            long count = service.countOrgTypesByState(ids, true);
            if (count == 0L) {
                this.getView().setEnable(Boolean.FALSE, new String[] { BTN_DISABLE });
                this.getView().setEnable(Boolean.TRUE, new String[] { BTN_ENABLE });
            } else if (count == rows.size()) {
                this.getView().setEnable(Boolean.FALSE, new String[] { BTN_ENABLE });
                this.getView().setEnable(Boolean.TRUE, new String[] { BTN_DISABLE });
            } else {
                this.getView().setEnable(Boolean.FALSE, new String[] { BTN_DISABLE, BTN_ENABLE });
            }
        }
    }

}
