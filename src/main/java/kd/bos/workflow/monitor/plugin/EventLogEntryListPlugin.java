/*
 * Drives the list page of workflow event log entries. It sorts rows newest first and hides toolbar
 * items whose integration switch is off. Toolbar clicks go to one of three handlers, and each
 * opens a modal tool form only after a permission check for the current user. Two of those
 * handlers also check that the integration is on and that the workflow service is available. A
 * hyperlink click opens the focused entry read-only in a sub-main tab, or in a non-modal window
 * when no tab host is found. A double-click on the callback column is cancelled.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;

public class EventLogEntryListPlugin extends AbstractListPlugin {
    private static final String OPERATION = "operation";// 回调列
    private static final String TODO_OPERATE = "todooperate";// 云之家异常流程菜单
    private static final String GET_DD_TASK = "getddtask";// 钉钉待办检索
    private static final String TODO_DING = "dingtodo";// 钉钉异常流程菜单

    @Override
    public void initialize() {
        super.initialize();
        BillList list = getControl("billlistap");
        // Sorting descending on timestamp puts the most recent log entries at the top of the list.
        list.setOrderBy("timestamp desc");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 隐藏 “云之家异常待办”
        if (!WfConfigurationUtil.isYunzhijiaEnable()) {
            // Hiding only changes visibility; showTodoState checks isYunzhijiaEnable again itself,
            // so a click that still arrives shows a tip instead of opening the form.
            getView().setVisible(Boolean.FALSE, TODO_OPERATE);
        }
        // 钉钉异常流程相关
        if(!WfConfigurationUtil.isDDEnable()){
            // Both items tied to isDDEnable are hidden together, because they belong to the same
            // switch.
            getView().setVisible(Boolean.FALSE, GET_DD_TASK);
            getView().setVisible(Boolean.FALSE, TODO_DING);
        }
        // 隐藏掉退出按钮
        PluginUtil.setControlInvisible(getView(), "exit");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Dispatches on the clicked toolbar item key; keys not matched by a case reach default and
        // are ignored here.
        switch (evt.getItemKey()) {
            case TODO_OPERATE:// 处理云之家异常待办
                showTodoState();
                break;
            case GET_DD_TASK:// 钉钉待办检索
                showDDTaskList();
                break;
            case TODO_DING: //处理钉钉待办
                showDingTodoState();
                break;
            default:
                break;
        }
    }

    /**
     * @description 展示基础参数中钉钉待办检索表单
     **/
    private void showDDTaskList(){
        // Parses the current user id from the request context as a long and asks for a specific
        // permission on wf_eventlogentry under the app id resolved by getPermissionAppId. When
        // that is denied, a localized tip is shown and nothing opens. The other two handlers run
        // the same check with their own message keys.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), this.getPermissionAppId(),
                "wf_eventlogentry", "47150e89000000ac")) {
            getView().showTipNotification(ResManager.loadKDString("您没有“钉钉异常待办”的“查询”权限。",
                    "EventLogEntryListPlugin_5",
                    "bos-wf-formplugin", new Object[] {}));
            return;
        }

        // Opens wf_searchddtask modally with no caption or custom parameters.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_searchddtask");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(parameter);
    }


    /**
     * @description 展示钉钉待办
     **/
    private void showDingTodoState() {
        // Same permission check as the other handlers; only the message key differs.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), this.getPermissionAppId(),
                "wf_eventlogentry", "47150e89000000ac")) {
            getView().showTipNotification(ResManager.loadKDString("您没有“钉钉异常待办”的“查询”的权限。",
                    "EventLogEntryListPlugin_7",
                    "bos-wf-formplugin", new Object[] {}));
            return;
        }
        // Checks the switch again at click time, so the form never opens while isDDEnable is
        // false.
        if(!WfConfigurationUtil.isDDEnable()){
            getView().showTipNotification(ResManager.loadKDString("“钉钉”未启用。",
                    "EventLogEntryListPlugin_3", "bos-wf-formplugin", new Object[] {}));
            return;
        }
        // When checkWorkflowInService returns false, the method just returns; any message to the
        // user is left to that helper.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_dingtodostate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The caption is loaded through ResManager, so it follows the user's language.
        parameter.setCaption(ResManager.loadKDString("钉钉待办处理", "EventLogEntryListPlugin_4",
                "bos-wf-formplugin", new Object[] {}));
        getView().showForm(parameter);
    }

    /**
     * @description 展示云之家异常待办
     **/
    private void showTodoState() {
        // Same permission check as the other handlers, with its own message key.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), this.getPermissionAppId(),
                "wf_eventlogentry", "47150e89000000ac")) {
            getView().showTipNotification(ResManager.loadKDString("您没有“云之家异常待办”的“查询”的权限。",
                    "EventLogEntryListPlugin_6",
                    "bos-wf-formplugin", new Object[] {}));
            return;
        }
        // Checks the switch again at click time, in case the item was clicked despite being hidden
        // in afterCreateNewData.
        if (!WfConfigurationUtil.isYunzhijiaEnable()) {
            getView().showTipNotification(ResManager.loadKDString("“云之家”未启用。",
                    "EventLogEntryListPlugin_2", "bos-wf-formplugin", new Object[] {}));
            return;
        }
        // Stops silently here if the workflow service is not available.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_todostate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(ResManager.loadKDString("云之家待办任务处理", "EventLogEntryListPlugin_1",
                "bos-wf-formplugin", new Object[] {}));

        // 获取使用中的渠道编码
        DynamicObject channel = QueryServiceHelper.queryOne("msg_channel", "number",
                new QFilter("mobileapp", "=", "cloudHub").and("enable", "=", "1").toArray());
        // queryOne reads only the number of a msg_channel row whose mobileapp is cloudHub and
        // whose enable is "1". When no row matches, the form still opens, just without the
        // channelNumber custom parameter.
        if (channel != null) {
            parameter.setCustomParam("channelNumber", channel.getString("number"));
        }
        getView().showForm(parameter);
    }

    // 点击列表的超链接字段，打开流程日志子表单界面
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs evt) {
        // The service check comes first, so when it fails neither the inherited handling nor the
        // detail form runs.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }
        super.billListHyperLinkClick(evt);
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setShowTitle(false);
        parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        parameter.getOpenStyle().setTargetKey("_submaintab_");
        parameter.setFormId("wf_eventlogentry");
        // The cast requires the focused row's primary key to be a Long; the entry opens in
        // OperationStatus.VIEW, so it is read-only.
        parameter.setPkId((Long) ((ListView) getView()).getFocusRowPkId());
        parameter.setStatus(OperationStatus.VIEW);

        // When a tab-hosting view is found, the form opens there in _submaintab_. Then
        // sendFormAction passes the parent's pending actions along with this view's response, so
        // the new tab reaches the client.
        IFormView parentView = DesignerModelUtil.getTabControlView(getView());
        if (parentView != null) {
            parentView.showForm(parameter);
            getView().sendFormAction(parentView);
        } else {
            // 单据列表为弹窗时则以非模态弹窗显示异常单据信息
            parameter.getOpenStyle().setShowType(ShowType.NonModal);
            // The show type was switched to NonModal just above, overriding NewTabPage, and the
            // form opens from this list view itself.
            getView().showForm(parameter);
        }
        // Cancelling stops the default hyperlink handling from also running after this custom
        // open.
        evt.setCancel(true);
    }

    // 关闭回调列的双击事件
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // When the workflow service is unavailable, the double-click is left untouched and the
        // callback-column check below never runs.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }
        super.listRowDoubleClick(evt);
        BillList billList = (BillList) evt.getSource();
        String focusField = billList.getEntryState().getFocusField();
        // Only a double-click whose focus field is the operation column (compared
        // case-insensitively) is cancelled; other columns keep their default behaviour.
        if (OPERATION.equalsIgnoreCase(focusField)) {
            evt.setCancel(true);
        }
    }

    private String getPermissionAppId() {
        // Resolves the app id from the current view; the three permission checks above use it.
        return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
    }
}
