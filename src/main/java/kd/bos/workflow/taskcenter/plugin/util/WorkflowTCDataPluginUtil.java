/*
 * Static helpers that open forms for tasks in the task center list. Task lookups go through the
 * WorkflowService task service. To open a processing page, the code first looks for a tab whose
 * page id joins the host page id, task type and task id, and reuses it if found; otherwise it
 * builds a parameter and either shows the form or shows the error the parameter carries. The other
 * helpers fill a parameter with custom params and open it in a new main tab, or as a modal for the
 * circulation log.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin;

/**
 * 任务中心列表的公共方法：打开处理页面、查看单据、传阅记录、手动下推/上拉
 */
public class WorkflowTCDataPluginUtil {

    /** 打开页面失败时放在页面参数中的错误信息 */
    public static final String ERRORINFO = "errorInfo";

    /**
     * TASKID is the custom parameter name under which every helper here passes the task id.
     */
    private static final String FORMID_CIRCULATELOG = "wf_circulatelog";
    private static final String FORMID_CONVERT = "botp_convertop";
    private static final String TASKID = "taskId";

    private WorkflowTCDataPluginUtil() {
    }

    /**
     * 行数据以id作为主键
     */
    public static void setPrimaryKey(DynamicObjectCollection data) {
        // A null collection is ignored; otherwise each row's id field becomes its primary key
        // value.
        if (data == null) {
            return;
        }
        for (DynamicObject row : data) {
            row.setPkValue(row.get("id"));
        }
    }

    /**
     * 清空列表的选中行
     */
    public static void clearSelectData(IFormView view) {
        // Only list views have a selection to clear; any other view is skipped, and so is null,
        // since instanceof is false for null.
        if (view instanceof IListView) {
            ((IListView) view).clearSelection();
        }
    }

    /**
     * 传阅记录页面参数
     */
    public static FormShowParameter getCirculateLogParameter(Long taskId) {
        FormShowParameter para = new FormShowParameter();
        para.setFormId(FORMID_CIRCULATELOG);
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setCustomParam(TASKID, taskId);
        return para;
    }

    /**
     * 手动下推：打开任务的处理页面（转换页面）
     */
    public static void manualPush(List<Long> taskIds, String processingPage, WorkflowTCDataPlugin plugin,
            String callBackId) {
        FormShowParameter para = new FormShowParameter();
        // A blank processing page falls back to the generic conversion form.
        para.setFormId(WfUtils.isNotEmpty(processingPage) ? processingPage : FORMID_CONVERT);
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.setCustomParam("taskIds", taskIds);
        para.setCustomParam("executionType", "manualpush");
        // When the opened tab closes, the plugin is called back with callBackId.
        para.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        plugin.getView().showForm(para);
    }

    /**
     * 手动上拉：打开任务的转换页面
     */
    public static void manualDraw(Long taskId, WorkflowTCDataPlugin plugin, String callBackId) {
        FormShowParameter para = new FormShowParameter();
        // Unlike manualPush, this always uses the conversion form and passes a single task id
        // instead of a list.
        para.setFormId(FORMID_CONVERT);
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.setCustomParam(TASKID, taskId);
        para.setCustomParam("executionType", "manualdraw");
        para.setCloseCallBack(new CloseCallBack(plugin, callBackId));
        plugin.getView().showForm(para);
    }

    /**
     * 打开任务的处理页面，任务不存在时返回false
     */
    public static boolean showMCenterTaskAndProcessPage(Long taskId, IFormView view, CloseCallBack callBack,
            String type) {
        // A task that no longer exists returns false before any tab work, and an already open tab
        // is reused, so no duplicate tab is opened.
        TaskInfo taskInfo = getWorkflowService().getTaskService().findTaskByIdAndType(taskId, type);
        if (taskInfo == null) {
            return false;
        }
        if (hasCurrentPageTab(taskId, type, view)) {
            return true;
        }
        FormShowParameter para = getApprovalParameter(taskId, taskInfo, callBack, view, type);
        // A missing processing page comes back as the errorInfo custom param, not as an exception;
        // a tip is shown and the method still returns true because the task exists.
        Object errorInfo = para.getCustomParam(ERRORINFO);
        if (WfUtils.isNotEmptyString(errorInfo)) {
            view.showTipNotification((String) errorInfo);
        } else {
            view.showForm(para);
        }
        return true;
    }

    /**
     * 页面中已打开该任务的页签时激活它
     */
    public static boolean hasCurrentPageTab(Long taskId, String type, IFormView view) {
        // If the tab is found it is activated and passed to sendFormAction on the caller view; if
        // not, false is returned.
        IFormView tabView = getCurrentPageTab(taskId, type, view);
        if (tabView == null) {
            return false;
        }
        tabView.activate();
        view.sendFormAction(tabView);
        return true;
    }

    /**
     * 该任务已打开的页签
     */
    public static IFormView getCurrentPageTab(Long taskId, String type, IFormView view) {
        // Returns null when no view with that id is open; for example host page P, type T and task
        // 42 give P_T_42.
        return view.getView(getTabPageId(taskId, type, view));
    }

    /**
     * 任务处理页面的参数；任务的处理页面为空时，错误信息放在 errorInfo 参数中
     */
    public static FormShowParameter getApprovalParameter(Long taskId, TaskInfo taskInfo, CloseCallBack callBack,
            IFormView view, String type) {
        FormShowParameter para = new FormShowParameter();
        String processingPage = taskInfo.getProcessingPage();
        // The returned parameter then holds only errorInfo and no form id, so callers must check
        // errorInfo before showing it.
        if (WfUtils.isEmpty(processingPage)) {
            para.setCustomParam(ERRORINFO, ResManager.loadKDString("任务的处理页面不存在。",
                "WorkflowTCDataPluginUtil_1", "bos-wf-formplugin", new Object[0]));
            return para;
        }
        // wf_approvalpage对应的处理页面为wf_approvalpage_bac
        if ("wf_approvalpage".equals(processingPage)) {
            processingPage = "wf_approvalpage_bac";
        }
        para.setFormId(processingPage);
        // This derived page id is what lets hasCurrentPageTab find the tab later and reuse it.
        para.setPageId(getTabPageId(taskId, type, view));
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.setCustomParam(TASKID, taskId);
        para.setCustomParam("type", type);
        para.setCloseCallBack(callBack);
        return para;
    }

    /**
     * 查看单据
     */
    public static void openBillViewParameter(String type, Long taskId, IFormView view, String tableType) {
        // A null or empty bill info map means the task's bill is gone, so a tip is shown with a
        // 3000 duration and nothing opens.
        Map<String, String> billInfo = getWorkflowService().getTaskService().getBillForTaskCenter(taskId, type);
        if (!WfUtils.isNotEmptyForMap(billInfo)) {
            view.showTipNotification(ResManager.loadKDString("您要查看的数据已经不存在，请刷新再试。",
                "WorkflowTCDataPlugin_11", "bos-wf-formplugin"), 3000);
            return;
        }
        String formkey = billInfo.get("formkey");
        // The form key is used first; only when it is blank does the entity number become the form
        // id.
        if (WfUtils.isEmpty(formkey)) {
            formkey = billInfo.get("entitynumber");
        }
        FormShowParameter para = new FormShowParameter();
        para.setFormId(formkey);
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.setCustomParam("pkId", billInfo.get("businesskey"));
        para.setCustomParam(TASKID, taskId);
        para.setCustomParam("tableType", tableType);
        view.showForm(para);
    }

    /**
     * 业务任务在浏览器新页签中打开处理页面
     */
    public static void showTaskHandlePageByOpenUrl(TaskInfo taskInfo, IFormView view) {
        // For example, processing page F and task 7 give the domain context URL followed by
        // /index.html?formId=F&taskId=7.
        String url = UrlService.getDomainContextUrl() + String.format("/index.html?formId=%s&taskId=%s", taskInfo.getProcessingPage(), taskInfo.getId());
        view.openUrl(url);
    }

    private static String getTabPageId(Long taskId, String type, IFormView view) {
        // Joining host page id, type and task id gives one tab per task and type under each host
        // page.
        return String.format("%s_%s_%s", view.getPageId(), type, taskId);
    }

    private static WorkflowService getWorkflowService() {
        return ServiceFactory.getService(WorkflowService.class);
    }
}
