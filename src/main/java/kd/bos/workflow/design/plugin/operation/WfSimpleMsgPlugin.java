/*
 * Backs a form that configures a message sent when a flow node's time limit expires, keeping its
 * state in form model fields: msgcontent holds the stored content JSON, sv_msgcontent its display
 * text, sv_msgchannel a comma-separated list of channel keys, sv_msgreceiver the receiver choice
 * and sv_plugin an optional receiver plugin. afterCreateNewData restores earlier settings from the
 * "openParams" custom parameter and fills the channel list from the repository's message configs.
 * click opens subforms with action ids that closedCallBack dispatches on to write results back
 * into the model. returnData validates the fields and serializes them under the same keys
 * afterCreateNewData reads back.
 */
package kd.bos.workflow.design.plugin.operation;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.lang.Lang;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.MessageServiceConfig;
import kd.bos.workflow.engine.msg.util.MessageUtils;

public class WfSimpleMsgPlugin extends AbstractWorkflowPlugin implements IWfOperationPlugin {
    public static final String NOTIFYTYPE = "notifytype";
    /**
     * Also used as the action id of the content subform, so closedCallBack routes that form's
     * result to returnMsgContent.
     */
    public static final String MSGCONTENT = "msgcontent";
    public static final String SV_MSGCONTENT = "sv_msgcontent";
    public static final String SV_MSGRECEIVER = "sv_msgreceiver";
    public static final String SV_PLUGIN = "sv_plugin";
    public static final String SV_MSGCHANNEL = "sv_msgchannel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Four controls are registered, but click acts only on SV_MSGCONTENT and SV_PLUGIN; the
        // others reach the default branch and do nothing.
        addClickListeners(SV_MSGCONTENT, SV_MSGRECEIVER, SV_MSGCHANNEL, SV_PLUGIN);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // openParams may arrive as a Map or as a JSON string; when it is null or empty, m stays
        // null and both init methods below fall back to defaults.
        Object params = getView().getFormShowParameter().getCustomParam("openParams");
        Map<String, Object> m = null;

        if (params != null && WfUtils.isNotEmptyString(params)) {
            if (params instanceof Map<?, ?>)
                m = (Map<String, Object>)params;
            else {
                m = (Map<String, Object>)SerializationUtils.fromJsonString(params.toString(), Map.class);
            }
            Object msgContent = m.get("msgContent");
            if (null != msgContent) {
                // JSON content is stored as it is, and its display text is built by spliceData; a
                // plain string in the older format is wrapped instead, so the stored value gets a
                // LocaleString under the current language while the display value keeps the raw
                // string.
                if (WfUtils.isJSONObject(msgContent)) {
                    getModel().setValue(MSGCONTENT, msgContent);
                    getModel().setValue(SV_MSGCONTENT,
                        MessageUtils.spliceData(JSONObject.parseObject(msgContent.toString())));
                } else {// 老版本
                    ILocaleString content = new LocaleString();
                    content.setItem(Lang.get().toString(), (String)msgContent);
                    JSONObject conObj = new JSONObject();
                    conObj.put("content", content);
                    JSONObject svConObj = new JSONObject();
                    svConObj.put("content", msgContent);
                    getModel().setValue(SV_MSGCONTENT, svConObj);
                    getModel().setValue(MSGCONTENT, conObj);
                }
            } else {
                getModel().setValue(MSGCONTENT, null);
                getModel().setValue(SV_MSGCONTENT, null);
            }
        }
        // Runs even when m is null, so the channel combo always gets its items.
        initMsgChannelValue(m);
        initMsgReceiver(m);

    }

    /**
     * With no saved parameters the receiver defaults to "curparticipant" and the plugin field is
     * hidden and cleared; any receiver string containing "plugin" shows the field and restores
     * msgReceiverPlugin.
     */
    private void initMsgReceiver(Map<String, Object> map) {
        if (map == null) {
            getModel().setValue(SV_MSGRECEIVER, "curparticipant");
            getModel().setValue(SV_PLUGIN, null);
            getView().setVisible(false, SV_PLUGIN);

        } else {
            String reveiver = (String)map.get("msgReceiver");
            if (WfUtils.isEmpty(reveiver)) {
                reveiver = "curparticipant";
            }
            getModel().setValue(SV_MSGRECEIVER, reveiver);
            if (reveiver != null && reveiver.contains("plugin")) {
                getView().setVisible(true, SV_PLUGIN);
                getModel().setValue(SV_PLUGIN, map.get("msgReceiverPlugin"));
            } else {
                getView().setVisible(false, SV_PLUGIN);
            }
        }
    }

    /**
     * 初始化消息发送渠道
     *
     * @param m 参数
     */
    private void initMsgChannelValue(Map<String, Object> m) {
        // Combo items map each service name to its service key in repository order; a later config
        // with a duplicate name overwrites the earlier key.
        List<MessageServiceConfig> configs = getRepositoryService().getMessageConfigs();
        Map<String, Object> items = new LinkedHashMap<>();
        StringBuilder chan = new StringBuilder();
        if (configs != null && configs.size() > 0) {
            for (MessageServiceConfig config : configs) {
                items.put(config.getServiceName(), config.getServiceKey());
                // Saved keys are matched case-insensitively and any key with no config is dropped.
                // For example, saved "EMAIL,sms" with config keys email, sms and wechat gives
                // "email,sms," with a trailing comma, which getStringData strips in returnData.
                if (m != null && m.get("msgChannel") != null
                    && Arrays.stream(((String)m.get("msgChannel")).split(","))
                        .anyMatch(c -> StringUtils.equalsIgnoreCase(c, config.getServiceKey()))) {
                    chan.append(config.getServiceKey()).append(",");
                }
            }
        }
        PluginUtil.setComboForControl(items, (ComboEdit)getControl(SV_MSGCHANNEL));
        getModel().setValue(SV_MSGCHANNEL, chan);
    }

    /**
     * 是否是仅选择邮件渠道
     * 
     * @return 结果
     */
    private boolean isOnlyEmailChannel() {
        Object channel = getModel().getValue(SV_MSGCHANNEL);
        // A null channel counts as not email-only.
        return channel == null ? false : MessageChannelUtils.isOnlySepcificChannel((String)channel, "email");
    }

    private boolean isEnableRichTextChannel() {
        Object channel = getModel().getValue(SV_MSGCHANNEL);
        return channel == null ? false : MessageChannelUtils.containsEnableRichTextChannel((String)channel);
    }

    /**
     * 是否仅选中新短信渠道
     * 
     * @return 结果
     */
    private boolean isOnlyNewSmsChannel() {
        // A non-String value is treated as empty, so it never counts as SMS-only.
        String channel =
            getModel().getValue(SV_MSGCHANNEL) instanceof String ? String.valueOf(getModel().getValue(SV_MSGCHANNEL)) : "";
        return StringUtils.isEmpty(channel) ? false
            : MessageChannelUtils.isOnlySepcificChannel(channel, "newshortMsg");
    }

    /**
     * 是否包含新短信渠道
     * 
     * @return 结果
     */
    private boolean containsNewSmsChannel() {
        String channel =
            getModel().getValue(SV_MSGCHANNEL) instanceof String ? String.valueOf(getModel().getValue(SV_MSGCHANNEL)) : "";
        // Used with isOnlyNewSmsChannel to detect the new SMS channel mixed with other channels.
        return StringUtils.isEmpty(channel) ? false
            : MessageChannelUtils.containsSpecificChannel(channel, "newshortMsg");
    }

    /**
     * 处理json消息模版
     *
     * @param content 消息模版json
     * @return 返回处理后的json
     */
    private JSONObject dealMsgJson(Object content) {
        // Converts the stored content into the shape the content subforms take as "value". Title
        // and content go under emailTitle and emailContent when only email is selected or a
        // rich-text-capable channel is included, and under title and content otherwise;
        // returnMsgContent renames them back.
        JSONObject jsonObject = new JSONObject();
        if (content == null) {
            return jsonObject;
        }
        // The stored value must be a String here; a null or empty content yields an empty JSON
        // object.
        JSONObject msg = JSONObject.parseObject((String)content);
        if (msg == null) {
            return jsonObject;
        }
        Object title = msg.get("title");
        Object conent = msg.get("content");
        Object smstpl = msg.get("smstpl");
        Object variableSetting = msg.get("variableSetting");
        Object msgContent = msg.get("msgcontent");
        Object desensContent = msg.get("desenscontent");

        String lang = Lang.get().toString();
        if (WfUtils.isJSONObject(title)) {
            JSONObject titleObj =  JSONObject.parseObject(title.toString());
            if (this.isOnlyEmailChannel() || isEnableRichTextChannel()) {
                jsonObject.put("emailTitle", titleObj); // 邮件标题
            } else {
                jsonObject.put("title", titleObj);
            }
        } else {
            // A non-JSON title, such as the older plain-string format, is wrapped as a
            // LocaleString under the current language; a null or empty title gives an empty
            // LocaleString.
            ILocaleString titleStr = new LocaleString();
            if (WfUtils.isNotEmpty((String)title)) {
                titleStr.setItem(lang, (String)title);
            }
            if (this.isOnlyEmailChannel() || isEnableRichTextChannel()) {
                jsonObject.put("emailTitle", titleStr); // 邮件标题
            } else {
                jsonObject.put("title", titleStr);
            }
        }
        if (WfUtils.isJSONObject(conent)) {
            JSONObject contentObj =  JSONObject.parseObject(conent.toString());
            if (this.isOnlyEmailChannel() || isEnableRichTextChannel()) {
                jsonObject.put("emailContent", contentObj); // 邮件内容
            } else {
                jsonObject.put("content", contentObj);
            }
        } else {
            ILocaleString contentStr = new LocaleString();
            if (WfUtils.isNotEmpty((String)conent)) {
                contentStr.setItem(lang, (String)conent);
            }
            if (this.isOnlyEmailChannel() || isEnableRichTextChannel()) {
                jsonObject.put("emailContent", contentStr); // 邮件内容
            } else {
                jsonObject.put("content", contentStr);
            }
        }
        // The remaining keys are copied only when they hold JSON objects, so plain values for them
        // are dropped.
        if (WfUtils.isJSONObject(smstpl)) {
            JSONObject smsTplObj = JSONObject.parseObject(smstpl.toString());
            jsonObject.put("smstpl", smsTplObj); // 短信内容
        }
        if (WfUtils.isJSONObject(variableSetting)) {
            JSONObject variableSettingObj = JSONObject.parseObject(variableSetting.toString());
            jsonObject.put("variableSetting", variableSettingObj); // 变量设置
        }
        if (WfUtils.isJSONObject(msgContent)) {
            JSONObject msgContentObj = JSONObject.parseObject(msgContent.toString());
            jsonObject.put("msgcontent", msgContentObj);
        }
        if (WfUtils.isJSONObject(desensContent)) {
            JSONObject desensContentObj = JSONObject.parseObject(desensContent.toString());
            jsonObject.put("desenscontent", desensContentObj);
        }
        return jsonObject;
    }

    @Override
    public void click(EventObject evt) {
        Control ctl = (Control)evt.getSource();
        String key = ctl.getKey();
        switch (key) {
            case SV_MSGCONTENT:
                Map<String, Object> content = new HashMap<>();
                Object svgConten = getModel().getValue(MSGCONTENT);
                if (svgConten != null) {
                    content.put("value", dealMsgJson(svgConten).toString());
                }
                // Blocks a mix that includes the new SMS channel. For example, "newshortMsg,email"
                // contains it but is not SMS-only, so a tip is shown and no form opens.
                if (!isOnlyNewSmsChannel() && containsNewSmsChannel()) {
                    this.getView().showTipNotification(
                        ResManager.loadKDString("新短信平台仅支持单一渠道发送。", "WfSimpleMsgPlugin_9", "bos-wf-formplugin"));
                    return;
                }
                String formId = "";
                // Form choice follows this order: email-only or rich-text first, then SMS-only,
                // else the generic content form.
                if (this.isOnlyEmailChannel() || isEnableRichTextChannel()) {
                    formId = "wf_emailcontent";
                } else if (isOnlyNewSmsChannel()) {
                    formId = "wf_smscontent";
                } else {
                    formId = "wf_msgcontent";
                }
                // The process model and entity are passed through from this form's own parameters
                // so the subform works against the same process.
                content.put("modelJson", getView().getFormShowParameter().getCustomParam("modelJson"));
                content.put("entityNumber", getView().getFormShowParameter().getCustomParam("entityNumber"));
                content.put("FROM", "MSG");
                content.put("showTitle", Boolean.TRUE);
                content.put("operationSource", "flowNodeTimeLimit");
                content.put("type", "expiresendmsg");
                showForm(MSGCONTENT, formId,
                    ResManager.loadKDString("消息内容", "WfSimpleMsgPlugin_1", "bos-wf-formplugin"), content);
                break;
            case SV_PLUGIN:

                Map<String, Object> map = getView().getFormShowParameter().getCustomParams();
                Map<String, Object> params = new HashMap<>(); // 界面开发者自定义参数
                params.put("entityId", map.get("entityId"));
                params.put("modelJson", map.get("modelJson"));
                params.put("model_type", map.get("model_type"));
                Object plugin = getModel().getValue(SV_PLUGIN);
                if (plugin != null) {
                    JSONObject.parseObject((String)plugin);
                }
                params.put("value", plugin);
                // The "externalInterface" action id is matched in closedCallBack to store the
                // chosen plugin.
                showForm("externalInterface", "wf_expireplugin", params);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        // Results that are not a Map, such as null when a subform is closed without data, leave
        // the model unchanged.
        if (returnData instanceof Map<?, ?>) {
            switch (evt.getActionId()) {
                case MSGCONTENT:
                    returnMsgContent(returnData);
                    break;
                case "externalInterface":
                    returnMsgReceiverPlugin(returnData);
                    break;
            }
        }
    }

    /**
     * An empty result clears both content fields. Email keys are renamed to title and content, so
     * the stored JSON uses one key set whatever channel was used, and the display text is then
     * rebuilt from it.
     */
    private void returnMsgContent(Object data) {
        if (data != null && ((Map<?, ?>)data).size() > 0) {
            JSONObject obj = JSONObject.parseObject(SerializationUtils.toJsonString(data));
            if (obj.containsKey("emailContent")) {
                obj.put("content", obj.get("emailContent"));
                obj.remove("emailContent");
            }
            if (obj.containsKey("emailTitle")) {
                obj.put("title", obj.get("emailTitle"));
                obj.remove("emailTitle");
            }
            getModel().setValue(MSGCONTENT, obj.toString());
            getModel().setValue(SV_MSGCONTENT, MessageUtils.spliceData(obj));
        } else {
            getModel().setValue(MSGCONTENT, null);
            getModel().setValue(SV_MSGCONTENT, null);
        }

    }

    private void returnMsgReceiverPlugin(Object data) {
        if (data != null && ((Map<?, ?>)data).size() > 0) {
            JSONObject obj = JSONObject.parseObject(SerializationUtils.toJsonString(data));
            // The result must carry a "plugin" entry; it is stored as a string.
            getModel().setValue(SV_PLUGIN, obj.get("plugin").toString());// 设置消息接收人插件
        } else {
            getModel().setValue(SV_PLUGIN, null);
        }
    }

    @Override
    public Map<String, Object> returnData() {
        // controlType decides the operation name ("afterDuration" gives the alarm name, anything
        // else the warning name) and is also saved as notifyType.
        String controlType = (String)getView().getFormShowParameter().getCustomParam("controlType");

        Map<String, Object> returnData = new HashMap<>();
        String name = ResManager.loadKDString("发送预警消息", "WfSimpleMsgPlugin_2", "bos-wf-formplugin");
        if ("afterDuration".equals(controlType)) {
            name = ResManager.loadKDString("发送报警消息", "WfSimpleMsgPlugin_3", "bos-wf-formplugin");
        }
        returnData.put("name", name);
        returnData.put("operationNumber", "sendMessageExpire");

        Object msgContent = getModel().getValue(MSGCONTENT);
        Object receiver = getModel().getValue(SV_MSGRECEIVER);
        // On a validation failure the tip appears on the parent view for 3000 ms and null is
        // returned instead of a config.
        String checkMessage = checkMessage(msgContent, receiver);
        if (checkMessage != null) {
            getView().getParentView().showTipNotification(checkMessage, 3000);
            return null;
        }
        // Normalizes the channel list, dropping empty segments and the trailing comma added by
        // initMsgChannelValue.
        Object msgChannel = getStringData(getModel().getValue(SV_MSGCHANNEL));
        Map<String, Object> m = new HashMap<>();

        m.put("notifyType", controlType);
        m.put("msgContent", msgContent);
        m.put("msgChannel", msgChannel);

        String receivers = getStringData(receiver);
        // A plugin-based receiver requires a plugin value; otherwise msgReceiverPlugin is left out
        // of the config.
        if (receivers != null && receivers.contains("plugin")) {
            Object plugin = getModel().getValue(SV_PLUGIN);
            if (plugin == null || plugin.equals("")) {
                getView().getParentView().showTipNotification(ResManager.loadKDString(
                    "请按要求填写“消息接收人外部接口”。", "WfSimpleMsgPlugin_6", "bos-wf-formplugin"), 3000);
                return null;
            }
            m.put("msgReceiverPlugin", plugin);
        }
        m.put("msgReceiver", receivers);
        // The config JSON carries msgContent, msgChannel and msgReceiver, plus msgReceiverPlugin
        // when set, the same keys afterCreateNewData reads from openParams.
        returnData.put("config", SerializationUtils.toJsonString(m));
        return returnData;
    }

    /**
     * Joins the non-empty comma-separated segments of a String value. For example, ",email,,sms,"
     * splits to ["", "email", "", "sms"] because split drops trailing empties, giving "email,sms";
     * "" splits to [""] and "," to an empty array, and both return null.
     */
    private String getStringData(Object data) {
        if (data == null) {
            return null;
        }
        StringBuilder str = new StringBuilder();
        String[] s = ((String)data).split(",");
        if (s.length == 0) {
            return null;
        }
        for (int i = 0; i < s.length; i++) {
            if (!s[i].isEmpty()) {
                str.append(s[i]).append(",");
            }
        }
        // 所有分段都为空时没有可去掉的末尾逗号
        if (str.length() == 0) {
            return null;
        }
        return str.deleteCharAt(str.length() - 1).toString();
    }

    /**
     * 消息内容和消息接收人校验
     *
     * @param msgContent 消息内容
     * @param msgReceiver 消息接收人
     * @return 校验结果
     */
    private String checkMessage(Object msgContent, Object msgReceiver) {
        // Collects every missing field instead of stopping at the first. When both are empty, the
        // two localized field names are joined with the localized separator into one "请按要求填写%s。"
        // message.
        boolean msgContentNull = WfUtils.isEmptyString(msgContent);
        boolean msgReceiverNull = WfUtils.isEmptyString(msgReceiver);
        if (!msgContentNull && !msgReceiverNull) {
            return null;
        }
        ArrayList<String> fields = new ArrayList<>();
        String tips = ResManager.loadKDString("请按要求填写%s。", "WfSimpleMsgPlugin_4", "bos-wf-formplugin");
        if (msgContentNull) {
            String field = ResManager.loadKDString("“消息内容”", "WfSimpleMsgPlugin_5", "bos-wf-formplugin");
            fields.add(field);
        }
        if (msgReceiverNull) {
            String field = ResManager.loadKDString("“消息接收人”", "WfSimpleMsgPlugin_7", "bos-wf-formplugin");
            fields.add(field);
        }
        String splitter = ResManager.loadKDString("、", "WfSimpleMsgPlugin_8", "bos-wf-formplugin");
        String join = Joiner.on(splitter).join(fields);
        return String.format(tips, join);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change in the set is read.
        Object newValue = changeData[0].getNewValue();// 更新后的值
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName(); // 字段名
        switch (propName) {
            case SV_MSGRECEIVER:
                // Moving away from a plugin receiver hides and clears sv_plugin, so returnData
                // cannot save an old plugin value.
                if (newValue != null && ((String)newValue).contains("plugin")) {
                    getView().setVisible(true, SV_PLUGIN);
                } else {
                    getView().setVisible(false, SV_PLUGIN);
                    getModel().setValue(SV_PLUGIN, null);
                }
            default:
                break;

        }
    }
}
