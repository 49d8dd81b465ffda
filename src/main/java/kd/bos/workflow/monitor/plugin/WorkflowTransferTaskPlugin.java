/*
 * Dialog that reassigns the participants of one or more workflow tasks. The opener passes task
 * ids, current participant ids, the current node and flags as custom parameters.
 * afterCreateNewData uses them to prefill the form and to choose between a multi-user field and a
 * single-user field, and it caches currentNode in the page cache for confirm(). confirm() checks
 * permission when the dialog is opened from wf_taskmonitoring, turns the selection into a
 * comma-joined id string and calls adminTransferTasks through the two transferTasks overloads. On
 * success it logs, returns the result map to the parent and closes; beforeClosed clears the cached
 * entries.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.exception.WFBizException;
import kd.bos.workflow.exception.WFErrorCode;

/**
 * 重新设置参与人
 *
 */
public class WorkflowTransferTaskPlugin extends AbstractWorkflowPlugin {
    // 处理建议文本框
    private static final String SUGGESTION = "suggestion";
    // 是否提醒
    private static final String SUBSCRIBE = "subscribe";
    // 确认按钮
    private static final String BTN_CONFIRM = "confirmbtn";
    // 取消按钮
    private static final String BTN_CANCEL = "cancelbtn";
    //参数名：面板id
    private static final String PAGEID = "pageId";
    //参数名：用户id
    private static final String USERID = "userId";
    // 多人员
    private static final String TOUSER = "touser";
    // 云之家单人员
    private static final String YUNZHIJIATOUSER = "yunzhijiatouser";
    // taskId
    private static final String TASKID = "taskId";
    //参数名：CURRENTNODE
    private static final String CURRENTNODE = "currentNode";
    /**
     * Custom parameter read in afterCreateNewData and again in confirm; when it is TRUE, the
     * single-user field is shown and read instead of the multi-user one.
     */
    public static final String HASYZJTASK="hasYzjTask";
    /**
     * Permission item number passed to hasSpecificPerm when the dialog is opened from task
     * monitoring.
     */
    private static final String RESETPARTICIPANT = "018KHLXC/8=R";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 给确认取消按钮添加点击事件
        this.addClickListeners(BTN_CANCEL, BTN_CONFIRM);
        //给用户选择框添加自定义参数（选择启用账号）
        showUsersAddCustomParam();

    }

    /**
     * Installs before-F7 listeners on both user pickers. Each listener builds a fresh filter every
     * time the picker opens, joins the enable and isforbidden conditions with AND and sets
     * externalUserType to all.
     */
    private void showUsersAddCustomParam(){
        // 人员F7只显示启用且未禁用的用户
        MulBasedataEdit bosUserF7 = this.getControl(TOUSER);
        bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            ListFilterParameter listFilterParameter = new ListFilterParameter();

            QFilter enabledFilter = new QFilter("enable", "=", Boolean.TRUE);
            QFilter notForbiddenFilter = new QFilter("isforbidden", "=", Boolean.FALSE);
            QFilter combinedFilter = enabledFilter.and(notForbiddenFilter);

            listFilterParameter.setFilter(combinedFilter);
            ((ListShowParameter) parameter).setListFilterParameter(listFilterParameter);
            parameter.setCustomParam("externalUserType", "all");

        });

        // 人员F7只显示启用且未禁用的用户
        BasedataEdit yunzhijiaBosUserF7 = this.getControl(YUNZHIJIATOUSER);
        // The single-user picker gets the same filter, so both fields offer the same set of users.
        yunzhijiaBosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            ListFilterParameter listFilterParameter = new ListFilterParameter();

            QFilter enabledFilter = new QFilter("enable", "=", Boolean.TRUE);
            QFilter notForbiddenFilter = new QFilter("isforbidden", "=", Boolean.FALSE);
            QFilter combinedFilter = enabledFilter.and(notForbiddenFilter);

            listFilterParameter.setFilter(combinedFilter);
            ((ListShowParameter) parameter).setListFilterParameter(listFilterParameter);
            parameter.setCustomParam("externalUserType", "all");

        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A missing hasYzjTask counts as false, which shows the multi-user field and hides the
        // single-user one.
        Boolean hasYzjTask = (Boolean)this.getView().getFormShowParameter().getCustomParam(HASYZJTASK);;
        if(hasYzjTask == null) {
        	hasYzjTask = false;
        }
        this.getView().setVisible(!hasYzjTask, new String[] { TOUSER });
        this.getView().setVisible(hasYzjTask, new String[] { YUNZHIJIATOUSER });
        
        // currentNode is cached because confirm() reads it from the page cache, not from the show
        // parameter.
        String currentNode = (String) this.getView().getFormShowParameter().getCustomParam(CURRENTNODE);
        if (!WfUtils.isEmpty(currentNode)) {
            this.getPageCache().put(CURRENTNODE, currentNode);
        }
        // userId is a comma-separated id list; for example "1001,1002" becomes the Long array
        // {1001, 1002} set on touser. A non-numeric entry throws NumberFormatException.
        String userIds = (String) this.getView().getFormShowParameter().getCustomParam(USERID);

        if (!WfUtils.isEmpty(userIds)) {
            String[] userIdsArray = userIds.split(",");
            // 设置参与人初始值
            if (userIdsArray.length > 0) {
                Object[] userIdz = new Object[userIdsArray.length];
                // 遍历用户id数组，并将每个用户id转换为Long，存入数组中
                for (int i = 0; i < userIdsArray.length; i++) {
                    userIdz[i] = Long.parseLong(userIdsArray[i]);
                }
                // 设置多人员编辑框的值为用户id数组
                this.getModel().setValue(TOUSER, userIdz);
            }
            //CURRENTNODE为YunzhijiaTask时，首值取参与者首值
            if("YunzhijiaTask".equals(currentNode)) {
            	// For currentNode "YunzhijiaTask" the single-user field is shown whatever
            	// hasYzjTask says, and it gets the first id as a raw string, e.g. "1001" from
            	// "1001,1002". This branch runs only when userId is non-empty.
            	this.getView().setVisible(false, new String[] { TOUSER });
            	this.getView().setVisible(true, new String[] { YUNZHIJIATOUSER });
            	// 设置单人员编辑框的值为首个用户id
                this.getModel().setValue(YUNZHIJIATOUSER,userIdsArray[0]);
            }
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctl = (Control) evt.getSource();
        // 根据按钮的 key 来判断哪个按钮被点击了
        if (BTN_CANCEL.equals(ctl.getKey())) {
            // Cancel closes without calling returnDataToParent, so the parent receives no result.
            this.getView().close();
        } else if (BTN_CONFIRM.equals(ctl.getKey())) {
            this.confirm();
        }
    }

    /**
     * Each validation step returns early with a tip and leaves the dialog open; only a non-null
     * transfer result leads to logging, returning data and closing.
     */
    private void confirm() {
        // 任务监控界面进入时判断是否有权限修改参与人
        String entrance = (String) this.getView().getFormShowParameter().getCustomParam("entrance");
        if("wf_taskmonitoring".equals(entrance)) {
            // The check runs only when entrance is wf_taskmonitoring; other entrances skip it. A
            // denied user gets an op log entry under the resolved appId and a tip, and nothing is
            // transferred.
            String appId = ProcessInstancePluginUtil.getPermissionAppId(this.getView());

            boolean hasPermission = PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                    appId, "wf_taskmonitoring", RESETPARTICIPANT);

            if(!hasPermission) {
                WfUtils.addOpLogByAppId(appId, "wf_taskmonitoring", "transfer",
                        new MultiLangEnumBridge("重新设置参与人","WorkflowTaskMonitoringPlugin_13","bos-wf-formplugin"), new MultiLangEnumBridge("越权访问:无“任务监控”的“重新设置参与人”权限，请联系管理员",  "WorkflowTaskMonitoringPlugin_14", "bos-wf-formplugin"));
                // 没有权限，不能操作
                this.getView().showTipNotification(ResManager.loadKDString("您没有“任务监控”的“重新设置参与人”权限。",
                        "WorkflowTaskMonitoringPlugin_1", "bos-wf-formplugin", new Object[0]));
                return;
            }
        }

        ILocaleString suggestion = (ILocaleString) this.getModel().getValue(SUGGESTION);
        Object subscribe = this.getModel().getValue(SUBSCRIBE);
        StringBuilder transferIds = new StringBuilder();
        StringBuilder names = new StringBuilder();
        
        // The same test as in afterCreateNewData picks which field is read: the single-user field
        // when the cached node is "YunzhijiaTask" or hasYzjTask is TRUE, otherwise the multi-user
        // field.
        Boolean customParam = (Boolean)this.getView().getFormShowParameter().getCustomParam(HASYZJTASK);
        // 获取选择人员
        if(!"YunzhijiaTask".equals(this.getPageCache().get(CURRENTNODE))&&!Boolean.TRUE.equals(customParam)) {
	
	        DynamicObjectCollection toUsers = (DynamicObjectCollection) this.getModel().getValue(TOUSER);
	        if (toUsers == null || toUsers.isEmpty()) {
	            this.getView().showTipNotification(ResManager.loadKDString("请选择人员。","WorkflowTransferTaskPlugin_1","bos-wf-formplugin",new Object[0]));
	            return;
	        }
	        // The configured maximum is checked before any ids are collected; for example, with a
	        // limit of 20, choosing 21 users shows the limit and stops.
	        int personMaxSize = WfConfigurationUtil.getConfigChoosePersonSize();
	        if (toUsers.size() > personMaxSize) {
	        	 this.getView().showTipNotification(String.format(ResManager.loadKDString("当前指定“参与人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。","WorkflowTransferTaskPlugin_6","bos-wf-formplugin",new Object[0]), personMaxSize));
	             return;
	        }
	        // Each selected entry wraps its user in fbasedataid, and entries whose user is null
	        // are skipped. Ids are joined with a trailing comma, e.g. "1001,1002,".
	        for (DynamicObject toUser : toUsers) {
	            DynamicObject toUserDynamicObject = toUser.getDynamicObject("fbasedataid");
	            if (toUserDynamicObject != null) {
	                String transferId = String.valueOf(toUserDynamicObject.getPkValue());
	                String name = toUserDynamicObject.getString("name");
	                transferIds.append(transferId).append(',');
	                names.append(name).append(',');
	            }
	        }
        }else {
        	DynamicObject yunZhiJiaToUser = (DynamicObject) this.getModel().getValue(YUNZHIJIATOUSER);
        	if (yunZhiJiaToUser == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择人员。","WorkflowTransferTaskPlugin_1","bos-wf-formplugin",new Object[0]));
                return;
            }
        	// The single-user branch yields one id with a trailing comma, e.g. "1001,", in the
        	// same format as the multi-user branch.
        	Long transferId = (Long)yunZhiJiaToUser.getPkValue();
            transferIds = transferIds.append(transferId).append(',');
            names = names.append(yunZhiJiaToUser.get("name"));
            
        }

        // Errors in transferTasks are caught and logged there. A failed transfer returns null and
        // the form stays open; otherwise the log entry, returnDataToParent and close run.
        Map<String, String> result = this.transferTasks(transferIds, suggestion, subscribe);
        if (result == null) {
            return;
        }
        this.addLog();
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /**
     * Adapts the form values for the service call and turns an exception into either a
     * partial-success result or a shown failure. subscribe is cast to Boolean inside the try, so a
     * value of another type also ends in the catch.
     */
    private Map<String, String> transferTasks(StringBuilder transferIds, ILocaleString suggestion, Object subscribe) {
        Map<String, String> result = new HashMap<>();
        try {
            result = this.transferTasks(transferIds.toString(), suggestion, (Boolean) subscribe);
        } catch (Exception e) {
            // Only a WFBizException wrapped as the cause with the unknown-operation code fills
            // title and details, using the first task's bill number. Every other exception shows an
            // error and returns null.
            if (e.getCause() instanceof WFBizException
                    && WFErrorCode.businessUnknowOperationError().equals(
                    ((WFBizException) e.getCause()).getErrorCode())) {
                // 未知业务操作异常时，返回单据编号和错误信息
                WFBizException wfBizException = (WFBizException) e.getCause();
                Long processInstanceId = wfBizException.getProcessInstanceId();
                if (!WfUtils.isEmpty(processInstanceId)) {
                    // The bill number comes from the first task of the process instance named in
                    // the exception. If that instance has no tasks, result stays empty and the
                    // failure path below is taken.
                    List<TaskEntity> tasks = getTaskService().getTasksByProcessInstanceId(processInstanceId);
                    if (tasks != null && !tasks.isEmpty()) {
                        result.put("title", ResManager.loadKDString("重新设置参与人成功。","WorkflowTransferTaskPlugin_4","bos-wf-formplugin",new Object[0]));
                        String details = String.format(ResManager.loadKDString("其中单据编号为：[%1$s]的任务在 %2$s","WorkflowTransferTaskPlugin_5","bos-wf-formplugin",new Object[0]),
                                tasks.get(0).getBillNo(), wfBizException.getMessage());
                        result.put("details", details);
                    }
                }
            }
            // Every caught exception is logged with its stack trace, including the partial-success
            // case; that case returns title and details, so confirm() still logs and closes the
            // dialog.
            logger.info(String.format("重新设置参与人出错，%s",WfUtils.getExceptionStacktrace(e)));
            if (result.isEmpty()) {
                this.getView().showErrorNotification(ResManager.loadKDString("重新设置参与人失败。","WorkflowTransferTaskPlugin_7","bos-wf-formplugin",new Object[0]));
                return null;
            }
        }
        return result;
    }

    private Map<String, String> transferTasks(String transferIds, ILocaleString suggestion, Boolean subscribe) {
        // taskId is passed on exactly as the opener gave it, together with the comma-joined
        // participant ids.
        String taskIds = (String) this.getView().getFormShowParameter().getCustomParam(TASKID);
        return this.getTaskService().adminTransferTasks(taskIds, transferIds, suggestion, subscribe);
    }

    private void addLog() {
        // The success entry is always filed under wf_taskmonitoring, whichever entrance opened the
        // dialog.
        WfUtils.addOpLog("wf_taskmonitoring", "transfer",
                new MultiLangEnumBridge("重新设置参与人","WorkflowTransferTaskPlugin_2","bos-wf-formplugin"), new MultiLangEnumBridge( "重新设置参与人成功。","WorkflowTransferTaskPlugin_4", "bos-wf-formplugin"));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 关闭时清理缓存
        this.getPageCache().remove(PAGEID);
        this.getPageCache().remove(CURRENTNODE);
    }

}
