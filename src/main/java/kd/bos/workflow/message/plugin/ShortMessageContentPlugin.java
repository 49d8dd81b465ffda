/*
 * Edits the SMS (short message) settings of a workflow message, keeping each value separately per
 * language: template number, title, content, the template's variable rows and an optional
 * desensitized content. On open it reads the JSON "value" parameter, where each section maps a
 * language code to a string. It shows the current language's entries and keeps the whole object in
 * the page cache under msgContentCache. When the locale field changes, smsMsgHandle merges the
 * on-screen fields into the cached maps under the old locale and loads the new locale's entries.
 * Confirm validates, merges once more and returns the per-language maps to the parent form, while
 * the template and expression pickers report back through closedCallBack by action id.
 */
package kd.bos.workflow.message.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.design.plugin.MessageTplTitleContentPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.util.NewSmsUtils;

/**
 * 短信页面Plugin构建信息
 */
public class ShortMessageContentPlugin extends MessageTplTitleContentPlugin {

    public static final String NUMBERMAPNAME = "numberMapName";

    private static final Log logger = LogFactory.getLog(ShortMessageContentPlugin.class);
    private static final String CONFIRM = "confirm";
    private static final String CANCEL = "cancel";
    private static final String LOCALE = "locale";
    private static final String SMSTPL = "smstpl";
    private static final String TITLE = "title";
    private static final String MSGTITLE = "msgtitle";
    private static final String MSGCONTENT = "msgcontent";
    private static final String VARIABLELIST = "variablelist";
    private static final String VARIABLESETTING = "variableSetting";
    private static final String SMSTPLVARIABLENAME = "smstplvariablename";
    private static final String SMSTPLVARIABLEDESC = "smstplvariabledesc";
    private static final String SMSTPLVARIABLEVALUE = "smstplvariablevalue";
    private static final String F7TEMPLATEID = "bos_listf7";
    private static final String MSG_SMSTPL = "msg_smstpl";
    private static final String SMSTPLCALLBACK = "smstplCallback";
    /**
     * Page-cache key for the JSON text of all per-language sections; afterCreateNewData and the
     * locale switch write it, and smsMsgHandle and buildContentEmptySmsMessage read it back.
     */
    private static final String MSGCONTENTCACHE = "msgContentCache";
    private static final String PACKAGEDATA = "packageData";
    /**
     * The NEW* keys name entries in the result of smsMsgHandle that carry the target locale's
     * values; the result also holds PACKAGEDATA with the merged maps.
     */
    private static final String NEWSMSTPL = "newsmstpl";
    private static final String NEWMSGCONTENT = "newmsgcontent";
    private static final String NEWVARIABLESETTING = "newvariableSetting";
    private static final String NEW_DESENS_CONTENT = "newDesensContent";
    private static final String NEWMSGTITLE = "newtitle";

    private static final String IS_DESENS =  "isdesens";
    private static final String DESENS_CONTENT =  "desenscontent";
    private static final String MSG_DESENS_CONTENT =  "msgdesenscontent";

    private static final String INSERTVARIABLES = "insertvariables";
    private static final String MSGTAB = "msgtab";
    /**
     * Page-cache key for the key of the active tab; tabSelected, the desensitize toggle and the
     * template callback keep it current.
     */
    private static final String MSGTABKEY = "msgtabkey";

    @Override
    public void registerListener(EventObject e) {
        // click compares lowercased control keys with these same lowercase constants, so each
        // clickable key must be registered here in lowercase form.
        this.addClickListeners(new String[]{CONFIRM, CANCEL, SMSTPL, SMSTPLVARIABLEVALUE, "insertexpression"});
        Tab apptabs = this.getView().getControl(MSGTAB);
        // Needed so tabSelected runs and keeps MSGTABKEY in step with the tab the user picks.
        apptabs.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        initLocale();

        FormShowParameter parameter = this.getView().getFormShowParameter();
        String entityNumber = (String) parameter.getCustomParam("entityNumber");
        // Missing entity information is tolerated only when the parent form is evt_automsg; in any
        // other case the page shows a tip and fills nothing, not even the locale.
        if (!StringUtils.equals("evt_automsg", parameter.getParentFormId()) && WfUtils.isEmpty(entityNumber)) {
            this.getView().showTipNotification(ResManager.loadKDString("“页面参数”缺少单据信息。", "ShortMessageContentPlugin_4", "bos-wf-formplugin"));
            return;
        }

        // The FROM marker is read later by insertExpressionCallBack, which skips the property-name
        // prefix when it is present; cancel removes it again.
        if (WfUtils.isNotEmptyString(parameter.getCustomParam("FROM"))) {
            this.getPageCache().put("FROM", (String) parameter.getCustomParam("FROM"));
        }
        // 绑定短信内容的数据源
        if (WfUtils.isEmptyString(parameter.getCustomParam("type"))) {
            // Without a "type" parameter the field combos are bound even when entityNumber is
            // empty (after a warning); with a type, binding happens only for a non-empty entity
            // number.
            if (WfUtils.isEmptyString(entityNumber)) {
                logger.warn(String.format("单据主题参数出错--参数为空！ %s %s", "WfLightBillSubjectPlugin", "entityNumber"));
            }
            this.setFieldComboItems(entityNumber, "");
        } else {
            if (WfUtils.isNotEmptyString(entityNumber)) {
                this.setFieldComboItems(entityNumber, "");
            }
        }
        String currentLang = Lang.get().toString();
        // This language is also the key used below to pick one entry from each per-language
        // section.
        this.getModel().setValue(LOCALE, currentLang);

        String value = (String) parameter.getCustomParam("value");
        // Anything that is not JSON object text leaves the form with only the locale set and
        // nothing cached.
        if (!WfUtils.isJSONObject(value)) {
            return;
        }

        JSONObject msgInfoObj = JSON.parseObject(value);
        if (null == msgInfoObj || msgInfoObj.size() <= 0) {
            return;
        }

        // Each section is an object keyed by language code, for example
        // {"zh_CN":"...","en_US":"..."}; only the entry for currentLang is shown, and the others
        // wait in the cache.
        JSONObject smsTplNumber = msgInfoObj.getJSONObject(SMSTPL);
        JSONObject msgContent = msgInfoObj.getJSONObject(MSGCONTENT);
        JSONObject variableSetting = msgInfoObj.getJSONObject(VARIABLESETTING);
        JSONObject desensContentJson = msgInfoObj.getJSONObject(DESENS_CONTENT);
        JSONObject msgTitle = msgInfoObj.getJSONObject(TITLE);

        if (!ObjectUtils.isEmpty(smsTplNumber)) {
            this.getModel().setValue(SMSTPL, smsTplNumber.getString(currentLang));
        }
        if (!ObjectUtils.isEmpty(msgContent)) {
            this.getModel().setValue(MSGCONTENT, msgContent.getString(currentLang));
        }
        if (!ObjectUtils.isEmpty(variableSetting)) {
            // The variable setting entry is JSON array text whose rows carry name, description and
            // value.
            fillVariableList(variableSetting.getString(currentLang));
        }
        // The desensitize flag is not stored on its own; it is switched on exactly when a
        // non-empty desensitized section exists, and the tab visibility follows it.
        if (null != desensContentJson && desensContentJson.size() > 0) {
            this.getModel().setValue(IS_DESENS, Boolean.TRUE);
            this.getView().setVisible(true, MSG_DESENS_CONTENT);
            this.getModel().setValue(DESENS_CONTENT, desensContentJson.getString(currentLang));
        } else {
            this.getModel().setValue(IS_DESENS, Boolean.FALSE);
            this.getView().setVisible(false, MSG_DESENS_CONTENT);
        }
        if (!ObjectUtils.isEmpty(msgTitle)) {
            this.getModel().setValue(TITLE, msgTitle.getString(currentLang));
        }

        // The full original object is cached so that entries for other languages survive locale
        // switches and are merged back into the returned data on confirm.
        this.getPageCache().put(MSGCONTENTCACHE, msgInfoObj.toString());
    }

    @Override
    public void click(EventObject evt) {
        // Lowercasing makes the comparison with the lowercase constants independent of how the
        // control key is cased.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        if (StringUtils.equals(CONFIRM, key)) {
            // Validation runs first, and any non-empty message blocks returning data to the
            // parent.
            String message = buildContentEmptySmsMessage();
            if (StringUtils.isNotEmpty(message)) {
                this.getView().showTipNotification(message);
                return;
            }

            returnSmsData();
        } else if (StringUtils.equals(CANCEL, key)) {
            this.getPageCache().remove("FROM");
            this.getView().close();
        } else if (StringUtils.equals(SMSTPL, key)) {
            //显示短信模板F7
            showSmsTplF7();
        } else if (StringUtils.equals(SMSTPLVARIABLEVALUE, key)) {
            // The variable-value picker uses the INSERTVARIABLES action id, so its result is
            // written into the selected variable row. The no-argument overload below comes back
            // under "insertexpression" and goes to insertExpressCallBackOper.
            showExpressionForm(INSERTVARIABLES);
        } else if (StringUtils.equals("insertexpression", key)) {
            showExpressionForm();
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();

        // A picker closed without a selection returns empty data, and every action stops here
        // without changing the form.
        if (ObjectUtils.isEmpty(returnData)) {
            return;
        }
        if (StringUtils.equals(SMSTPLCALLBACK, actionId)) {
            smsTplCallback(returnData);
        } else if (StringUtils.equals("insertexpression", actionId) || StringUtils.equals(INSERTVARIABLES, actionId)) {
            Object returnObj = evt.getReturnData();
            if (ObjectUtils.isEmpty(returnObj)) {
                return;
            }
            if (this.getView() == null) {
                return;
            }
            if (StringUtils.equals(INSERTVARIABLES, actionId)) {
                EntryGrid variableEntry = this.getView().getControl(VARIABLELIST);
                if (variableEntry == null) {
                    return;
                }
                // The returned expression is appended to the value cell of the first selected row
                // of the variable grid.
                int selectRows = variableEntry.getSelectRows()[0];
                insertExpressionCallBack(selectRows, returnObj);
            } else if (StringUtils.equals("insertexpression", actionId)) {
                insertExpressCallBackOper(returnObj);
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Lowercased so it matches the lowercase field constants.
        String propertyName = e.getProperty().getName().toLowerCase();
        if (StringUtils.equals(LOCALE, propertyName)) {
            if (e.getChangeSet() == null) {
                return;
            }

            // Values that are not strings are treated as empty, which makes the guard below reject
            // the change.
            String newLocale = e.getChangeSet()[0].getNewValue() instanceof String ? (String) e.getChangeSet()[0].getNewValue() : "";
            String oldLocale = e.getChangeSet()[0].getOldValue() instanceof String ? (String) e.getChangeSet()[0].getOldValue() : "";
            // Only a real switch between two non-empty locales, such as zh_CN to en_US, swaps the
            // content; setting a locale from or to empty does nothing here.
            if (StringUtils.isNotEmpty(newLocale) && StringUtils.isNotEmpty(oldLocale) && !StringUtils.equals(newLocale, oldLocale)) {

                // The values shown now belong to the old locale, so they are captured before the
                // fields are cleared and refilled.
                String oldSmsTplNumber = this.getModel().getValue(SMSTPL) instanceof String ? String.valueOf(this.getModel().getValue(SMSTPL)) : "";
                String oldSmsTplContent = this.getModel().getValue(MSGCONTENT) instanceof String ? String.valueOf(this.getModel().getValue(MSGCONTENT)) : "";
                String oldDesensContent = this.getModel().getValue(DESENS_CONTENT) instanceof String ? String.valueOf(this.getModel().getValue(DESENS_CONTENT)) : "";
                String oldMsgTitle = this.getModel().getValue(TITLE) instanceof String ? String.valueOf(this.getModel().getValue(TITLE)) : "";
                JSONObject obj = smsMsgHandle(oldLocale, newLocale, oldSmsTplNumber, oldMsgTitle, oldSmsTplContent, oldDesensContent);
                // Cleared first so a language with no stored entries shows an empty template,
                // empty content and no variable rows. Title and desensitized content are not
                // cleared here but are overwritten below, with null when the new locale has no
                // entry.
                clearMsgContent();
                if (ObjectUtils.isEmpty(obj)) {
                    return;
                }
                // The cache now holds the merged maps, so edits made under the old locale are kept
                // for later switches and for confirm.
                this.getPageCache().put(MSGCONTENTCACHE, String.valueOf(obj.get(PACKAGEDATA)));
                String newSmsTplNumber = obj.getString(NEWSMSTPL);
                String newSmsTplContent = obj.getString(NEWMSGCONTENT);
                String newVariableSetting = obj.getString(NEWVARIABLESETTING);
                String newDesensContent = obj.getString(NEW_DESENS_CONTENT);
                String newMsgTitle = obj.getString(NEWMSGTITLE);
                this.getModel().setValue(SMSTPL, newSmsTplNumber);
                this.getModel().setValue(MSGCONTENT, newSmsTplContent);
                this.getModel().setValue(DESENS_CONTENT, newDesensContent);
                this.getModel().setValue(TITLE, newMsgTitle);
                // The grid was emptied by clearMsgContent, which fillVariableList needs because it
                // fills rows by index from 0.
                fillVariableList(newVariableSetting);
            }
        }
        if(StringUtils.equals(IS_DESENS,propertyName)){
            // The new checkbox value comes from the first change entry; anything other than
            // Boolean true counts as switched off.
            Object newValue = e.getChangeSet()[0].getNewValue();
            Tab msgtab = this.getView().getControl(MSGTAB);
            if (msgtab == null) {
                return;
            }
            if ((newValue instanceof Boolean) && (Boolean) newValue) {
                //显示脱敏列表 并将该列表用内容替换
                if(WfUtils.isEmptyString(this.getModel().getValue(DESENS_CONTENT)) && WfUtils.isNotEmptyString(this.getModel().getValue(MSGCONTENT)) ){
                    this.getModel().setValue(DESENS_CONTENT,this.getModel().getValue(MSGCONTENT) );
                }
                this.getView().setVisible(Boolean.TRUE, MSG_DESENS_CONTENT);
                msgtab.activeTab(MSG_DESENS_CONTENT);
                this.getPageCache().put(MSGTABKEY,MSG_DESENS_CONTENT);
            } else {
                // newValue不为true
                this.getView().setVisible(Boolean.FALSE, MSG_DESENS_CONTENT);
                msgtab.activeTab(MSGCONTENT);
                this.getPageCache().put(MSGTABKEY,MSGCONTENT);
            }
        }
    }


    @Override
    public void tabSelected(TabSelectEvent event) {
        String msgTabKey = event.getTabKey();
        // Keeps the active tab key in the page cache whenever the user changes tabs.
        this.getPageCache().put(MSGTABKEY, msgTabKey);
    }

    private void fillSmsContent(DynamicObject obj) {
        // Fills template number and content from a template record loaded by NewSmsUtils, then
        // rebuilds the variable rows from the record's data string; a null or empty record changes
        // nothing.
        if (ObjectUtils.isEmpty(obj)) {
            return;
        }
        String smsTplNumber = obj.getString("fnumber");
        String smsTplContent = obj.getString("fdesc");
        String data = obj.getString("fdata");
        this.getModel().setValue(SMSTPL, smsTplNumber);
        this.getModel().setValue(MSGCONTENT, smsTplContent);
        fillVariableData(data);
    }

    private void fillVariableData(String data) {
        // Expects a JSON array whose element at index 1 holds a "variable" string, itself a JSON
        // array of rows with name and description. Values are left empty for the user to enter.
        // Existing rows are deleted and exactly one row per array element is created before
        // filling.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONArray jsonArray = JSON.parseArray(data);
            if (jsonArray == null) {
                return;
            }
            //下标为1  数组存放的
            JSONObject variableObj = jsonArray.getJSONObject(1);
            if (variableObj == null) {
                return;
            }
            String variableStr = variableObj.getString("variable");
            if (StringUtils.isEmpty(variableStr)) {
                return;
            }
            JSONArray variableArray = JSON.parseArray(variableStr);

            if (variableArray != null) {
                IDataModel model = this.getModel();
                model.deleteEntryData(VARIABLELIST);
                model.batchCreateNewEntryRow(VARIABLELIST, variableArray.size());
                // Rows are filled inside the model's beginInit/endInit bracket, and updateView
                // afterwards sends the rebuilt grid to the client.
                model.beginInit();
                for (int i = 0; i < variableArray.size(); i++) {
                    JSONObject variable = variableArray.getJSONObject(i);
                    if (!ObjectUtils.isEmpty(variable)) {
                        model.setValue(SMSTPLVARIABLENAME, variable.getString(SMSTPLVARIABLENAME), i);
                        model.setValue(SMSTPLVARIABLEDESC, variable.getString(SMSTPLVARIABLEDESC), i);
                    }
                }
                model.endInit();
                this.getView().updateView();
            }
        } catch (Exception e) {
            // 数据格式不符时忽略
        }
    }

    private void showSmsTplF7() {
        // Opens a modal, single-select lookup list of msg_smstpl records, sized 810 by 520. Its
        // result returns to closedCallBack under SMSTPLCALLBACK and is handled by smsTplCallback.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(F7TEMPLATEID);
        parameter.setBillFormId(MSG_SMSTPL);
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        StyleCss inlineStyleCss = new StyleCss();
        inlineStyleCss.setHeight("520");
        inlineStyleCss.setWidth("810");
        parameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
        parameter.setMultiSelect(false);
        parameter.setLookUp(true);
        parameter.setShowTitle(false);
        CloseCallBack closeCallBack = new CloseCallBack(this, SMSTPLCALLBACK);
        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
    }

    // 短信多语处理逻辑
    private JSONObject smsMsgHandle(String oldLocale, String newLocale, String oldSmsTplNumber, String oldMsgTitle, String oldMsgContent, String oldDesensContent) {
        // Builds a per-language map for each of five sections by starting from the cached entries
        // and overwriting the oldLocale entry with the on-screen value, even when that value is
        // empty. For example, cache smstpl {"zh_CN":"A","en_US":"B"}, oldLocale zh_CN, screen "C"
        // and newLocale en_US give packageData.smstpl {"zh_CN":"C","en_US":"B"} and newsmstpl "B".
        // An empty oldLocale yields an empty object.
        JSONObject obj = new JSONObject();
        // 语种属性值变化处理
        if (StringUtils.isNotEmpty(oldLocale)) {
            String msgContentCache = getPageCache().get(MSGCONTENTCACHE);
            JSONObject msgObj = new JSONObject();
            // With no cache the sections start empty, so only the oldLocale entries end up in the
            // result.
            if (StringUtils.isNotEmpty(msgContentCache)) {
                msgObj = JSON.parseObject(msgContentCache);
            }

            // 短信模板
            ILocaleString smsTplNumberLocale = new LocaleString();
            // A cached section is read as JSON text and parsed again; each language value is
            // stored as its String.valueOf form.
            String smsTplNumberJsonStr = msgObj.getString(SMSTPL);
            if (StringUtils.isNotEmpty(smsTplNumberJsonStr)) {
                JSONObject smsTplNumberJson = JSON.parseObject(smsTplNumberJsonStr);
                Iterator<Map.Entry<String, Object>> iterator = smsTplNumberJson.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    smsTplNumberLocale.setItem(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            smsTplNumberLocale.setItem(oldLocale, oldSmsTplNumber);

            // 短信内容
            ILocaleString smsTplContentLocale = new LocaleString();
            String smsTplContentJsonStr = msgObj.getString(MSGCONTENT);
            if (StringUtils.isNotEmpty(smsTplContentJsonStr)) {
                JSONObject smsTplContentJson = JSON.parseObject(smsTplContentJsonStr);
                Iterator<Map.Entry<String, Object>> iterator = smsTplContentJson.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    smsTplContentLocale.setItem(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            smsTplContentLocale.put(oldLocale, oldMsgContent);

            // 短信变量设置
            ILocaleString variableSettingLocale = new LocaleString();
            String variableSettingJsonStr = msgObj.getString(VARIABLESETTING);
            if (StringUtils.isNotEmpty(variableSettingJsonStr)) {
                JSONObject variableSettingJson = JSON.parseObject(variableSettingJsonStr);
                Iterator<Map.Entry<String, Object>> iterator = variableSettingJson.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    variableSettingLocale.setItem(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // The variable entry for the old locale is rebuilt from the grid rows, so values typed
            // into the grid are included.
            String oldVariableSetting = this.getVariableSetting();
            variableSettingLocale.setItem(oldLocale, oldVariableSetting);

            ILocaleString desensContentLocale = new LocaleString();
            String desensContentJsonStr = msgObj.getString(DESENS_CONTENT);
            if (StringUtils.isNotBlank(desensContentJsonStr)) {
                JSONObject desensContentJson = JSON.parseObject(desensContentJsonStr);
                Iterator<Map.Entry<String, Object>> iterator = desensContentJson.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    desensContentLocale.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            desensContentLocale.put(oldLocale, oldDesensContent);

            ILocaleString msgTitleLocale = new LocaleString();
            String msgTitleJsonStr = msgObj.getString(TITLE);
            if (StringUtils.isNotBlank(msgTitleJsonStr)) {
                JSONObject msgTitleJson = JSON.parseObject(msgTitleJsonStr);
                Iterator<Map.Entry<String, Object>> iterator = msgTitleJson.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    msgTitleLocale.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            msgTitleLocale.put(oldLocale, oldMsgTitle);

            JSONObject packageData = new JSONObject();
            packageData.put(SMSTPL, smsTplNumberLocale);
            packageData.put(MSGCONTENT, smsTplContentLocale);
            packageData.put(VARIABLESETTING, variableSettingLocale);
            // The desensitized map is packed only while the flag is on. Switching it off therefore
            // drops the desensitized content of all languages from the cache on the next locale
            // switch and from the returned data.
            if((Boolean)this.getModel().getValue(IS_DESENS))
                packageData.put(DESENS_CONTENT, desensContentLocale);
            packageData.put(TITLE, msgTitleLocale);
            obj.put(PACKAGEDATA, packageData);

            // returnSmsData passes an empty newLocale, so it receives only PACKAGEDATA; the NEW*
            // keys appear only for sections that already hold an entry for the new locale.
            if (StringUtils.isNotEmpty(newLocale)) {
                if (smsTplNumberLocale.containsKey(newLocale)) {
                    obj.put(NEWSMSTPL, smsTplNumberLocale.getItem(newLocale));
                }
                if (smsTplContentLocale.containsKey(newLocale)) {
                    obj.put(NEWMSGCONTENT, smsTplContentLocale.getItem(newLocale));
                }
                if (variableSettingLocale.containsKey(newLocale)) {
                    obj.put(NEWVARIABLESETTING, variableSettingLocale.getItem(newLocale));
                }
                if (desensContentLocale.containsKey(newLocale)) {
                    obj.put(NEW_DESENS_CONTENT, desensContentLocale.getItem(newLocale));
                }
                if (msgTitleLocale.containsKey(newLocale)) {
                    obj.put(NEWMSGTITLE, msgTitleLocale.get(newLocale));
                }
            }
        }
        return obj;
    }

    // 返回EntryData数据设置中的模版变量设置Json对象
    private String getVariableSetting() {
        // Serializes each grid row, in row order, as an object with name, description and value.
        // No rows gives "[]", and a missing model gives an empty string.
        String variableSettingStr = "";
        if (this.getModel() == null) {
            return variableSettingStr;
        }
        int entrySize = this.getModel().getEntryRowCount(VARIABLELIST);
        JSONArray variableArray = new JSONArray();
        for (int i = 0; i < entrySize; i++) {
            JSONObject variable = new JSONObject();
            variable.put(SMSTPLVARIABLENAME, this.getModel().getValue(SMSTPLVARIABLENAME, i));
            variable.put(SMSTPLVARIABLEDESC, this.getModel().getValue(SMSTPLVARIABLEDESC, i));
            variable.put(SMSTPLVARIABLEVALUE, this.getModel().getValue(SMSTPLVARIABLEVALUE, i));
            variableArray.add(variable);
        }
        return variableArray.toJSONString();
    }

    // 清空模版设置细节数据EntryData
    private void clearMsgContent() {
        // Resets only template, content and variable rows; title and desensitized content are left
        // for the caller to overwrite.
        this.getModel().setValue(SMSTPL, null);
        this.getModel().setValue(MSGCONTENT, null);
        this.getModel().deleteEntryData(VARIABLELIST);
    }

    private void fillVariableList(String variableSetting) {
        // Writes rows 0 to size-1 after appending size rows, so it expects an empty grid, as on a
        // new form or after clearMsgContent. Empty text or an empty array leaves the grid as it
        // is.
        if (StringUtils.isEmpty(variableSetting)) {
            return;
        }
        JSONArray variableArray = JSON.parseArray(variableSetting);
        if (ObjectUtils.isEmpty(variableArray)) {
            return;
        }
        int size = variableArray.size();
        this.getModel().batchCreateNewEntryRow(VARIABLELIST, size);
        for (int i = 0; i < size; i++) {
            JSONObject variable = variableArray.getJSONObject(i);
            if (!ObjectUtils.isEmpty(variable)) {
                this.getModel().setValue(SMSTPLVARIABLENAME, variable.getString(SMSTPLVARIABLENAME), i);
                this.getModel().setValue(SMSTPLVARIABLEDESC, variable.getString(SMSTPLVARIABLEDESC), i);
                this.getModel().setValue(SMSTPLVARIABLEVALUE, variable.getString(SMSTPLVARIABLEVALUE), i);
            }
        }
    }

    // 检查模版变量内容是否完整
    private boolean isFillAllVariableValue() {
        // True only when every row has a non-blank value, so a grid with no rows passes; false
        // when there is no model.
        if (this.getModel() == null) {
            return false;
        }
        int entrySize = this.getModel().getEntryRowCount(VARIABLELIST);
        for (int i = 0; i < entrySize; i++) {
            Object value = this.getModel().getValue(SMSTPLVARIABLEVALUE, i);
            if (StringUtils.isBlank(value)) {
                return false;
            }
        }
        return true;
    }

    // 检查缓存中模版变量内容是否完整
    private boolean isFillAllVariableValueCache(Object variableSetting) {
        // Accepts either a parsed JSONArray or its JSON text. Empty or unparsable input fails,
        // rows that are empty objects are skipped, and one row with an empty value fails the whole
        // check; for example [{value:"x"},{value:""}] gives false.
        if (ObjectUtils.isEmpty(variableSetting)) {
            return false;
        }
        JSONArray variableArray = new JSONArray();
        try {
            if (variableSetting instanceof JSONArray) {
                variableArray = (JSONArray) variableSetting;
            } else {
                variableArray = JSON.parseArray(variableSetting.toString());
            }
        } catch (Exception e) {
            return false;
        }
        int size = variableArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject variable = variableArray.getJSONObject(i);
            if (!ObjectUtils.isEmpty(variable) && StringUtils.isEmpty(variable.getString(SMSTPLVARIABLEVALUE))) {
                return false;
            }
        }
        return true;
    }

    // 检查模板内容
    private String buildContentEmptySmsMessage() {
        // The request language must always be complete. When the locale field shows that language,
        // the screen is checked. Otherwise only the cache holds its entries, so the cache is
        // checked instead.
        String locale = this.getModel().getValue(LOCALE) instanceof String ? String.valueOf(this.getModel().getValue(LOCALE)) : "";
        String message = "";
        String currentLang = RequestContext.get().getLang().toString();
        if (StringUtils.equalsIgnoreCase(currentLang, locale)) {
            if (WfUtils.isEmptyString(this.getModel().getValue(SMSTPL))) {
                message = ResManager.loadKDString("请录入系统当前语种“短信模板”内容。", "ShortMessageContentPlugin_0", "bos-wf-formplugin");
            } else {
                if (!isFillAllVariableValue()) {
                    message = ResManager.loadKDString("请录入系统当前语种“变量值”内容。", "ShortMessageContentPlugin_1", "bos-wf-formplugin");
                } else if (WfUtils.isEmptyString(this.getModel().getValue(SMSTPL)) && !isFillAllVariableValue()) {
                    message = ResManager.loadKDString("请录入系统当前语种“短信模板”与“变量值”内容。", "ShortMessageContentPlugin_2", "bos-wf-formplugin");
                }
            }
        } else {
            String msgContentCacheStr = getPageCache().get("msgContentCache");
            Map<String, Object> msgContentCache = new HashMap<>();
            // A missing or empty cache means the request language was never filled, so the
            // combined template-and-variable message is returned.
            if (StringUtils.isEmpty(msgContentCacheStr) || WfUtils.isEmptyForMap(msgContentCache = (Map<String, Object>) SerializationUtils.fromJsonString(msgContentCacheStr, Map.class))) {
                message = ResManager.loadKDString("请录入系统当前语种“短信模板”与“变量值”内容。", "ShortMessageContentPlugin_2", "bos-wf-formplugin");
            } else {
                Map<String, Object> smsTplNumberMap = (Map<String, Object>) msgContentCache.get(SMSTPL);
                // This check and the next run one after the other and the later one overwrites the
                // message, so when both are missing the variable-value message is shown.
                if (WfUtils.isEmptyString(smsTplNumberMap.get(currentLang))) {
                    message = ResManager.loadKDString("请录入系统当前语种“短信模板”内容。", "ShortMessageContentPlugin_0", "bos-wf-formplugin");
                }
                Map<String, Object> variableSettingMap = (Map<String, Object>) msgContentCache.get(VARIABLESETTING);
                if (!isFillAllVariableValueCache(variableSettingMap.get(currentLang))) {
                    message = ResManager.loadKDString("请录入系统当前语种“变量值”内容。", "ShortMessageContentPlugin_1", "bos-wf-formplugin");
                }
            }
        }
        return message;
    }

    // 页面数据回传
    private void returnSmsData() {
        // Checks the fields of the locale on screen, merges them with the cached languages through
        // smsMsgHandle, and returns each non-empty section. The returned map has the same shape
        // that afterCreateNewData reads from the "value" parameter, so reopening the form restores
        // it.
        Map<String, Object> returnData = new HashMap<>();
        String locale = this.getModel().getValue(LOCALE) instanceof String ? String.valueOf(this.getModel().getValue(LOCALE)) : "";
        String smsTplNumber = this.getModel().getValue(SMSTPL) instanceof String ? String.valueOf(this.getModel().getValue(SMSTPL)) : "";
        String msgTitle = this.getModel().getValue(TITLE) instanceof String ? String.valueOf(this.getModel().getValue(TITLE)) : "";
        String msgContent = this.getModel().getValue(MSGCONTENT) instanceof String ? String.valueOf(this.getModel().getValue(MSGCONTENT)) : "";
        String desensContent = this.getModel().getValue(DESENS_CONTENT) instanceof String ? String.valueOf(this.getModel().getValue(DESENS_CONTENT)) : "";
        // These checks cover the locale now shown, while buildContentEmptySmsMessage, called
        // before this, covers the request language.
        if (StringUtils.isEmpty(locale)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择语种", "ShortMessageContentPlugin_3", "bos-wf-formplugin"));
            return;
        }
        if (StringUtils.isEmpty(smsTplNumber)) {
            this.getView().showTipNotification(ResManager.loadKDString("请录入系统当前语种“短信模板”内容。", "ShortMessageContentPlugin_0", "bos-wf-formplugin"));
            return;
        }
        if (!isFillAllVariableValue()) {
            this.getView().showTipNotification(ResManager.loadKDString("请录入系统当前语种“变量值”内容。", "ShortMessageContentPlugin_1", "bos-wf-formplugin"));
            return;
        }
        JSONObject obj = smsMsgHandle(locale, "", smsTplNumber, msgTitle, msgContent, desensContent);
        JSONObject packageData = obj.getJSONObject(PACKAGEDATA);
        // PACKAGEDATA is missing only when smsMsgHandle got an empty locale, which the check above
        // rules out.
        if (ObjectUtils.isEmpty(packageData)) {
            return;
        }
        JSONObject smsTplNumberJson = packageData.getJSONObject(SMSTPL);
        JSONObject msgContentJson = packageData.getJSONObject(MSGCONTENT);
        JSONObject variableSettingJson = packageData.getJSONObject(VARIABLESETTING);
        JSONObject desensContentJson = packageData.getJSONObject(DESENS_CONTENT);
        JSONObject msgTitleJson = packageData.getJSONObject(TITLE);
        if (!ObjectUtils.isEmpty(smsTplNumberJson)) {
            returnData.put(SMSTPL, smsTplNumberJson);
        }
        if (!ObjectUtils.isEmpty(msgContentJson)) {
            returnData.put(MSGCONTENT, msgContentJson);
        }
        if (!ObjectUtils.isEmpty(variableSettingJson)) {
            returnData.put(VARIABLESETTING, variableSettingJson);
        }
        if (!ObjectUtils.isEmpty(desensContentJson)) {
            returnData.put(DESENS_CONTENT, desensContentJson);
        }
        if (!ObjectUtils.isEmpty(msgTitleJson)) {
            returnData.put(TITLE, msgTitleJson);
        }
        this.getView().returnDataToParent(returnData);
        // The form closes only after the data has been handed to the parent.
        this.getView().close();
    }

    private void smsTplCallback(Object returnData) {
        // The lookup is single-select, so only the first selected row is read. A primary key that
        // is not a Long falls back to 0 before the template record is loaded.
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
        long smsTplId = selectedRows.get(0).getPrimaryKeyValue() instanceof Long ? (Long) selectedRows.get(0).getPrimaryKeyValue() : 0L;
        DynamicObject data = NewSmsUtils.getData(Long.valueOf(smsTplId), "fid,fnumber,fdesc,");
        fillSmsContent(data);
        Tab msgtab = this.getView().getControl(MSGTAB);
        if (msgtab == null) {
            return;
        }
        // After filling, the content tab is brought forward and MSGCONTENT is recorded as the
        // active tab key.
        msgtab.activeTab("content");
        this.getPageCache().put(MSGTABKEY, MSGCONTENT);
    }

    private void insertExpressionCallBack(int selectRows, Object returnObj) {
        // The returned map carries "expression" and "prop", the latter JSON text with name,
        // fullName and sample. The expression is wrapped in braces and appended to the row's
        // current value. Without FROM and with a name, it gets the fullName (or name) and a
        // full-width colon as prefix, plus a "/" separator when the cell already has text.
        String variableValue = this.getModel().getValue(SMSTPLVARIABLEVALUE, selectRows) instanceof String ? String.valueOf(this.getModel().getValue(SMSTPLVARIABLEVALUE, selectRows)) : "";
        Map<String, Object> returnMap = (Map<String, Object>) returnObj;
        if (returnMap != null && !WfUtils.isNullObject(returnMap.get("expression")) && WfUtils.isNotEmptyString(returnMap.get("prop"))) {
            Map<String, String> propMap = (Map<String, String>) SerializationUtils.fromJsonString(returnMap.get("prop").toString(), Map.class);
            String expression = "{" + returnMap.get("expression") + "}";
            if (WfUtils.isEmpty(this.getPageCache().get("FROM")) && WfUtils.isNotEmpty(propMap.get("name"))) {
                String propName = WfUtils.isEmpty(propMap.get("fullName")) ? propMap.get("name") : propMap.get("fullName");
                // Example: an empty cell and name Amount with expression x give "Amount：{x}";
                // inserting y with name Date then gives "Amount：{x}/Date：{y}". With FROM cached
                // the same steps give "{x}{y}".
                expression = propName + "：" + expression;
                if (WfUtils.isNotEmptyString(propMap.get("sample"))) {
                    // Samples pile up in a JSON map in the page cache keyed by the raw expression;
                    // inserting the same expression again replaces its sample.
                    Map<String, String> sampleMap = WfUtils.isNotEmpty(getPageCache().get("sampleMap")) ? (Map<String, String>) SerializationUtils.fromJsonString(getPageCache().get("sampleMap"), Map.class) : new HashMap<String, String>();
                    sampleMap.put(returnMap.get("expression").toString(), propMap.get("sample"));
                    getPageCache().put("sampleMap", SerializationUtils.toJsonString(sampleMap));
                }
                if (StringUtils.isNotEmpty(variableValue)) {
                    expression = "/" + expression;
                }
            }
            variableValue = variableValue + expression;
            // Only on the wf_autocoordinatemsg entity is the combined value cut to its first 255
            // characters.
            if (StringUtils.equals("wf_autocoordinatemsg", this.getView().getEntityId()) && variableValue.length() > 255) {
                variableValue = variableValue.substring(0, 255);
            }
            this.getModel().setValue(SMSTPLVARIABLEVALUE, variableValue, selectRows);
        }
    }

}
