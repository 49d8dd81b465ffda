/*
 * Lists wf_deadletterjob records within a business application. During initialize it registers the
 * button's click listener and narrows the list's data-permission filters by organization and
 * process type. The button opens a full list of these records in a new tab, or reactivates that
 * tab if it is already open. A hyperlink on exceptionmessage opens the record read-only, and any
 * custom event refreshes the list. The tab's page id is a fixed prefix plus the main view's page
 * id, which lets a later click find the same tab again.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;

/***
 * 异常流程列表审计流程插件 业务应用级别
 */
public class WorkflowErrorListPlugin extends AbstractListPlugin implements HyperLinkClickListener {

    private static final String BOS_LIST = "bos_list";

    /**
     * A fixed prefix joined with the main page id, so every click computes the same page id for
     * the list tab.
     */
    private static final String ERROR_LIST_PKID = "M1A++W+C5FZ";

    private static final String SUBMIT_MAIN_TAB = "_submaintab_";

    private static final String WF_DEAD_LETTER_JOB = "wf_deadletterjob";

    private static final String BITTON_OPEN_ERROR_MOINTOR = "btnopenerrormointor";

    private static final String BILL_LIST_TAP = "billlistap";

    @Override
    public void initialize() {
        super.initialize();
        Button button = this.getControl(BITTON_OPEN_ERROR_MOINTOR);
        // Button clicks come back to click() in this plugin.
        button.addClickListener(this);
        // The filters are put in place during initialize, together with the listener setup.
        addWfFilter();
    }

    // 根据业务应用，查看当前业务应用下的异常流程
    @Override
    public void click(EventObject evt) {
        // Assumes the event source is a Control; its key is compared case-insensitively with the
        // button key.
        Control c = (Control)evt.getSource();
        if (BITTON_OPEN_ERROR_MOINTOR.equalsIgnoreCase(c.getKey())) {
            openErrorMointorForm();
        }
    }

    // 处理自定义事件
    @Override
    public void customEvent(CustomEventArgs e) {
        // Every custom event refreshes the list, whatever its key or arguments.
        BillList billControl = this.getControl(BILL_LIST_TAP);
        // 刷新列表
        billControl.refreshData();
    }

    // 根据页面ID，打开基础参数异常流程页面
    private void openErrorMointorForm() {
        IFormView mainPageView = this.getView().getMainView();
        String menuPageID = ERROR_LIST_PKID + mainPageView.getPageId();

        // The main view counts as the main gate when it carries no appNumber custom parameter.
        Boolean isMainGate = mainPageView.getFormShowParameter().getCustomParam("appNumber") == null ? true : false;

        // An existing tab is reused only outside the main gate. Otherwise a new tab is opened with
        // the same page id.
        if (mainPageView.getView(menuPageID) != null && !isMainGate) {
            IFormView childFormView = mainPageView.getView(menuPageID);
            childFormView.activate();
            // Forwards the activation so the client switches to the existing tab.
            this.getView().sendFormAction(childFormView);
        } else {
            // Opens the generic bos_list form showing wf_deadletterjob bills; the bill form id is
            // also passed as a custom parameter.
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId(WF_DEAD_LETTER_JOB);
            parameter.setCustomParam("billFormId", WF_DEAD_LETTER_JOB);
            parameter.setFormId(BOS_LIST);
            parameter.getOpenStyle().setTargetKey(SUBMIT_MAIN_TAB);
            parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
            parameter.setCaption(ResManager.loadKDString("异常流程信息", "WorkflowErrorListPlugin_1",
                    "bos-wf-formplugin", new Object[] {}));
            // Setting the computed page id is what lets getView(menuPageID) find this tab on a
            // later click.
            parameter.setPageId(menuPageID);

            IFormView appPageView = this.getView().getParentView();
            // The list opens from the parent view, not the main view. sendFormAction then passes
            // that view's actions to the client.
            appPageView.showForm(parameter);

            this.getView().sendFormAction(appPageView);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BillList billList = this.getControl(BILL_LIST_TAP);
        // The hyperlink listener is added in registerListener, so hyperLinkClick below receives
        // the list's link clicks.
        billList.addHyperClickListener(this);
    }

    // 点击当前行的异常信息，跳转到详情页面
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // When the workflow service is unavailable, nothing opens.
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
            return;
        }
        // Only the exceptionmessage field opens the detail; hyperlinks on other fields do nothing
        // here.
        if (StringUtils.equals("exceptionmessage", event.getFieldName())) {
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setShowTitle(false);
            parameter.setFormId(WF_DEAD_LETTER_JOB);
            BillList billList = this.getControl(BILL_LIST_TAP);
            // The cast requires the focused row's primary key to be a Long; VIEW status opens the
            // record read-only.
            parameter.setPkId((Long) billList.getFocusRowPkId());
            parameter.setStatus(OperationStatus.VIEW);

            // When a tab-hosting view is found, the record opens there in a new tab under
            // _submaintab_.
            IFormView parentView = DesignerModelUtil.getTabControlView(this.getView());
            if (parentView != null) {
                parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
                parameter.getOpenStyle().setTargetKey(SUBMIT_MAIN_TAB);

                parentView.showForm(parameter);

                this.getView().sendFormAction(parentView);
            } else {
                // 单据列表为弹窗时则以模态弹窗显示异常单据信息
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                // Modal was set just above for the case where no tab host exists.
                getView().showForm(parameter);
            }

        }

    }

    private void addWfFilter() {
        // Starts from the list's existing data-permission filters and adds to them.
        BillList billList = this.getControl(BILL_LIST_TAP);
        // 添加基础的数据权限过滤
        List<QFilter> qFilters = billList.getDataPermQFilters();
        // 按当前用户管辖的组织过滤
        if (WfConfigurationUtil.needFilterData()) {
            // Runs only when needFilterData is true; an empty organization set adds no
            // organization filter at all.
            Set<Long> orgIds = AdminLevelControlManager.get().getJurisdictionalOrgOfCurrentUser();
            if (WfUtils.isNotEmptyForCollection(orgIds)) {
                qFilters.add(new QFilter("orgunitid", "in", orgIds));
            }
        }

        // In the wf app only AuditFlow processes are listed; in any other app every process type
        // except NoCodeFlow is listed.
        if ("wf".equals(this.getView().getFormShowParameter().getAppId())) {
            qFilters.add(new QFilter("processtype", "=", ModelType.AuditFlow.name()));
        } else {
            qFilters.add(new QFilter("processtype", "!=", ModelType.NoCodeFlow.name()));
        }
        // The extended filter list is written back to the list control.
        billList.setDataPermQFilters(qFilters);
    }

}
