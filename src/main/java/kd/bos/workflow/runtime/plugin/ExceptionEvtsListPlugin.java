/*
 * Deprecated list plugin in which most handlers and helpers have no body or return a constant. The
 * members with logic do four things: getTargetView climbs the parent views to find the one holding
 * the tab control, checkWorkflowInService probes the workflow service, getSelectedRow returns the
 * list's selection, and clearSelectData clears a list view's selection.
 */
package kd.bos.workflow.runtime.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

@Deprecated
public class ExceptionEvtsListPlugin extends AbstractListPlugin {
    private static Log logger = LogFactory.getLog(ExceptionEvtsListPlugin.class);
    public static final String BAR_ACTIVATE = "baractivate";
    /**
     * Control key that getTargetView looks for to decide that an ancestor view is the tab host.
     */
    public static final String TABKEY = "_submaintab_";
    public static final String BTNBILL = "btnbill";
    public static final String CREATEDATE = "createdate";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
    }

    @Override
    public void setFilter(SetFilterEvent e) {
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {

    }

    @Deprecated
    public void existBill(ListSelectedRowCollection rows, Long jobrecordid) {
    }

    @Deprecated
    public void openBill(ListSelectedRowCollection rows, Long jobrecordid, String businesskey, String entitynumber) {

    }

    @Deprecated
    public static IFormView getTargetView(AbstractListPlugin plugin) {
        IFormView parentView = plugin.getView();
        // The assignment inside the condition moves up one level before every test, so the
        // plugin's own view is never examined. The null test comes first, so the console
        // comparison never runs on a missing parent.
        while (null != (parentView = parentView.getParentView()) && !WfUtils.getPcMainConsole().equals(parentView.getFormShowParameter().getFormId())) {
            Control control = parentView.getControl(TABKEY);
            if (null != control) {
                return parentView;
            }
        }
        return null;
    }

    @Deprecated
    public static String getPageId(long taskId, String type, IFormView view) {
        return "";
    }

    @Deprecated
    public static String getPageIdKey(long taskId, String type, IFormView view) {
        return "";
    }

    @Override
    @Deprecated
    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    @Deprecated
    public boolean checkWorkflowInService(IFormView view) {
        // Getting the service and its repository service is only a probe; no result is kept. Any
        // exception counts as "not in service": its message is shown on the given view and false
        // is returned.
        try {
            WorkflowService workflowService = ServiceFactory.getService(WorkflowService.class);
            workflowService.getRepositoryService();
            return true;
        } catch (Exception ex) {
            view.showMessage(ex.getMessage());
            return false;
        }
    }

    @Override
    @Deprecated
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    @Deprecated
    public static IFormView getTabControlView(IFormView view) {
        return null;
    }

    @Deprecated
    public ListSelectedRowCollection getSelectedRow() {
        // Delegates to the base list plugin's selection.
        return getSelectedRows();
    }

    @Deprecated
    public static boolean hasCurrentPageTab(long taskId, String type, IFormView view) {
        return false;
    }

    @Deprecated
    public static IFormView getCurrentPageTab(long taskId, String type, IFormView view) {
        return null;
    }

    @Deprecated
    public static void clearSelectData(IFormView formView) {
        // Views that are not list views are ignored, and so is null, because instanceof is false
        // for null.
        if (formView instanceof IListView) {
            IListView view = (IListView) formView;
            view.clearSelection();
        }
    }
}
