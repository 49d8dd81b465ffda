/*
 * Enables or disables the selected organization-type rows from the list toolbar. itemClick maps
 * the clicked button key to setEnableStatus(true or false). setEnableStatus reads the selection
 * through getSelectedRowList, which shows a tip and yields null when nothing is chosen. When rows
 * exist, it sends their primary keys to the management service, shows a success notice, refreshes
 * the list and gathers the row numbers. An operation log entry is then written in every case, with
 * null numbers when nothing was selected.
 */
package kd.bos.workflow.management.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 组织类型
 */
public class OrgTypeListPlugin extends AbstractListPlugin {
    /**
     * These keys must equal the toolbar item keys, because itemClick matches on them literally.
     */
    private static final String BARENABLE = "barenable";// 启用
    private static final String BARDISABLE = "bardisable";// 禁用

    /**
     * @param evt:ItemClickEvent
     *            触发控件事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Any other toolbar key reaches the default branch and does nothing.
        switch (key) {
            case BARENABLE: // 启用
                this.setEnableStatus(true);
                break;
            case BARDISABLE: // 禁用
                this.setEnableStatus(false);
                break;
            default:
                break;
        }
    }

    /**
     *
     * 设置状态
     * 
     * @param isEnable:布尔
     */
    private void setEnableStatus(boolean isEnable) {
        String opName =
            isEnable
                ? ResManager.loadKDString("启用", "OrgTypeListPlugin_1", "bos-wf-formplugin",
                    new Object[0])
                : ResManager.loadKDString("禁用", "OrgTypeListPlugin_2", "bos-wf-formplugin",
                    new Object[0]);
        // This stays null when nothing is selected, so the log call below still runs but records
        // no numbers.
        List numbers = null;
        ListSelectedRowCollection rows = this.getSelectedRowList();
        // getSelectedRowList already returns null for an empty selection and has shown its tip, so
        // the size check is a second guard.
        if (null != rows && 0 != rows.size()) {
            Object[] primaryKeys = rows.getPrimaryKeyValues();
            ManagementService service =
                ServiceFactory.getService(WorkflowService.class).getManagementService();
            service.setEnableStatusForOrgType(primaryKeys, isEnable);
            this.getView()
                .showSuccessNotification(
                    String.format(ResManager.loadKDString("%s成功！", "OrgTypeListPlugin_3",
                        "bos-wf-formplugin", new Object[0]), opName));
            refreshView();
            // The numbers come from the rows read before refreshView cleared the selection.
            numbers = getNumbersForLog(rows);
        }
        String opKey = isEnable ? "enable" : "disable";
        // The log description always uses the zh_CN text, whatever the user's locale, while opKey
        // is the fixed "enable" or "disable".
        WfUtils.addOpLog("wf_orgtype", opKey,
            isEnable
                ? ResManager.getLocaleString("启用", "OrgTypeListPlugin_1", "bos-wf-formplugin")
                    .getLocaleValue_zh_CN()
                : ResManager.getLocaleString("禁用", "OrgTypeListPlugin_2", "bos-wf-formplugin")
                    .getLocaleValue_zh_CN(),
            null,
            new Object[] {WfUtils.getFinalInfo(ResManager
                .loadKDString("编号", "OrgTypeListPlugin_4", "bos-wf-formplugin", new Object[0]),
                numbers, null)});

    }

    /**
     * This returns null rather than an empty list for a null or empty collection.
     */
    private List getNumbersForLog(ListSelectedRowCollection rows) {
        List numbers = null;
        if (WfUtils.isNotEmptyForCollection(rows)) {
            numbers = new ArrayList();
            for (ListSelectedRow row : rows) {
                numbers.add(row.getNumber());
            }
        }
        return numbers;
    }

    /**
     * 
     * 刷新List界面
     */
    private void refreshView() {
        IListView view = (IListView)this.getView();
        // The selection is cleared after the refresh so the changed rows are not left selected.
        view.refresh();
        view.clearSelection();
    }

    /**
     * 
     * 非空校验方法
     * 
     * @return：ListSelectedRowCollection，未选中数据时为null
     */
    private ListSelectedRowCollection getSelectedRowList() {
        IListView view = (IListView)this.getView();
        ListSelectedRowCollection rows = view.getSelectedRows();
        // A null and an empty selection are treated the same, and callers only test for null.
        if (rows == null || rows.size() == 0) {
            this.getView().showTipNotification(WFMultiLangConstants.getNoDataSelectedTip());
            rows = null;
        }
        return rows;
    }

}
