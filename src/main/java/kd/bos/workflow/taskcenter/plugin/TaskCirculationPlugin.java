/*
 * Backs a dialog in which the user circulates a workflow task to other users with a comment.
 * registerListener sets up the user picker, afterCreateNewData prefills the comment, and the OK
 * button gathers the chosen user IDs and validates them with the comment. It then calls
 * TaskService.taskCirculation for the task ID from the show parameters. On success the dialog
 * returns the number of users to its parent and closes; on failure it shows the service's message.
 * A client value switched on the request context for the call is put back in a finally block.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.util.UserShowFormUtil;

public class TaskCirculationPlugin extends AbstractWorkflowPlugin {

    private static final String CIRCULATIONPERSON = "circulationperson";
    private static final String TASKCIRCULATION_MSG = "taskcirculation_msg";
    private static final String TASKID = "taskid";
    public static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e){
        this.addClickListeners(new String[]{BTNOK});

        BasedataEdit bosUserF7 = (BasedataEdit) this.getControl(CIRCULATIONPERSON);

        // Before the picker opens, UserShowFormUtil configures its show parameter, and a false
        // result cancels the opening. This listener does not pass the local filter list on to the
        // control.
        bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> qFilters1 = new ArrayList<>(1);
            boolean isShow = UserShowFormUtil.setUserFormShowParameter(parameter, qFilters1, getView());
            if (!isShow) {
                beforeF7SelectEvent.setCancel(true);
            }
        });

        // 附加人员选择过滤条件
        List<QFilter> qFilters = ApprovalPluginUtil.addPersonFiltersCustomEvent(getView(), null);

        // With no extra filters, the method returns before setQFilters and leaves the control's
        // filters untouched.
        if (null == qFilters || qFilters.isEmpty()) {
            return;
        }
        bosUserF7.setQFilters(qFilters);
    }

    @Override
    public void afterCreateNewData(EventObject e){
        super.afterCreateNewData(e);
        // 默认传阅意见 "请参阅"
        getModel().setValue(TASKCIRCULATION_MSG, ResManager.loadKDString("请参阅。", "TaskCirculationPlugin_0",
                "bos-wf-formplugin"));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control)evt.getSource()).getKey();
        switch (key){
            case BTNOK :
                showSubmitBtn();
                break;
            default:
                break;
        }
    }

    private void showSubmitBtn(){
        //验证
        DynamicObjectCollection userCollection = (DynamicObjectCollection) getModel().getValue(CIRCULATIONPERSON);
        // The IDs go into a set, so a user picked twice counts once toward the limit and is sent
        // once.
        Set<Long> selectUserList = new HashSet<>(userCollection.size());
        for (DynamicObject dynamicObject : userCollection){
            // Each row of the multi-select field holds the chosen user under fbasedataid, and the
            // user's primary key is read as a Long.
            DynamicObject userObject = dynamicObject.getDynamicObject("fbasedataid");
            Long UserId = (Long)userObject.getPkValue();
            selectUserList.add(UserId);
        }
        ILocaleString circulationMsg = (ILocaleString) getModel().getValue(TASKCIRCULATION_MSG);
        // Every language entry of the comment is copied into a new LocaleString, which is what the
        // service receives. Validation still checks the original value.
        LocaleString circulationOption = new LocaleString();
        for (Map.Entry<String,String> entry : circulationMsg.entrySet()){
            circulationOption.put(entry.getKey(),entry.getValue());
        }
        boolean isValidateSuccess = this.showValidateSubmitResult(selectUserList,circulationMsg);
        if(isValidateSuccess){
            Map<String,Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            // The opener must supply taskid as a Long custom parameter.
            Long taskId = (Long)customParams.get(TASKID);
            Long senderUserId=Long.valueOf(RequestContext.get().getUserId());
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            TaskService taskService = wfService.getTaskService();
            RequestContext requestContext = RequestContext.get();
            String client = requestContext.getClient();
            //设置requestContext Client
            if (StringUtils.isNotEmpty(ApprovalPluginUtil.getAppType(getView()))) {
                requestContext.setClient(ApprovalPluginUtil.getTerminalWay(getView(), "mobile"));
            }
            try {
                Map result = taskService.taskCirculation(taskId,new ArrayList<>(selectUserList),circulationOption,senderUserId);
                Boolean isSuccess = (Boolean)result.get("issuccess");
                // issuccess decides the outcome, and message is read only on the failure branch.
                if(!isSuccess){
                    this.getView().showTipNotification(result.get("message").toString());
                }else {
                    // The parent receives the count of distinct users; for example, three chosen
                    // people give 3.
                    this.getView().returnDataToParent(selectUserList.size());
                    this.getView().close();
                }
                // The operation log is written after both a reported success and a reported
                // failure, but not when the service call throws.
                WfUtils.addOpLogByAppId("L+YYPU4WNDE","wf_task","btncirculated",
                    ResManager.getLocaleString("任务传阅",
                    "TaskCirculationPlugin_4",
                    "bos-wf-formplugin").getLocaleValue_zh_CN(),
                    new MultiLangEnumBridge("传阅taskId为%s的任务","TaskCirculationPlugin_5",
                        "bos-wf-formplugin"),new Object[]{taskId});
            }catch (KDException e){
                // A KDException shows its error code message. Any other exception is only logged,
                // and the dialog stays open with no tip.
                this.getView().showTipNotification(e.getErrorCode().getMessage());
                logger.warn("云之家待办发送失败",e);
            }catch (Exception e){
                logger.warn("云之家待办发送失败",e);
            }finally {
                //重置requestContext Client
                requestContext.setClient(client);
            }
        }
    }

    /**
     * Runs three checks in order and stops at the first failure, each with its own tip. The checks
     * are: no users, more users than the configured limit (with a limit of 20, 21 users fail), and
     * an empty comment. Returns true only when all three pass.
     */
    public boolean showValidateSubmitResult(Set<Long> userIds, ILocaleString circulationMsg){
        if(userIds==null || userIds.isEmpty()){
            this.getView().showTipNotification(ResManager.loadKDString("请选择人员。",
                "TaskCirculationPlugin_1",
                "bos-wf-formplugin"));
            return false;
        }

        // 校验传阅人数是否达到上限
        int personMaxSize = WfConfigurationUtil.getConfigCirculateLimit();
        if (userIds.size() > personMaxSize) {
            getView().showTipNotification(String.format(ResManager.loadKDString("当前指定“传阅人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。",
                "TaskCirculationPlugin_3", "bos-wf-formplugin"), personMaxSize));
            return Boolean.FALSE;
        }

        if(WfUtils.isEmpty(circulationMsg)){
            this.getView().showTipNotification(ResManager.loadKDString("请输入“传阅意见”。",
                "TaskCirculationPlugin_2",
                "bos-wf-formplugin"));
            return false;
        }
        return true;
    }
}
