// Stand-in for the host platform: a list view on the console; it shares the page, model and printing of a form view.
package kd.bos.stub.view;

import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

/** The view list plugins get: the form view's actions, plus the rows the user ticked ("select" on the console). */
public class ConsoleListView extends kd.bos.mvc.list.ListView {
    private final ConsoleFormView form;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ConsoleListView(ConsoleFormView form) {
        this.form = form;
        if (form.getFormShowParameter() instanceof kd.bos.list.ListShowParameter) {
            ((kd.bos.list.ListShowParameter) form.getFormShowParameter()).setBillFormId(form.getMeta().entity);
            // The list opens with the rows its opener selected ticked.
            kd.bos.entity.datamodel.ListSelectedRowCollection opened =
                ((kd.bos.list.ListShowParameter) form.getFormShowParameter()).getListSelectedRowCollection();
            selectedRows.addAll(opened);
            form.tick(selectedRows);
            if (!opened.isEmpty()) {
                ViewOut.action(form.getPageId(), "select", opened.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray());
            }
        }
    }

    /** Ticks the rows with these primary keys (the earlier selection is dropped). */
    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            ListSelectedRow row = new ListSelectedRow(pk);
            // A ticked row carries the number and the name the list shows for it.
            kd.bos.dataentity.entity.DynamicObject stored = form.getMeta().entity == null ? null
                : kd.bos.stub.store.MemoryStore.findById(form.getMeta().entity, pk);
            if (stored != null && stored.get("number") != null) {
                row.setNumber(String.valueOf(stored.get("number")));
            }
            Object name = stored == null ? null : stored.get("name");
            if (name != null) {
                row.setName(name instanceof kd.bos.dataentity.entity.ILocaleString
                    ? ((kd.bos.dataentity.entity.ILocaleString) name).getLocaleValue() : String.valueOf(name));
            }
            selectedRows.add(row);
        }
        // The page's list control, reached through the form view, reads the same ticked rows.
        form.tick(selectedRows);
        ViewOut.action(form.getPageId(), "select", pks);
    }

    /** Until the plugin creates its own, a tree whose refresh is printed. */
    private kd.bos.list.AbstractTreeListView treeListView = new kd.bos.list.AbstractTreeListView() {
        @Override
        public void refreshTreeView() {
            ViewOut.action(form.getPageId(), "refreshTreeView");
        }
    };

    /** The tree beside the list, as the list plugin created it (createTreeListView). */
    public void setTreeListView(kd.bos.list.AbstractTreeListView treeListView) {
        this.treeListView = treeListView;
    }

    @Override
    public kd.bos.list.AbstractTreeListView getTreeListView() {
        return treeListView;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
        // Only prints after dropping the rows; the platform also clears the selection in the list
        // on the client.
        ViewOut.action(form.getPageId(), "clearSelection");
    }

    @Override
    public void refresh() {
        // Only prints; the platform reloads the list's rows.
        ViewOut.action(form.getPageId(), "refresh");
    }

    /** The list's model: the entity the list shows. */
    @Override
    public kd.bos.entity.datamodel.IListModel getListModel() {
        String entity = form.getMeta().entity;
        return new kd.bos.entity.datamodel.IListModel() {
            @Override
            public String getEntityId() {
                return entity;
            }

            @Override
            public kd.bos.entity.MainEntityType getDataEntityType() {
                return kd.bos.entity.EntityMetadataCache.getDataEntityType(entity);
            }
        };
    }

    @Override
    public String getBillFormId() {
        return form.getMeta().entity;
    }

    @Override
    public <T extends Control> T getControl(String p0) {
        T control = form.getControl(p0);
        // Controls of a list form sit on the list view.
        kd.bos.stub.launcher.Reflect.setField(control, "view", this);
        return control;
    }

    @Override
    public Object getReturnData() {
        return form.getReturnData();
    }

    @Override
    public void setReturnData(Object p0) {
        form.setReturnData(p0);
    }

    @Override
    public String getEntityId() {
        return form.getEntityId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return form.getFormShowParameter();
    }

    @Override
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return form.getModel();
    }

    @Override
    public kd.bos.form.IPageCache getPageCache() {
        return form.getPageCache();
    }

    @Override
    public <T> T getService(Class<T> p0) {
        return form.getService(p0);
    }

    @Override
    public String getPageId() {
        return form.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return form.getParentView();
    }

    @Override
    public IFormView getView(String p0) {
        return form.getView(p0);
    }

    @Override
    public kd.bos.form.container.FormRoot getRootControl() {
        return form.getRootControl();
    }

    @Override
    public void close() {
        form.close();
    }

    @Override
    public void returnDataToParent(Object p0) {
        form.returnDataToParent(p0);
    }

    @Override
    public void setEnable(Boolean p0, String... p1) {
        form.setEnable(p0, p1);
    }

    @Override
    public void setVisible(Boolean p0, String... p1) {
        form.setVisible(p0, p1);
    }

    @Override
    public void showErrorNotification(String p0) {
        form.showErrorNotification(p0);
    }

    @Override
    public void showErrMessage(String p0, String p1) {
        form.showErrMessage(p0, p1);
    }

    @Override
    public void showMessage(String p0) {
        form.showMessage(p0);
    }

    @Override
    public void showSuccessNotification(String p0) {
        form.showSuccessNotification(p0);
    }

    @Override
    public void showSuccessNotification(String p0, Integer p1) {
        // The duration p1 is dropped before the call reaches the form view, so no display time is
        // used, unlike the platform; the int overload below does the same.
        form.showSuccessNotification(p0);
    }

    @Override
    public void showSuccessNotification(String p0, int p1) {
        form.showSuccessNotification(p0);
    }

    @Override
    public void showTipNotification(String p0) {
        form.showTipNotification(p0);
    }

    @Override
    public void showTipNotification(String p0, Integer p1) {
        form.showTipNotification(p0);
    }

    @Override
    public void showForm(FormShowParameter p0) {
        form.showForm(p0);
    }

    @Override
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, ConfirmCallBackListener p2) {
        form.showConfirm(p0, p1, p2);
    }

    @Override
    public void updateControlMetadata(String p0, Map<String, Object> p1) {
        form.updateControlMetadata(p0, p1);
    }

    @Override
    public void updateView() {
        form.updateView();
    }

    @Override
    public void updateView(String p0) {
        form.updateView(p0);
    }

    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String p0) {
        // Gives whatever the form view gives, which is null, not the result of a run operation as
        // on the platform.
        return form.invokeOperation(p0);
    }

    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String p0, kd.bos.dataentity.OperateOption p1) {
        return form.invokeOperation(p0, p1);
    }

    @Override
    public void openUrl(String p0) {
        form.openUrl(p0);
    }

    @Override
    public void showMessage(String p0, String p1, kd.bos.form.MessageTypes p2) {
        form.showMessage(p0, p1, p2);
    }

    @Override
    public void showMessage(String p0, kd.bos.form.MessageTypes p1, ConfirmCallBackListener p2) {
        form.showMessage(p0, p1, p2);
    }

    @Override
    public <R> R showMessage(String p0, java.util.List<kd.bos.form.MessageBoxLink> p1, kd.bos.form.MessageTypes p2, ConfirmCallBackListener p3) {
        return form.showMessage(p0, p1, p2, p3);
    }

    /** The row whose link the user clicked last (else the first ticked row). */
    private Object focusRowPkId;

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId != null ? focusRowPkId : selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    public void setFocusRowPkId(Object pk) {
        this.focusRowPkId = pk;
    }
}
