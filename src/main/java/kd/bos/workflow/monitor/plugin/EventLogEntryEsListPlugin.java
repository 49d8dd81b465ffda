/*
 * List plugin for workflow event-log entries. It sorts rows newest first, filters them by process
 * type according to the app that opened the list, and hides toolbar items whose integration is
 * switched off. Toolbar clicks open modal forms after a permission check and a configuration
 * check. Downloading runs in two stages: beforeItemClick checks the download permission and
 * cancels unless exactly one row is selected, then itemClick checks the bill-list selection again
 * and streams that entry's basic info and log lines as a text file. A hyperlink click or a
 * double-click opens the entry's detail form, but only after the workflow service check passes.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.message.utils.DownloadUtil;
import kd.bos.message.utils.StandardTipsMsg;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.util.EventLogEntryUtil;

public class EventLogEntryEsListPlugin extends AbstractListPlugin{
	
	/**
	 * Key of the operation column; a double-click on this column is cancelled.
	 */
	private static final String OPERATION = "operation";
    /**
     * The toolbar item keys below are matched in itemClick, and the integration-specific ones are
     * hidden in afterCreateNewData.
     */
    private static final String TODO_OPERATE = "todooperate";
    private static final String GET_DD_TASK = "getddtask";
    private static final String TODO_DING = "dingtodo";
    private static final String BTNDOWNLOAD = "downloadbar";
    /**
     * Form id used to open an entry's details and to register download permission.
     */
    private static final String EVENTLOGENTRYES = "wf_eventlogentryes";
	
	@Override
	public void initialize() {
		super.initialize();
		BillList list = (BillList) this.getView().getControl("billlistap");
		// Default order shows the newest entries first.
		list.setOrderBy("timestamp desc");
	}
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// An empty app id adds no filter, so every process type is listed.
		String appId = getView().getFormShowParameter().getAppId();
		if(WfUtils.isNotEmpty(appId)) {
    		// Any non-empty app id other than "bpm" filters to AuditFlow; "bpm" filters to
    		// BizFlow.
    		String value = ProcessType.AuditFlow.name();
			if ("wf".equals(appId)) {
				value = ProcessType.AuditFlow.name();
			} else if ("bpm".equals(appId)) {
				value = ProcessType.BizFlow.name();
			}
			QFilter filter = new QFilter("processtype", "=", value);
			e.addCustomQFilter(filter);
		}
	}
	
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		super.beforeItemClick(evt);
		// 如果是流转日志下载操作
        if (StringUtils.equals(BTNDOWNLOAD, evt.getItemKey())) {
            // Only the download item needs a pre-check that can cancel the click.
            this.beforeDownloadOperation(evt);
        }
	}

	/**
     * 创建新数据后触发
     * @param e 事件对象
     */
    @Override
    public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
        // 云之家是否开启
        if(!WfConfigurationUtil.isYunzhijiaEnable()){
        	// 不显示云之家选项
        	this.getView().setVisible(Boolean.FALSE, TODO_OPERATE);
        }
        // DD是否开启
        if(!WfConfigurationUtil.isDDEnable()){
               // 不显示DD选项
        	this.getView().setVisible(Boolean.FALSE, GET_DD_TASK);
        	// Both DD-related items are hidden when DD is disabled.
        	this.getView().setVisible(Boolean.FALSE, TODO_DING);
        }
        // Hides the exit control on every new data load.
        PluginUtil.setControlInvisible(getView(),"exit");
    }

    /**
     * 单据列表事件的数据监听
     *
     * @param evt itemClick事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // 获取当前选中行
        ListSelectedRowCollection rows = ((ListView) this.getView()).getSelectedRows();
        String key = evt.getItemKey();
        // The selected rows are read before the switch but are used only by the download branch.
        switch (key){
            case TODO_OPERATE:{
            	this.showTodoState();
                break;
            }
            case GET_DD_TASK:{
            	this.showDDTaskList();
                break;
            }
            case TODO_DING:{
            	this.showDingTodoState();
                break;
            }
            case BTNDOWNLOAD:{
                this.checkDownloadEventLogEntry(rows);
                break;
            }
            default:
            	break;
        }
    }
    
    /**
     * 显示DD异常待办列表
     */
    private void showDDTaskList() {
    	// Requires the specific permission item on wf_eventlogentry under the app id from
    	// getPermissionAppId; the same item id guards all three modal actions. The user id is
    	// parsed as a long.
    	if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), this.getPermissionAppId(), "wf_eventlogentry", "47150e89000000ac")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“钉钉异常待办”的“查询”权限。", "EventLogEntryListPlugin_5", "bos-wf-formplugin", new Object[0]));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_searchddtask");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 查看待办状态（云之家）
     */
    private void showTodoState() {
    	if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), this.getPermissionAppId(), "wf_eventlogentry", "47150e89000000ac")){
    		this.getView().showTipNotification(ResManager.loadKDString("您没有“云之家异常待办”的“查询”的权限。", "EventLogEntryListPlugin_6", "bos-wf-formplugin", new Object[0]));
            return;
        }
    	// 如果没有开启云之家
        if(!WfConfigurationUtil.isYunzhijiaEnable()){
            this.getView().showTipNotification(ResManager.loadKDString("“云之家”未启用。", "EventLogEntryListPlugin_2", "bos-wf-formplugin", new Object[0]));
            return;
        }
		
        // Stops silently here whenever the workflow service check fails.
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
			return;
		}
        
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_todostate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(ResManager.loadKDString("云之家待办任务处理", "EventLogEntryListPlugin_1", "bos-wf-formplugin", new Object[0]));
        // Looks up an enabled msg_channel whose mobileapp is cloudHub; when none exists, the form
        // opens without a channelNumber.
        DynamicObject channel = QueryServiceHelper.queryOne("msg_channel", "number", new QFilter("mobileapp", "=", "cloudHub")
        		.and(new QFilter("enable", "=", "1")).toArray());
        if (channel != null) {
            parameter.setCustomParam("channelNumber", channel.getString("number"));
        }
        this.getView().showForm(parameter);
    }

    /**
     * 钉钉异常待办
     */
    private void showDingTodoState() {
    	if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), this.getPermissionAppId(), "wf_eventlogentry", "47150e89000000ac")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“钉钉异常待办”的“查询”的权限。", "EventLogEntryListPlugin_7", "bos-wf-formplugin", new Object[0]));
            return;
        }
        
        if(!WfConfigurationUtil.isDDEnable()){
            this.getView().showTipNotification(ResManager.loadKDString("“钉钉”未启用。", "EventLogEntryListPlugin_3", "bos-wf-formplugin", new Object[0]));
            return;
        }
        
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
			return;
		}
        
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_dingtodostate");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(ResManager.loadKDString("钉钉待办处理", "EventLogEntryListPlugin_4", "bos-wf-formplugin", new Object[0]));
        this.getView().showForm(parameter);
    }
    
    /**
     * 执行下载前的校验
     * @param evt {@link BeforeItemClickEvent}
     */
    private void beforeDownloadOperation(BeforeItemClickEvent evt) {
        // Download is allowed if either of the two app-id permission checks passes; otherwise an
        // error is shown and the click is cancelled.
        if (!PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac", "wf_eventlogentryes", "1MG7WDI5FLX1")
        		 && !PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), "194JD185SVFC", "wf_eventlogentryes", "1MG7WDI5FLX1")) {
            this.getView().showErrorNotification(ResManager.loadKDString("无“流转日志”的“附件下载”权限，请联系管理员。", "EventLogEntryListPlugin_13", "bos-wf-formplugin", new Object[0]));
            evt.setCancel(true);
        } else {
            // 获取当前选中行数据
            ListSelectedRowCollection rows = ((ListView) this.getView()).getSelectedRows();
            // Cancels the click on zero or several selected rows, so only a single-row download
            // goes ahead.
            if (rows.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "EventLogEntryListPlugin_9", "bos-wf-formplugin", new Object[0]),
                        3000);
                evt.setCancel(true);
            } else if (rows.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("不支持批量下载流转日志，请重新选择数据。", "EventLogEntryListPlugin_10", "bos-wf-formplugin", new Object[0]),
                        3000);
                evt.setCancel(true);
            }
        }
    }
    
    /**
     * 执行下载
     * @param rows 选中行
     */
    private void checkDownloadEventLogEntry(ListSelectedRowCollection rows) {
        // Checks the bill-list selection again; any count other than one shows a message with that
        // count.
        if ((rows.getBillListSelectedRowCollection().size() != 1)) { // 检验是否单选
            //please select only one row
            StandardTipsMsg.view(this.getView()).selectMultiRow(rows.getBillListSelectedRowCollection().size());
            return;
        }
        // The primary key is cast to Long and unboxed, so it must be a non-null Long.
        long eventLogEntryId = (Long) rows.getBillListSelectedRowCollection().get(0).getPrimaryKeyValue();
        this.downloadEventLogEntry(eventLogEntryId);
    }

    /**
     * 下载流转日志操作
     * @param eventLogEntryId 流转日志id
     */
    private void downloadEventLogEntry(Long eventLogEntryId) {
        List<Tuple<String, String>> basicInfoData = EventLogEntryUtil.getBasicInfoData(eventLogEntryId);
        List<Tuple<String, String>> logData = EventLogEntryUtil.getLogData(eventLogEntryId);
        // Nothing is downloaded and no message is shown if either data part is empty.
        if (ObjectUtils.isEmpty(basicInfoData) || ObjectUtils.isEmpty(logData)) {
            return;
        }
        DownloadUtil downloadUtil = new DownloadUtil();
        // 基本信息
        downloadUtil.flushTempTxtFileWithBrackets(basicInfoData);
        // 日志信息
        downloadUtil.flushTempTxtFileWithoutBrackets(logData);
        String url = downloadUtil.flushTempTxtFile(ResManager.loadKDString("流转日志", "EventLogEntryListPlugin_12", "bos-wf-formplugin", new Object[0]));
        // Download permission for the URL is registered under this form id and the service app id
        // before the download starts.
        downloadUtil.addDownloadPermission(EVENTLOGENTRYES, url, this.getView().getFormShowParameter().getServiceAppId());
        this.getView().download(url);
    }
    
    /**
     * 操作列 业务链接跳转
     * @param args 超链接参数
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    	if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
			return;
		}
        
        // The base handling runs only after the service check passes.
        super.billListHyperLinkClick(args);
        BaseShowParameter bsp = new BaseShowParameter();
        bsp.setCaption(ResManager.loadKDString("流转日志详情", "EventLogEntryListPlugin_11", "bos-wf-formplugin", new Object[0]));
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        bsp.setFormId(EVENTLOGENTRYES);
        // Opens the focused row's entry, by primary key, in a new main tab.
        bsp.setPkId((Long) ((ListView) this.getView()).getFocusRowPkId());
        this.getView().showForm(bsp);
    }
    
    /**
     * 列表双击事件的数据监听
     * @param evt 行单击事件参数对象
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
    	if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
			return;
		}
        super.listRowDoubleClick(evt);
        BillList billList = (BillList) evt.getSource();
        // The focus field identifies which column was double-clicked.
        String focusField = billList.getEntryState().getFocusField();	// 获取当前焦点行焦点列标识
        // 判断焦点列是否operation列，如果是则取消双击事件
        if (OPERATION.equalsIgnoreCase(focusField)) {
            evt.setCancel(true);
        }
    }
    
    private String getPermissionAppId() {
		// App id used by the permission checks in the three modal actions.
		return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
	}
	
}
