/*
 * A workflow monitoring form plugin that lets an operator pick a workflow task and one of its
 * participants, then query, mark as dealt or delete that user's to-do item for the task on the
 * channel returned by getChanelType. When the form is created, the channel type is resolved and
 * the app combo is filled with the current light app plus earlier switched apps, each stored as
 * "appId::secret". Every button runs validate and a participant check against the task's historic
 * identity links before calling YunzhijiaCommonUtil. The readable outcome and the raw JSON go into
 * two labels in the result panel, which is hidden again whenever the task or user changes.
 * Choosing a task fills the user field with its first participant.
 */
package kd.bos.workflow.monitor.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricIdentityLinkEntity;
import kd.bos.workflow.engine.msg.model.yzj.YzjToDoState;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaCommonUtil;

public class WorkflowGetTodoStatePlugin extends AbstractWorkflowPlugin {

    /**
     * Query button key; afterCreateNewData hides it on the "yunzhijiaup" channel, so getTodoState
     * is only reachable on the other channels.
     */
    private static final String BTN_SELECT = "btnok";
    private static final String BTN_DEAL = "dealtodo";
    private static final String BTN_DELETE = "deletetodo";
    private static final String FIELD_TASK = "task";
    private static final String FIELD_USERID = "userid";
    /**
     * Key of the combo control filled in afterCreateNewData; each item value has the form
     * appId::secret.
     */
    private static final String APPID = "appid";
    private static final String RESULT = "result";
    private static final String API_RESULT = "apiret";
    private static final String PANEL_RESULT = "retpanel";
    private static final String FLOWASSIST = "flowassist";
    /**
     * Configuration-center key whose CONFCENTER row holds a JSON array of earlier switched light
     * apps, read by getFilterAppInfos.
     */
    private static final String CONFCENTERKEY = "msg.channel.yzjappidchange";
    private static final String CONFCENTER = "wf_confcenter";
    /**
     * Used both to read the chosen app value from the model and to read the appId property of the
     * stored JSON entries.
     */
    private final static String APP_ID = "appId";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // All three buttons share one click handler, which dispatches on the control key.
        addClickListeners(new String[] {BTN_SELECT, BTN_DEAL, BTN_DELETE});
        // The F7 listener is attached during registration so that every later opening of the user
        // lookup carries the extra parameter.
        showUsersAddCustomParam();
    }

    /**
     * 弹出参与人列表加入自定义参数
     */
    private void showUsersAddCustomParam() {
        BasedataEdit bosUserF7 = (BasedataEdit)this.getControl(FIELD_USERID);
        bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            // Each time the user lookup opens, it receives externalUserType set to "all" as a
            // custom parameter.
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            //加入自定义参数
            parameter.setCustomParam("externalUserType", "all");
        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //根据次渠道将需要隐藏的按钮隐藏
        String type = getChanelType();
        if ("yunzhijiaup".equalsIgnoreCase(type)) {
            getView().setVisible(false, new String[] {BTN_SELECT});
        }
        // The configured light app is always the first combo item; getFilterAppInfos leaves this
        // ID out, so it is not listed twice.
        String appId = WfConfigurationUtil.getLightAppId(type, FLOWASSIST, null);
        String secret = WfConfigurationUtil.getLightAppSecret(type, FLOWASSIST, null);
        Map<String, JSONObject> appInfos = getFilterAppInfos(type);
        List<ComboItem> appIdItems = new ArrayList<>(appInfos.size() + 1);
        // Each item shows only the app ID but stores "id::secret", which dealTodo and getTodoState
        // split on "::"; for example, app A1 with secret S is stored as "A1::S" and split back
        // into [A1, S].
        appIdItems.add(new ComboItem(new LocaleString(appId), appId + "::" + secret));
        for (Map.Entry<String, JSONObject> entry : appInfos.entrySet()) {
            JSONObject appInfo = entry.getValue();
            String entryAppId = appInfo.getString("appId");
            String appSecret = appInfo.getString("appSecret");
            // Entries without an appId are skipped; a missing secret is still concatenated, which
            // gives a value like "A2::null".
            if (StringUtils.isNotBlank(entryAppId)) {
                appIdItems.add(new ComboItem(new LocaleString(entryAppId), entryAppId + "::" + appSecret));
            }
        }
        ((ComboEdit)getControl(APPID)).setComboItems(appIdItems);
    };

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrl = (Control) evt.getSource();
        // A click on a control that is none of the three buttons does nothing.
        if (BTN_SELECT.equals(ctrl.getKey())) {
            getTodoState();
        } else {
            if(BTN_DEAL.equals(ctrl.getKey())) {
                dealTodo(YzjToDoState.DEAL);
            }else if(BTN_DELETE.equals(ctrl.getKey())) {
                dealTodo(YzjToDoState.DELETE);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        // Only changes to task or user matter; both hide the result panel so that a result from an
        // earlier selection is not left on screen.
        if (!FIELD_TASK.equals(propName) && !FIELD_USERID.equals(propName))
            return;

        ChangeData[] changeData = e.getChangeSet();
        // Only the first change-set entry is read.
        Object newValue = changeData[0].getNewValue();
        getView().setVisible(false, new String[] {PANEL_RESULT});
        // Clearing the task (null new value) only hides the panel and leaves the user field
        // unchanged.
        if (FIELD_TASK.equals(propName) && null != newValue) {
            DynamicObject newTask = (DynamicObject)newValue;
            List<Long> participants = getParticipantsByTaskId(newTask.getLong("id"));
            // The first historic participant is preselected, so a valid user is ready for the
            // buttons without opening the lookup.
            if (participants != null && !participants.isEmpty())
                getModel().setValue(FIELD_USERID, participants.get(0));
            else {
                // With no participants, the user field is cleared so that a user chosen for an
                // earlier task cannot be submitted.
                getModel().setValue(FIELD_USERID, null);
                getView().showTipNotification(
                        ResManager.loadKDString("所选任务没有参与人。", "WorkflowGetTodoStatePlugin_1", "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Collects user IDs from the task's historic identity links in service order, keeping
     * duplicates; it returns an empty list rather than null when the service returns null or
     * nothing.
     */
    private List<Long> getParticipantsByTaskId(Long taskId) {
        List<Long> participants = new ArrayList<Long>();
        TaskService taskService = getTaskService();
        List<HistoricIdentityLinkEntity> entities = taskService.getHiParticipantByTaskId(taskId);
        if (entities != null && !entities.isEmpty()) {
            for (HistoricIdentityLinkEntity entity : entities) {
                participants.add(entity.getUserId());
            }
        }
        return participants;
    }

    /**
     * 处理待办
     */
    private void dealTodo(YzjToDoState todoState) {
        // Same gate as getTodoState: field validation, then the participant check, all before any
        // remote call is made.
        String tip = validate();
        if (tip != null) {
            getView().showTipNotification(tip);
            return;
        }
        DynamicObject user = (DynamicObject)getModel().getValue(FIELD_USERID);
        DynamicObject task = (DynamicObject)getModel().getValue(FIELD_TASK);
        List<Long> participants = getParticipantsByTaskId((Long)task.getPkValue());
        if (participants.isEmpty()) {
            getView().showTipNotification(
                    ResManager.loadKDString("所选任务没有参与人。", "WorkflowGetTodoStatePlugin_1", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // contains compares with equals, so the user's primary key must be a Long equal to a
        // participant ID; for example, pk 1001L matches the list [1001, 1002].
        if (!participants.contains(user.getPkValue())) {
            getView().showTipNotification(
                    ResManager.loadKDString("该用户不是所选任务的参与人。", "WorkflowGetTodoStatePlugin_2", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // The panel is shown before the remote call, so the labels filled below appear inside it.
        getView().setVisible(true, new String[] {PANEL_RESULT});
        try {
            // Splits the stored "appId::secret" value; the "yunzhijiaup" branch passes only the
            // app ID, the other branch passes both parts plus the channel type.
            String[] appInfo = ((String)getModel().getValue(APP_ID)).split("::");
            String type = getChanelType();
            JSONObject res = new JSONObject();
            if ("yunzhijiaup".equalsIgnoreCase(type)) {
                res = YunzhijiaCommonUtil.updateYzjUpToDoState(appInfo[0], String.valueOf(task.getLong("id")),
                        (String)user.get("useropenid"), todoState);
            } else {
                res = YunzhijiaCommonUtil.updateToDoState(appInfo[0], appInfo[1], String.valueOf(task.getLong("id")),
                        (String)user.get("useropenid"), todoState, type);
            }
            // Both outcomes write an operation log under wf_task/dealtodo and differ only in the
            // message; success is read from the response's "success" flag.
            String retStr = null;
            if (res.getBoolean("success")) {
                retStr = ResManager.loadKDString("待办已成功处理。", "WorkflowGetTodoStatePlugin_13", "bos-wf-formplugin", new Object[0]);
                // 增加审计日志
                WfUtils.addOpLog("wf_task", "dealtodo", new MultiLangEnumBridge("处理待办",
                    "WorkflowGetTodoStatePlugin_19", "bos-wf-formplugin"),
                    new MultiLangEnumBridge("待办处理成功。", "WorkflowGetTodoStatePlugin_20", "bos-wf-formplugin"));
            } else {
                retStr = ResManager.loadKDString("处理待办失败。", "WorkflowGetTodoStatePlugin_14", "bos-wf-formplugin", new Object[0]);
                // 增加审计日志
                WfUtils.addOpLog("wf_task", "dealtodo", new MultiLangEnumBridge("处理待办",
                    "WorkflowGetTodoStatePlugin_19", "bos-wf-formplugin"),
                    new MultiLangEnumBridge("待办处理失败。", "WorkflowGetTodoStatePlugin_21", "bos-wf-formplugin"));
            }
            Label result = (Label)this.getControl(RESULT);
            result.setText(String.format(ResManager.loadKDString("用户 %1$s 的 %2$s 任务状态： %3$s", "WorkflowGetTodoStatePlugin_8", "bos-wf-formplugin", new Object[0]),
                user.get("name"), task.getString("name"), retStr));
            Label apiResult = (Label)this.getControl(API_RESULT);
            // The raw response JSON is shown next to the readable status for diagnosis.
            apiResult.setText(String.format("%s", res.toJSONString()));
        } catch (Exception e) {
            // Any exception from the split, the remote call or reading the response is logged with
            // its stack trace and shown as an error notification, while the result panel stays
            // visible.
            logger.error(String.format("yzj_tools_exception:%s", WfUtils.getExceptionStacktrace(e)));
            getView().showErrorNotification(String.format(ResManager.loadKDString("待办处理失败，原因：%s。", "WorkflowGetTodoStatePlugin_18", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }

    }

    private void getTodoState() {

        String tip = validate();
        if (tip != null) {
            getView().showTipNotification(tip);
            return;
        }
        DynamicObject user = (DynamicObject)getModel().getValue(FIELD_USERID);
        DynamicObject task = (DynamicObject)getModel().getValue(FIELD_TASK);
        List<Long> participants = getParticipantsByTaskId((Long)task.getPkValue());
        if (participants.isEmpty()) {
            getView().showTipNotification(
                    ResManager.loadKDString("所选任务没有参与人。", "WorkflowGetTodoStatePlugin_1", "bos-wf-formplugin", new Object[0]));
            return;
        }
        if (!participants.contains(user.getPkValue())) {
            getView().showTipNotification(
                    ResManager.loadKDString("该用户不是所选任务的参与人。", "WorkflowGetTodoStatePlugin_2", "bos-wf-formplugin", new Object[0]));
            return;
        }
        getView().setVisible(true, new String[] {PANEL_RESULT});
        try {
            String[] appInfo = ((String)getModel().getValue(APP_ID)).split("::");
            // The argument order differs from updateToDoState: task ID and open ID come first,
            // then app ID, secret and channel type.
            JSONObject result = YunzhijiaCommonUtil.getCheckTodoResult(String.valueOf(task.getLong("id")),
                (String)user.get("useropenid"), appInfo[0], appInfo[1], getChanelType());
            // The status is read from the "data" object; when that is absent, the whole response
            // is shown in an error notification instead.
            JSONObject data = (JSONObject)result.get("data");
            if (data != null) {
                // A true check flag sends data to the count decoding, and false sends it to the
                // errormsg display.
                boolean check = data.getBoolean("check");
                if (check) {
                    checkSuccessed(data, user, task);
                } else {
                    checkFailed(data);
                }
            } else {
                getView().showErrorNotification(String.format(ResManager.loadKDString("接口返回数据错误，详细信息：%s。", "WorkflowGetTodoStatePlugin_3", "bos-wf-formplugin", new Object[0]), result));
            }
        } catch (Exception e) {
            logger.error(String.format("yzj_tools_exception:%s", WfUtils.getExceptionStacktrace(e)));
            getView().showErrorNotification(String.format(ResManager.loadKDString("接口返回数据错误，详细信息：%s", "WorkflowGetTodoStatePlugin_3_1", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }

    /**
     * Maps the pair (dealCount, undelCount) to a message: (0,0) means not generated, (0,1) pending
     * and (1,0) done; any other pair, such as (1,1) or (0,2), keeps "status unknown".
     */
    private void checkSuccessed(JSONObject data, DynamicObject user, DynamicObject task) {
        String retStr = ResManager.loadKDString("状态未知。", "WorkflowGetTodoStatePlugin_4", "bos-wf-formplugin", new Object[0]);
        // getIntValue reads a missing count as 0, so data without counts gives the "not generated"
        // text.
        int dealCount = data.getIntValue("dealCount"), undelCount = data.getIntValue("undelCount");
        if (dealCount == 0 && undelCount == 0)// 0 待办生成失败或未生成
            retStr = ResManager.loadKDString("待办生成失败或未生成。", "WorkflowGetTodoStatePlugin_5", "bos-wf-formplugin", new Object[0]);
        else if (dealCount == 0 && undelCount == 1)// 0 1 待办已生成，尚未处理
            retStr = ResManager.loadKDString("待办已生成，尚未处理。", "WorkflowGetTodoStatePlugin_6", "bos-wf-formplugin", new Object[0]);
        else if (dealCount == 1 && undelCount == 0)// 1 0 待办已变为已办
            retStr = ResManager.loadKDString("待办已变为已办。", "WorkflowGetTodoStatePlugin_7", "bos-wf-formplugin", new Object[0]);

        Label result = (Label)this.getControl(RESULT);
        result.setText(String.format(ResManager.loadKDString("用户 %1$s 的 %2$s 任务状态： %3$s", "WorkflowGetTodoStatePlugin_8", "bos-wf-formplugin", new Object[0]),
            user.get("name"), task.getString("name"), retStr));
        Label apiResult = (Label)this.getControl(API_RESULT);
        // The data object alone, not the whole response, is shown as the raw API result.
        apiResult.setText(String.format("%s", data.toJSONString()));
    }

    private void checkFailed(JSONObject data) {
        // If errormsg is absent, String.format writes "null" into the message.
        String errorMsg = data.getString("errormsg");
        Label result = (Label)this.getControl(RESULT);
        result.setText(String.format(ResManager.loadKDString("状态查询失败。原因：%s", "WorkflowGetTodoStatePlugin_9", "bos-wf-formplugin", new Object[0]), errorMsg));
        Label apiResult = (Label)this.getControl(API_RESULT);
        apiResult.setText(data.toJSONString());
    }

    /**
     * Returns the message of the first failing check, or null when all pass; the order is task,
     * user, open ID, then app combo, so only one tip appears per click.
     */
    private String validate() {
        DynamicObject task = (DynamicObject)getModel().getValue(FIELD_TASK);
        if (task == null)
            return ResManager.loadKDString("请选择任务。", "WorkflowGetTodoStatePlugin_10", "bos-wf-formplugin", new Object[0]);

        DynamicObject user = (DynamicObject)getModel().getValue(FIELD_USERID);
        if (user == null)
            return ResManager.loadKDString("请选择用户。", "WorkflowGetTodoStatePlugin_11", "bos-wf-formplugin", new Object[0]);

        String openId = (String)user.get("useropenid");
        if (WfUtils.isEmpty(openId)) {
            // 没有Openid隐藏提示信息，否则重复提示
            getView().setVisible(false, new String[] {PANEL_RESULT});
            return ResManager.loadKDString("查询失败，所选用户没有OpenID。", "WorkflowGetTodoStatePlugin_12", "bos-wf-formplugin", new Object[0]);
        }

        // The app combo is checked last, so a missing app ID is only reported once task and user
        // are valid.
        String appInfo = (String)getModel().getValue(APP_ID);
        if (WfUtils.isEmpty(appInfo)) {
            return ResManager.loadKDString("请按要求选择“轻应用ID”。", "WorkflowGetTodoStatePlugin_17", "bos-wf-formplugin", new Object[0]);
        }
        return null;
    }

    /**
     * 获取当前渠道下其他切换过的轻应用信息，按appId去重
     */
    private Map<String, JSONObject> getFilterAppInfos(String type) {
        // The current light app ID is compared against each stored entry so that it is left out of
        // the map.
        String lightAppId = WfConfigurationUtil.getLightAppId(type, FLOWASSIST, null);
        Map<String, JSONObject> map = new HashMap<>();
        QFilter filter = new QFilter("key", "=", CONFCENTERKEY);
        // 获取其他切换过轻应用的信息
        DynamicObject channelAppInfo =
            BusinessDataServiceHelper.loadSingle(CONFCENTER, "value", new QFilter[] {filter});
        // With no config row, or an empty value, the map stays empty and the combo holds only the
        // current app.
        if (channelAppInfo != null && !channelAppInfo.getString("value").isEmpty()) {
            JSONArray appInfos = JSONArray.parseArray(channelAppInfo.getString("value"));
            for (int i = 0; i < appInfos.size(); i++) {
                JSONObject appInfo = appInfos.getJSONObject(i);
                String channelNumber = appInfo.getString("channelNumber");
                String appId = appInfo.getString(APP_ID);
                // An entry matches either when it has no channelNumber and the channel is
                // "yunzhijia", or when its channelNumber equals the channel type; for example,
                // type "yunzhijiaeco" accepts only entries tagged "yunzhijiaeco".
                if (((WfUtils.isEmpty(channelNumber) && "yunzhijia".equals(type)
                    || (WfUtils.isNotEmpty(channelNumber) && type.equals(channelNumber)))) && !lightAppId.equals(appId)) {
                    JSONObject obj = map.get(appId);
                    // For a repeated appId, the entry with the later switchDate replaces the
                    // stored one; for example, two A1 entries dated 100 and 200 leave the entry
                    // dated 200.
                    if (obj == null || (appId.equals(obj.getString(APP_ID))
                        && obj.getLong("switchDate") < appInfo.getLong("switchDate"))) {
                        map.put(appId, appInfo);
                    }
                }
            }
        }
        return map;
    }

    /**
     * 获取渠道类型
     */
    private String getChanelType() {
        // The show parameter channelNumber wins only when it equals "yunzhijiaup"; any other value
        // falls through to the configuration check.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams) && WfUtils.isNotEmptyString(customParams.get("channelNumber"))
            && "yunzhijiaup".equals(customParams.get("channelNumber"))) {
            return "yunzhijiaup";
        } else {
            // Without that parameter, configuration decides between "yunzhijiaeco" and the default
            // "yunzhijia", which getFilterAppInfos also uses to accept entries that have no
            // channelNumber.
            if (WfConfigurationUtil.isYunzhijiaECO()) {
                return "yunzhijiaeco";
            }
            return "yunzhijia";
        }
    }

}
