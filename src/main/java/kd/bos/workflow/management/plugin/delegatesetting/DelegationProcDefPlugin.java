/*
 * Runs a dialog that embeds a process-definition list picker and hands the picked rows back to the
 * form that opened it. When new data is created, it copies the "isLatestVersion" custom parameter
 * into the latestversion field and shows the "wf_processtreelist" list inside "contentpanel". It
 * stores the list page's id in the page cache under "sonPageId". A change to latestversion reloads
 * the list with the new flag. On OK it reads the selected rows through the cached id, returns them
 * to the parent, and writes the latest-version flag into the parent's page cache as text.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

public class DelegationProcDefPlugin extends AbstractWorkflowPlugin {

    private static final String BTNCANCEL = "btncancel";
    private static final String BTNOK = "btnok";
    private static final String LATESTVERSION = "latestversion";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registers clicks for both buttons; click acts only on OK.
        this.addClickListeners(new String[]{BTNCANCEL, BTNOK});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = getView().getFormShowParameter();
        Object parameterLatestVersion = parameter.getCustomParam("isLatestVersion");
        // The incoming parameter overrides the field only when present; otherwise whatever value
        // the model already holds is used.
        if (parameterLatestVersion != null) {
            getModel().setValue(LATESTVERSION, parameterLatestVersion);
        }
        Boolean isLatestVersion = (Boolean) getModel().getValue(LATESTVERSION);
        // This may be null when neither the parameter nor the model supplies a value; the null
        // goes straight to the list as its "isLatestVersion" parameter.
        showProcDefForm(isLatestVersion);
    }

    private void showProcDefForm(Boolean isLatestVersion) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wf_processtreelist");
        parameter.setBillFormId("wf_delegateprocdeflist");
        // Tags the embedded list with the close-callback action id "addprocess", which this plugin
        // receives when the list closes.
        parameter.setCloseCallBack(new CloseCallBack(this, "addprocess"));
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("contentpanel");
        parameter.setShowClose(false);
        parameter.setShowTitle(false);
        // The Boolean casts pass through whatever the opener supplied, so an absent multi-select
        // or lookup parameter arrives as null.
        parameter.setMultiSelect((Boolean) getView().getFormShowParameter().getCustomParam("isMultiSelect"));
        parameter.setLookUp((Boolean) getView().getFormShowParameter().getCustomParam("isLookUp"));
        parameter.setCustomParam("hideHyperlink", getView().getFormShowParameter().getCustomParam("hideHyperlink"));
        // 指定流程Id，选择器选中该流程
        String selectedRows = (String) getView().getFormShowParameter().getCustomParam("selectedRows");
        if (WfUtils.isNotEmpty(selectedRows)) {
            // The parameter is a JSON array of process ids, for example "[1001,1002]", which
            // becomes Long[]{1001L, 1002L}; the list opens with those rows already selected.
            Long[] ids = SerializationUtils.fromJsonString(selectedRows, Long[].class);
            parameter.setSelectedRows(ids);
        }

        parameter.setCustomParam("isLatestVersion", isLatestVersion);
        parameter.setCustomParam("isOnlyShowAuditFlow", getView().getFormShowParameter().getCustomParam("isOnlyShowAuditFlow"));
        parameter.setCustomParam("isHidenAppointedColumn", true);
        parameter.setCustomParam("isFromDele", true);
        parameter.setCustomParam("isdelegatesetting",
                getView().getFormShowParameter().getCustomParam("isdelegatesetting"));
        // Overwritten each time the list is shown, so after latestversion changes, OK reads the
        // newest embedded list and not an earlier one.
        getPageCache().put("sonPageId", parameter.getPageId());
        getView().showForm(parameter);
    }

    @Override
    public void click(EventObject evt) {

        String key = ((Control) evt.getSource()).getKey();
        // 点击确定按钮，将已选的数据返回给父页面，关闭本窗口
        if (BTNOK.equals(key)) {
            // Depends on showProcDefForm having already run and cached the id; the view is cast to
            // IListView to read its row selection.
            IListView childpage = (IListView) this.getView().getView(getPageCache().get("sonPageId"));
            ListSelectedRowCollection rows = childpage.getSelectedRows();

            // With nothing selected, only a tip is shown and the dialog stays open, so nothing is
            // returned or cached.
            if (rows == null || rows.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条流程。",
                        "DelegationProcDefPlugin_1",
                        "bos-wf-formplugin",
                        new Object[0]));
                return;
            }
            getView().returnDataToParent(rows);
            getPageCache().remove("sonPageId");
            Boolean isLatestVersion = (Boolean) getModel().getValue(LATESTVERSION);
            // A null flag is treated as TRUE, so the parent then finds "true" in its cache.
            isLatestVersion = isLatestVersion == null ? Boolean.TRUE : isLatestVersion;
            // The parent's cache holds strings, so the flag is stored as "true" or "false" under
            // "isLatestVersion".
            getView().getParentView().getPageCache().put("isLatestVersion", String.valueOf(isLatestVersion));
            getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is read, and its new value is used whichever row changed.
        Object newValue = changeData[0].getNewValue();
        // 1、选项"显示最新版本"变更时：重新加载选择器；
        if (LATESTVERSION.equals(propName)) {
            // Casts to Boolean, so the latestversion field must hold a Boolean.
            Boolean isLatestVersion = (Boolean) newValue;
            showProcDefForm(isLatestVersion);
        }
    }

}
