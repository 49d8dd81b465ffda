/*
 * Backs the audit-point section of a workflow designer node with an on/off switch, a default title
 * and an entry grid of audit points. Clicking a listened control opens a child form, and the
 * control's key is reused as the action id that closedCallBack switches on to write the result
 * back. Add writes into a new row. Update, rule and text edits read the focused row when the form
 * opens and again when it closes. Changes to the switch show or hide the panel, and blanking a
 * row's rule text clears its stored rule.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.task.auditpoint.AuditPointType;

public class WorkflowAuditPointNodeControlPlugin extends AbstractWorkflowConfigurePlugin{
    /**
     * Several of these keys are both model field keys and child-form action ids, so the click and
     * closedCallBack switches rely on them staying distinct.
     */
    private static final String AUDITPOINTWHENMATCH = "auditpointwhenmatch";
    private static final String FLEXPANEL_AUDITPOINTS = "fp_auditpoints";
    protected static final String AUDITPOINTS = "auditpoints";
    private static final String BTN_AUDITPOINTSADD = "btn_auditpointsadd";
    private static final String BTN_AUDITPOINTSUPD = "btn_auditpointsupd";
    protected static final String AUDITPOINTS_ID = "auditpoints_id";
    private static final String AUDITPOINTS_TYPE = "auditpoints_type";
    private static final String SV_AUDITPOINTS_RULE = "sv_auditpoints_rule";
    protected static final String AUDITPOINTS_RULE = "auditpoints_rule";
    private static final String AUDITPOINTS_DISPLAYNAME = "auditpoints_displayname";
    private static final String AUDITPOINTS_INSTRUCTION = "auditpoints_instruction";
    /**
     * Fields with the sv_ prefix hold display text, and their partners without the prefix hold the
     * stored rule. For the audit-point rule, that stored rule is the JSON written in
     * setCloseForAuditPointsRule.
     */
    private static final String  SV_AUDITPOINTS_BIZRULE = "sv_auditpoints_bizrule";
    protected static final String AUDITPOINTS_BIZRULE = "auditpoints_bizrule";
    private static final String AUDITPOINTS_ERRORMESSAGE = "auditpoints_errormessage";
    private static final String AUDITPOINTS_NEEDREASON = "auditpoints_needreason";
    private static final String AUDITPOINTS_NEEDMARK = "auditpoints_needmark";
    private static final String AUDITPOINTS_IMMEDIATELY = "auditpoints_immediately";
    private static final String ENTITYNUMBER = "entityNumber";
    private static final String VALUE = "value";
    private static final String SHOWTEXT = "showtext";
    @Override
    public void initialize()
    {
        super.initialize();
        addHandleProperties( new String[]{ "auditPoints", "auditPointWhenMatch", "auditPointTitle" });

        /* 单行字段联动赋值 */
        addExclusiveProperty( SV_AUDITPOINTS_RULE, SV_AUDITPOINTS_BIZRULE);
    }
    public void registerListener(EventObject e)
    {
        super.registerListener(e);
        // These five keys are the cases handled in click; clicks on any other control fall through
        // to super.click.
        addClickListeners(BTN_AUDITPOINTSADD,  BTN_AUDITPOINTSUPD,SV_AUDITPOINTS_RULE,AUDITPOINTS_DISPLAYNAME,AUDITPOINTS_INSTRUCTION);
    }

    public void afterCreateNewData(EventObject e)
    {
        initAuditPoints();
    }

    private void initAuditPoints()
    {
        //初始化审算界面
        Object obj = getProperty(AUDITPOINTWHENMATCH);
        // A missing switch value counts as off, so the panel starts hidden.
        boolean isShowAuditPoints = false;
        if (null != obj)
        {
            isShowAuditPoints = ((Boolean)obj).booleanValue();
        }

        //初始化标题
        Object auditPointTitle = getView().getModel().getValue("auditpointtitle");
        // The localized default title is written only when the title is empty, so a title that was
        // already saved is kept.
        if (WfUtils.isEmptyString(auditPointTitle)) {
            LocaleString defaultAuditPointTitle =ResManager.getLocaleString("审批要点", "ApprovalPagePluginNew_20", "bos-wf-formplugin");
            getView().getModel().setValue("auditpointtitle", defaultAuditPointTitle.getLocaleValue());
        }

        // Writing the boolean back means the switch never stays null after init.
        getModel().setValue(AUDITPOINTWHENMATCH, Boolean.valueOf(isShowAuditPoints));
        getView().setVisible(Boolean.valueOf(isShowAuditPoints), new String[] { FLEXPANEL_AUDITPOINTS });
        DynamicObjectCollection auditPoints = getModel().getEntryEntity(AUDITPOINTS);
        for (DynamicObject auditPoint : auditPoints) {
            String auditPointsType = auditPoint.getString(AUDITPOINTS_TYPE);
            String auditPointsInstruction = auditPoint.getString(AUDITPOINTS_INSTRUCTION);
            // A row with no type but with instruction text becomes a text reminder; rows that
            // already have a type are left alone.
            if(WfUtils.isEmpty(auditPointsType) && WfUtils.isNotEmpty(auditPointsInstruction)) {
                auditPoint.set(AUDITPOINTS_TYPE, AuditPointType.TEXTREMINDER.getNumber());
            }
        }
        //隐藏上移、下移按钮及相关标签

        getView().setVisible(Boolean.FALSE, new String[]{"btn_auditpointsup","btn_auditpointsdown","labelap3114","labelap31121"});
    }


    public void click(EventObject evt)
    {
        // The clicked control's key is the action id later passed to the child form or callback.
        String key =  ((Control) evt.getSource()).getKey();
        switch(key){
            case  BTN_AUDITPOINTSADD :
                showAuditPointPage(BTN_AUDITPOINTSADD);
                break;
            case BTN_AUDITPOINTSUPD:
                showAuditPointPage(BTN_AUDITPOINTSUPD);
                break;
            case SV_AUDITPOINTS_RULE:
                showAuditPointRule(SV_AUDITPOINTS_RULE);
                break;
            case AUDITPOINTS_DISPLAYNAME:
                // The caption is a localized string that goes to the shared text editor as its
                // title.
                showDisplayNameOrInstruction(AUDITPOINTS_DISPLAYNAME,ResManager.loadKDString("审批要点显示名称", "WorkflowAudittaskNodeControlPlugin_1", "bos-wf-formplugin", new Object[0]) );
                break;
            case AUDITPOINTS_INSTRUCTION:
                showDisplayNameOrInstruction(AUDITPOINTS_INSTRUCTION, ResManager.loadKDString("审批要点详细说明", "WorkflowAudittaskNodeControlPlugin_2", "bos-wf-formplugin", new Object[0]));
                break;
            default:super.click(evt);
                break;
        }
    }

    private void showAuditPointPage(String key)
    {
        // The node's entity number, taken from the cell properties, goes to the child form with
        // the model JSON and item id.
        JSONObject properties = getCellProperties();
        String entityNumber = properties.getString(ENTITYNUMBER);
        Map<String,Object> params = new HashMap<>();
        params.put("modelJson",getModelJsonString());
        params.put("itemId", itemId);
        params.put(ENTITYNUMBER, entityNumber);

        // Update needs a focused row. At -1 a not-selected tip is shown and no form opens, while
        // add sends no row so the child starts blank.
        if(BTN_AUDITPOINTSUPD.equals(key)){
            int focusRow = getEntryEntityFocusRow(AUDITPOINTS);
            if (focusRow == -1) {
                StandardTips.view(getView()).notSelectRow();
                return;
            }
            DynamicObject auditPointsEntryEntity = getModel().getEntryRowEntity(AUDITPOINTS, focusRow);
            params.put("auditPoints", auditPointsEntryEntity);
        }

        // The key sent here is one of the closedCallBack cases that routes the returned map into a
        // row.
        super.showForm(getShowParameter(key,"wf_auditpoint",params));

    }
    private void showAuditPointRule(String actionId){
        int focusRow = getEntryEntityFocusRow(AUDITPOINTS);
        String conditionValue = null;
        // The focused row's stored rule JSON, if any, seeds the rule editor; an empty value is
        // sent as null so the editor starts blank.
        String auditPointsRule = (String) getModel().getValue(AUDITPOINTS_RULE, focusRow);
        if (!WfUtils.isEmpty(auditPointsRule)) {
            conditionValue = auditPointsRule;
        }
        FormShowParameter parameter = DesignerPluginUtil.getConditionalRuleParameter(ConditionalRuleType.auditPointsRule, getView(), this, conditionValue, getModelJsonString(), itemId, "rule", actionId);
        // The callback carries sv_auditpoints_rule, which closedCallBack routes to
        // setCloseForAuditPointsRule.
        parameter.setCloseCallBack(new CloseCallBack(this, actionId));
        getView().showForm(parameter);
    }
      private  void showDisplayNameOrInstruction(String key,String caption){
        int focusRow = getEntryEntityFocusRow(AUDITPOINTS);
        // The key picks which text is edited, display name or instruction, and its current value
        // goes to the editor as "value".
        String value = (String) getModel().getValue(key, focusRow);
        String modelJson = getModelJsonString();

        JSONObject properties = getCellProperties();
        String entityNumber = properties.getString(ENTITYNUMBER);

        Map<String, Object> params = new HashMap<>();
        params.put("modelJson", modelJson);
        params.put(ENTITYNUMBER, entityNumber);
        params.put(VALUE, value);
        params.put("FROM", "MSG");
        // The editor hands its text back under "customSubject", which
        // setCloseForInstructionOrDisplayName reads.
        super.showForm(getShowParameter(key, "wf_billsubject_light", caption, params));

    }
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex)
    {
        // The switch shows or hides the audit-point panel as soon as it changes, matching what
        // initAuditPoints did on load.
        if(AUDITPOINTWHENMATCH.equals(propName)) {
            getView().setVisible((Boolean) newValue,new String[]{FLEXPANEL_AUDITPOINTS});
        }else if(SV_AUDITPOINTS_RULE.equals(propName)){
                // When a row's rule display text is blanked, the stored rule on the same row gets
                // that blank value too, so the two never disagree.
                if (StringUtils.isBlank(newValue)) {
                    getModel().setValue(AUDITPOINTS_RULE, newValue,rowIndex);
                    getModel().endInit();
                }
        }
        // The base handler runs after the local handling for every property, not just the two
        // above.
        super.propertyChanged(propName, newValue, oldValue, rowIndex);
    }
    public void closedCallBack(ClosedCallBackEvent evt)
    {
        Object returnData = evt.getReturnData();
        // Null return data is dropped before routing, so super.closedCallBack is not reached in
        // that case either.
        if (returnData == null) {
            return;
        }
        String actionId = evt.getActionId();
        switch(actionId) {
            case BTN_AUDITPOINTSADD:
                setCloseForAuditPointsAddNewOrModify(BTN_AUDITPOINTSADD, returnData);
                break;
            case BTN_AUDITPOINTSUPD:
                setCloseForAuditPointsAddNewOrModify(BTN_AUDITPOINTSUPD, returnData);
                break;
            case SV_AUDITPOINTS_RULE:
                setCloseForAuditPointsRule(returnData);
                break;
            case AUDITPOINTS_DISPLAYNAME:
                setCloseForInstructionOrDisplayName(AUDITPOINTS_DISPLAYNAME,returnData);
                break;
          case AUDITPOINTS_INSTRUCTION:
                setCloseForInstructionOrDisplayName(AUDITPOINTS_INSTRUCTION,returnData);
                break;
            default:
                super.closedCallBack(evt);
                  break;
        }

    }
    private void setCloseForAuditPointsAddNewOrModify(String actionId, Object returnData){
        // Data that is not a Map is ignored, and no row is created or changed.
        if (Map.class.isInstance(returnData)) {
            Map<String, Object> map = (Map)returnData;
            // Add uses the index returned by createNewEntryRow, while update writes into whichever
            // row is focused when the form closes.
            int index = 0;
            if(BTN_AUDITPOINTSADD.equals(actionId)) {
                index = getModel().createNewEntryRow(AUDITPOINTS);
            }else if(BTN_AUDITPOINTSUPD.equals(actionId)){
                index = getEntryEntityFocusRow(AUDITPOINTS);
            }
            // Each map key is copied into its matching field; a key missing from the map sets that
            // field to null.
            getModel().setValue(AUDITPOINTS_TYPE,map.get("type"),index);
            getModel().setValue(AUDITPOINTS_RULE,map.get("rule"),index);
            getModel().setValue(SV_AUDITPOINTS_RULE,map.get("sv_rule"),index);
            getModel().setValue(AUDITPOINTS_DISPLAYNAME,map.get("displayName"),index);
            getModel().setValue(AUDITPOINTS_BIZRULE,map.get("bizRule"),index);
            getModel().setValue(SV_AUDITPOINTS_BIZRULE,map.get("sv_bizRule"),index);
            getModel().setValue(AUDITPOINTS_ERRORMESSAGE,map.get("errorMessage"),index);
            getModel().setValue(AUDITPOINTS_NEEDREASON,map.get("needReason"),index);
            getModel().setValue(AUDITPOINTS_NEEDMARK,map.get("needMark"),index);
            getModel().setValue(AUDITPOINTS_INSTRUCTION,map.get("instruction"),index);
            getModel().setValue(AUDITPOINTS_IMMEDIATELY,map.get("immediately"),index);
        }
    }
    private void setCloseForAuditPointsRule(Object returnData){
        // The row is read at close time, so the result lands on the row focused then.
        int focusRow = getEntryEntityFocusRow(AUDITPOINTS);
        if (returnData instanceof Map) {
            Map data = (Map)returnData;

            // An empty map clears both the display text and the stored rule of the focused row.
            if (data.isEmpty()) {
                getModel().setValue(SV_AUDITPOINTS_RULE, null, focusRow);
                getModel().setValue(AUDITPOINTS_RULE, null,focusRow);
                return;
            }
            // A non-empty result is applied only when a row is focused; at -1 nothing is written.
            if (focusRow > -1) {
                Object showTextObject = data.get(SHOWTEXT);
                if (showTextObject != null) {
                    // The "showtext" value is a map keyed by language code. The current request
                    // language picks the text, and if that language is absent the display text
                    // becomes null.
                    String lang = RequestContext.get().getLang().toString();
                    String auditPointsRuleSV = (String)((Map)showTextObject).get(lang);
                    getModel().setValue(SV_AUDITPOINTS_RULE, auditPointsRuleSV, focusRow);
                }
                // The whole returned map is saved as JSON in the row and also stored as the "rule"
                // property.
                getModel().setValue(AUDITPOINTS_RULE, SerializationUtils.toJsonString(data),focusRow);
                setProperty("rule",data);
            }
        }
    }
    private  void setCloseForInstructionOrDisplayName(String actionId, Object returnData){
        if (Map.class.isInstance(returnData)) {
            Map<String, Object> returnMap = (Map) returnData;
            Object auditPointValue = returnMap.get("customSubject");
            // A null customSubject leaves the field unchanged. Because actionId is itself a field
            // key, this method serves both display name and instruction.
            if (auditPointValue != null) {
                int focusRow = getEntryEntityFocusRow(AUDITPOINTS);
                getModel().setValue(actionId, auditPointValue, focusRow);
            }
        }
    }
}
