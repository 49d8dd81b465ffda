/*
 * Backs a dialog that edits a message template's title, body and an optional desensitized "message
 * log body", each kept per language. afterCreateNewData reads the opener's custom params, fills
 * the insert-field combo from entity metadata, loads the saved JSON into the fields for the
 * current language and seeds a page-cache JSON that holds every language's texts. The active tab
 * key is kept in the page cache, and every insert (field combo, expression form, {errmsg} button)
 * appends to the field that key maps to. Switching the locale combo merges the edited texts into
 * the cached multilingual JSON through msgHandle and loads the new language's texts. Confirm
 * checks the request language's body with buildContentEmptyMessage, asks first on the SMS channel,
 * then returnData packs the maps back to the parent.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.feature.taskfield.util.TaskExtendFieldUtil;

/** 消息内容设计 */
public class MessageTplTitleContentPlugin extends AbstractFormPlugin implements TabSelectListener {

    /**
     * Used only for the locale-switch debug line and the missing-entity warning.
     */
    protected Log log = LogFactory.getLog(MessageTplTitleContentPlugin.class);

    private static final String TITLE = "title";//本地消息属性
    private static final String MSGTITLE = "msgtitle";//消息面板标识
    private static final String CONTENT = "content";//本地消息属性
    private static final String MSGCONTENT = "msgcontent";//消息正文面板标识
    private static final String MSGTAB = "msgtab";//消息页签标识
    private static final String SHOWTITLE = "showTitle";//是否显示标题
    /**
     * Page-cache key for the key of the active tab; getCurrTabValue, setCurrTabValue and the
     * {errmsg} button all decide their target field from it.
     */
    private static final String MSGTABKEY = "msgtabkey";
    /**
     * Custom param carrying the saved template as a JSON string, either plain strings or
     * language-to-text objects.
     */
    private static final String VALUE = "value";
    public static final String INSERTEXPRESSION = "insertexpression";//插入表达式
    public static final String INSERTFIELD = "insertfield";//插入字段
    public static final String CONFIRM =  "confirm";
    public static final String CANCEL =  "cancel";
    /**
     * Page-cache key; when it holds a value, inserted fields and expressions go in as bare {code}
     * without a display-name prefix or "/" separator.
     */
    public static final String  FROM = "FROM";
    /**
     * Page-cache key for a JSON map from field code to display caption, written by
     * setFieldComboItems and read when a field is inserted.
     */
    public static final String NUMBERMAPNAME = "numberMapName";// 消息标题标识(number，name)集合
    private static final String DELEGATIONSTATE = "delegationstate";
    /**
     * Page-cache key for a JSON map from expression code to its sample text, returned as "sample"
     * in the single-field return form.
     */
    public static final String PAGECACHE_SAMPLEMAP = "sampleMap";// 范例map缓存(公式变量编码，范例信息)
    public static final String COSMIC = "cosmic";// 全域
    public static final String CUSTOM = "custom";// 自定义
    public static final String SAMPLE = "sample";// 范例
    public static final String EXPRESSION = "expression";// 公式编码
    public static final String ENTITYNUMBERBIG = "entityNumber";
    public static final String INSERTERRORMSG = "inserterrormsg";
    public static final String EVT_AUTOMSG = "evt_automsg"; //消息规则配置
    //多语言
    private static final String LOCALE = "locale";
    /**
     * Page-cache key for the multilingual JSON whose title, content and desenscontent entries map
     * a language number to its text.
     */
    private static final String MSGCONTENTCACHE = "msgContentCache";
    private static final String DESENS_CONTENT = "desenscontent";
    private static final String MSG_DESENS_CONTENT = "msgdesenscontent";
    /**
     * Boolean field that switches the desensitized body tab on or off and changes which texts
     * validation requires.
     */
    private static final String ISDESENS = "isdesens";


    /**
     * Registers the four buttons for click and this plugin as tab listener, so tabSelected can
     * track which text field inserts target.
     */
    public void registerListener(EventObject e) {
        addClickListeners(new String[] { CONFIRM, CANCEL, INSERTEXPRESSION , INSERTERRORMSG});
        Tab apptabs = this.getView().getControl(MSGTAB);
        apptabs.addTabSelectListener(this);
    }

    /**
     * Order matters: initLocale must fill the locale combo before LOCALE is set below, and the
     * early return for a missing entity skips value loading, tab activation and the MSGTABKEY
     * entry, so later inserts fall back to the title field.
     */
    public void afterCreateNewData(EventObject e) {
        initLocale();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Boolean showTitle = (Boolean) parameter.getCustomParam(SHOWTITLE);
        if (showTitle != null && showTitle) {// 显示消息标题
            this.getView().setVisible(Boolean.TRUE, new String[] { MSGTITLE });
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] { MSGTITLE });
        }
        // Without a notify param the {errmsg} button is hidden; otherwise its visibility follows
        // the flag.
        Boolean flag = (Boolean) parameter.getCustomParam("notify");
        if (flag == null) {
            this.getView().setVisible(Boolean.FALSE, new String[] { INSERTERRORMSG });
        } else {
            this.getView().setVisible(flag, new String[] { INSERTERRORMSG });
        }

        String entityNumber = (String) parameter.getCustomParam(ENTITYNUMBERBIG);
        // From the message-rule parent a missing entity number is allowed; with type custom only
        // free text is entered, so the field combo is hidden.
        if (MessageTplTitleContentPlugin.EVT_AUTOMSG.equals(parameter.getParentFormId()) && WfUtils.isEmpty(entityNumber)) {// 消息规则任务配置 消息模板自定义消息，不注入entityNumber
            String type = (String) parameter.getCustomParam("type");
            if (CUSTOM.equals(type)) {// 自定义只能录入文本
                this.getView().setVisible(Boolean.FALSE, new String[] { INSERTFIELD });
            }
        } else if (!MessageTplTitleContentPlugin.EVT_AUTOMSG.equals(parameter.getParentFormId()) && WfUtils.isEmpty(entityNumber)) {
            // Any other parent without an entity number gets a tip and the form stays unloaded.
            this.getView().showTipNotification(ResManager.loadKDString("“页面参数”缺少单据信息。", "MessageTplTitleContentPlugin_2",
                "bos-wf-formplugin", new Object[0]));

            return;
        }
        if (WfUtils.isNotEmptyString(parameter.getCustomParam(FROM))) {
            this.getPageCache().put(FROM, (String) parameter.getCustomParam(FROM));
        }
        // With no type param the combo is filled even when the entity number is empty (only a
        // warning is logged); with a type it is filled only when an entity number exists.
        if (WfUtils.isEmptyString(parameter.getCustomParam("type"))) {// 消息模板使用
            if (WfUtils.isEmptyString(entityNumber)) {
                this.log.warn(String.format("单据主题参数出错--参数为空！ %s %s", "WfLightBillSubjectPlugin", ENTITYNUMBERBIG));
            }
            setFieldComboItems(entityNumber, INSERTFIELD);
        } else if (WfUtils.isNotEmptyString(entityNumber)) {
            setFieldComboItems(entityNumber, INSERTFIELD);
        }


         // 加载配置好的值
        JSONObject msgInfoObj = JSONObject.parseObject((String) parameter.getCustomParam(VALUE));
        // The locale combo starts on the request language, so the fields loaded below show that
        // language's texts.
        String lang =  Lang.get().toString();
        this.getModel().setValue(LOCALE, lang);

        if (null != msgInfoObj && msgInfoObj.size() > 0) {
            Object title = msgInfoObj.get("title");
            Object content = msgInfoObj.get("content");
            // Legacy format: title and content are plain strings, shown as is; msgHandle then
            // wraps them as single-language entries under the current language and its returned
            // object is cached.
            if(!(title instanceof JSONObject) && !(content instanceof JSONObject)){
                //适配没处理多语言之前的老json逻辑
                this.getModel().setValue(TITLE, msgInfoObj.getString(TITLE));
                this.getModel().setValue(CONTENT, msgInfoObj.getString(CONTENT));
                //兼容老数据
                JSONObject obj = msgHandle(lang,null,msgInfoObj.getString(TITLE),msgInfoObj.getString(CONTENT),msgInfoObj.getString(DESENS_CONTENT));
                this.getPageCache().put(MSGCONTENTCACHE,obj.toString());

            }else{

                // Multilingual format: each entry is a language-to-text object; a missing entry
                // parses from an empty string, and the null and size checks leave the field
                // untouched.
                JSONObject titleObj = JSONObject.parseObject(msgInfoObj.get("title") != null ? msgInfoObj.get("title").toString() : "");
                if(null != titleObj && titleObj.size() > 0){
                    this.getModel().setValue(TITLE, titleObj.getString(lang));
                }
                JSONObject contentObj = JSONObject.parseObject(msgInfoObj.get("content") != null ? msgInfoObj.get("content").toString() : "");
                if(null != contentObj && contentObj.size() > 0){
                    this.getModel().setValue(CONTENT, contentObj.getString(lang));
                }
                JSONObject desensContentJson = JSONObject.parseObject(msgInfoObj.get(DESENS_CONTENT) != null ? msgInfoObj.get(DESENS_CONTENT).toString() : "");
                // A stored desensitized map turns isdesens on and shows its tab; without one both
                // are turned off, so the switch always reflects the saved data.
                if(null != desensContentJson && desensContentJson.size() > 0){
                    this.getModel().setValue("isdesens",Boolean.TRUE);
                    this.getView().setVisible(true,MSG_DESENS_CONTENT);
                    this.getModel().setValue(DESENS_CONTENT,desensContentJson.getString(lang));
                }else{
                    this.getModel().setValue("isdesens",Boolean.FALSE);
                    this.getView().setVisible(false,MSG_DESENS_CONTENT);
                }
                // The whole saved JSON becomes the baseline that msgHandle merges into and
                // buildContentEmptyMessage checks for other languages.
                this.getPageCache().put(MSGCONTENTCACHE, msgInfoObj.toString());
            }
        }

        // The body tab is activated and its key stored explicitly, so the first insert goes to
        // content rather than the title.
        Tab msgtab = this.getView().getControl(MSGTAB);
        msgtab.activeTab(MSGCONTENT);

        this.getPageCache().put(MSGTABKEY,MSGCONTENT);
    }


    /**
     * Builds locale combo items keyed by language name with the language number as value; the
     * LinkedHashMap keeps the order the enabled languages come back in.
     */
    protected void initLocale(){
        List<EnabledLang> langList = InteServiceHelper.getMultiLangEnabledLang();
        Map<String, Object> items = new LinkedHashMap<>(langList.size());
        for (EnabledLang enabledLang : langList){
            items.put(enabledLang.getName(), enabledLang.getNumber());
        }
        PluginUtil.setComboForControl(items, (ComboEdit)this.getControl(LOCALE));
    }


    /**
     * Collects the entity's insertable fields: each must have a non-empty alias, must not be
     * delegationstate on wf_hitaskinst or a prop TaskExtendFieldUtil marks for removal, must be an
     * IFieldHandle whose parent has no name or is the entity itself, and must not be
     * multi-basedata. Each kept field becomes a combo item and a code-to-caption entry, e.g. code
     * billno with caption "Bill No" gives item billno and entry billno→"Bill No"; a repeated code
     * keeps the last caption.
     */
    protected void setFieldComboItems(String entityNumber, String comboField) {
        // 消息标题标识(number，name)
        Map<String,String> numberMapName = new HashMap<>();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        MainEntityType mainType = entityType;

        Iterator<IDataEntityProperty> iter = mainType.getAllFields().values().iterator();
        List<ComboItem> items = new ArrayList<>();

        while(iter.hasNext()) {
            ComboItem item = new ComboItem();
            IDataEntityProperty fieldProp = iter.next();
            if (!WfUtils.isEmpty(fieldProp.getAlias()) && (!entityNumber.equals("wf_hitaskinst") || !"delegationstate".equals(fieldProp.getName())) && !TaskExtendFieldUtil.isSpecialPropNeedRemove(entityNumber, fieldProp)) {
                if (fieldProp instanceof IFieldHandle) {
                    if (!WfUtils.isNotEmpty(fieldProp.getParent().getName()) || entityNumber.equals(fieldProp.getParent().getName())) {
                        if (!(fieldProp instanceof MulBasedataProp)) {
                            item.setValue(fieldProp.getName());
                            item.setCaption(((IFieldHandle)fieldProp).getDisplayName());
                            numberMapName.put(item.getValue(), item.getCaption().toString());
                            items.add(item);
                        }
                    }
                }
            }
        }
        // The caption map is cached even when no combo key is passed, since propertyChanged needs
        // it for the name prefix.
        this.getPageCache().put(NUMBERMAPNAME, SerializationUtils.toJsonString(numberMapName));
        if (StringUtils.isNotEmpty(comboField)) {
            ComboEdit fieldCombo = (ComboEdit) this.getControl(comboField);
            fieldCombo.setComboItems(items);
        }
    }

    public void click(EventObject evt) {
        // The key is lower-cased, so it matches the lower-case button constants whatever case the
        // control key uses.
        String key = ((Control)evt.getSource()).getKey().toLowerCase();
        if (key.equals(INSERTEXPRESSION)) {
            this.showExpressionForm();
        } else if (CONFIRM.equals(key)) {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            String operationSource = (String)showParameter.getCustomParam("operationSource");
            // Validation comes first; when it yields a message the tip is shown and nothing is
            // returned or closed.
            String message = this.buildContentEmptyMessage();
            if (WfUtils.isNotEmpty(message)) {
                this.getView().showTipNotification(message);
            } else {
                String channle = (String)showParameter.getCustomParam("channel");
                // On the SMS channel data is returned only after the OK/Cancel prompt, through
                // confirmCallBack; other channels return at once.
                if (WfUtils.isNotEmpty(channle) && "sms".equals(channle)) {
                    message = ResManager.loadKDString("正文内容长度如果超过450字符，短信渠道将无法推送消息，请确定是否继续？（注意：失败信息可在消息日志中查看。）", "MessageTplTitleContentPlugin_1", "bos-wf-formplugin", new Object[0]);
                    this.getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("smsContentSizeCallBack"));
                } else {
                    this.returnData();
                }
                // FROM is cleared on every confirm that passes validation, including while the SMS
                // prompt is still open.
                this.getPageCache().remove(FROM);
            }
        } else if (CANCEL.equals(key)) {
            this.getPageCache().remove(FROM);
            this.getView().close();
        }else if (INSERTERRORMSG.equals(key)) {
            //多语言处理
            String msgTabKey = this.getPageCache().get(MSGTABKEY);
            Object content = this.getModel().getValue(CONTENT);
            if(msgTabKey == null || MSGTITLE.equalsIgnoreCase(msgTabKey)) {
                content = this.getModel().getValue(TITLE);
            } 
            content = WfUtils.isNotEmptyString(content) ? content : "";
            content = content + "{errmsg}";
            if(msgTabKey != null && !MSGTITLE.equalsIgnoreCase(msgTabKey)) {
               this.getModel().setValue(CONTENT, content);
            } else {
               this.getModel().setValue(TITLE, content);
            }
            

        }
    }

    /**
     * Returns the tip to show, or null or an empty string when the text is complete. If the locale
     * combo equals the request language, the live fields are checked; otherwise the cached
     * multilingual map is checked for the request language, because the fields then hold another
     * language's text.
     */
    private String buildContentEmptyMessage() {
        String locale = (String) this.getModel().getValue(LOCALE);
        String message = null;

        if(locale.equalsIgnoreCase(RequestContext.get().getLang().toString())) {
            // Without desensitization only the body is required; with it getMessage checks body
            // and log body together.
            if (!(Boolean) this.getModel().getValue(ISDESENS)) {
                if (WfUtils.isEmptyString(this.getModel().getValue(CONTENT))) {
                    message = ResManager.loadKDString("请录入系统当前语种“正文”内容。", "MessageTplTitleContentPlugin_0", "bos-wf-formplugin", new Object[0]);
                }
            }else {
                message = getMessage( this.getModel().getValue(CONTENT),this.getModel().getValue(DESENS_CONTENT));

            }
        }else{
            //通过当前语种判断，拿出对应的内容进行判断
            Map<String, Object> tpls;
            // The cache only holds texts stored when the locale was last switched or when the form
            // loaded, so edits made in the other language since then are not part of this check.
            String tplMap = this.getPageCache().get(MSGCONTENTCACHE);
            if(!(Boolean) this.getModel().getValue(ISDESENS)){
                // An empty or absent cache means no text exists for the request language, so the
                // body tip is returned.
                if(tplMap != null && !WfUtils.isEmptyForMap(tpls = SerializationUtils.fromJsonString(tplMap, Map.class))){

                    Map<String, Object> contentMap = (Map) tpls.get(CONTENT);
                    if (WfUtils.isEmptyString(contentMap.get(RequestContext.get().getLang().toString()))) {
                        message = ResManager.loadKDString("请录入系统当前语种“正文”内容。", "MessageTplTitleContentPlugin_0", "bos-wf-formplugin", new Object[0]);
                    }
                }else{
                    message = ResManager.loadKDString("请录入系统当前语种“正文”内容。", "MessageTplTitleContentPlugin_0", "bos-wf-formplugin", new Object[0]);
                }
            }else{
                if(tplMap != null && !WfUtils.isEmptyForMap(tpls = SerializationUtils.fromJsonString(tplMap, Map.class))){
                    // Only when both cached entries are maps is the pair checked through
                    // getMessage.
                    if (tpls.get(CONTENT) instanceof Map && tpls.get(DESENS_CONTENT) instanceof Map) {
                        Map<String, Object> contentMap = (Map) tpls.get(CONTENT);
                        Map<String, Object> desensContentMap = (Map) tpls.get(DESENS_CONTENT);
                        //判断正文和消息日志正文的不能为空
                        message = getMessage(contentMap.get(RequestContext.get().getLang().toString()),desensContentMap.get(RequestContext.get().getLang().toString()));
                    }else {
                        //托管老数据
                        ResManager.loadKDString("请录入系统当前语种“正文”内容和“消息日志正文”内容。",
                                "MessageTplTitleContentPlugin_3", "bos-wf-formplugin",
                                new Object[0]);
                    }
                }else{
                    // No cache at all with desensitization on yields the tip asking for both
                    // texts.
                    message = ResManager.loadKDString("请录入系统当前语种“正文”内容和“消息日志正文”内容。",
                            "MessageTplTitleContentPlugin_3", "bos-wf-formplugin",
                            new Object[0]);
                }
            }
        }
        return message;
    }

    /**
     * Maps the four fill states to a tip: both empty asks for both, only the log body empty asks
     * for it, only the body empty asks for the body, and both filled returns an empty string.
     */
    private String getMessage( Object content,Object desensContent){
         String message  ="";
        if(WfUtils.isEmptyString(content) && WfUtils.isEmptyString(desensContent)){
            message = ResManager.loadKDString("请录入系统当前语种“正文”内容和“消息日志正文”内容。",
                "MessageTplTitleContentPlugin_3", "bos-wf-formplugin",
                new Object[0]);
        }else if(!WfUtils.isEmptyString(content) && WfUtils.isEmptyString(desensContent)){
            message = ResManager.loadKDString("请录入系统当前语种“消息日志正文”内容。",
                    "MessageTplTitleContentPlugin_4", "bos-wf-formplugin",
                    new Object[0]);
        }else if(WfUtils.isEmptyString(content) && !WfUtils.isEmptyString(desensContent)){
            message = ResManager.loadKDString("请录入系统当前语种“正文”内容。",
                    "MessageTplTitleContentPlugin_0", "bos-wf-formplugin",
                    new Object[0]);
        }
        return message;
    }

    /**
     * Two return shapes: with showTitle the per-language title, content and, when isdesens is on,
     * desenscontent maps; otherwise the body string as customSubject plus the cached sample map
     * string.
     */
    private void returnData() {
        Map<String, Object> returnData = new HashMap<>();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Boolean showTitle = (Boolean)showParameter.getCustomParam(SHOWTITLE);
        if (showTitle != null && showTitle) {//多语言处理
            String locale = (String) this.getModel().getValue(LOCALE);
            String title = (String)this.getModel().getValue(TITLE);
            String content = (String)this.getModel().getValue(CONTENT);
            // Texts without a chosen language cannot be filed under a key, so the user is told to
            // pick one and nothing is returned.
            if((StringUtils.isNotBlank(title) || StringUtils.isNotBlank(content)) && StringUtils.isBlank(locale)){
                this.getView().showTipNotification(ResManager.loadKDString("请选择语种",
                        "MessageEmailContentPlugin_2", "bos-message-formplugin",
                        new Object[0]));
                return;
            }

            String desensField = (String)this.getModel().getValue(DESENS_CONTENT);
            // A blank new locale makes msgHandle build only packageData, merging the current field
            // texts into the cache under the selected language.
            JSONObject obj =  msgHandle(locale,"",title,content,desensField);
            JSONObject packageData = obj.getJSONObject("packageData");
            if(null != packageData){
                JSONObject emailTitle = packageData.getJSONObject("title");
                JSONObject emailContent = packageData.getJSONObject("content");
                JSONObject emailDesensContent = packageData.getJSONObject(DESENS_CONTENT);
                if (StringUtils.isNotBlank(emailTitle)) {
                    returnData.put("title",emailTitle);
                }
                if (StringUtils.isNotBlank(emailContent)) {
                    returnData.put("content",emailContent);
                }
                // The log body map is returned only while the switch is on; msgHandle also leaves
                // it out of packageData otherwise.
                if((Boolean)this.getModel().getValue("isdesens")){
                    returnData.put("desenscontent",emailDesensContent);
                }
            }

        } else {
            returnData.put("customSubject", this.getModel().getValue(CONTENT));
            returnData.put("sample", this.getPageCache().get(PAGECACHE_SAMPLEMAP));
        }

        // The parent receives the map through its close callback, then this dialog closes.
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }

    protected void showExpressionForm() {
        this.showExpressionForm(INSERTEXPRESSION);
    }

    /**
     * Opens wf_valueexpression modally; its close callback carries callBackInsert as action id,
     * which closedCallBack matches. ruleType defaults to skip; with FROM param MSG it becomes
     * EventConfig (plus eventnumber) for cosmic or custom types, expiresendmsg for that type, and
     * sequenceFlow for any other type.
     */
    protected void showExpressionForm(String callBackInsert) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String modelJson   = (String)showParameter.getCustomParam("modelJson");
        String entityNumber  = (String)showParameter.getCustomParam(ENTITYNUMBERBIG);
        String comeFrom = (String) showParameter.getCustomParam("FROM");
        Map<String, Object> content = new HashMap<>();
        content.put("bpmnModel", modelJson);
        content.put(ENTITYNUMBERBIG, entityNumber);
        content.put("ruleType", ConditionalRuleType.skip);
        content.put("fromSubjectModelAndApp", "fromSubjectModelAndApp");
        if (WfUtils.isNotEmpty(comeFrom) && "MSG".equals(comeFrom)) {
            String type = (String)showParameter.getCustomParam("type");
            if (!"cosmic".equals(type) && !CUSTOM.equals(type)) {
                if("expiresendmsg".equals(type)){//已失效消息模板内容配置
                    content.put("ruleType", "expiresendmsg");
                }else {
                    content.put("ruleType", ConditionalRuleType.sequenceFlow);
                }
            } else {//消息规则-事件单据消息
                content.put("ruleType", "EventConfig");
                content.put("eventnumber", showParameter.getCustomParam("eventnumber"));
            }
        }        

        FormShowParameter parameter = new FormShowParameter();
        // The action id set here is the only key closedCallBack uses to route the returned
        // expression.
        parameter.setCloseCallBack(new CloseCallBack(this, callBackInsert));
        parameter.setFormId("wf_valueexpression");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParams(content);
        parameter.setHasRight(true);
        // Added after setCustomParams, so it goes into the same params map the form receives.
        parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
        PluginUtil.addShowDateFormatFunc(parameter);//插入表达式设置日期格式函数
        this.getView().showForm(parameter);
    }

    /**
     * Only the insert-expression action is handled; other action ids fall through after the base
     * call.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        if (INSERTEXPRESSION.equals(key)) {
            Object returnObj = closedCallBackEvent.getReturnData();
            this.insertExpressCallBackOper(returnObj);
        }

    }

    /**
     * Needs a non-null expression and a prop JSON string in the returned map. Without FROM and
     * with a prop name, the text becomes "name：{expr}", preferring fullName over name, and gets a
     * "/" separator when the field already has text; e.g. content "Hello", expression billno, name
     * "Bill No" gives "Hello/Bill No：{billno}". With FROM set it gives "Hello{billno}".
     */
    protected void insertExpressCallBackOper(Object returnObj) {
        Map<String,Object> m = (Map)returnObj;
        if (m != null && !WfUtils.isNullObject(m.get(EXPRESSION)) && WfUtils.isNotEmptyString(m.get("prop"))) {
            Map<String,String> propMap =(Map<String,String>) SerializationUtils.fromJsonString(m.get("prop").toString(),Map.class);
            Object content = this.getCurrTabValue();
            String expression = "{" + m.get(EXPRESSION) + "}";
            // 添加公式范例显示

            if (WfUtils.isEmpty(this.getPageCache().get(FROM))) {
                if (WfUtils.isNotEmpty(propMap.get("name"))) {
                    String propName = WfUtils.isEmpty(propMap.get("fullName")) ? propMap.get("name") : propMap.get("fullName");
                    expression = propName + "：" + expression;
                    if (WfUtils.isNotEmptyString(propMap.get("sample"))) {
                        // A non-empty sample is stored under the expression code, adding to
                        // whatever the cache already holds.
                        Map<String,String> sampleMap = WfUtils.isNotEmpty(this.getPageCache().get(PAGECACHE_SAMPLEMAP)) ? SerializationUtils.fromJsonString(this.getPageCache().get(PAGECACHE_SAMPLEMAP), Map.class) : new HashMap<>();
                        sampleMap.put(m.get(EXPRESSION).toString(), propMap.get(SAMPLE));
                        this.getPageCache().put(PAGECACHE_SAMPLEMAP, SerializationUtils.toJsonString(sampleMap));
                    }

                    if (WfUtils.isNotEmptyString(content)) {
                        expression = "/" + expression;
                    }
                }
            }

            content = content + expression;
            // For wf_autocoordinatemsg the combined text is cut to its first 255 characters; other
            // entities keep the full length.
            if("wf_autocoordinatemsg".equals(getView().getEntityId()) && content.toString().length()>255){
                content = content.toString().subSequence(0, 255);
            }
            this.setCurrTabValue(content);
        }

    }

    /**
     * Data is returned only for a Yes result on the SMS length prompt; any other answer leaves the
     * dialog open.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (MessageBoxResult.Yes.equals(result) && "smsContentSizeCallBack".equals(messageBoxClosedEvent.getCallBackId())) {
            this.returnData();
        }

    }

    /**
     * Handles three changes: a field picked in the insert combo, the locale combo, and the
     * desensitize switch.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName().toLowerCase();
        // The picked field is appended as "{code}", prefixed with its cached caption and "：" and,
        // if the field already has text, "/" when FROM is unset; e.g. content "Dear" and billno
        // with caption "Bill No" give "Dear/Bill No：{billno}".
        if (INSERTFIELD.endsWith(propertyName)) {
            Object fieldObj = this.getModel().getValue(INSERTFIELD);
            if (WfUtils.isNotEmptyString(fieldObj)) {
                Object content = this.getCurrTabValue();
                String fieldValue = "{" + fieldObj + "}";
                if (WfUtils.isEmpty(this.getPageCache().get(FROM))) {
                    String numberMapNameStr = this.getPageCache().get(NUMBERMAPNAME);
                    if (WfUtils.isNotEmpty(numberMapNameStr)) {
                        Map<String,String> numberMapName = SerializationUtils.fromJsonString(numberMapNameStr, Map.class);
                        String name = numberMapName.get(fieldObj);
                        fieldValue = name + "：" + fieldValue;
                    }

                    if (WfUtils.isNotEmptyString(content)) {
                        fieldValue = "/" + fieldValue;
                    }
                }

                content = content + fieldValue;
                if("wf_autocoordinatemsg".equals(getView().getEntityId()) && content.toString().length()>255){
                    content = content.toString().subSequence(0, 255);
                }
                this.setCurrTabValue(content);
            }
        }

        //切换语种触发的逻辑
        if(LOCALE.equalsIgnoreCase(propertyName)) {
            // Only the first change entry is read; both values must be non-blank and different, so
            // the initial set in afterCreateNewData (blank old value) does not trigger a merge.
            String newLocale = (String) e.getChangeSet()[0].getNewValue();
            String oldLocale = (String) e.getChangeSet()[0].getOldValue();
            if(StringUtils.isNotBlank(oldLocale) && StringUtils.isNotBlank(newLocale) && !newLocale.equals(oldLocale)){
                log.debug("msgContent 切换语种 oldLocale="+oldLocale + " newLocale=" + newLocale);
                // Clearing the combo first lets the same field be chosen again in the new
                // language.
                this.getModel().setValue(INSERTFIELD,null);
                String oldTitle = (String)this.getModel().getValue(TITLE);
                String oldContent = (String)this.getModel().getValue(CONTENT);
                String oldDesensContent = (String)this.getModel().getValue(DESENS_CONTENT);
                // The texts still on screen belong to the old locale, so they are saved under it
                // before the new language's texts are loaded. E.g. title "A" under zh_CN,
                // switching to en_US with a cached "B" caches {"zh_CN":"A","en_US":"B"} and shows
                // "B".
                JSONObject obj = msgHandle(oldLocale,newLocale,oldTitle,oldContent,oldDesensContent);
                // Here the bare packageData map is cached, which is the shape msgHandle and
                // buildContentEmptyMessage read back.
                this.getPageCache().put(MSGCONTENTCACHE,obj.get("packageData")+"");
                String title = obj.getString("newTitle");
                String content = obj.getString("newContent");
                String newDesensContent = obj.getString("newDesensContent");
                this.getModel().setValue(CONTENT, content);
                this.getModel().setValue(TITLE, title);
                this.getModel().setValue(DESENS_CONTENT, newDesensContent);
            }
        }

        if(ISDESENS.equals(propertyName)){
            Object newValue = e.getChangeSet()[0].getNewValue();
            // Turning the switch on copies the body into an empty log body as a starting point,
            // then shows and activates that tab; turning it off hides it and returns to the body
            // tab. MSGTABKEY is updated in both cases so inserts follow the visible tab.
            if(newValue instanceof Boolean && (Boolean)newValue){
                if(WfUtils.isEmptyString(this.getModel().getValue(DESENS_CONTENT)) && WfUtils.isNotEmptyString(this.getModel().getValue(CONTENT))){
                    this.getModel().setValue(DESENS_CONTENT,this.getModel().getValue(CONTENT));
                }
                this.getView().setVisible(Boolean.TRUE,MSG_DESENS_CONTENT);
                Tab msgtab = this.getView().getControl(MSGTAB);
                msgtab.activeTab(MSG_DESENS_CONTENT);
                this.getPageCache().put(MSGTABKEY,MSG_DESENS_CONTENT);
            }else{
                this.getView().setVisible(Boolean.FALSE,MSG_DESENS_CONTENT);
                Tab msgtab = this.getView().getControl(MSGTAB);
                msgtab.activeTab(MSGCONTENT);
                this.getPageCache().put(MSGTABKEY,MSGCONTENT);
            }
        }
    }

    /**
     * Reads the field for the active tab: no key or the title tab gives the title, msgcontent
     * gives content, msgdesenscontent gives desenscontent, and any other key gives nothing. Empty
     * values come back as "" so callers can concatenate.
     */
    protected Object getCurrTabValue() {
        Object content = null;
        String msgTabKey = this.getPageCache().get(MSGTABKEY);

        if(msgTabKey != null && !MSGTITLE.equalsIgnoreCase(msgTabKey)) {
            if (MSGCONTENT.equalsIgnoreCase(msgTabKey)) {
                content = this.getModel().getValue(CONTENT);
            }else if(MSG_DESENS_CONTENT.equalsIgnoreCase(msgTabKey)){
                content = this.getModel().getValue(DESENS_CONTENT);
            }
        }else {
            content = this.getModel().getValue(TITLE);
        }

        content = WfUtils.isNotEmptyString(content) ? content : "";
        return content;
    }

    /**
     * Uses the same tab-to-field mapping as getCurrTabValue; the two must agree or inserted text
     * would land in another field. Unknown tab keys write nothing.
     */
    protected void setCurrTabValue(Object content) {
        String field = null;
        String msgTabKey = this.getPageCache().get(MSGTABKEY);

        if(msgTabKey != null && !MSGTITLE.equalsIgnoreCase(msgTabKey)) {
            if (MSGCONTENT.equalsIgnoreCase(msgTabKey)) {
                field = CONTENT;
            }else if(MSG_DESENS_CONTENT.equalsIgnoreCase(msgTabKey)){
                field = DESENS_CONTENT;
            }
        }else {
            field = TITLE;
        }

        if (field != null) {
            this.getModel().setValue(field, content);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        // The tab key is cached because the inserts and the {errmsg} button read it from the page
        // cache, not from the tab control.
        String msgTabKey = evt.getTabKey();
        this.getPageCache().put(MSGTABKEY,msgTabKey);
        //切换表签清空插入变量
        this.getModel().setValue(INSERTFIELD,null);
    }

    /**
     * Drops the tab key and multilingual cache when the dialog closes; FROM, the caption map and
     * the sample map are not removed here.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        //清缓存
        this.getPageCache().remove(MSGTABKEY);
        this.getPageCache().remove(MSGCONTENTCACHE);
    }


    /**
     * Starts from the cached multilingual JSON, copies each title, content and desenscontent
     * language entry into a LocaleString, then overwrites the old locale's entry with the given
     * texts, so the screen always wins for that language. The result holds packageData and, only
     * when newLocale is non-blank, newTitle, newContent and newDesensContent read for that
     * language (null when none is stored). A blank old locale returns an empty object.
     */
    private JSONObject msgHandle(String oldLocale,String newLocale,String oldTitle,String oldContent, String oldDesensField){

        JSONObject obj = new JSONObject();

        if(StringUtils.isNotBlank(oldLocale)){

            String msgInfoCache = this.getPageCache().get(MSGCONTENTCACHE);
            JSONObject dataObj = new JSONObject();
            if(StringUtils.isNotBlank(msgInfoCache)){
                dataObj =  JSONObject.parseObject(msgInfoCache);
            }


            ILocaleString titleLocale = new LocaleString();
            String titleJsonStr = dataObj.getString(TITLE);
            if(StringUtils.isNotBlank(titleJsonStr)){
                JSONObject titleObj = JSONObject.parseObject(titleJsonStr);
                for (Map.Entry<String, Object> entry : titleObj.entrySet()) {
                    // Cached entry values are cast to String, so each language value is expected
                    // to be text.
                    titleLocale.setItem(entry.getKey(), (String) entry.getValue());
                }

            }
            titleLocale.setItem(oldLocale, oldTitle);

            ILocaleString contentLocale = new LocaleString();
            String contentJsonStr = dataObj.getString(CONTENT);
            if(StringUtils.isNotBlank(contentJsonStr)){
                JSONObject contentObj = JSONObject.parseObject(contentJsonStr);
                for (Map.Entry<String, Object> entry : contentObj.entrySet()) {
                    contentLocale.setItem(entry.getKey(), (String) entry.getValue());
                }
            }
            contentLocale.setItem(oldLocale, oldContent);

            ILocaleString desensContentLocale = new LocaleString();
            String desensContentJonStr = dataObj.getString(DESENS_CONTENT);
            if(StringUtils.isNotBlank(desensContentJonStr)){
                JSONObject desensContentJson = JSONObject.parseObject(desensContentJonStr);
                for (Map.Entry<String, Object> entry : desensContentJson.entrySet()) {
                    desensContentLocale.setItem(entry.getKey(), (String) entry.getValue());
                }
            }
            desensContentLocale.setItem(oldLocale, oldDesensField);

            JSONObject packageData = new JSONObject();
            packageData.put(TITLE,titleLocale);
            packageData.put(CONTENT,contentLocale);
            // The log body map is packaged only while isdesens is on; the value is unboxed, so the
            // field must hold a Boolean.
            if((Boolean)this.getModel().getValue("isdesens")) {
                packageData.put(DESENS_CONTENT, desensContentLocale);
            }
            obj.put("packageData",packageData);


            if( StringUtils.isNotBlank(newLocale)){
                obj.put("newTitle", titleLocale.getItem(newLocale));
                obj.put("newContent", contentLocale.getItem(newLocale));
                obj.put("newDesensContent", desensContentLocale.getItem(newLocale));
            }
        }

        return obj;
    }

}
