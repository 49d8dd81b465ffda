/*
 * Drives the message settings of one workflow designer node through two entry grids: "inmsg",
 * whose new rows default to send time start, and "outmsg", whose new rows default to end. On new
 * data it fills the send-time, channel and message-type choices, then loads the node's saved inMsg
 * and outMsg arrays into the grids, converting an older single-message layout when the array is
 * missing. The content, rule and receiver fields each open a modal form, and closedCallBack writes
 * the returned data back into the focused row of the matching grid. Copy and paste move saved
 * messages through a shared cache and only between nodes bound to the same entity number. The page
 * cache holds the default channel and the allowed send-time list for each grid; init writes them,
 * paste and afterAddRow read them, and beforeClosed clears most of them.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.message.channel.MessageChannelUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.util.JSONUtils;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.ParticipantHelper;
import kd.bos.workflow.engine.msg.MessageServiceConfig;
import kd.bos.workflow.engine.msg.util.MessageUtils;

/**
 * Both grids are filled only by the explicit super.initEntryGridValue calls in initMessageGrid and
 * pasteMessageModel, because this class overrides initEntryGridValue to do nothing.
 */
public class WorkflowMsgNotifyConfigurePlugin extends AbstractWorkflowConfigurePlugin
{

    // ******************************************************************************************
    // DESCRIPTION:Basic Information
    // ******************************************************************************************
    private static final String INENTRY = "inmsg";
    /**
     * INENTRY and OUTENTRY name the two grids, and they are also the page cache keys under which
     * each grid's allowed send-time list is stored as a JSON array string.
     */
    private static final String OUTENTRY = "outmsg";
    private static final String OUTENTRY_SENDEVT = "outmsg_sendevt";
    private static final String OUTENTRY_NOTIFYTYPE = "outmsg_notifytype";
    private static final String INENTRY_NOTIFYTYPE = "inmsg_notifytype";

    private static final String INENTRY_SENDEVT = "inmsg_sendevt";

    private static final String OUTMSG_RULE = "outmsg_rule";
    private static final String SV_OUTMSG_RULE = "sv_outmsg_rule";
    private static final String INMSG_RULE = "inmsg_rule";
    private static final String SV_INMSG_RULE = "sv_inmsg_rule";

    private static final String SV_OUTENTRY_CONTENT = "sv_outmsg_content";
    private static final String SV_INENTRY_CONTENT = "sv_inmsg_content";
    private static final String SV_OUTENTRY_NOTIFYSUBJECT = "sv_outmsg_notifysubject";
    private static final String SV_INENTRY_NOTIFYSUBJECT = "sv_inmsg_notifysubject";
    private static final String SV_OUTENTRY_DESENSCONTENT = "sv_outmsg_desenscontent";
    private static final String SV_INENTRY_DESENSCONTENT = "sv_inmsg_desenscontent";

    private static final String OUTENTRY_CONTENT = "outmsg_content";
    private static final String INENTRY_CONTENT = "inmsg_content";
    private static final String OUTENTRY_NOTIFYSUBJECT = "outmsg_notifysubject";
    private static final String INENTRY_NOTIFYSUBJECT = "inmsg_notifysubject";

    private static final String OUTENTRY_RECEIVER = "outmsg_receiver";
    private static final String INENTRY_RECEIVER = "inmsg_receiver";
    private static final String SV_OUTENTRY_RECEIVER = "sv_outmsg_receiver";
    private static final String SV_INENTRY_RECEIVER = "sv_inmsg_receiver";

    private static final String OUTMSG_ID = "outmsg_id";
    private static final String INMSG_ID = "inmsg_id";

    private static final String INENTRY_MESSAGETYPE = "inmsg_messagetype";
    private static final String OUTENTRY_MESSAGETYPE = "outmsg_messagetype";

    private static final String INENTRY_DESENSCONTENT = "inmsg_desenscontent";
    private static final String OUTENTRY_DESENSCONTENT = "outmsg_desenscontent";

    /**
     * Page cache key for the default channel list that afterAddRow puts into new rows. It is
     * written only when the configured services share exactly one service name.
     */
    private static final String DEFNOTITYPE = "defNotifyType";
    private static final String DEALTABID = "tabpageap_deal";
    private static final String INENTRY_SMSTPLNUMBER = "inmsg_smstplnumber";
    private static final String OUTENTRY_SMSTPLNUMBER = "outmsg_smstplnumber";
    private static final String INENTRY_SMSTPLVARIABLE = "inmsg_smstplvariable";
    private static final String OUTENTRY_SMSTPLVARIABLE = "outmsg_smstplvariable";
    private static final String INENTRY_MSGURL = "inmsg_msgurl";
    private static final String OUTENTRY_MSGURL = "outmsg_msgurl";

    // 新增参与者
    private static final String ENTITY_PARTICIPANT_IN = "in_participant_entity";
    /**
     * Also serves as the close callback action id of the in-grid receiver dialog, so
     * closedCallBack can route the returned receivers to the in grid.
     */
    private static final String BTN_ADD_PAR_IN = "in_add_participant";

    private static final String PARTICIPANT_PICTURE_IN = "participant_picture_in";
    private static final String PARTICIPANT_VALUE_PREFIX_IN = "participant_sv_prefix_in";
    private static final String PARTICIPANT_SHOWVALUE_IN = "participant_showvalue_in";
    private static final String ENTITY_PARTICIPANT_OUT = "out_participant_entity";
    /**
     * Close callback action id of the out-grid receiver dialog. Note the spelling differs from the
     * in-grid constant.
     */
    private static final String BTN_ADD_PART_OUT = "out_add_participant";
    private static final String PARTICIPANT_PICTURE_OUT = "participant_picture_out";
    private static final String PARTICIPANT_VALUE_PREFIX_OUT = "participant_sv_prefix_out";
    private static final String PARTICIPANT_SHOWVALUE_OUT = "participant_showvalue_out";

    /**
     * Keys read from the legacy message JSON by parseMessageModel and written into the converted
     * message.
     */
    private static final String NOTIFYTYPE = "notifyType";
    private static final String NOTIFY = "notify";

    private static final String REPORTTYPE = "reportType";
    private static final String REFERENCEPERSON = "referencePerson";
    private static final String PERSONRELATION = "personRelation";
    private static final String RECEIVER = "receiver";

    private static final String BTN_INMSG_COPY = "btn_inmsg_copy";
    private static final String BTN_INMSG_PASTE = "btn_inmsg_paste";
    private static final String BTN_OUTMSG_COPY = "btn_outmsg_copy";
    private static final String BTN_OUTMSG_PASTE = "btn_outmsg_paste";

    /**
     * Key of the entity number both in node properties and in the copied message payload, where
     * paste compares it against the target node.
     */
    private static final String ENTITYNUMBER = "entityNumber";
    private static final String ENTITYID = "entityId";
    /**
     * Per-message send time key. Paste removes it when the value is outside the target grid's
     * cached list.
     */
    private static final String SENDEVT = "sendevt";

    // **********************************************************************************************
    // DESCRIPTION:Override Methods
    // **********************************************************************************************

    @Override
    public void initialize()
    {
        // Runs the base initialization first, then hands the participant fields of both grids and
        // the two rule display fields to addExclusiveProperty.
        super.initialize();
        //消息选择人员互斥传入预定义字段
        addExclusiveProperty(ENTITY_PARTICIPANT_IN, ENTITY_PARTICIPANT_OUT, PARTICIPANT_PICTURE_OUT, PARTICIPANT_VALUE_PREFIX_OUT,
            PARTICIPANT_SHOWVALUE_OUT, PARTICIPANT_PICTURE_IN, PARTICIPANT_VALUE_PREFIX_IN, PARTICIPANT_SHOWVALUE_IN, SV_OUTMSG_RULE, SV_INMSG_RULE);
    }

    @Override
    public void registerListener(EventObject e)
    {
        super.registerListener(e);

        // The content, rule and receiver display fields are text edits with buttons. Registering
        // this plugin as their button listener routes each button press to click(), where the
        // control key picks the dialog to open.
        final TextEdit outContent = (TextEdit)this.getControl(SV_OUTENTRY_CONTENT);
        outContent.addButtonClickListener(this);
        final TextEdit inContent = (TextEdit)this.getControl(SV_INENTRY_CONTENT);
        inContent.addButtonClickListener(this);
        //消息发送规则
        final TextEdit outmsgRule = (TextEdit)this.getControl(SV_OUTMSG_RULE);
        outmsgRule.addButtonClickListener(this);
        final TextEdit inmsgRule = (TextEdit)this.getControl(SV_INMSG_RULE);
        inmsgRule.addButtonClickListener(this);
        // 出参选择人员
        final TextEdit outEntryReceiver = (TextEdit)this.getControl(SV_OUTENTRY_RECEIVER);
        outEntryReceiver.addButtonClickListener(this);
        // 入参选择人员
        final TextEdit inEntryReceiver = (TextEdit)this.getControl(SV_INENTRY_RECEIVER);
        inEntryReceiver.addButtonClickListener(this);

        // The four copy and paste buttons are plain buttons, so they use click listeners instead
        // of button-click listeners.
        this.addClickListeners(BTN_INMSG_COPY, BTN_INMSG_PASTE, BTN_OUTMSG_COPY, BTN_OUTMSG_PASTE);
    }

    @Override
    public void afterCreateNewData(final EventObject e)
    {
        // The order matters here: the send-time and channel combos are filled, and the allowed
        // send-time lists are cached, before the grids are populated. getMessage may also rewrite
        // the node properties when it converts a legacy layout.
        super.afterCreateNewData(e);
        this.initSendTimeItems();
        this.initNotifytype();

        this.loadMessageType();
        final JSONObject properties = this.getCellProperties();
        final JSONArray inMsg = this.getMessage(properties, INENTRY);
        final JSONArray outMsg = this.getMessage(properties, OUTENTRY);
        initMessageGrid(inMsg, outMsg);

        initControlVisible();

    }

    /**
     * Out first, then in. Each call both fills its combo and writes its allowed list to the page
     * cache under the grid key.
     */
    private void initSendTimeItems()
    {
        this.initSendTimeWhenOut();
        this.initSendTimeWhenIn();
    }

    /**
     * 初始化消息发送类型
     */
    private void initNotifytype()
    {
        // Combo items map service name to service key. Because a LinkedHashMap is used, a repeated
        // name keeps its first position and takes the last key seen.
        final List<MessageServiceConfig> configs = this.getRepositoryService().getMessageConfigs();
        final Map<String, Object> items = new LinkedHashMap<>();
        if (configs != null && configs.size() > 0)
        {
            // Collects the keys of services flagged as default, each followed by a comma. For
            // example, default services "email" and "sms" give "email,sms,".
            final StringBuilder notifyType = new StringBuilder();
            for (final MessageServiceConfig config : configs)
            {
                items.put(config.getServiceName(), config.getServiceKey());
                if (config.isDefaultService())
                {
                    notifyType.append(config.getServiceKey()).append(',');
                }
            }
            // A default channel is cached only when exactly one distinct service name exists. With
            // several names, no default is stored and new rows keep an empty channel.
            if (items.size() == 1)
            {
                // With no service flagged as default, the first config's key becomes the default.
                // That value has no trailing comma, so the else branch below stores it unchanged.
                if (notifyType.length() == 0)
                {
                    notifyType.append(configs.get(0).getServiceKey());
                }
                // Strips the one trailing comma left by the loop, so "email," is stored as
                // "email".
                if (notifyType.lastIndexOf(",") > -1)
                {
                    this.getPageCache().put(DEFNOTITYPE, notifyType.substring(0, notifyType.length() - 1));
                }
                else
                {
                    this.getPageCache().put(DEFNOTITYPE, notifyType.toString());
                }
            }

        }
        // Both grids get the same channel choices, even when the list is empty because no configs
        // exist.
        PluginUtil.setComboForControl(items, (ComboEdit)this.getControl(OUTENTRY_NOTIFYTYPE));
        PluginUtil.setComboForControl(items, (ComboEdit)this.getControl(INENTRY_NOTIFYTYPE));
    }

    /**
     * 加载消息的消息类型
     */
    private void loadMessageType()
    {
        final Map<String, Object> sendEvt = new LinkedHashMap<>();
        if (BpmnModelUtil.instanceofUserTask(this.stencilType))
        {
            sendEvt.put(WFMultiLangConstants.getMessageTypeTodoName(), "todo");
        }
        sendEvt.put(WFMultiLangConstants.getMessageTypeNotifyName(), "notify");

        // Only the in grid's message-type combo is filled here.
        PluginUtil.setComboForControl(sendEvt, (ComboEdit)this.getControl(INENTRY_MESSAGETYPE));
    }

    /**
     * Data initialization in message entry
     *
     * @param inMsg in which message
     * @param outMsg out which message
     */
    private void initMessageGrid(final JSONArray inMsg, final JSONArray outMsg)
    {
        // Calls the base implementation directly. A plain this.initEntryGridValue call would reach
        // the empty override below and leave the grid unfilled.
        super.initEntryGridValue((EntryGrid)this.getControl(INENTRY), inMsg);
        super.initEntryGridValue((EntryGrid)this.getControl(OUTENTRY), outMsg);
    }

    /**
     * Left empty so any call made through this class's override does nothing.
     */
    @Override
    protected void initEntryGridValue(final EntryGrid grid, final JSONArray array){
        // 分录处理在initMessageGrid中
    }

    /**
     * Adjusts two kinds of stored values before the base class shows them in a cell: channel lists
     * and receiver lists.
     */
    @Override
    protected Object getEntryFieldValue(final EntryGrid grid, final JSONObject obj, final String ctrlKey)
    {
        final Object val = super.getEntryFieldValue(grid, obj, ctrlKey);
        // The channel value must be a comma-separated String. Only keys matching a configured
        // service key, ignoring case, are kept, and each keeps the casing it had in the stored
        // value.
        if (val != null && ctrlKey.contains("_notifytype"))
        {
            final StringBuilder v = new StringBuilder();
            final List<MessageServiceConfig> configs = this.getRepositoryService().getMessageConfigs();
            // Example: with configured keys email and sms, the stored value "email,,fax,SMS"
            // yields "email,SMS". The blank entry and the unknown key are dropped.
            final String[] types = ((String)val).split(",");
            for (final String type : types)
            {
                if (StringUtils.isNotBlank(type))
                {
                    for (final MessageServiceConfig cfg : configs)
                    {
                        // A key is appended once for every matching config, so two configs with
                        // the same key would repeat it in the result.
                        if (cfg.getServiceKey().equalsIgnoreCase(type))
                        {
                            v.append(type).append(',');
                        }
                    }
                }
            }
            String vstring = v.toString();
            // Removes the trailing comma. When nothing matched, an empty string is returned rather
            // than the original value.
            if (WfUtils.isNotEmpty(v.toString()))
            {
                vstring = v.substring(0, v.length() - 1);
            }
            return vstring;
        }
        // 入参表格选择人员字段，获取对应JSON
        if (val instanceof List && (INENTRY_RECEIVER.equals(ctrlKey)
            || OUTENTRY_RECEIVER.equals(ctrlKey)))
        {
            // Receiver lists loaded from the model are turned into a JSON string, the same form
            // the receiver dialog returns and the receiver fields store.
            return JSON.toJSONString(val);
        }
        return val;
    }

    /**
     * The out grid always offers "end". Approval decisions are added as further send times only
     * when a node has more than one.
     */
    private void initSendTimeWhenOut()
    {
        final Map<String, Object> sendEvt = new LinkedHashMap<>();
        sendEvt.put(WFMultiLangConstants.getSentEvtOutName(), "end");
        final JSONArray outSendEvt = new JSONArray();
        outSendEvt.add("end");
        JSONArray decisionOptions = null;
        try
        {
            final JSONObject properties = this.getCellProperties();
            // Audit tasks are checked before the wider user-task test, so they never fall back to
            // the "operation" array.
            if (BpmnModelUtil.instanceofAuditTask(this.stencilType))
            {
                decisionOptions = properties.getJSONArray("decisionOptions");
                // 任务审批决策选项
            }
            else if (BpmnModelUtil.instanceofUserTask(this.stencilType))
            {
                decisionOptions = properties.getJSONArray("decisionOptions");
                // 用户任务决策选项
                if (decisionOptions == null)
                {
                    decisionOptions = properties.getJSONArray("operation");
                }
            }
            // Example: two options named Agree and Reject with numbers "a" and "r" give the cached
            // list ["end","a","r"]. With a single option, the list stays ["end"].
            if (decisionOptions != null && decisionOptions.size() > 1)
            {
                // 选项大于一个才会去设置发送事件
                for (int i = 0; i < decisionOptions.size(); i++)
                {
                    final JSONObject node = decisionOptions.getJSONObject(i);
                    sendEvt.put(node.getString("name"), node.getString("number"));
                    // The option number is what gets stored as a message's send time; the name is
                    // only the combo label.
                    outSendEvt.add(node.getString("number"));
                }
            }
        }
        catch (final Exception e)
        {
            // Any failure while reading options is reported and logged. Whatever was collected, at
            // least "end", is still cached and shown below.
            this.getView().showErrorNotification(
                ResManager.loadKDString("“发送时机”初始化失败。", "WorkflowMsgNotifyConfigurePlugin_1", "bos-wf-formplugin"));
            log.error(WfUtils.getExceptionStacktrace(e));
        }
        // Paste checks copied messages against this list, so it has to be written before any paste
        // runs.
        this.getView().getPageCache().put(OUTENTRY, outSendEvt.toString());
        PluginUtil.setComboForControl(sendEvt, (ComboEdit)this.getControl(OUTENTRY_SENDEVT));
    }

    /**
     * The in grid always offers "start". User tasks may add "taskReceived" and "reject".
     */
    private void initSendTimeWhenIn()
    {
        final Map<String, Object> sendEvt = new LinkedHashMap<>();
        sendEvt.put(WFMultiLangConstants.getSentEvtInName(), "start");
        final JSONArray inSendEvt = new JSONArray();
        inSendEvt.add("start");
        if (BpmnModelUtil.instanceofUserTask(this.stencilType))
        {
            // Shared-service approver, image-upload and bill-task nodes do not get the
            // taskReceived timing.
            if (!BpmnModelUtil.instanceofSSCApprover(this.stencilType)
                && !BpmnModelUtil.instanceofSSCImageUpload(this.stencilType)
                && !BpmnModelUtil.instanceofBillTask(this.stencilType))
            {
                sendEvt.put(WFMultiLangConstants.getSentEvtIntaskReceivedName(), "taskReceived");
                inSendEvt.add("taskReceived");
            }
            // Reject timing is offered in every model type except "BizFlowModel". For example, a
            // plain user task in another model type caches ["start","taskReceived","reject"].
            if (!"BizFlowModel".equals(this.modelType))
            {
                sendEvt.put(WFMultiLangConstants.getSentEvtInrejectName(), "reject");
                inSendEvt.add("reject");
            }
        }
        this.getView().getPageCache().put(INENTRY, inSendEvt.toString());
        PluginUtil.setComboForControl(sendEvt, (ComboEdit)this.getControl(INENTRY_SENDEVT));
    }

    private void initControlVisible()
    {
        if (!BpmnModelUtil.instanceofUserTask(this.stencilType))
        {
            // Send-time combos are shown only for user tasks. For other nodes the time is fixed by
            // the defaults in afterAddRow and by paste.
            this.getView().setVisible(Boolean.FALSE, new String[] {INENTRY_SENDEVT, OUTENTRY_SENDEVT});
            if ("NotifyTask".equalsIgnoreCase(this.stencilType))
            {
                this.getView().setVisible(Boolean.FALSE, new String[] {DEALTABID});
                final Tab tab = getControl("messagetab");
                tab.activeTab("tabpageap_todo");
            }
        }
        // The raw content fields hold JSON and stay hidden. Users see and edit only the matching
        // sv_ display fields.
        this.getView().setVisible(Boolean.FALSE, new String[] {INENTRY_CONTENT, OUTENTRY_CONTENT});
    }

    /**
     * Obtain message
     *
     * @param properties flow node properties
     * @param key inMsg/outMsg
     * @return JSONArray of messages
     */
    private JSONArray getMessage(final JSONObject properties, final String key)
    {
        // The grid key picks the property name: "inmsg" reads "inMsg", and anything else reads
        // "outMsg".
        JSONArray messages = (JSONArray)properties.get(key.equals(INENTRY) ? "inMsg" : "outMsg");
        final String entryKey = "NotifyTask".equalsIgnoreCase(this.stencilType) ? INENTRY : OUTENTRY;
        // Legacy conversion runs only when the array is absent: for the in grid on notify tasks
        // and for the out grid on every other node. The result may still be null, and then the
        // grid gets no rows.
        if (messages == null && entryKey.equals(key))
        {
            messages = this.compatibleMessage(properties);
        }
        return messages;
    }

    /**
     * Compatible with some old models, parse message JSON
     *
     * @param properties basic properties
     */
    private JSONArray compatibleMessage(final JSONObject properties)
    {
        // Turns a pre-list message layout into the current array form and stores it on the node,
        // so the conversion is done once.
        JSONArray val = null;
        if ("NotifyTask".equalsIgnoreCase(this.stencilType))
        {
            // Notification node，Only Receiver
            val = this.parseMessageModel(properties, "inMsg.receiver");
            // For notify tasks the old fields sit directly in the node properties. They are moved
            // into "inMsg" and removed only when at least one message was built.
            if (val != null && val.size() > 0)
            {
                this.setProperty("inMsg", val);
                this.deleteProperties(this.itemId, NOTIFYTYPE, "content", "notifyReceivers");
            }
        }
        else
        {
            // For other nodes the old layout lives under "message", and it is converted only when
            // message.notify is true.
            final Boolean isNotify = (Boolean)DesignerModelUtil.getProperty(properties, "message.notify");
            if (null != isNotify && isNotify)
            {
                final JSONObject oVal =
                    (JSONObject)DesignerModelUtil.getProperty(properties, "message");
                val = this.parseMessageModel(oVal, "outMsg.receiver");

                this.setProperty("outMsg", val);
            }
            // The "message" property is deleted whether or not it was converted, so later loads no
            // longer reach this branch.
            this.deleteProperty("message");
        }
        return val;
    }

    /**
     * Parsing message JSON
     * 
     * @param oVal message object
     * @param propertyName property name
     * @return JSONArray of messages
     */
    protected JSONArray parseMessageModel(final JSONObject oVal, final String propertyName)
    {
        // Builds at most one message from a legacy object, so the result has zero or one element.
        final JSONArray val = new JSONArray();
        final JSONObject tmp = new JSONObject();

        // The default value of the version is a notification
        tmp.put(NOTIFY, (oVal.get(NOTIFY) == null ? Boolean.TRUE : oVal.get(NOTIFY)));
        // The channel and content are copied as they are. Send time and message type get fixed
        // values because the legacy layout has neither.
        tmp.put(NOTIFYTYPE, oVal.get(NOTIFYTYPE));
        tmp.put(SENDEVT, "start"); // The default value is start
        tmp.put("messageType", "notify");
        tmp.put("content", oVal.get("content"));

        // Legacy receivers come either as an array or as an object whose "participant" key holds
        // the array. Any other shape leaves no receivers.
        final Object receiver = oVal.get("notifyReceivers");
        JSONArray arr = null;
        if (receiver instanceof JSONArray)
        {
            arr = (JSONArray)receiver;
        }
        else if (receiver instanceof JSONObject && ((JSONObject)receiver).get("participant") != null)
        {
            arr = (JSONArray)((JSONObject)receiver).get("participant");
        }
        // Only three participant types are carried over: the process-initiator person becomes a
        // relation item, PERSON becomes a person item, and RELATION is copied field by field.
        // Other entries are dropped.
        if (arr != null && arr.size() > 0)
        {
            final JSONArray tArr = new JSONArray();
            for (int i = 0; i < arr.size(); i++)
            {
                final JSONObject participant = arr.getJSONObject(i);
                final String type = participant.getString("type");
                final String value = participant.getString("value");
                if ("PROCESSPERSON".equalsIgnoreCase(type) && "initiator".equalsIgnoreCase(value))
                {
                    final JSONObject item = new JSONObject();
                    item.put("defaultCondition", Boolean.FALSE);
                    item.put("description",
                        ResManager.loadKDString("关系：流程-流程发起人本人", "WorkflowMsgNotifyConfigurePlugin_2",
                            "bos-wf-formplugin"));
                    item.put("type", "relation");
                    item.put(REPORTTYPE, "admin_org");
                    // propertyName tags each receiver with the path it belongs to,
                    // "inMsg.receiver" or "outMsg.receiver".
                    item.put("property", propertyName);
                    item.put("value",
                        ResManager.loadKDString("流程-流程发起人本人", "WorkflowMsgNotifyConfigurePlugin_3",
                            "bos-wf-formplugin"));
                    item.put("roleId", "0");
                    item.put(REFERENCEPERSON, "PROC_initiator");
                    item.put(PERSONRELATION, "self");
                    tArr.add(item);
                }
                else if ("PERSON".equalsIgnoreCase(type))
                {
                    final JSONObject item = new JSONObject();
                    item.put("openpagebyformid", "bos_usertreelistf7_part");
                    item.put("selectedType", "person");
                    item.put("property", propertyName);
                    item.put("type", "person");
                    item.put("value", value);
                    tArr.add(item);
                }
                else if ("RELATION".equalsIgnoreCase(type))
                {
                    final JSONObject item = new JSONObject();
                    item.put(REPORTTYPE, participant.getString(REPORTTYPE));
                    item.put("defaultCondition", participant.getBoolean("defaultCondition"));
                    item.put("value", participant.getString("value"));
                    item.put("mainDescription", participant.getString("mainDescription"));
                    item.put("type", participant.getString("type"));
                    item.put("property", propertyName);
                    item.put("orgUnitId", participant.getString("orgUnitId"));
                    item.put(REFERENCEPERSON, participant.getString(REFERENCEPERSON));
                    item.put(PERSONRELATION, participant.getString(PERSONRELATION));
                    tArr.add(item);
                }
            }
            tmp.put(RECEIVER, tArr);
        }
        // A message is kept only when its content is non-empty and the receiver array passes the
        // WfUtils.isNullObject check. Otherwise an empty array is returned.
        if (WfUtils.isNotEmpty(tmp.getString("content"))
            && !WfUtils.isNullObject(tmp.getJSONArray(RECEIVER)))
        {
            val.add(tmp);
        }
        return val;
    }

    // **********************************************************************************************
    // DESCRIPTION:fouction click && notifyChanged
    // Return data&&parse data for page
    // **********************************************************************************************

    @Override
    public void click(final EventObject evt)
    {
        // Buttons of the display fields and the copy/paste buttons are handled here. Every other
        // key goes to the base handler.
        final Control ctrl = (Control)evt.getSource();
        final String key = ctrl.getKey();
        String sign = "";
        switch (key)
        {
            case SV_OUTENTRY_CONTENT:
                this.showContent(OUTENTRY, SV_OUTENTRY_CONTENT);
                return;
            case SV_INENTRY_CONTENT:
                this.showContent(INENTRY, SV_INENTRY_CONTENT);
                return;
            case SV_OUTMSG_RULE:
                this.showMsgSendRule(OUTENTRY, SV_OUTMSG_RULE);
                return;
            case SV_INMSG_RULE:
                this.showMsgSendRule(INENTRY, SV_INMSG_RULE);
                return;
            case SV_OUTENTRY_RECEIVER:
                sign = "out";
                this.showMseReceiver(sign);
                return;
            case SV_INENTRY_RECEIVER:
                sign = "in";
                this.showMseReceiver(sign);
                return;
            case BTN_OUTMSG_COPY:
                this.copyMessageModel(OUTENTRY);
                return;
            case BTN_OUTMSG_PASTE:
                this.pasteMessageModel(OUTENTRY);
                return;
            case BTN_INMSG_COPY:
                this.copyMessageModel(INENTRY);
                return;
            case BTN_INMSG_PASTE:
                this.pasteMessageModel(INENTRY);
                return;
            default:
                super.click(evt);
        }
    }

    /**
     * Copies from the node's saved message array, not from the grid rows. Selected row indexes are
     * used as positions in that array.
     */
    private void copyMessageModel(final String msgEntryKey)
    {
        final JSONObject properties = this.getCellProperties();
        final JSONArray msgArray = this.getMessage(properties, msgEntryKey);
        final EntryGrid msgEntry = (EntryGrid)this.getControl(msgEntryKey);
        // With no selection only a tip is shown and the shared copy cache is left as it was.
        final int[] rows = msgEntry.getSelectRows();
        if (rows.length == 0)
        {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求选择消息。", "WorkflowMsgNotifyConfigurePlugin_10",
                "bos-wf-formplugin"));
        }
        else
        {
            final JSONObject copyObject = new JSONObject();
            // The source node's entity number is stored with the messages so paste can refuse a
            // node bound to a different entity.
            final String entityNumber = this.getEntityNumber(properties);
            copyObject.put(ENTITYNUMBER, entityNumber);
            final JSONArray copyMsgArray = new JSONArray();
            // When the node has no saved array, an empty list is copied and the success notice is
            // still shown.
            if (msgArray != null)
            {
                for (final int i : rows)
                {
                    copyMsgArray.add(msgArray.get(i));
                }
            }
            copyObject.put("copyMsgArray", copyMsgArray);
            // The payload goes to WfCacheHelper rather than the page cache, so it can be pasted on
            // another node's settings page.
            WfCacheHelper.putCopyMessageModel(copyObject.toJSONString());
            this.getView()
                .showSuccessNotification(
                    ResManager.loadKDString("复制成功。", "WorkflowMsgNotifyConfigurePlugin_11", "bos-wf-formplugin"));
        }
    }

    /**
     * The entity number normally comes from the node's "entityNumber". Auto tasks look it up from
     * "service.entityId", and broadcast tasks from "entityId".
     */
    private String getEntityNumber(final JSONObject properties)
    {
        String entityNumber = properties.getString(ENTITYNUMBER);
        if ("AutoTask".equals(this.stencilType))
        {
            // 通过ID换取number
            final String entityId = (String)DesignerModelUtil.getProperty(properties, "service.entityId");
            entityNumber = MetadataDao.getEntityNumberById(entityId);
        }
        else if ("BroadcastTask".equals(this.stencilType))
        {
            final String entityId = properties.getString(ENTITYID);
            entityNumber = MetadataDao.getEntityNumberById(entityId);
        }
        return entityNumber;
    }

    private void pasteMessageModel(final String msgEntryKey)
    {
        final String copy = WfCacheHelper.getCopyMessageModel();
        // Nothing is pasted unless the cached text is a JSON object holding both an entity number
        // and a message array; otherwise the same "nothing to paste" tip is shown.
        if (WfUtils.isJSONObject(copy))
        {
            final JSONObject copyObject = JSONObject.parseObject(copy);
            final String entityNumberFromCopy = copyObject.getString(ENTITYNUMBER);
            final JSONArray copyMsgArray = copyObject.getJSONArray("copyMsgArray");
            if (WfUtils.isNotEmpty(entityNumberFromCopy) && copyMsgArray != null)
            {
                final String entityNumber = this.getEntityNumber(this.getCellProperties());
                // Messages copied from a node with a different entity number are rejected, because
                // their content and receivers refer to that entity's fields.
                if (!entityNumberFromCopy.equals(entityNumber))
                {
                    this.getView().showTipNotification(
                        ResManager.loadKDString("当前实体没有可以粘贴的消息。", "WorkflowMsgNotifyConfigurePlugin_12",
                            "bos-wf-formplugin"));
                    return;
                }
                // Non-user-task nodes have no send-time choice, so every pasted message takes the
                // grid's fixed time: "end" for out and "start" for in.
                if (!BpmnModelUtil.instanceofUserTask(this.stencilType))
                {
                    // 填充发送时机
                    final String sendEvt = OUTENTRY.equals(msgEntryKey) ? "end" : "start";
                    for (int i = 0; i < copyMsgArray.size(); i++)
                    {
                        final JSONObject obj = copyMsgArray.getJSONObject(i);
                        obj.put(SENDEVT, sendEvt);
                    }
                }
                // Reads the list cached during init. A send time outside it is removed, for
                // example a decision number copied from another node whose list is only ["end"].
                final JSONArray sendEvtArray = JSONArray.parseArray(this.getView().getPageCache().get(msgEntryKey));
                for (int i = 0; i < copyMsgArray.size(); i++)
                {
                    final JSONObject obj = copyMsgArray.getJSONObject(i);
                    final String sendEvt = obj.getString(SENDEVT);
                    if (!sendEvtArray.contains(sendEvt))
                    {
                        // 发送时机不在当前可选范围内时移除
                        obj.remove(SENDEVT);
                    }
                    // 初始化消息id
                    final String field = OUTENTRY.equals(msgEntryKey) ? "outMsg" : "inMsg";
                    // Each pasted message and each of its receivers gets a fresh id, so the pasted
                    // elements do not share ids with the elements they were copied from.
                    obj.put("id", BpmnDiffUtil.getListElementId(field));
                    // 初始化参与者id
                    final JSONArray receiverArray = obj.getJSONArray(RECEIVER);
                    if (null != receiverArray && !receiverArray.isEmpty())
                    {
                        for (int j = 0; j < receiverArray.size(); j++)
                        {
                            final JSONObject receiverObj = receiverArray.getJSONObject(j);
                            if (null != receiverObj)
                            {
                                receiverObj.put("id", BpmnDiffUtil.getListElementId("participant"));
                            }
                        }
                    }
                }

                // Fills the grid from the adjusted copy through the base method, since this
                // class's own override does nothing.
                super.initEntryGridValue((EntryGrid)this.getControl(msgEntryKey), copyMsgArray);
            }
            else
            {
                this.getView().showTipNotification(
                    ResManager.loadKDString("没有可以粘贴的消息。", "WorkflowMsgNotifyConfigurePlugin_13", "bos-wf-formplugin"));
            }
        }
        else
        {
            this.getView().showTipNotification(
                ResManager.loadKDString("没有可以粘贴的消息。", "WorkflowMsgNotifyConfigurePlugin_13", "bos-wf-formplugin"));
        }
    }

    private void showMseReceiver(final String sign)
    {
        // Opens the receiver picker as a modal form, passing the node id, the whole model JSON and
        // the focused row's current receiver value.
        final FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_nodemes_receiver");
        parameter.setCustomParam("itemId", this.itemId);
        parameter.setCustomParam("ModelJson", this.getModelJsonString());
        final String receiver = "in".equals(sign) ? INENTRY_RECEIVER : OUTENTRY_RECEIVER;
        final Object value = this.getModel().getValue(receiver,
            this.getEntryEntityFocusRow("in".equals(sign) ? INENTRY : OUTENTRY));
        parameter.setCustomParam("data", value);

        // The action id decides which grid closedCallBack updates. needSourceElement is true only
        // for the in grid.
        final String actionId = "in".equals(sign) ? BTN_ADD_PAR_IN : BTN_ADD_PART_OUT;
        parameter.setCustomParam("needSourceElement", BTN_ADD_PAR_IN.equals(actionId));
        parameter.setCloseCallBack(new CloseCallBack(this, actionId));
        // “消息”选择参与者按钮，参与者类型中选择‘流程-参考人’增加发送时机
        if ("in".equals(sign) && BpmnModelUtil.instanceofUserTask(this.stencilType))
        {
            // For in-grid messages on user tasks other than the shared-service approver and
            // image-upload types, the picker is told which reference-person scene to use.
            if (!BpmnModelUtil.instanceofSSCApprover(this.stencilType)
                    && !BpmnModelUtil.instanceofSSCImageUpload(this.stencilType)) {
                // 传发送时机进去过滤
                if ("taskReceived".equals(getModel().getValue(INENTRY_SENDEVT))) {
                    parameter.setCustomParam("referencePersonScene", "taskReceived");
                } else {
                    parameter.setCustomParam("referencePersonScene", "inmsg");
                }
            }
        }

        this.getView().showForm(parameter);
    }

    /**
     * show send msg rule
     */
    private void showMsgSendRule(final String entryEntityName, final String actionId)
    {
        // The focused row must be a valid position in the node's saved array, because
        // openConditionalRule reads that element.
        final int focusRow = this.getEntryEntityFocusRow(entryEntityName);
        // If the node properties have no array under the grid key, a tip is shown for 3000 ms and
        // no dialog opens.
        if (DesignerModelUtil.getProperty(this.getCellProperties(), entryEntityName) == null)
        {
            this.getView().showTipNotification(ResManager
                .loadKDString("请按要求选择“单据”。", "WorkflowMsgNotifyConfigurePlugin_7", "bos-wf-formplugin"), 3000);
            return;
        }
        openConditionalRule(this.getView(), this.getCellProperties(), this.getModelJsonString(), this.itemId,
            ConditionalRuleType.msgSendRule, entryEntityName, focusRow, "rule", actionId);
    }

    /**
     * Static so callers with only an IFormView can open the rule editor. It returns the page id of
     * the opened form.
     */
    public static String openConditionalRule(final IFormView view, final JSONObject properties, final String modelJson,
        final String itemId, final ConditionalRuleType type, final String entryEntityName, final int focusRow,
        final String property, final String actionId)
    {
        final JSONArray entryEntityProperties = (JSONArray)DesignerModelUtil.getProperty(properties, entryEntityName);
        // focusRow must index an existing element of the array. Its saved rule is passed only when
        // it is not an empty string, and it is then cast to JSONObject.
        final JSONObject focusRowProperties = entryEntityProperties.getJSONObject(focusRow);
        JSONObject conditionRule = null;
        if (!WfUtils.isEmptyString(focusRowProperties.get(property)))
        {
            conditionRule = (JSONObject)focusRowProperties.get(property);
        }
        final String typeStr = type.toString();
        final Map<String, Object> context = new HashMap<>();
        context.put("type", typeStr);
        context.put("model", modelJson);
        context.put("property", property);
        final Map<String, Object> nodeProperties = new HashMap<>();
        nodeProperties.put("itemId", itemId);
        context.put("nodeProperties", nodeProperties);

        final Map<String, Object> params = new HashMap<>();
        params.put("context", context);
        // A row without a rule sends a null value, and the editor opens empty.
        params.put("value", conditionRule != null ? conditionRule.toJSONString() : null);
        params.put("needSourceElement", false);

        final String typeName = ConditionalRuleType.getTypeName(typeStr);
        final FormShowParameter parameter =
            WorkflowMsgNotifyConfigurePlugin.getFormShowParameter(view, "wf_conditionrule_update", actionId);
        parameter.setShowTitle(false);
        parameter.setCaption(typeName);
        parameter.setCustomParams(params);
        // The scheme flags are passed through from the current page's show parameters to the
        // editor unchanged.
        parameter.setCustomParam("isDefaultScheme", view.getFormShowParameter().getCustomParam("isDefaultScheme"));
        parameter.setCustomParam("schemeId", view.getFormShowParameter().getCustomParam("schemeId"));
        parameter.setHasRight(true);
        parameter.setResizable(true);
        view.showForm(parameter);
        return parameter.getPageId();
    }

    private static FormShowParameter getFormShowParameter(final IFormView view, final String formId,
        final String actionId)
    {
        final FormViewPluginProxy pluginProxy = view.getService(FormViewPluginProxy.class);
        // The close callback is bound to the plugin instance found by this class's name, so rule
        // results still come back to closedCallBack even when the dialog is opened statically.
        final IFormPlugin plugin = pluginProxy.getPlugin(WorkflowMsgNotifyConfigurePlugin.class.getName());
        final FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    /**
     * Resolves which entity the message content refers to from the node type, then opens one of
     * three content editors filled with the focused row's saved content.
     */
    private void showContent(final String entryId, final String actionId)
    {
        String entityNumber = null;
        final JSONObject properties = this.getCellProperties();
        final String modelJson = this.getModelJsonString();
        // An auto task uses its configured service entity and falls back to the process's
        // "entraBill" when none is set.
        if ("AutoTask".equals(this.stencilType))
        {
            // 通过Id换取number
            final String entityId = (String)DesignerModelUtil.getProperty(properties, "service.entityId");
            if (WfUtils.isNotEmpty(entityId))
            {
                entityNumber = EntityMetadataCache.getDataEntityTypeById(entityId).getName();
            }
            else
            {
                // 未配置自动任务实体id，默认为流程图实体
                final JSONObject processProps = this.getProcessProperties();
                entityNumber = (String)processProps.get("entraBill");
            }
        }
        else if (BpmnModelUtil.instanceofUserTask(this.stencilType))
        {
            // 审批节点
            entityNumber = (String)DesignerModelUtil.getProperty(properties, ENTITYNUMBER);
        }
        else if ("CallActivity".equals(this.stencilType))
        {
            entityNumber = (String)DesignerModelUtil.getProperty(properties, ENTITYNUMBER);
        }
        else if ("NotifyTask".equals(this.stencilType))
        {
            entityNumber = (String)DesignerModelUtil.getProperty(properties, ENTITYNUMBER);
        }
        else if ("BroadcastTask".equals(this.stencilType))
        {
            // Broadcast tasks store an entity id, which is turned into a number through
            // MetadataDao.
            final String entityId = (String)DesignerModelUtil.getProperty(properties, ENTITYID);
            entityNumber = MetadataDao.getNumberById(entityId);
        }
        else if ("WaitTask".equals(this.stencilType))
        {
            entityNumber = (String)DesignerModelUtil.getProperty(properties, ENTITYNUMBER);
        }
        else
        {
            // 其他节点，默认为流程图实体
            final JSONObject processProps = this.getProcessProperties();
            entityNumber = (String)processProps.get("entraBill");
        }

        // Without an entity number no editor opens. The BillTask check only changes which tip text
        // is shown.
        if (WfUtils.isEmpty(entityNumber))
        {
            if ("BillTask".equals(this.stencilType))
            {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("请按要求选择“来源单据”。", "WorkflowMsgNotifyConfigurePlugin_6",
                        "bos-wf-formplugin"));
            }
            else
            {
                this.getView()
                    .showTipNotification(ResManager.loadKDString("请按要求选择“单据”。", "WorkflowMsgNotifyConfigurePlugin_7",
                        "bos-wf-formplugin"));
            }
            return;
        }

        final Map<String, Object> content = new HashMap<>();
        content.put("modelJson", modelJson);
        content.put("entityNumber", entityNumber);
        content.put("showTitle", Boolean.TRUE);
        // 设置操作来源为节点设置
        content.put("operationSource", "flowNode");
        // 点击消息内容时要带上当前选中行的消息值value
        final EntryGrid grid = this.getControl(entryId);
        // When no row has focus, nothing opens.
        final int index = grid.getEntryState().getFocusRow();
        if (index > -1)
        {
            final DynamicObject obj = this.getModel().getEntryRowEntity(entryId, index);
            // The channel is read from the model without a row index, and it decides both the
            // editor form and the keys used for the content.
            final Object channel = this.getModel().getValue(entryId + "_notifytype");
            final boolean isOnlyEmail = MessageChannelUtils.isOnlySepcificChannel((String)channel, "email");
            final boolean isOnlyNewSms = MessageChannelUtils.isOnlySepcificChannel((String)channel, "newshortMsg");
            final boolean containsEnableRichText =
                MessageChannelUtils.containsEnableRichTextChannel((String)channel);

            final boolean containsNewSms =
                MessageChannelUtils.containsSpecificChannel((String)channel, "newshortMsg");
            // The new SMS channel cannot be combined with others. For example "newshortMsg,email"
            // is refused, while "newshortMsg" alone opens the SMS editor.
            if (containsNewSms && !isOnlyNewSms)
            {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("新短信平台仅支持单一渠道发送。", "WorkflowMsgNotifyConfigurePlugin_8", "bos-wf-formplugin"));
                return;
            }
            // With a focused row but no row entity, the editor still opens, just without a
            // "value".
            if (obj != null)
            {
                final String msgContent =
                    (String)obj.get(INENTRY.equals(entryId) ? INENTRY_CONTENT : OUTENTRY_CONTENT);
                final String msgTitle = (String)obj
                    .get(INENTRY.equals(entryId) ? INENTRY_NOTIFYSUBJECT : OUTENTRY_NOTIFYSUBJECT);
                final String msgDesensContent =
                    (String)obj.get(INENTRY.equals(entryId) ? INENTRY_DESENSCONTENT : OUTENTRY_DESENSCONTENT);
                final String smsTplNumber = (String)obj
                    .get(StringUtils.equals(INENTRY, entryId) ? INENTRY_SMSTPLNUMBER : OUTENTRY_SMSTPLNUMBER);
                final String smsTplVariable = (String)obj
                    .get(StringUtils.equals(INENTRY, entryId) ? INENTRY_SMSTPLVARIABLE : OUTENTRY_SMSTPLVARIABLE);
                final JSONObject jsonObject = new JSONObject();
                if (WfUtils.isNotEmpty(msgContent) || WfUtils.isNotEmpty(msgTitle))
                {
                    // Multilingual content is stored as JSON and passed on as parsed objects. When
                    // it is plain text, it is wrapped in a LocaleString under the current
                    // language.
                    if (WfUtils.isJSONObject(msgTitle) || WfUtils.isJSONObject(msgContent))// 多语言处理
                    {
                        final JSONObject titleObj = JSONObject.parseObject(msgTitle);
                        final JSONObject contentObj = JSONObject.parseObject(msgContent);
                        final JSONObject dosencContentObj = JSONObject.parseObject(msgDesensContent);
                        // Email and rich-text channels use the email* keys, and the other channels
                        // use title/content. setContent reads back the same key sets.
                        if (isOnlyEmail || containsEnableRichText)
                        {
                            jsonObject.put("emailTitle", titleObj);
                            jsonObject.put("emailContent", contentObj);
                            jsonObject.put("emailDesenscontent", dosencContentObj);
                        }
                        else
                        {
                            jsonObject.put("title", titleObj);
                            jsonObject.put("content", contentObj);
                            jsonObject.put("desenscontent", dosencContentObj);
                        }
                    }
                    else
                    {
                        // Plain-text values carry no desensitized content, so no desensitized key
                        // is sent on this path.
                        final ILocaleString titleStr = new LocaleString();
                        final ILocaleString contentStr = new LocaleString();
                        final String lang = Lang.get().toString();
                        if (WfUtils.isNotEmpty(msgTitle))
                        {
                            titleStr.setItem(lang, msgTitle);
                        }
                        if (WfUtils.isNotEmpty(msgContent))
                        {
                            contentStr.setItem(lang, msgContent);
                        }
                        if (isOnlyEmail || containsEnableRichText)
                        {
                            jsonObject.put("emailTitle", titleStr);
                            jsonObject.put("emailContent", contentStr);
                        }
                        else
                        {
                            jsonObject.put("title", titleStr);
                            jsonObject.put("content", contentStr);
                        }
                    }
                }
                // SMS template data is added only when both the template number and the content
                // are JSON, the form setContent writes for the SMS template layout.
                if (WfUtils.isJSONObject(smsTplNumber) && WfUtils.isJSONObject(msgContent))
                {
                    // 短信模板、消息内容及模板变量设置
                    final JSONObject smsTplNumberObj = JSON.parseObject(smsTplNumber);
                    final JSONObject msgContentObj = JSON.parseObject(msgContent);
                    final JSONObject smsTplVaraibleObj = JSON.parseObject(smsTplVariable);
                    jsonObject.put("smstpl", smsTplNumberObj);
                    jsonObject.put("msgcontent", msgContentObj);
                    jsonObject.put("variableSetting", smsTplVaraibleObj);
                }
                content.put("value", jsonObject.toString());
            }
            content.put("FROM", "MSG");
            // Form choice: the new SMS channel alone opens wf_smscontent, email alone or any
            // rich-text channel opens wf_emailcontent, and everything else opens wf_msgcontent.
            String openPageFormId = "";
            if (isOnlyNewSms)
            {
                openPageFormId = "wf_smscontent";
            }
            else if (isOnlyEmail || containsEnableRichText)
            {
                openPageFormId = "wf_emailcontent";
            }
            else
            {
                openPageFormId = "wf_msgcontent";
            }
            this.showForm(actionId, openPageFormId,
                ResManager.loadKDString("消息内容", "WorkflowMsgNotifyConfigurePlugin_4", "bos-wf-formplugin"), content);
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent evt)
    {
        final String actionId = evt.getActionId();
        // Dialogs closed without map data, for example on cancel, leave the grids untouched.
        if (!(evt.getReturnData() instanceof Map))
        {
            return;
        }
        final Map<String, Object> returnData = (Map<String, Object>)evt.getReturnData();
        switch (actionId)
        {
            case SV_OUTENTRY_CONTENT:
                this.setContent(OUTENTRY, returnData);
                return;
            case SV_INENTRY_CONTENT:
                this.setContent(INENTRY, returnData);
                return;
            case BTN_ADD_PAR_IN:
                // The receiver picker returns the receiver list as a JSON string under
                // "receivers", and it is stored on the focused row unchanged.
                final String receiverStringIn = (String)returnData.get("receivers");
                this.updateMessageReceivers(INENTRY, receiverStringIn);
                break;
            case BTN_ADD_PART_OUT:
                final String receiverStringOut = (String)returnData.get("receivers");
                this.updateMessageReceivers(OUTENTRY, receiverStringOut);
                break;
            case SV_OUTMSG_RULE:
                this.updateMsgSendRule(returnData, OUTENTRY, OUTMSG_RULE);
                break;
            case SV_INMSG_RULE:
                this.updateMsgSendRule(returnData, INENTRY, INMSG_RULE);
                break;
            default:
                super.closedCallBack(evt);
        }

    }

    /**
     * Update send message rule after dialog closes
     */
    private void updateMsgSendRule(final Object returnData, final String entryEntityName, final String propertyName)
    {
        // Stores the rule editor's result on the focused row of the given grid as a serialized
        // JSON string.
        log.debug(String.format("更新消息发送规则的值returnData: %s", returnData));
        final int focusRow = this.getEntryEntityFocusRow(entryEntityName);

        if (returnData instanceof Map)
        {
            final Map<String, Object> data = (Map<String, Object>)returnData;
            log.debug(String.format("returnData instanceof Map, %s", data));
            // An empty map means the rule was cleared, and the row's rule is set to null.
            if (data.isEmpty())
            {
                log.debug(String.format("data is empty == true, propertyName[%s], focusRow[%s]", propertyName, focusRow));
                this.getModel().setValue(propertyName, null, focusRow);
                return;
            }
            // A non-empty rule is saved only when a row has focus.
            if (focusRow > -1)
            {
                log.debug(
                    String.format("returnData转换成JsonString,[%s]", WfUtils.mapToString(data)));
                this.getModel().setValue(propertyName, SerializationUtils.toJsonString(data), focusRow);
            }

        }
    }

    /**
     * Update message receivers after dialog closes
     */
    private void updateMessageReceivers(final String msgEntryId, final String data)
    {
        // The entity key and the grid key are the same string, so the grid's focused row decides
        // which message gets the receivers.
        final String receiverId = INENTRY.equals(msgEntryId) ? INENTRY_RECEIVER : OUTENTRY_RECEIVER;
        final String receiverEntity = INENTRY.equals(msgEntryId) ? INENTRY : OUTENTRY;
        final int rowIndex = this.getEntryEntityFocusRow(receiverEntity);
        this.getModel().setValue(receiverId, data, rowIndex);
    }

    /**
     * Update the in message or out message grid cell values
     *
     * @param entry in msg/out msg
     * @param returnData returnData
     */
    private void setContent(final String entry, final Map<String, Object> returnData)
    {
        // Splits the editor's result into hidden raw fields, which keep JSON, and visible sv_
        // fields, which hold text made by MessageUtils.handleData.
        final EntryGrid grid = (EntryGrid)this.getControl(entry);
        final int index = grid.getEntryState().getFocusRow();
        if (index > -1)
        {
            String content = "";
            String title = "";
            String dosesnContent = "";
            Object contentObj = null;
            Object titleObj = null;
            Object desensContentObj = null;
            Object smsTplNumberObj = null;
            Object smsTplVariableObj = null;
            // An empty result still writes every field below, with the null objects turned into
            // text.
            if (returnData.size() > 0)
            {
                final JSONObject jsonObject = JSONObject.parseObject(SerializationUtils.toJsonString(returnData));
                // Without email keys the result is either an SMS template, when both smstpl and
                // msgcontent are present, or plain title/content. With them, it is read as email.
                if (!returnData.containsKey("emailTitle") && !returnData.containsKey("emailContent"))
                {
                    // 判断是否为短信模板格式
                    if (returnData.containsKey("smstpl") && returnData.containsKey("msgcontent"))
                    {
                        contentObj = jsonObject.get("msgcontent");
                        smsTplNumberObj = jsonObject.get("smstpl");
                        smsTplVariableObj = jsonObject.get("variableSetting");
                        desensContentObj = jsonObject.get("desenscontent");
                        titleObj = jsonObject.get("title");
                    }
                    else
                    {
                        contentObj = jsonObject.get("content");
                        titleObj = jsonObject.get("title");
                        desensContentObj = jsonObject.get("desenscontent");
                    }

                }
                else
                {
                    //邮件格式
                    contentObj = jsonObject.get("emailContent");
                    titleObj = jsonObject.get("emailTitle");
                    desensContentObj = jsonObject.get("emailDesenscontent");
                }

                // JSON content goes through MessageUtils.handleData for display. Other values are
                // shown as their string form.
                if (contentObj instanceof JSONObject)
                {
                    content = MessageUtils.handleData((JSONObject)contentObj);
                }
                else
                {
                    content = String.valueOf(contentObj);
                }

                if (titleObj instanceof JSONObject)
                {
                    title = MessageUtils.handleData((JSONObject)titleObj);
                }
                else
                {
                    title = String.valueOf(titleObj);
                }
                if (desensContentObj instanceof JSONObject)
                {
                    dosesnContent = MessageUtils.handleData((JSONObject)desensContentObj);
                }
                else
                {
                    // A missing desensitized value keeps the empty default instead of becoming
                    // text.
                    dosesnContent = desensContentObj != null ? String.valueOf(desensContentObj) : dosesnContent;
                }
            }
            // Raw fields get String.valueOf of the object, so an absent value is stored as the
            // text null. The desensitized field uses an empty string instead.
            this.getModel().setValue(INENTRY.equals(entry) ? INENTRY_CONTENT : OUTENTRY_CONTENT,
                String.valueOf(contentObj), index);
            this.getModel().setValue(
                INENTRY.equals(entry) ? INENTRY_NOTIFYSUBJECT : OUTENTRY_NOTIFYSUBJECT,
                String.valueOf(titleObj), index);
            this.getModel().setValue(INENTRY.equals(entry) ? INENTRY_DESENSCONTENT : OUTENTRY_DESENSCONTENT,
                desensContentObj != null ? String.valueOf(desensContentObj) : "", index);
            this.getModel().setValue(INENTRY.equals(entry) ? INENTRY_SMSTPLNUMBER : OUTENTRY_SMSTPLNUMBER,
                String.valueOf(smsTplNumberObj), index);
            this.getModel().setValue(INENTRY.equals(entry) ? INENTRY_SMSTPLVARIABLE : OUTENTRY_SMSTPLVARIABLE,
                String.valueOf(smsTplVariableObj), index);

            // The display fields are set last, from the text values built above.
            this.getModel().setValue(INENTRY.equals(entry) ? SV_INENTRY_CONTENT : SV_OUTENTRY_CONTENT, content, index);

            this.getModel().setValue(
                INENTRY.equals(entry) ? SV_INENTRY_NOTIFYSUBJECT : SV_OUTENTRY_NOTIFYSUBJECT,
                title, index);
            this.getModel().setValue(INENTRY.equals(entry) ? SV_INENTRY_DESENSCONTENT : SV_OUTENTRY_DESENSCONTENT,
                dosesnContent, index);
        }
    }

    // **********************************************************************************************
    // DESCRIPTION:Data obj transformation
    // Return data&&parse data for page
    // **********************************************************************************************

    @SuppressWarnings("unchecked")
    @Override
    protected Object getGridCellVal(final String name, final DynamicObject dynObj)
    {
        // Turns row values back into model JSON: receiver strings become arrays and rule strings
        // become maps.
        if (INENTRY_RECEIVER.equals(name) || OUTENTRY_RECEIVER.equals(name))
        {
            final String data = dynObj.getString(name);
            // An empty receiver value gives null rather than an empty array.
            if (!WfUtils.isNotEmpty(data))
            {
                return null;
            }
            try
            {
                final JSONArray ret = JSONUtils.cast(data, JSONArray.class);
                if (ret != null && !ret.isEmpty())
                {
                    // 设置扩展属性值，property属性值格式为"入参/出参.集合字段key"
                    for (int i = 0; i < ret.size(); i++)
                    {
                        // Each element must be a JSON object. Its "property" path is rewritten to
                        // match the grid it came from.
                        final Map<String, Object> receiverItem = (Map<String, Object>)ret.get(i);
                        receiverItem.put("property", INENTRY_RECEIVER.equals(name) ? "inMsg.receiver" : "outMsg.receiver");
                    }
                }
                return ret;
            }
            catch (final IOException e)
            {
                // On a parse failure an error is shown and logged, and the value then falls
                // through to the base conversion at the end of this method.
                this.getView()
                    .showErrorNotification(String.format(
                        ResManager.loadKDString("获取 “%s” 属性值失败。", "WorkflowMsgNotifyConfigurePlugin_5", "bos-wf-formplugin"),
                        name));
                log.warn(WfUtils.getExceptionStacktrace(e));
            }
        }
        else if (INMSG_RULE.equals(name) || OUTMSG_RULE.equals(name))
        {
            // A blank rule becomes null, so the saved message carries no rule.
            if (dynObj.get(name) != null && WfUtils.isNotEmpty(dynObj.get(name).toString()))
            {
                return SerializationUtils.fromJsonString(dynObj.get(name).toString(), Map.class);
            }
            else
            {
                return null;
            }
        }
        return super.getGridCellVal(name, dynObj);
    }

    /**
     * After adding entry data, default data need to be initialized
     */
    @Override
    public void afterAddRow(final AfterAddRowEventArgs e)
    {
        // Sets defaults on a newly added message row. Rows added to other grids are ignored.
        super.afterAddRow(e);
        final String gridKey = e.getEntryProp().getName();
        if (!this.isMessageSendGrid(gridKey))
        {
            // 非消息表格插入行时不处理
            return;
        }
        final RowDataEntity[] data = e.getRowDataEntities();
        if (data != null && data.length > 0)
        {
            // Only the first added row gets these defaults.
            final int index = data[0].getRowIndex();
            if (index > -1)
            {
                // The default channel is present only when initNotifytype found a single service
                // name.
                final String defNotifyType = this.getPageCache().get(DEFNOTITYPE);
                String receiver = null;
                if (gridKey.equals(INENTRY))
                {
                    // New rows start with the receivers kept in the page cache under the
                    // participant entity's data key, and they get a fresh message id.
                    receiver = this.getPageCache().get(ParticipantConfigureHelper.getDatasCacheKey(ENTITY_PARTICIPANT_IN));
                    this.getModel().setValue(INMSG_ID, BpmnDiffUtil.getListElementId("inMsg"), index);
                    this.getView().getModel().setValue(INENTRY_RECEIVER, receiver, index);
                    // 新增消息，默认发送时机为start
                    this.getView().getModel().setValue(INENTRY_SENDEVT, "start", index);
                    this.getView().getModel().setValue(INENTRY_MESSAGETYPE, "notify", index);
                    // Without a cached default, the channel is left empty.
                    if (defNotifyType != null)
                    {
                        this.getView().getModel().setValue(INENTRY_NOTIFYTYPE, defNotifyType, index);
                    }

                }
                else if (gridKey.equals(OUTENTRY))
                {
                    receiver = this.getPageCache().get(ParticipantConfigureHelper.getDatasCacheKey(ENTITY_PARTICIPANT_OUT));
                    this.getModel().setValue(OUTMSG_ID, BpmnDiffUtil.getListElementId("outMsg"), index);
                    this.getView().getModel().setValue(OUTENTRY_RECEIVER, receiver, index);
                    this.getView().getModel().setValue(OUTENTRY_MESSAGETYPE, "notify", index);
                    // 新增消息，默认发送时机为end
                    this.getView().getModel().setValue(OUTENTRY_SENDEVT, "end", index);
                    if (defNotifyType != null)
                    {
                        this.getView().getModel().setValue(OUTENTRY_NOTIFYTYPE, defNotifyType, index);
                    }

                }
            }
        }

    }

    @Override
    public void afterDeleteRow(final AfterDeleteRowEventArgs e)
    {
        // After the base handling, deletion needs no extra work for either grid.
        super.afterDeleteRow(e);
        final String gridKey = e.getEntryProp().getName();
        if (!this.isMessageSendGrid(gridKey))
        {
            return;
        }
    }

    /**
     * 是否是消息发送表格
     */
    private boolean isMessageSendGrid(final String key)
    {
        // Only the two message grids count as message send grids.
        return INENTRY.equals(key) || OUTENTRY.equals(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object getEntryFieldShowValue(final String property, final Object value)
    {
        // Builds the display text for a saved field: the rule's "showtext" in the request
        // language, content passed through handleData, and receivers joined into one line.
        if ("rule".equals(property))
        {
            if (!WfUtils.isEmptyString(value))
            {
                final String lang = RequestContext.get().getLang().toString();
                if (value instanceof String)
                {
                    // A string rule is parsed first. An empty JSON object gives no text.
                    final JSONObject josn = JSONObject.parseObject((String)value);
                    if (!josn.isEmpty())
                    {
                        return josn.getJSONObject("showtext").get(lang);
                    }
                    else
                    {
                        return null;
                    }
                }
                else if (value instanceof JSONObject)
                {
                    final JSONObject data = (JSONObject)value;
                    JSONObject showText = null;
                    // A rule object without "showtext" gives null, so its cell stays blank.
                    if (data.containsKey("showtext") && (showText = data.getJSONObject("showtext")) != null)
                    {
                        return showText.get(lang);
                    }
                    else
                    {
                        return null;
                    }
                }
            }
        }
        else if ("content".equals(property))
        {
            // Content that is not JSON falls through to the base display unchanged.
            if (WfUtils.isJSONObject(value))
            {
                return MessageUtils.handleData(JSONObject.parseObject((String)value));
            }
        }
        else if (value instanceof List || value instanceof String)
        {
            // Receivers arrive either as a JSON string, as stored by the picker, or as a list, as
            // loaded from the model. Both end up as one joined text.
            if (RECEIVER.equals(property))
            {
                List<Map<String, Object>> receiver = null;
                if (value instanceof String && StringUtils.isNotBlank(value))
                {
                    // 传入实体选择人员手动选择的场景
                    receiver = (List<Map<String, Object>>)SerializationUtils.fromJsonString((String)value, List.class);
                }
                else if (value instanceof List)
                {
                    // 流程图手动选择的场景
                    receiver = (List<Map<String, Object>>)value;
                }
                // A null or empty receiver list gives null text, which is passed to the base
                // method.
                final StringBuilder receiverShowText = this.getReceiverShowText(receiver);
                return super.getEntryFieldShowValue(property, receiverShowText);
            }
        }
        return super.getEntryFieldShowValue(property, value);
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent e)
    {
        super.beforeClosed(e);
        // Clears the participant data and the two send-time lists. The default channel key is not
        // removed here.
        this.getPageCache().remove(ParticipantConfigureHelper.getDatasCacheKey(ENTITY_PARTICIPANT_IN));
        this.getPageCache().remove(ParticipantConfigureHelper.getDatasCacheKey(ENTITY_PARTICIPANT_OUT));
        this.getPageCache().remove(OUTENTRY);
        this.getPageCache().remove(INENTRY);
    }

    /**
     * Each receiver shows as a prefix from ParticipantHelper.receiverPrefix, based on its type and
     * selectedType, followed by text from ParticipantConfigureHelper, and entries are joined with
     * " ; ".
     */
    private StringBuilder getReceiverShowText(final List<Map<String, Object>> receivers)
    {
        final StringBuilder receiverShowText = new StringBuilder();
        if (receivers != null && !receivers.isEmpty())
        {
            final int size = receivers.size();
            for (int i = 0; i < size; i++)
            {
                final Map<String, Object> receiver = receivers.get(i);
                String selectedType = "";
                if (receiver.get("selectedType") != null)
                {
                    selectedType = (String)receiver.get("selectedType");
                }
                final String receiver_prefix = ParticipantHelper.receiverPrefix((String)receiver.get("type"), selectedType);
                final String receiver_value = ParticipantConfigureHelper.getTextFromParams(receiver);
                receiverShowText.append(receiver_prefix).append(receiver_value);
                if (i < size - 1)
                {
                    // The separator goes only between entries. For example, two receivers with
                    // texts A and B, each with prefix P, give "PA ; PB".
                    receiverShowText.append(' ').append(';').append(' ');
                }
            }
            return receiverShowText;
        }
        return null;
    }

    @Override
    protected void propertyChanged(final String propName, final Object newValue, final Object oldValue, final int rowIndex)
    {
        // A blank display field clears its hidden raw counterpart or counterparts on the same row.
        if (StringUtils.isBlank(newValue))
        {
            // 回退值
            if (SV_OUTMSG_RULE.equals(propName))
            {
                // The rule branches finish with endInit and do not call the base propertyChanged,
                // unlike every other branch.
                this.getModel().setValue(OUTMSG_RULE, newValue, rowIndex);
                this.getModel().endInit();
            }
            else if (SV_INMSG_RULE.equals(propName))
            {
                this.getModel().setValue(INMSG_RULE, newValue, rowIndex);
                this.getModel().endInit();
            }
            else if (SV_OUTENTRY_RECEIVER.equals(propName))
            {
                this.getModel().setValue(OUTENTRY_RECEIVER, null, rowIndex);
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
            }
            else if (SV_INENTRY_RECEIVER.equals(propName))
            {
                this.getModel().setValue(INENTRY_RECEIVER, null, rowIndex);
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
            }
            else if (SV_INENTRY_CONTENT.equals(propName))
            {
                // Clearing the content display also clears the raw content, the subject and the
                // desensitized content.
                this.getModel().setValue(INENTRY_CONTENT, newValue, rowIndex);
                this.getModel().setValue(INENTRY_NOTIFYSUBJECT, newValue, rowIndex);
                //隐私内容属性值回退
                this.getModel().setValue(INENTRY_DESENSCONTENT, newValue, rowIndex);
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
            }
            else if (SV_OUTENTRY_CONTENT.equals(propName))
            {
                this.getModel().setValue(OUTENTRY_CONTENT, newValue, rowIndex);
                this.getModel().setValue(OUTENTRY_NOTIFYSUBJECT, newValue, rowIndex);
                //隐私内容属性值回退
                this.getModel().setValue(OUTENTRY_DESENSCONTENT, newValue, rowIndex);
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
            }
            else
            {
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
            }
        }
        else
        {
            // 回填值
            // 入参消息发送时机变化时，转换发送对象中的“流程-当前处理人本人”与“流程-接收任务人本人”
            if (INENTRY_SENDEVT.equals(propName))
            {
                // Changing the in-grid send time swaps between the current-participant and
                // task-receiver labels, in both the raw receiver JSON and its display text.
                final String inmsgReceiver = (String) getModel().getValue(INENTRY_RECEIVER, rowIndex);
                final String svCurrentParticipantName = (String) getModel().getValue(SV_INENTRY_RECEIVER, rowIndex);
                // Both values must be non-empty. Otherwise the receivers are left as they are.
                if (WfUtils.isNotEmpty(inmsgReceiver) && WfUtils.isNotEmpty(svCurrentParticipantName)) {
                    getModel().setValue(INENTRY_RECEIVER, transformName(newValue, inmsgReceiver), rowIndex);
                    getModel().setValue(SV_INENTRY_RECEIVER, transformName(newValue, svCurrentParticipantName), rowIndex);
                }
            }
            super.propertyChanged(propName, newValue, oldValue, rowIndex);
        }
    }

    /**
     * Returns null for empty input. Otherwise it does a plain text replace, so every occurrence of
     * the localized label is changed, wherever it appears.
     */
    private String transformName(final Object sendEvt, final String oldString) {
        if (WfUtils.isNotEmptyString(oldString)) {
            // Switching to taskReceived turns the current-participant label into the task-receiver
            // label. Any other send time turns it back.
            if ("taskReceived".equals(sendEvt)) {
                return oldString.replace(WFMultiLangConstants.getCurrentParticipantName(), WFMultiLangConstants.getTaskReceiverName());
            }
            return oldString.replace(WFMultiLangConstants.getTaskReceiverName(), WFMultiLangConstants.getCurrentParticipantName());
        }
        return null;
    }

    /**
     * Returns the same repository lookup that initNotifytype and getEntryFieldValue make directly.
     */
    private List<MessageServiceConfig> getMessageServiceConfigs()
    {
        return this.getRepositoryService().getMessageConfigs();
    }
}
