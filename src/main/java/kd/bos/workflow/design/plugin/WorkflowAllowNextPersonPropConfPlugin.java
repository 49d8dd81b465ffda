/*
 * Backs the workflow designer's property panel for user and audit task nodes, where the submitter
 * may name the next node's handlers from an allowed-person list and excluded people are kept in a
 * blacklist. When a node's data is created, both lists are loaded from the cell's properties. Add
 * and edit clicks go to ParticipantConfigureHelper, and their results come back through
 * closedCallBack keyed by the button key. The resulting rows are then stored in the
 * participantAllow or participantBlackList property. Each list shows a single selector button
 * while empty and add, edit and delete buttons once it has rows, and the allow-anyone box is
 * enabled only while the allow list has rows.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.design.plugin.model.ParticipantEntryInfo;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

/**
 * @desc 提交时允许下一节点指定处理人
 *
 */
public class WorkflowAllowNextPersonPropConfPlugin extends AbstractWorkflowConfigurePlugin {

    /**
     * Panel holding both lists; it is shown or hidden by the personrangeformanual property.
     */
    private static final String                    FP_ALLOWNEXTPERSON         = "fp_allownextperson";

    /**
     * Serves both as the key of the allow-anyone check box on the form and as the matching key
     * inside the participantRangeSetting JSON.
     */
    private static final String                    ALLOWANYONE                = "allowanyone";
    /**
     * 添加指定处理人的按钮
     */
    private static final String                    BTN_ADD_ALLOWPERSON        = "btn_add_allowperson";

    /**
     * Selector button shown instead of the add, edit and delete buttons while the allow list is
     * empty; clicking it follows the same add path as BTN_ADD_ALLOWPERSON.
     */
    private static final String                    BUTTONAP_PARTICIPANT_SEL = "buttonap_participant_sel";
    /**
     * 修改指定处理人的按钮
     */
    public static final String                     BTN_EDIT_ALLOWPERSON       = "btn_edit_allowperson";
    /**
     * 删除指定处理人的按钮
     */
    private static final String                    BTN_DEL_ALLOWPERSON        = "btn_del_allowperson";
    /**
     * 指定的处理人
     */
    public static final String                     ENTRYENTITY_ALLOWPERSON    = "entryentity_allowperson";

    /**
     * Row control keys of the allow list, handed to ParticipantEntryInfo together with the entry
     * key.
     */
    private static final String PICTURE_ALLOWPERSON        = "picture_allowperson";
    private static final String SHOWVALUEPRE_ALLOWPERSON   = "showvaluepre_allowperson";
    private static final String SHOWVALUE_ALLOWPERSON      = "showvalue_allowperson";

    /**
     * Per-row required value of the allow list; its changes are handled by
     * propertyChangedForAllowPerson and never reach the base class.
     */
    private static final String                    ISREQUIRED                 = "required";
    /**
     * 添加黑名单人员的按钮
     */
    private static final String                    BTN_ADD_BLACKLIST        = "btn_add_blacklist";

    /**
     * Blacklist counterpart of BUTTONAP_PARTICIPANT_SEL, shown while the blacklist is empty.
     */
    private static final String                    BUTTONAP_PARTICIPANT_NO = "buttonap_participant_no";
    /**
     * 修改黑名单人员的按钮
     */
    private static final String                    BTN_EDIT_BLACKLIST       = "btn_edit_blacklist";
    /**
     * 删除黑名单人员的按钮
     */
    private static final String                    BTN_DEL_BLACKLIST        = "btn_del_blacklist";
    /**
     * 黑名单人员
     */
    public static final String                     ENTRYENTITY_BLACKLIST    = "entryentity_blacklist";

    /**
     * Row control keys of the blacklist, handed to ParticipantEntryInfo; the blacklist has no
     * required column.
     */
    private static final String PICTURE_BLACKLIST        = "picture_blacklist";
    private static final String SHOWVALUEPRE_BLACKLIST   = "showvaluepre_blacklist";
    private static final String SHOWVALUE_BLACKLIST      = "showvalue_blacklist";


    /**
     * Keys inside the cell's properties JSON: the range-setting object and, within it or as
     * defaults, the allow list and the blacklist.
     */
    private static final String PARTICIPANTRANGESETTING = "participantRangeSetting";
    private static final String PARTICIPANTALLOW        = "participantAllow";
    private static final String PARTICIPANTBLACKLIST    = "participantBlackList";

    private static final String PERSONRANGEBTN          = "personrangeformanual";

    /**
     * Listed in propertyChanged only so its changes are dropped rather than passed to the base
     * class.
     */
    private static final String SIGNTYPE                ="signtype";

    @Override
    public void initialize() {
        super.initialize();
        // Both entry grids are passed to addExclusiveProperty after the base class has
        // initialized.
        addExclusiveProperty(ENTRYENTITY_ALLOWPERSON, ENTRYENTITY_BLACKLIST);
    }

    @Override
    public void registerListener(EventObject e) {
        // All eight buttons are routed to click; the two selector buttons share the add paths.
        addClickListeners(new String[] { BTN_ADD_ALLOWPERSON,  BTN_EDIT_ALLOWPERSON, BTN_DEL_ALLOWPERSON,
                BTN_ADD_BLACKLIST,  BTN_EDIT_BLACKLIST, BTN_DEL_BLACKLIST,BUTTONAP_PARTICIPANT_SEL, BUTTONAP_PARTICIPANT_NO});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Without a stencil type nothing is loaded, and only user and audit task nodes load the
        // two lists.
        if (stencilType == null) {
            return;
        }
        if (BpmnModelUtil.instanceofUserTask(stencilType) || BpmnModelUtil.instanceofAuditTask(stencilType)) {
            JSONObject properties = getCellProperties();
            initAllowNextPerson(properties);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        switch (key) {
            case BUTTONAP_PARTICIPANT_SEL:
            case BTN_ADD_ALLOWPERSON:
                // Opens the participant dialog; the key is passed on so closedCallBack can tell
                // which button started it.
                ParticipantConfigureHelper.addParticipant(this, ENTRYENTITY_ALLOWPERSON, itemId,getModelJsonString(),key);
                break;

            case BTN_EDIT_ALLOWPERSON:
                ParticipantConfigureHelper.modifyParticipant(this, ENTRYENTITY_ALLOWPERSON, itemId,getModelJsonString(),key);
                break;

            case BTN_DEL_ALLOWPERSON:
                // The remaining rows become the new property value; once none are left, the
                // selector button replaces the add, edit and delete buttons.
                List<Map<String, Object>> allowPersonList = ParticipantConfigureHelper.deleteParticipant(this, ENTRYENTITY_ALLOWPERSON);
                this.setProperty(PARTICIPANTALLOW,allowPersonList);
                if (WfUtils.isEmptyForCollection(allowPersonList)){
                    setVisibleForBtn(true);
                }
                // A null or empty list gives false, which disables the allow-anyone box and clears
                // it. Example: deleting the last of one row gives size 0, so the box is disabled
                // and set to false even if it was ticked.
                boolean isEnable = null == allowPersonList ? false : 0 != allowPersonList.size();
                getView().setEnable(isEnable, ALLOWANYONE);
                getModel().setValue(ALLOWANYONE,isEnable&&(boolean)getModel().getValue(ALLOWANYONE));
                break;
            case BUTTONAP_PARTICIPANT_NO:
            case BTN_ADD_BLACKLIST:
                ParticipantConfigureHelper.addParticipant(this, ENTRYENTITY_BLACKLIST, itemId,getModelJsonString(),key);
                break;

            case BTN_EDIT_BLACKLIST:
                ParticipantConfigureHelper.modifyParticipant(this, ENTRYENTITY_BLACKLIST, itemId,getModelJsonString(),key);
                break;

            case BTN_DEL_BLACKLIST:
                // The blacklist has no allow-anyone box, so only the property and the buttons are
                // updated here.
                List<Map<String, Object>> deleteParticipants = ParticipantConfigureHelper.deleteParticipant(this, ENTRYENTITY_BLACKLIST);
                this.setProperty(PARTICIPANTBLACKLIST,deleteParticipants);
                if (WfUtils.isEmptyForCollection(deleteParticipants)){
                    setVisibleForBlackBtn(true);
                }
                break;
            default:
                // Keys of other controls are left to the base class.
                super.click(evt);
                break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // The action id is lower-cased before matching; every case constant here is already lower
        // case.
        switch (actionId.toLowerCase(Locale.getDefault())) {
            case BTN_ADD_ALLOWPERSON:
            case BUTTONAP_PARTICIPANT_SEL:
                // Rows are written only when the dialog returned a Map; the box is enabled for any
                // non-null result.
                setCloseDataForParticipantRangeSetting("operation_add",
                        returnData,PARTICIPANTALLOW);
                if (null != returnData) {
                    getView().setEnable(Boolean.TRUE, ALLOWANYONE);
                    // Only the selector button needs its view switched, because the add button is
                    // visible only when rows already exist.
                    if (BUTTONAP_PARTICIPANT_SEL.equalsIgnoreCase(actionId)){
                        setVisibleForBtn(false);
                    }
                }
                break;

            // Edits change existing rows and leave button visibility and the allow-anyone box as
            // they are.
            case BTN_EDIT_ALLOWPERSON:
                setCloseDataForParticipantRangeSetting("operation_modify",
                        returnData,PARTICIPANTALLOW);
                break;
            case BUTTONAP_PARTICIPANT_NO:
            case BTN_ADD_BLACKLIST:
                setCloseDataForParticipantRangeSetting("operation_add",
                        returnData,PARTICIPANTBLACKLIST);
                // After the first addition through the blacklist selector, the add, edit and
                // delete buttons take its place.
                if (null != returnData && BUTTONAP_PARTICIPANT_NO.equalsIgnoreCase(actionId)) {
                    setVisibleForBlackBtn(false);
                }
                break;

            case BTN_EDIT_BLACKLIST:
                setCloseDataForParticipantRangeSetting("operation_modify",
                        returnData,PARTICIPANTBLACKLIST);
                break;

            default:
                super.closedCallBack(evt);
                break;
        }
    }

    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int changeSet) {
        switch (propName) {
            // The panel follows the new value, and the base class still receives the change.
            case PERSONRANGEBTN:
                getView().setVisible((Boolean) newValue, FP_ALLOWNEXTPERSON);
                super.propertyChanged(propName, newValue, oldValue, changeSet);
                break;
            // The required flag is applied to the cached allow-list row and is not forwarded to
            // super.
            case ISREQUIRED:
                propertyChangedForAllowPerson(propName,newValue,changeSet);
                break;
            // Business model and sign type changes are swallowed here and never reach the base
            // class.
            case "businessmodel":
            case SIGNTYPE:
                break;
            default:
                super.propertyChanged(propName, newValue, oldValue, changeSet);
                break;
        }
    }

    /**
     * Applies a changed row value to the allow-list rows cached in the page cache as JSON, using
     * changeSet as the row index. Example: with three cached rows and changeSet 1, the second
     * row's required value becomes the new value. The list is then written back to the cache and
     * to the participantAllow property. A missing cache key, an empty cache or an index past the
     * end changes nothing.
     */
    private void propertyChangedForAllowPerson(String key,Object value,int changeSet){
        String pageCacheKey = ParticipantConfigureHelper.getDatasCacheKey(ENTRYENTITY_ALLOWPERSON);
        if (WfUtils.isNotEmpty(pageCacheKey)){
            String pageCache = getPageCache().get(pageCacheKey);
            if (WfUtils.isNotEmpty(pageCache)){
                List returnDataList = SerializationUtils.fromJsonString(pageCache, List.class);
                // changeSet selects the row, so values at or beyond the row count are ignored.
                if (null != returnDataList && changeSet < returnDataList.size()){
                    Object returnData = returnDataList.get(changeSet);
                    if (null != returnData && Map.class.isInstance(returnData)){
                        Map data = (Map) returnData;
                        data.put(key,value);
                        // Cache and property are both updated, so later reads of either see the
                        // same rows.
                        getPageCache().put(pageCacheKey,SerializationUtils.toJsonString(returnDataList));
                        setProperty(PARTICIPANTALLOW,returnDataList);
                    }
                }
            }
        }
    }

    /**
     * 设置返回值
     * @param actionId 操作行为
     * @param returnData 返回数据
     * @param modelId 属性标识
     */
    private void setCloseDataForParticipantRangeSetting(String actionId, Object returnData,String modelId){
        // Anything other than a Map, null included, leaves the entries and properties unchanged.
        if (returnData instanceof Map){
            Map<String,Object> data = (Map<String, Object>) returnData;
            ParticipantEntryInfo info = null;
            if (PARTICIPANTALLOW.equals(modelId)) {
                info = getParticipantEntryInfoForAllowPerson(data);
            }else if (PARTICIPANTBLACKLIST.equals(modelId)) {
                info = getParticipantEntryInfoForBlackList(data);
            }
            // A model id other than the two list keys yields no info, so nothing is written.
            if (null != info) {
                // The helper applies the add or modify to the entry and returns the full row list,
                // which becomes the property value.
                List<Map<String,Object>> returnDataList=ParticipantConfigureHelper.setParticipantEntryValue(this, info, actionId);
                setProperty(modelId,returnDataList);
            }
        }
    }

    /**
     * The allow list always carries the required column, even when data is null, as on initial
     * load.
     */
    private ParticipantEntryInfo getParticipantEntryInfoForAllowPerson(Map<String,Object> data){
        return new ParticipantEntryInfo(
                ENTRYENTITY_ALLOWPERSON,
                PICTURE_ALLOWPERSON,
                SHOWVALUEPRE_ALLOWPERSON,
                SHOWVALUE_ALLOWPERSON,
                data,
                ISREQUIRED);
    }

    /**
     * With null data the four-argument constructor is used; otherwise the data is passed along,
     * and never a required column.
     */
    private ParticipantEntryInfo getParticipantEntryInfoForBlackList(Map<String,Object> data){
        if (null != data){
            return new ParticipantEntryInfo(
                    ENTRYENTITY_BLACKLIST,
                    PICTURE_BLACKLIST,
                    SHOWVALUEPRE_BLACKLIST,
                    SHOWVALUE_BLACKLIST,
                    data);
        }
        return new ParticipantEntryInfo(
                ENTRYENTITY_BLACKLIST,
                PICTURE_BLACKLIST,
                SHOWVALUEPRE_BLACKLIST,
                SHOWVALUE_BLACKLIST);
    }

    /**
     * Sets up the panel from the cell's properties: panel visibility, both lists, their buttons
     * and the allow-anyone box.
     */
    private void initAllowNextPerson(JSONObject properties) {
        if (properties == null) {
            logger.debug("cell's properties is null!");
            return;
        }

        // A value already set for personrangeformanual wins over the cell's default. A Boolean is
        // used as is and a String is parsed: "TRUE" gives true, while "yes" or any other type
        // gives false.
        Object personRange =  this.getProperty(PERSONRANGEBTN) == null
                              ? getDefaultValueByName(properties, "personrangeformanual"):this.getProperty(PERSONRANGEBTN);
        log.debug(String.format("personRange = %s", personRange));
        Boolean isAllowNextPersonPanle = false;
        if (personRange instanceof Boolean) {
            isAllowNextPersonPanle = (Boolean)personRange;
        } else if (personRange instanceof String) {
            isAllowNextPersonPanle = Boolean.parseBoolean((String)personRange);
        }
        getView().setVisible(isAllowNextPersonPanle, new String[] { FP_ALLOWNEXTPERSON });
        boolean isAllowAnyone = false;
        // When the cell has no range-setting object, one is built from the defaults of
        // allow-anyone, the allow list and the blacklist.
        JSONObject participant = properties.getJSONObject(PARTICIPANTRANGESETTING);
        if (null == participant){
            participant = new JSONObject();
            Boolean allowAnyone = (Boolean)getDefaultValueByName(properties, ALLOWANYONE);
            JSONArray participantAllow = (JSONArray)getDefaultValueByName(properties, PARTICIPANTALLOW);
            JSONArray participantBlackList  = (JSONArray)getDefaultValueByName(properties, PARTICIPANTBLACKLIST);
            participant.put(ALLOWANYONE,allowAnyone);
            participant.put(PARTICIPANTALLOW,participantAllow);
            participant.put(PARTICIPANTBLACKLIST,participantBlackList);
        }
        // The helper loads the allow rows from the range setting and reports whether any were
        // found.
        boolean isHavingData = ParticipantConfigureHelper.loadCardDataForParticipant(participant, ENTRYENTITY_ALLOWPERSON, PARTICIPANTALLOW, this,getParticipantEntryInfoForAllowPerson(null));
        if (null != participant && isHavingData){
            setVisibleForBtn(false);
        }else {
            setVisibleForBtn(true);
        }
        if (isHavingData && null != participant){
            // The stored allow-anyone value counts only when allow rows exist, and a missing value
            // means false.
            isAllowAnyone = null ==participant.getBoolean(ALLOWANYONE) ? false : participant.getBoolean(ALLOWANYONE);
        }
        // The box stays disabled without allow rows, matching what the delete handler does.
        getView().setEnable(isHavingData, ALLOWANYONE);
        getModel().setValue(ALLOWANYONE,isAllowAnyone);

        //黑名单
        boolean isHavingBlackData = ParticipantConfigureHelper.loadCardDataForParticipant(participant, ENTRYENTITY_BLACKLIST, PARTICIPANTBLACKLIST, this,getParticipantEntryInfoForBlackList(null));
        // The blacklist buttons are switched the same way as the allow-list buttons.
        if (null != participant && isHavingBlackData){
            setVisibleForBlackBtn(false);
        }else {
            setVisibleForBlackBtn(true);
        }
    }

    /**
     * True shows the blacklist selector and hides the add, edit and delete buttons with their two
     * labels; false does the reverse.
     */
    private void setVisibleForBlackBtn(Boolean isVisible){
        getView().setVisible(isVisible,BUTTONAP_PARTICIPANT_NO);
        getView().setVisible(!isVisible,BTN_ADD_BLACKLIST,"labelap219",BTN_EDIT_BLACKLIST,"labelap329",BTN_DEL_BLACKLIST);
    }

    /**
     * Same switch for the allow list: the selector and the add, edit and delete buttons with their
     * labels are never shown at the same time.
     */
    private void setVisibleForBtn(Boolean isVisible){
        getView().setVisible(isVisible,BUTTONAP_PARTICIPANT_SEL);
        getView().setVisible(!isVisible,BTN_ADD_ALLOWPERSON,"labelap21",BTN_EDIT_ALLOWPERSON,"labelap32",BTN_DEL_ALLOWPERSON);
    }
}
