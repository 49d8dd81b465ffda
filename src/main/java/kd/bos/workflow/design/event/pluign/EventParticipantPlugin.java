/*
 * Drives a dialog that edits a list of message participants, where each participant comes from an
 * entity field expression, an event field expression, a set of chosen users or a plugin class.
 * Each source has a display field, and the first three also have a JSON field holding the
 * participant map. On open, the "receiver" parameter is parsed into those fields. Clicks on a
 * source open a modal picker, and closedCallBack writes the picker's result back into the pair.
 * The OK button rebuilds the list from the fields and returns its JSON and a readable summary to
 * the parent. When the parent is the event subscription form, only one source may hold a value, so
 * the others are disabled and cleared.
 */
package kd.bos.workflow.design.event.pluign;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;

public class EventParticipantPlugin  extends AbstractFormPlugin {

    /**
     * Keys read from each participant map: VALUE holds the expression or comma-separated user ids,
     * and VALUESHOWTEXT holds its display text.
     */
    public final static String VALUE = "value";
    public final static String VALUESHOWTEXT = "valueshowtext";
    public final static String RECEIVER = "receiver";
    public final static String BOS_USER = "bos_user";
    public final static String EVT_SUBSCRIPTION = "evt_subscription";

    /**
     * Type tags stored under "type" in each participant map, used to route a map to its field
     * pair.
     */
    public final static String ENTITY = "entity";
    public final static String EVENT = "event";
    public final static String PERSON = "person";

    /**
     * Display fields that also serve as the click keys of the controls that open each picker.
     */
    public final static String FROMENTITY = "fromentity";
    public final static String FROMEVENT = "fromevent";
    public final static String FROMF7 = "fromf7";

    /**
     * Hidden fields that hold the serialized participant map for the entity, event and person
     * sources; the plugin source has no such field and is rebuilt from FROMCLASS at confirm time.
     */
    public final static String ENTITYFIELD = "entityfield";
    public final static String EVENTFIELD = "eventfield";
    public final static String F7FIELD = "f7field";

    public final static String BTNOK = "btnok";
    /**
     * Type tag for plugin participants, compared case-sensitively, unlike the lower-case tags
     * above.
     */
    public final static String PLUGIN = "Plugin";
    public final static String FROMCLASS = "class";

    public final static String EXPRESSION = "expression";

    private static final String ISPRESET = "ispreset";

    @Override
    public void registerListener(EventObject e) {
        // click() dispatches on these keys, so a control left out here never reaches its branch.
        this.addClickListeners(new String[]{BTNOK, FROMENTITY, FROMEVENT, FROMF7, FROMCLASS});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter showParameter = getView().getFormShowParameter();

        // "cosmic" shows the entity source and "custom" hides it; any other value leaves the
        // form's own visibility.
        String type = (String) showParameter.getCustomParam("type");
        String parent = showParameter.getParentFormId();

        if ("cosmic".equals(type)) {

            getView().setVisible(Boolean.TRUE, new String[]{FROMENTITY});

        }

        if ("custom".equals(type)) {

            getView().setVisible(Boolean.FALSE, new String[]{FROMENTITY});

        }
        // Loading runs before the one-source check below, so that check sees the values just
        // parsed.
        String participant = (String) showParameter.getCustomParam("receiver");
        if (StringUtils.isNotEmpty(participant)) {
            loadParticipantPage(participant);
        }

        //父页面为自动消息或事件订阅，且“ispreset”为false时，隐藏确定按钮
        if (("evt_automsg".equals(parent) || EVT_SUBSCRIPTION.equals(parent)) && "false".equals(showParameter.getCustomParam(ISPRESET))) {
            getView().setVisible(Boolean.FALSE, new String[]{BTNOK});
        }

        //事件订阅的参与者 目前条件中 只允许存在其中一个
        if (parent.equals(EVT_SUBSCRIPTION)) {
            String fromf7 = (String) this.getModel().getValue(FROMF7);
            String fromentity = (String) this.getModel().getValue(FROMENTITY);
            String fromevent = (String) this.getModel().getValue(FROMEVENT);
            String fromclass = (String) this.getModel().getValue(FROMCLASS);
            // The first non-empty display field wins, in the order person, entity, event, class;
            // the other three are disabled and cleared. For example, loaded data with both a
            // person and an entity keeps the person and clears the entity text. confirm later
            // drops the JSON of any source whose display text is empty.
            if (!fromf7.isEmpty()) {
                getView().setEnable(false, FROMEVENT, FROMENTITY, FROMCLASS);
                this.getModel().setValue(FROMEVENT, null);
                this.getModel().setValue(FROMENTITY, null);
                this.getModel().setValue(FROMCLASS, null);
            } else if (!fromentity.isEmpty()) {
                getView().setEnable(false, FROMF7, FROMEVENT, FROMCLASS);
                this.getModel().setValue(FROMF7, null);
                this.getModel().setValue(FROMEVENT, null);
                this.getModel().setValue(FROMCLASS, null);
            } else if (!fromevent.isEmpty()) {
                getView().setEnable(false, FROMF7, FROMENTITY, FROMCLASS);
                this.getModel().setValue(FROMF7, null);
                this.getModel().setValue(FROMENTITY, null);
                this.getModel().setValue(FROMCLASS, null);
            } else if (!fromclass.isEmpty()) {
                getView().setEnable(false, FROMF7, FROMENTITY, FROMEVENT);
                this.getModel().setValue(FROMF7, null);
                this.getModel().setValue(FROMENTITY, null);
                this.getModel().setValue(FROMEVENT, null);
            }
            //根据ispreinsdata、ismodified两个属性判断是否为修改过的预设数据，是则隐藏确定按钮
            Long pkValue = (Long) getView().getParentView().getModel().getDataEntity().getPkValue();
            if (0 != pkValue) {
                getView().setVisible(!judgePreinsData(EVT_SUBSCRIPTION, pkValue), BTNOK);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        FormShowParameter showParameter = getView().getFormShowParameter();
        String parent = showParameter.getParentFormId();
        String propName = e.getProperty().getName();
        // The cast assumes every field of this form holds text.
        String propValue = (String) this.getModel().getValue(propName);
        String fromf7 = (String) this.getModel().getValue(FROMF7);
        String fromentity = (String) this.getModel().getValue(FROMENTITY);
        String fromevent = (String) this.getModel().getValue(FROMEVENT);
        String fromclass = (String) this.getModel().getValue(FROMCLASS);
        //在事件订阅里的 参与者设置 条件中只能添加其中一个
        if (parent.equals(EVT_SUBSCRIPTION)) {

            // The person branch is keyed on the JSON field F7FIELD, not on the display field,
            // because the person callback writes F7FIELD first and then the names.
            if (!propValue.isEmpty() && propName.equals(F7FIELD)) {
                getView().setEnable(false, FROMEVENT, FROMENTITY, FROMCLASS);
                this.getModel().setValue(FROMEVENT, null);
                this.getModel().setValue(FROMCLASS, null);
                this.getModel().setValue(FROMENTITY, null);
                this.getModel().setValue(F7FIELD, propValue);
            } else if (!propValue.isEmpty() && propName.equals(FROMENTITY)) {
                getView().setEnable(false, FROMF7, FROMEVENT, FROMCLASS);
                this.getModel().setValue(FROMF7, null);
                this.getModel().setValue(FROMEVENT, null);
                this.getModel().setValue(FROMCLASS, null);
            } else if (!propValue.isEmpty() && propName.equals(FROMEVENT)) {
                getView().setEnable(false, FROMF7, FROMENTITY, FROMCLASS);
                this.getModel().setValue(FROMF7, null);
                this.getModel().setValue(FROMENTITY, null);
                this.getModel().setValue(FROMCLASS, null);
            } else if (!propValue.isEmpty() && propName.equals(FROMCLASS)) {
                getView().setEnable(false, FROMF7, FROMENTITY, FROMEVENT);
                this.getModel().setValue(FROMF7, null);
                this.getModel().setValue(FROMENTITY, null);
                this.getModel().setValue(FROMEVENT, null);
            } else if (fromf7.isEmpty() && fromevent.isEmpty() && fromentity.isEmpty() && fromclass.isEmpty()) {
                getView().setEnable(true, FROMF7, FROMEVENT, FROMENTITY, FROMCLASS);
                this.getModel().setValue(FROMF7, null);
                this.getModel().setValue(FROMENTITY, null);
                this.getModel().setValue(FROMEVENT, null);
                this.getModel().setValue(F7FIELD, null);
                this.getModel().setValue(FROMCLASS, null);

            }
        }
        // Runs for every parent form: emptying the person text also empties its JSON, so no hidden
        // selection survives.
        if (propName.equals(FROMF7) && StringUtils.isEmpty(fromf7)){
            this.getModel().setValue(F7FIELD,"");
        }


    }

    private void loadParticipantPage(String participant) {
        @SuppressWarnings("unchecked")

        List<Map<String, Object>> participants = SerializationUtils.fromJsonString(participant, List.class);

        // Each map is routed by its "type": entity and event maps keep their JSON and show
        // VALUESHOWTEXT. Person maps rebuild the names from the ids in VALUE, so "1,2" shows the
        // two users' names. Plugin maps only fill FROMCLASS, and unknown types are skipped.
        for (Map<String, Object> part : participants) {
            String type = String.valueOf(part.get("type"));
            if (ENTITY.equals(type)) {
                getModel().setValue(ENTITYFIELD, SerializationUtils.toJsonString(part));
                getModel().setValue(FROMENTITY, part.get(VALUESHOWTEXT));
            } else if (EVENT.equals(type)) {
                getModel().setValue(EVENTFIELD, SerializationUtils.toJsonString(part));
                getModel().setValue(FROMEVENT, part.get(VALUESHOWTEXT));
            } else if (PERSON.equals(type)) {
                getModel().setValue(F7FIELD, SerializationUtils.toJsonString(part));
                String[] ids = part.get(VALUE).toString().split(",");
                String showText = getNamesByIds(ids);
                getModel().setValue(FROMF7, showText);
            } else if (PLUGIN.equals(type)) {
                //插件直接显示valueshowtext
                getModel().setValue(FROMCLASS, part.get(VALUESHOWTEXT));
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        // The key of the clicked control selects which picker to open, or triggers confirm.
        String key = c.getKey();


        FormShowParameter showParameter = getView().getFormShowParameter();
        String modelJson = (String) showParameter.getCustomParam("modelJson");
        String entityNumber = (String) showParameter.getCustomParam("entityNumber");
        // Parameter map for the expression picker; entity and event open the same form and differ
        // only in ruleType, the number they pass and the callback key.
        Map<String, Object> content = new HashMap<>();

        String partString = String.valueOf(getModel().getValue(ENTITYFIELD));
        FormShowParameter parameter = new FormShowParameter();
        switch (key) {
            case FROMENTITY:

                content.put("bpmnModel", modelJson);
                content.put("entityNumber", entityNumber);
                content.put("ruleType", ConditionalRuleType.skip);
                content.put("fromSubjectModelAndApp", "fromSubjectModelAndApp");
                content.put("filter", "F7");
                // An existing entity expression is passed so the picker opens on it; showForm
                // strips a trailing ".id" first.
                if (StringUtils.isNotEmpty(partString)) {
                    Map<String, Object> map = SerializationUtils.fromJsonString(partString, HashMap.class);
                    content.put("expression", map.get(VALUE));
                }
                showForm("fromentityclosecallback", "wf_valueexpression", content);
                break;
            case FROMEVENT:
                String eventNumber = (String) showParameter.getCustomParam("eventnumber");

                content.put("bpmnModel", modelJson);
                content.put("eventnumber", eventNumber);
                content.put("ruleType", "EventConfig");
                content.put("fromSubjectModelAndApp", "fromSubjectModelAndApp");
                content.put("filter", "F7");
                // Re-read from the event JSON so the event picker is not given the entity
                // expression.
                partString = String.valueOf(getModel().getValue(EVENTFIELD));
                if (StringUtils.isNotEmpty(partString)) {
                    Map<String, Object> map = SerializationUtils.fromJsonString(partString, HashMap.class);
                    content.put("expression", map.get(VALUE));
                }
                showForm("fromeventclosecallback", "wf_valueexpression", content);
                break;
            case FROMCLASS:
                // The plugin config form gets the current class text. ispreset is forwarded only
                // in the same case where afterCreateNewData hides OK.
                parameter.setFormId("evt_pluginconfig");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCustomParam("class", getModel().getValue("class"));
                parameter.setCloseCallBack(new CloseCallBack(this, "configPluginCloseCallBack"));
                if (("evt_automsg".equals((showParameter.getParentFormId())) || EVT_SUBSCRIPTION.equals((showParameter.getParentFormId()))) && "false".equals(showParameter.getCustomParam(ISPRESET))) {
                    parameter.setCustomParam(ISPRESET, showParameter.getCustomParam(ISPRESET));
                }
                getView().showForm(parameter);

                break;
            case FROMF7:
                // Users are chosen through an assist form that opens the user tree list. Any
                // earlier person map and its ids are passed so the picker starts from them.
                parameter.setFormId("wf_participant_assist");
                parameter.setCloseCallBack(new CloseCallBack(this, "fromf7closecallback"));
                parameter.setCustomParam("openpagebyformid", "bos_usertreelistf7_part");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setShowTitle(false);
                parameter.setCustomParam("externalUserType", "all");
                parameter.setHasRight(true);
                parameter.setCustomParam("selectedType", PERSON);
                partString = String.valueOf(getModel().getValue(F7FIELD));
                if (StringUtils.isNotEmpty(partString)) {

                    Map<String, Object> map = SerializationUtils.fromJsonString(partString, HashMap.class);
                    parameter.setCustomParam("part", map);
                    parameter.setCustomParam("value", map.get(VALUE));

                }
                parameter.setCustomParam("type", PERSON);
                parameter.setCustomParam("required", "false");

                getView().showForm(parameter);

                break;

            case BTNOK:
                confirm();
                break;
            default:
                break;


        }

    }

    /**
     * 以模态方式打开表达式页面，去掉表达式末尾的“.id”
     *
     * @param key,formId
     */
    private void showForm(String key, String formId, Map<String, Object> params) {

        // The callback key becomes the actionId seen in closedCallBack. A blank or null expression
        // is put back unchanged, and "org.id" becomes "org".
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(this, key));
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        String expression = (String) params.get(EXPRESSION);
        if (StringUtils.isNotBlank(expression) && expression.endsWith(".id")) {
            expression = expression.substring(0, expression.length() - 3);
        }
        params.put(EXPRESSION, expression);
        parameter.setCustomParams(params);
        this.getView().showForm(parameter);
    }

    /**
     * Builds the result in a fixed order: entity, event, person, plugin. Each JSON field is first
     * nulled if its display text is exactly "", so a source the user emptied contributes nothing.
     */
    private void confirm() {
        if (getModel().getValue("fromentity").equals("")) {
            getModel().setValue("entityfield", null);
        }
        if (getModel().getValue("fromevent").equals("")) {
            getModel().setValue("eventfield", null);
        }
        if (getModel().getValue("fromf7").equals("")) {
            getModel().setValue("f7field", null);
        }

        this.getModel().getValue("fromentity");
        List<Map<String, Object>> returnDataList = new ArrayList();

        String participantFromEntity = String.valueOf(getModel().getValue(ENTITYFIELD));
        String participantFromEvent = String.valueOf(getModel().getValue(EVENTFIELD));
        String participantFromF7 = String.valueOf(getModel().getValue(F7FIELD));
        String participantFromClass = String.valueOf(getModel().getValue(FROMCLASS));

        if (StringUtils.isNotEmpty(participantFromEntity)) {
            returnDataList.add(SerializationUtils.fromJsonString(participantFromEntity, HashMap.class));
        }
        if (StringUtils.isNotEmpty(participantFromEvent)) {
            returnDataList.add(SerializationUtils.fromJsonString(participantFromEvent, HashMap.class));
        }
        if (StringUtils.isNotEmpty(participantFromF7)) {
            returnDataList.add(SerializationUtils.fromJsonString(participantFromF7, HashMap.class));
        }
        // The plugin map is rebuilt from the class text alone, with the same text used as both
        // class and display text.
        if (StringUtils.isNotEmpty(participantFromClass)) {
           Map<String, Object> map = new HashMap<>();
           //插件以类名同时作为class与valueshowtext，类型为Plugin
           map.put("class",participantFromClass);
           map.put("type",PLUGIN);
           map.put("valueshowtext",participantFromClass);
           returnDataList.add(map);
        }

        // The list JSON has the same shape that loadParticipantPage parses from the "receiver"
        // parameter.
        String participantValue = SerializationUtils.toJsonString(returnDataList);
        String participant = updateParticipant(participantValue);
        JSONObject returnData = new JSONObject();
        // The parent receives the raw JSON under "receivervalue" and the summary text under
        // "receiver".
        returnData.put("receivervalue", participantValue);
        returnData.put("receiver", participant);

        getView().returnDataToParent(returnData);
        getView().close();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // The actionId is the callback key given when the picker was opened.
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // An empty result, as when a picker is closed without choosing, returns early and leaves
        // the current values untouched.
        if (WfUtils.isEmptyString(returnData)) {
            return;
        }
        if ("fromentityclosecallback".equals(actionId)) {
            getParticipantFromReturnData(returnData, ENTITY);
        } else if ("fromeventclosecallback".equals(actionId)) {
            getParticipantFromReturnData(returnData, EVENT);
        } else if ("fromf7closecallback".equals(actionId)) {
            //如果是在事件订阅页面中打开的，只允许选择一个人员。
            FormShowParameter showParameter = getView().getFormShowParameter();
            String parent = showParameter.getParentFormId();
            if (parent.equals(EVT_SUBSCRIPTION)) {
                // Under a subscription parent, a person result with several ids, such as "5,9", is
                // rejected with a tip and nothing is stored.
                String[] ids = ((Map)returnData).get(VALUE).toString().split(",");
                if(ids.length > 1)
                {
                    this.getView().showTipNotification(ResManager.loadKDString("只能选择一个人员。", "EventParticipantPlugin_3", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                getParticipantFromReturnData(returnData, PERSON);
            } else {
                getParticipantFromReturnData(returnData, PERSON);
            }
        } else if ("configPluginCloseCallBack".equals(actionId)) {
            // The plugin config result is stored as the map's string form in the class display
            // field.
            Map<String,Object> map = (Map<String,Object>)event.getReturnData();
            if(map != null)
            {
                getModel().setValue(FROMCLASS,map.toString());
            }
        }


    }

    /**
     * A result that is not a Map is ignored. For a person, the whole result is stored as JSON and
     * the display names are resolved from its ids.
     */
    private void getParticipantFromReturnData(Object returnData, String type) {
        if (returnData instanceof Map) {
            if (PERSON.equals(type)) {
                getModel().setValue(F7FIELD, SerializationUtils.toJsonString(returnData));

                String[] ids = ((Map) returnData).get(VALUE).toString().split(",");
                String showText = getNamesByIds(ids);
                getModel().setValue(FROMF7, showText);
            } else {
                Map<String, Object> map = new HashMap();
                // Entity and event pickers return their choice as JSON under "prop". Its
                // expression and fullName become the participant's value and display text, and
                // required is always false.
                JSONObject propObj = JSONObject.parseObject(String.valueOf(((Map) returnData).get("prop")));
                Object fullName = propObj.get("fullName");
                map.put("type", type);
                map.put(VALUE, propObj.get("expression"));
                map.put(VALUESHOWTEXT, fullName);
                map.put("required", Boolean.FALSE);
                if (ENTITY.equals(type)) {
                    // The display field is set before the JSON, so propertyChanged sees the new
                    // text and applies the one-source rule at once.
                    getModel().setValue(FROMENTITY, fullName);
                    getModel().setValue(ENTITYFIELD, SerializationUtils.toJsonString(map));
                } else if (EVENT.equals(type)) {
                    getModel().setValue(FROMEVENT, fullName);
                    getModel().setValue(EVENTFIELD, SerializationUtils.toJsonString(map));
                }
            }
        }
    }

    /**
     * Blank or null entries are skipped, so ["1","","2"] queries ids 1 and 2. Returns null when no
     * id is left, and "" when no user matches. Otherwise it joins the names in the order the query
     * returns them.
     */
    private static String getNamesByIds(String[] ids) {
        String name = "";
        List<Long> idsLong = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != null) {
                if (!"".equals(ids[i].trim())) {
                    idsLong.add(Long.valueOf(ids[i]));
                }
            }
        }
        if (idsLong.isEmpty()) {
            return null;
        }

        ORM orm = ORM.create();
        List<DynamicObject> dos = orm.query(BOS_USER, "id,name", new QFilter[]{new QFilter("id", "in", idsLong.toArray())});
        if (!dos.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (DynamicObject obj : dos) {
                // Each name is followed by a full-width comma, and the last one is cut off below.
                names.append(((ILocaleString) obj.get("name")).getLocaleValue()).append('，');
            }
            name = names.substring(0, names.length() - 1);
        }
        return name;
    }

    private String updateParticipant(String returnData) {
        // Each entry becomes a localized label for its type followed by its text, with ';' between
        // entries. For example, an entity "A" and a plugin "X" give the entity label, "A;", the
        // plugin label, then "X".
        StringBuilder showValue = new StringBuilder();
        if (StringUtils.isNotEmpty(returnData)) {
            List<Map<String, Object>> participantList = SerializationUtils.fromJsonString(returnData, List.class);
            int size = participantList.size();
            for (int i = 0; i < participantList.size(); i++) {
                Map<String, Object> participant = participantList.get(i);
                String type = (String) participant.get("type");
                if (ENTITY.equals(type)) {
                    showValue.append(ResManager.loadKDString("实体：", "EventParticipantPlugin_0", "bos-wf-formplugin", new Object[0]));
                    showValue.append(participant.get(VALUESHOWTEXT));
                } else if (PERSON.equals(type)) {
                    showValue.append(ResManager.loadKDString("人员：", "EventParticipantPlugin_1", "bos-wf-formplugin", new Object[0]));
                    // Person text is built by ParticipantConfigureHelper from the whole map rather
                    // than taken from VALUESHOWTEXT.
                    showValue.append(ParticipantConfigureHelper.getTextFromParams(participant));
                } else if (EVENT.equals(type)) {
                    showValue.append(ResManager.loadKDString("事件：", "EventParticipantPlugin_4", "bos-wf-formplugin", new Object[0]));
                    showValue.append(participant.get(VALUESHOWTEXT));
                } else if (PLUGIN.equals(type)) {
                    showValue.append(ResManager.loadKDString("插件：", "EventParticipantPlugin_2", "bos-wf-formplugin", new Object[0]));
                    showValue.append(participant.get(VALUESHOWTEXT));
                }
                // The separator depends only on position, so an entry of unknown type adds no text
                // but can still add a ';'.
                if (i != size - 1) {
                    showValue.append(';');
                }
            }
        }

        return showValue.toString();
    }

    /**
     * Returns true only when the record is both preset data and modified; afterCreateNewData hides
     * OK in that case.
     */
    public static boolean judgePreinsData(String entityName, Object id) {
        DynamicObject dyObj = QueryServiceHelper.queryOne(entityName, "ispreinsdata,ismodified", new QFilter[]{
                new QFilter("id", "=", id)});
        return dyObj.getBoolean("ispreinsdata") && dyObj.getBoolean("ismodified");
    }
}
