/*
 * Backs the participant part of a workflow node's configuration page. It loads the cell's
 * "participant" properties into a participant list grid and a condition grid whose row i mirrors
 * participant i. It opens dialogs to add or edit participants, edit condition rules and pick
 * display info, and pushes every result back through setProperty("participant", ...). The page
 * cache is the shared state: it holds the serialized participant rows, the "initCondition" flag
 * that mutes logic write-back while the condition grid is being filled, and the
 * "participantRearrangement" flag. Moves in the participant list are mirrored by swapping cached
 * rows and then moving the same row in the condition grid.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.orm.ORM;
import kd.bos.workflow.design.plugin.model.ParticipantEntryInfo;
import kd.bos.workflow.design.plugin.model.StencilProperty;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;

/**
 * 参与人配置插件
 * 
 */
public class WorkflowParticipantConfigurePlugin extends AbstractWorkflowConfigurePlugin {

	/**
	 * 参与人配置-实体名称
	 */
	public static final String	ENTRYENTITY_ALL			        = "participant_entryentity";
	/**
	 *	触发器实体
	 */
	public static final String	TRIGGER			        		= "trigger";
	
	/**
	 * Radio field that switches between unconditional participants (value "all") and conditional
	 * participants (value "condition"). Only the "condition" value shows the condition panel.
	 */
	public final static String	RADIOGROUPFIELD			        = "radiogroup_participant";
	protected final static String	RADIOGROUPFIELD_VALUE_ALL			        = "all";
	protected final static String	RADIOGROUPFIELD_VALUE_CONDITION			    = "condition";
	
	/**
	 * Panel holding the condition grid. initRadioGroup and participantRadioChanged make it visible
	 * only when the radio value is "condition".
	 */
	protected final static String	FLEXPANELAP_CONDITION			    = "participant_cond_panel";
	
	/**
	 * 参与人条件配置-实体名称
	 */
	public static final String	ENTRYENTITY_CONDITION	        = "entryentity_condition";
	/**
	 * 参与人条件配置-如果实体名称
	 */
	public static final String  LOGICSIGNAL_KEY	    			= "defaultCondition";
	
	/**
	 * Used both as the operation passed to the helper and as the dialog callback id, so
	 * closedCallBack compares them with the lowercased action id.
	 */
	protected static final String OPERATION_ADD = "operation_add";
	protected static final String OPERATION_MODIFY = "operation_modify";
	/**
	 * 参与人条件配置-条件字段
	 */
	public static final String	CONDRULE_ALL		        	= "condrule";
	
	/**
	 * Key under which a participant row stores the condition expression copied from the rule
	 * dialog's "expression" entry.
	 */
	public static final String	CONDITIONEXPRESSION	        	= "conditionExpression";
	
	/**
	 * Key for the stored condition display text; setRowDataCondition prefers it over the localized
	 * text inside condrule.
	 */
	public static final String	CONDRULESHOWTEXT	        	= "condruleshowtext";
	/**
	 * 参与人条件配置-条件字段 - 签署类型
	 */
	private static final String SIGNTYPE							= "signtype";
	
	/**
	 * Picture, show value and prefix fields of the participant list row. They are passed into
	 * ParticipantEntryInfo and are also registered as exclusive properties.
	 */
	public static final String	IMAGEURL			    		= "participant_picture";
	public static final String	SHOWVALUE			   			= "participant_showvalue";
	public static final String  VALUE_SHOWTEXTPRE				= "participant_showvaluepre";
	
	protected final static String BTN_ADD_ALL	= "btn_add_all";
	protected final static String BTN_EDIT_ALL = "btn_edit_all";
	protected final static String BTN_DEL_ALL = "btn_del_all";
	
	protected final static String BUTTONAP_ADD = "buttonap_add";
	
	/**
	 * 参与人条件-如果
	 */
	public static final String	LOGICSIGNAL		    			= "participant_logicsignal";
	/**
	 * 参与人条件
	 */
	public static final String	CONDITION		        		= "participant_condition";
	/**
	 * 参与人
	 */
	protected final static String PARTICIPANT	    			= "participant_participant";
	
	/**
	 * Value of the blank third item in the logic combo. It is a String, whereas "if" and "else"
	 * are Boolean.FALSE and Boolean.TRUE, so code must check it separately:
	 * Boolean.parseBoolean("clear") is false, just like "if".
	 */
	protected final static Object LOGIC_CLEAR = "clear";
	/**
	 * 参与人列表 - 显示信息设置
	 */
	public static final String DISPLAYINFO = "displayinfo";
	
	/**
	 * Same text as CONDRULE_ALL. It is used as the map key of the rule object inside each cached
	 * participant row.
	 */
	private static final String CONDRULE = "condrule";
	
	/**
	 * Page cache key read and written by the move-up and move-down handlers to get the serialized
	 * participant rows they swap.
	 */
	private static final String RETURNDATAALLLISTPARTICIPANTENTRYENTITY = "returnDataAllList_" + ENTRYENTITY_ALL;
	
    /**
     * 初始化，设置排他属性
     * 
     */
	@Override
    public void initialize() {
        // The parent initialisation runs first, then the participant and condition entries and the
        // row display fields are marked as exclusive properties.
        super.initialize();

        // 排他更新：参与人列表和条件配置
        addExclusiveProperty(ENTRYENTITY_ALL, ENTRYENTITY_CONDITION,IMAGEURL, SHOWVALUE, VALUE_SHOWTEXTPRE);
    }
    
    /**
     * 注册控件事件监听器
     * 
     */
	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        
        // The add, edit and delete toolbar buttons, the condition cell, the display-info field and
        // the standalone add button all go to click.
        addClickListeners(BTN_ADD_ALL, BTN_EDIT_ALL, BTN_DEL_ALL,CONDITION,DISPLAYINFO,BUTTONAP_ADD);
    }
    

    /**
	 *	@desc the member method description:  加载变量和初始化页面.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// The combo items must exist before loadParticipantPage fills condition rows, because
		// setRowDataCondition writes the Boolean or "clear" logic values into that combo.
		super.afterCreateNewData(e);
		
		// 初始化下拉框(如果、否则、清除条件)
		setLogicSignals();
		
		loadParticipantPage(getCellProperties());
	}
	
	/**
	 * Restricts the generic property initialisation to the display-info control. Every other
	 * control is filled by loadParticipantPage instead.
	 */
	@Override
	protected void initPropertyValue(StencilProperty stencilProperty,Control control,JSONObject properties,String controlName,List<Object> updateProperties,Map<String,Object> propertiesConfig){
		if(DISPLAYINFO.equals(control.getKey())){
			super.initPropertyValue(stencilProperty,control,properties,controlName,updateProperties,propertiesConfig);
		}
	}
	
	/**
	 * Default values are applied only for stencil properties in the "participant" group.
	 * Properties from other groups are left untouched.
	 */
	@Override
	protected void initPropertyDefaultValue(JSONObject properties,String key,String tagName,List<Object> updateProperties,Map<String,Object> propertiesConfig,StencilProperty stencilProperty){
		if("participant".equals(stencilProperty.getGroupId())){
			super.initPropertyDefaultValue(properties,key,tagName,updateProperties,propertiesConfig,stencilProperty);
		}
	}

	/**
	 * 加载参与人页面。
	 */
	private void loadParticipantPage(JSONObject properties) {
		// With no cell properties nothing is initialised, so the grids stay in their form-default
		// state.
		if (properties == null) {
			logger.debug("cell's properties is null!");
			return;
		}
		
		// 获取参与人节点数据。
		JSONObject participant = properties.getJSONObject("participant");
		// No "participant" node means nothing is configured yet. The list is hidden and only the
		// standalone add button is shown.
		if (participant == null) {
			// 如果没有参与人数据，则隐藏列表。
			getView().setVisible(false, ENTRYENTITY_ALL);
			setVisibleForBtn(true);
			return;
		}

		// 获取参与人列表数据。
		List<Map<String, Object>> participants = (List<Map<String, Object>>) participant.get("participant");
		// An empty participant list shows only the add button. A non-empty list shows the full
		// toolbar with add, edit, delete and move.
		if(WfUtils.isEmptyForCollection(participants)){
			setVisibleForBtn(true);
		}else{
			setVisibleForBtn(false);
		}
		// 初始化列表和条件界面数据。
		initParticipantListAndConditionEntry(participants);

		// 根据显示信息设置，设置界面内容。
		Boolean displaySetting = participant.getBoolean("displaySetting");
		String displayInfo = participant.getString("displayInfo");
		// An explicit displaySetting of false with a stored displayInfo drops that stale text from
		// both the field and the properties. Example: displaySetting=false and displayInfo="name"
		// clears both; displaySetting=null keeps "name" shown.
		if (displaySetting != null && !displaySetting && WfUtils.isNotEmpty(displayInfo)) {
			getModel().setValue(DISPLAYINFO, null);
			setProperties("displayInfo", null);
		} else {
			// 显示显示信息
			getModel().setValue(DISPLAYINFO, displayInfo);
		}
	}

	/**
	 * 根据参与人信息，初始化列表和条件界面。
	 * @param participants
	 */
	protected void initParticipantListAndConditionEntry(List<Map<String, Object>> participants) {
		// 设置参与人列表是否显示
		if (participants != null && !participants.isEmpty()) {
			// The list grid is shown only when there is at least one participant. The two helper
			// calls below still run for null or empty input so the condition grid is rebuilt
			// empty.
			getView().setVisible(true, ENTRYENTITY_ALL);
		} else {
			getView().setVisible(false, ENTRYENTITY_ALL);
		}
		// 初始化列表
		ParticipantConfigureHelper.initParticipantEntryEntity(this, getParticipantEntryInfo(null), participants);
		// 初始化条件页
		initConditionParticipant(participants);
	}

	/**
     * 界面点击可配置的消息.
     * 
     * @param evt
     *            控制层的所有事件
     * 
     */
	@Override
	public void click(EventObject evt)
	{
		// Dispatches on the clicked control's key. Keys not handled here fall through to the
		// parent plugin.
		Control ctrl = (Control)evt.getSource();
		String key = ctrl.getKey();

		logger.debug("kd.bos.workflow.design.plugin.WorkflowParticipantConfigurePlugin.click key:" + key);
		switch (key) {
            // The standalone add button and the toolbar add button open the same add dialog,
            // tagged with OPERATION_ADD so closedCallBack routes the result to
            // setCloseDataForParticipant.
            case BUTTONAP_ADD:
            case BTN_ADD_ALL:
            	ParticipantConfigureHelper.addParticipant(this,ENTRYENTITY_ALL,itemId,getModelJsonString(),OPERATION_ADD);
            	break;
            case BTN_EDIT_ALL:
            		// Opens the edit dialog for the selected participant. Its result comes back
            		// under OPERATION_MODIFY.
            		ParticipantConfigureHelper.modifyParticipant(this,ENTRYENTITY_ALL,itemId,getModelJsonString(),OPERATION_MODIFY);
            	break;
            case BTN_DEL_ALL:
            	deleteAll();
            	break;
            case CONDITION:
            	showConditionalRule();
            	break;
            case DISPLAYINFO:
            	showParticipantDisplaysPage();
            	break;
            default:
            	super.click(evt);
                break;
    	}
	}
	
	/**
	 *	@desc the member method description:  参与人列表显示信息设置界面.
	 */

	private void showParticipantDisplaysPage(){
		// The current display-info text is sent as "value" so the modal opens preset; the closing
		// dialog returns "settingValue" under the DISPLAYINFO callback.
		Object infoValue = getModel().getValue(DISPLAYINFO);
		
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCloseCallBack(new CloseCallBack(this, DISPLAYINFO));
		parameter.setFormId("wf_participantsetting");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("value", infoValue);
		JSONObject properties = getCellProperties();
		// The node's business entity number lets the settings dialog offer that entity's fields.
		String entityNumber = properties.getString("entityNumber");
		parameter.setCustomParam("entityNumber",entityNumber);
		parameter.setCustomParam("source", "participantConfigure");
		showForm(parameter);
	}
	 
	/**
	 * 
	 *	@desc the member method description:  获取选中的index.
	 */
	protected int getFocusRowIndex(String entryName){
		// Returns the focused row of the named entry grid as resolved by the helper. The callers
		// use this index to address both the grid and the cached row list.
		return  ParticipantConfigureHelper.getFocusRowIndex(this.getView(),entryName);
	}
	
	/**
	 * 
	 *	@desc the member method description: 显示条件配置界面.
	 */
	private void showConditionalRule(){
		//获取选中行
		int rowIndex = getFocusRowIndex(ENTRYENTITY_CONDITION);
		
		// Reads the logic combo of the focused condition row to decide whether a rule may be
		// edited there.
		Object logicValue = getModel().getValue(LOGICSIGNAL,rowIndex);
		//只有“如果”逻辑的行才能设置条件
		if(null != logicValue && !Boolean.parseBoolean(logicValue.toString()) && !logicValue.equals(LOGIC_CLEAR)){
		
			//构建参数
			Map<String, Object> context = new HashMap<String, Object>(4);
			// The context tells the rule dialog it edits a participant rule stored under the
			// "condrule" property of this node, and passes the serialized model for field lookup.
			String type = ConditionalRuleType.participant.toString();
			context.put("type", type);
			context.put("property", CONDRULE_ALL);
			context.put("model", getModelJsonString());
			Map<String, Object> nodeProperties = new HashMap<String, Object>(1);
			nodeProperties.put("itemId", itemId);
			context.put("nodeProperties", nodeProperties);
			Map<String, Object> params = new HashMap<String, Object>(2);
			params.put("context", context);
			
			//显示FormShowParameter
			FormShowParameter parameter = getShowParameter(CONDITION, "wf_conditionrule_update", ConditionalRuleType.getTypeName(type), params);
			//是否是默认的流程模型方案.
			parameter.setCustomParam("isDefaultScheme", getIdeViewPageCacheData("isDefaultScheme"));
			//获取当前流程模型方案ID
			parameter.setCustomParam("schemeId", getIdeViewPageCacheData("schemeId"));
			parameter.setShowTitle(false);
			//将条件配置界面关闭数据设置参数中返回进去
			Map indexMap = (Map)getReturnDataConditionFromCache(rowIndex);
			if(indexMap != null){
				Object value = indexMap.get(CONDRULE_ALL);
				if(null != value){
					parameter.setCustomParam("value", SerializationUtils.toJsonString(value));
				}
			}else{
				logger.debug("ConditionData From Cache is null!");
			}
			parameter.setResizable(true);
			showForm(parameter);
		}else{
			// Shown for "else", "clear" or empty logic rows. The tip stays visible for 3000 ms.
			getView().showTipNotification(ResManager.loadKDString("至少应该设置一个“如果”逻辑，且该“如果”逻辑后的条件不能为空。","WorkflowParticipantConfigurePlugin_3","bos-wf-formplugin",new Object[0]),Integer.valueOf(3000));
		}
	}
	
	/**
	 * 
	 *	@desc the member method description: 从缓存获取指定行的参与人数据.
	 */
	protected Object getReturnDataConditionFromCache(Integer rowIndex){
		// Reads the serialized participant list kept under the helper's cache key for the
		// participant entry.
		String pageCache = this.getPageCache().get(ParticipantConfigureHelper.getDatasCacheKey(ENTRYENTITY_ALL));
		if(WfUtils.isEmpty(pageCache)){
			return null;
		}else{
			List raturnDataList = null;
			raturnDataList = SerializationUtils.fromJsonString(pageCache, List.class);
			
			if(rowIndex != null && raturnDataList != null){
				// An index past the end yields null instead of an exception. Example: with 2
				// cached rows, row 2 returns null and row 1 returns the second map.
				if(raturnDataList.size() <= rowIndex){
					return null;
				}
				Map indexMap = (Map)raturnDataList.get(rowIndex);
				return indexMap;
			}else{
				return null;
			}
		}
	}
	
	/**
	 * 参与人列表 - 清空所有配置的参与人。
	 */
	private void deleteAll() {
		// The helper empties the participant list and returns what remains. That result becomes
		// the "participant" property and is used to rebuild the condition grid.
		List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.deleteParticipant(this, ENTRYENTITY_ALL);
		setProperty("participant", returnDataList);
		updateConditionEntity(returnDataList);
		// 无参与人时只显示添加按钮。
        if (WfUtils.isEmptyForCollection(returnDataList)) {
        	setVisibleForBtn(true);
        }
	}	
	
	/**
	 * The radio starts on "condition" if any participant carries a non-empty rule expression or
	 * plugin, otherwise on "all". The condition grid is then rebuilt from the same list.
	 */
	protected void initConditionParticipant(List<Map<String, Object>> participants){
		String condition = RADIOGROUPFIELD_VALUE_ALL;
		//设置条件界面初始化条件标志,如果有任意一个参与人有条件则为有条件,否则为无条件
		if(isConditionPart(participants)){
			condition = RADIOGROUPFIELD_VALUE_CONDITION;
		}
		initRadioGroup(condition);
		updateConditionEntity(participants);
	}
	/**
	 * 
	 *	@desc the member method description: 设置条件列表的显示值。
	 */
	protected void updateConditionEntity(List<Map<String, Object>> participants) {
		IDataModel model = this.getModel();
		// The grid is rebuilt from scratch, so its row i always matches participant i of the given
		// list. Null or empty input leaves the grid empty.
		model.deleteEntryData(ENTRYENTITY_CONDITION);

		if (participants != null && !participants.isEmpty()) {
			// 复制分录，
			model.batchCreateNewEntryRow(ENTRYENTITY_CONDITION, participants.size());
			// 设置界面数据标记，防止重复回写属性。
			getPageCache().put("initCondition", "true");
			// The flag is "true" only during this fill, so logicChanged skips cache and property
			// write-back for values set here. Resetting it to "false" afterwards re-enables user
			// edits.
			int i = 0;
			for (Map<String, Object> data : participants) {
				setRowDataCondition(model, data, i);
				i++;
			}
			// 设置界面数据标记，防止重复回写属性。
			getPageCache().put("initCondition", "false");
		}
		
	}

	/**
	 * 
	 *	@desc the member method description: 设置条件界面的“如果”、“否则”和“清除条件”的下拉框值。
	 */
	protected void setLogicSignals() {
		// A LinkedHashMap keeps the combo order: "if" maps to false, "else" to true, and a blank
		// caption to "clear". The rest of the plugin relies on these three values.
		Map<String, Object> logicSignals = new LinkedHashMap<String, Object>(3);
		logicSignals.put(ResManager.loadKDString("如果", "WorkflowParticipantConfigurePlugin_1", "bos-wf-formplugin", new Object[0]), Boolean.FALSE);
		logicSignals.put(ResManager.loadKDString("否则", "WorkflowParticipantConfigurePlugin_2", "bos-wf-formplugin", new Object[0]), Boolean.TRUE);
        logicSignals.put("", LOGIC_CLEAR);
		PluginUtil.setComboForControl(logicSignals, (ComboEdit) getControl(LOGICSIGNAL));
	}

	/**
	 * 
	 *	@desc the member method description: 根据参与人配置内容，给无条件或条件参与人单选框赋值，默认值为无条件参与人。
	 */
	private void initRadioGroup(Object radioValue){
		
		// A null value falls back to "all". The panel visibility always follows the value written.
		String realRadioValue = null == radioValue ? RADIOGROUPFIELD_VALUE_ALL : radioValue.toString();
		
		getModel().setValue(RADIOGROUPFIELD,realRadioValue);
		
		getView().setVisible(realRadioValue.equals(RADIOGROUPFIELD_VALUE_CONDITION), new String[]{FLEXPANELAP_CONDITION});
	}
	
	/**
	 *	@desc the member method description:判断是否为条件参与人
	 */
	private boolean isConditionPart(List<Map<String, Object>> participants) {
		// Returns true at the first participant whose condrule map has a non-empty "expression" or
		// "plugin". Null rules are skipped, and non-map rules are logged and skipped.
		if (participants != null && !participants.isEmpty()) {
			for (Map<String, Object> participant : participants) {
				Object condRule = participant.get(CONDRULE);
				if (condRule == null) {
					continue;
				}
				//判断规则
				if (condRule instanceof Map) {
					Map<String, Object> conditionalRule = (Map<String, Object>) condRule;
					if (WfUtils.isNotEmptyString(conditionalRule.get("expression"))
							|| WfUtils.isNotEmptyString(conditionalRule.get("plugin"))) {
						return true;
					}
				} else {
					log.debug("参与人条件规则格式不正确！" + condRule);
					continue;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 
	 *	@desc the member method description: 设置指定条件分录行的值。
	 */
	private void setRowDataCondition(IDataModel model, Map<String, Object> map, int rowIndex ) {
		// Null model, null or empty row data, or a negative index leave the row blank.
		if (model == null || map == null || map.isEmpty() || rowIndex < 0) {
			return;
		}

		//如果
		String logicSignal = getString(map.get(LOGICSIGNAL_KEY));
		// The stored defaultCondition (false, true or "clear" as text) is written only when
		// present, leaving the combo empty otherwise.
		if(!WfUtils.isEmpty(logicSignal)){
			ParticipantConfigureHelper.setIfCheck(model, LOGICSIGNAL, logicSignal, rowIndex);
		}
		//条件
		String showTxt = getString(map.get(CONDRULESHOWTEXT));
		// When no condition text was saved, it falls back to the rule's "showtext" map keyed by
		// the current request language, e.g. the entry for the session's locale string.
		if (WfUtils.isEmpty(showTxt)) {
			Map<String, Object> o = (Map<String, Object>) map.get("condrule");
			if (o != null) {
				o = (Map<String, Object>) o.get("showtext");
				if (o != null) {
					showTxt = (String) o.get(RequestContext.get().getLang().toString());
				}
			}
		}
		ParticipantConfigureHelper.setIfCheck(model, CONDITION, showTxt, rowIndex);
		//参与人
		showTxt = ParticipantConfigureHelper.getTextFromParams(map);
		ParticipantConfigureHelper.setIfCheck(model, PARTICIPANT, showTxt, rowIndex);
		
	}
	
	private String getString(Object obj){
		// Null becomes the empty string so callers can test emptiness without a null check.
		return null == obj ? "" : obj.toString();
	}
	
	/**
	 * 获取从子窗口关闭后的返回数据。
	 * 
	 * @param evt
	 *            控制层的所有事件
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// The action id is lowercased with the default locale before matching. All case labels are
		// lowercase constants, so the comparison ignores case.
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();

		switch (actionId.toLowerCase(Locale.getDefault())) {
        case OPERATION_ADD:
        case OPERATION_MODIFY:
        	setCloseDataForParticipant(actionId,returnData);
    	    break;
        case CONDITION:
        	// A non-Map return gives an empty list. The property is written only when the dialog
        	// returned something, so cancelling leaves the rules unchanged.
        	List<Map<String, Object>> returnDataList =  setCloseDataForCondition(returnData);
        	if (returnData != null) {
        		setProperty("participant", returnDataList);
            }
        	break;
        case DISPLAYINFO:
        	// The chosen text is shown in the field and stored with displaySetting=true, so the
        	// next load keeps showing it.
        	if(evt.getReturnData() instanceof Map){
        		Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
        		String value = (String)returnDataMap.get("settingValue");
        		getModel().setValue(DISPLAYINFO, value);
        		setProperties("displayInfo", value, "displaySetting", Boolean.valueOf(true));
    		}
        	break;
        default:
        	super.closedCallBack(evt);
        	break;
        }
	}
	
	/**
	 * 
	 *	@desc the member method description: 设置指定参与人table的数据.
	 */
	private void setCloseDataForParticipant(String actionId,Object returnData) {
    	// Any non-Map result, such as a cancelled dialog, changes nothing.
    	if(returnData instanceof Map){
    		// The helper adds or replaces the participant row and returns the full list. The
    		// property and the condition grid are then refreshed from that list so both grids stay
    		// aligned.
    		List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.setParticipantEntryValue(this,getParticipantEntryInfo((Map<String, Object>) returnData),actionId);
    		setProperty("participant", returnDataList);
    		updateConditionEntity(returnDataList);
    		// After the first add the list has rows, so the full toolbar replaces the standalone
    		// add button.
    		if(OPERATION_ADD.equalsIgnoreCase(actionId)){
    			setVisibleForBtn(false);
    		}
    	}
	}
	
	protected List<Map<String, Object>> setCloseDataForCondition(Object returnData) {
		List<Map<String, Object>> returnDataList = new ArrayList<Map<String, Object>>();
		if (returnData instanceof Map) {
			Map<String, Object> data = (Map<String, Object>) returnData;
			// 获取当前选中行。
        	int rowIndex = getFocusRowIndex(ENTRYENTITY_CONDITION);
			
			String conditionshowtext = null;
			Object expression = null;
			// An empty returned map clears the row's text and expression, but it is still stored
			// as an empty condrule.
			if (!data.isEmpty()) {
				conditionshowtext = DesignerPluginUtil.getLocaleValue(data.get("showtext"));
				expression = data.get("expression");
			}
			
			getModel().setValue(CONDITION, conditionshowtext,rowIndex);
			
			//把返回的数据转换成：{condrule：{},conditionExpression:'',condruleshowtext:''}
			Map<String, Object> condrule = new HashMap<String, Object>();
			// Wraps the dialog map into the three keys a participant row keeps for its condition:
			// the raw rule, its expression and its localized display text.
			condrule.put(CONDRULE, data);
			condrule.put(CONDITIONEXPRESSION, expression);
			condrule.put(CONDRULESHOWTEXT, conditionshowtext);
			
			returnDataList = setReturnDataToCacheByCondition(rowIndex, condrule,OPERATION_MODIFY);
		}
		return returnDataList;
	}
	
	/**
	 * 
	 *	@desc the member method description: 通过缓存集合来设置指定行index，及值,返回设置结果。
	 */
	private List<Map<String, Object>> setReturnDataToCacheByCondition(int rowIndex,Map<String, Object> data,String operation){
		
		//从缓存拿出原始数据，进行修改
		Map<String, Object> originalMap = ParticipantConfigureHelper.getReturnDataMapFromCache(this, ENTRYENTITY_ALL, rowIndex);
		if(null != originalMap){
			originalMap.putAll(data);
		}else{
			originalMap = data;
		}
		
		// The helper stores the row back at the index using the given operation and returns the
		// whole updated list.
		List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.setReturnDataToCache(this, ENTRYENTITY_ALL, originalMap, rowIndex, operation);
		return returnDataList;
	}
	
	/**
	 * 属性值变化处理；显示信息或条件被清空时，同步清除对应的属性值。
	 */
	@Override
	protected void propertyChanged(String name, Object newValue,Object oldValue, int rowIndex) {
		
		// Dispatches field changes. The radio, logic combo, display info and condition cell have
		// their own handling.
		switch (name) {
        case RADIOGROUPFIELD:
        	participantRadioChanged(name,newValue);
        	break;
        case LOGICSIGNAL:
        	logicChanged(newValue, true, oldValue); 
        	break;
        // Business model and sign type changes are consumed here and never reach the parent
        // handler.
        case "businessmodel":
        case SIGNTYPE:
    		break;
		case DISPLAYINFO: {
			// A blank display-info field removes the stored text but keeps displaySetting=true, so
			// the choice to show nothing persists.
			if (newValue == null || "".equals(newValue.toString().trim())) {
				setProperties("displayInfo", null, "displaySetting", Boolean.valueOf(true));
			}
		}
		break;
		case CONDITION: {
			// Blanking the condition cell wipes that row's rule, expression and text in the cache,
			// then republishes the participant list. Rows with no cached data are ignored.
			if (newValue == null || "".equals(newValue.toString().trim())) {
				Map indexMap = (Map) getReturnDataConditionFromCache(rowIndex);
				if (indexMap != null) {
					//从缓存拿出原始数据，进行修改
					Map<String, Object> originalMap = ParticipantConfigureHelper.getReturnDataMapFromCache(this, ENTRYENTITY_ALL, rowIndex);
					originalMap.put(CONDRULE, null);
					originalMap.put(CONDITIONEXPRESSION, null);
					originalMap.put(CONDRULESHOWTEXT, null);
			    	List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.setReturnDataToCache(this, ENTRYENTITY_ALL, originalMap, rowIndex, OPERATION_MODIFY);
					setProperty("participant", returnDataList);
				}
			}
		}
		break;
		default:
			super.propertyChanged(name, newValue, oldValue, rowIndex);
		}
	}
	
	/**
	 * 当参与人条件的“如果”发生改变时，触发此函数。
	 * @param newValue 新值
	 * @param needUpProperty 是否更新当前属性
	 * @param oldValue 旧值
	 */
	protected void logicChanged(Object newValue, boolean needUpProperty, Object oldValue) {
		//如果正在初始化的时候不执行.
		Boolean initCondition = Boolean.valueOf(getPageCache().get("initCondition"));
		if(!initCondition){
			Map<String, Object> data = new HashMap<String, Object>();
			// Choosing "clear" stores null as the row's logic. "if" and "else" store their Boolean
			// values.
			boolean isClearCondition = LOGIC_CLEAR.equals(newValue);
			data.put(LOGICSIGNAL_KEY, isClearCondition?null:newValue);
			int rowIndex = getFocusRowIndex(ENTRYENTITY_CONDITION);
			if(null != newValue){
				boolean isLogicOtherForNew = Boolean.parseBoolean(newValue.toString());
				//只能设置一个“否则”，多则前台提示并还原。
				if(isLogicOtherForNew){
					boolean isRestoreSettingLogic = restoreSettingLogic();
					if(isRestoreSettingLogic){
						needUpProperty = false;
						getModel().setValue(LOGICSIGNAL, oldValue, rowIndex);
						getView().showTipNotification(ResManager.loadKDString("已经设置“否则”条件，不可重复设置。", "WorkflowParticipantConfigurePlugin_4", "bos-wf-formplugin", new Object[0]), 3000);
						return;
					}
				}
				//逻辑是“否则”或“清除条件”的时候需要清除条件
				if(isLogicOtherForNew || isClearCondition){
					data.put(CONDRULE, null);
					data.put(CONDITIONEXPRESSION, null);
					data.put(CONDRULESHOWTEXT, null);
					getModel().setValue(CONDITION, null,rowIndex);
				}
			}
			
			// The logic change (and any cleared rule) is merged into the focused row's cached
			// data.
			List<Map<String, Object>> returnDataList = setReturnDataToCacheByCondition(rowIndex, data,OPERATION_MODIFY);
			
			//如果需要更新当前属性值，再更新
			if(needUpProperty){
				setProperty("participant", returnDataList);
			}
		}
	}
	
	/**
	 * 参与人条件中只能设置一个“否则”。
	 * @return 返回值是否需要还原缺省条件 ： true为需要还原，设置后的“否则”的条件大于1个，需要还原，false为不需要还原。
	 */
	private boolean restoreSettingLogic(){
		//判断列表中是否有两个或两个以上的“否则”信号.
		DynamicObjectCollection collection = getModel().getEntryEntity(ENTRYENTITY_CONDITION);
		// Counts rows whose logic parses as true ("else"). Example: rows if, else, else gives 2,
		// so the caller reverts; rows if, else gives 1, so the change is allowed.
		if(null != collection && !collection.isEmpty()){
			Object defaultConditionObj = null;
			int defaultConditionCount = 0;
			for(DynamicObject obj : collection){
				if(null != obj){
					defaultConditionObj = obj.get(LOGICSIGNAL);
					if(null != defaultConditionObj && Boolean.parseBoolean(defaultConditionObj.toString()))
						defaultConditionCount++;
				}
			}
			
			if(defaultConditionCount > 1){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 
	 *	@desc the member method description:根据参与人无条件或者有条件变更来判断条件列表的显示、隐藏.
	 */
	private void participantRadioChanged(String name, Object newValue) {
		
		// The cached list may be null when no participant has been configured.
		List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.getReturnDataListFromCache(this,ENTRYENTITY_ALL);
		
		// Switching to conditional mode without participants only warns for 2000 ms. The switch
		// itself still happens.
		if(newValue.equals(RADIOGROUPFIELD_VALUE_CONDITION) && null == returnDataList){
			getView().showTipNotification(ResManager.loadKDString("还未设置参与人，建议先设置参与人。","WorkflowParticipantConfigurePlugin_6","bos-wf-formplugin",new Object[0]),Integer.valueOf(2000));
		}

		getView().setVisible(newValue.equals(RADIOGROUPFIELD_VALUE_CONDITION), new String[]{FLEXPANELAP_CONDITION});
		
		// Returning to "all" strips every rule before the radio value is stored as a property.
		if(newValue.equals(RADIOGROUPFIELD_VALUE_ALL)){
			setClearCondrule(returnDataList);
		}
		//通过设置属性来设置参与人是否有条件。
		setProperty(name, newValue);
	}
	
	/**
	 * 
	 *	@desc the member method description: 清除参与人列表所有条件。
	 */
	private void setClearCondrule(List<Map<String, Object>> returnDataList){
		if(null != returnDataList && 0 != returnDataList.size()){
			for(Map<String, Object> map : returnDataList){
				// Removes the rule keys and resets the logic to null on every cached row, then
				// writes the list back to the cache, the property and the condition grid.
				map.remove(CONDRULE);
				map.remove(CONDITIONEXPRESSION);
				map.remove(CONDRULESHOWTEXT);
				map.put(LOGICSIGNAL_KEY, null);
			}
			getPageCache().put(ParticipantConfigureHelper.getDatasCacheKey(ENTRYENTITY_ALL), SerializationUtils.toJsonString(returnDataList));
			//通过设置属性来清除所有的缺省条件。
			setProperty("participant", returnDataList);
			updateConditionEntity(returnDataList);
		}
	}

	/**
	 *	@desc the member method description: 根据数据获取参与人信息
	 */
	protected ParticipantEntryInfo getParticipantEntryInfo(Map<String, Object> data){
		// With row data, the entry info carries that data for the helper to write. Without it,
		// only the field keys are passed.
		if(data != null){
			return new ParticipantEntryInfo(ENTRYENTITY_ALL,IMAGEURL,VALUE_SHOWTEXTPRE,SHOWVALUE, data);
		}
		return new ParticipantEntryInfo(ENTRYENTITY_ALL,IMAGEURL,VALUE_SHOWTEXTPRE,SHOWVALUE);
	}
	
	/**
     * 界面关闭前清除参与人修改之前的分录数据.
     * 
     */
	@Override
    public void beforeClosed(BeforeClosedEvent e) {
		// Dropping the cached rows on close means a reopened page reloads them from the cell
		// properties.
		super.beforeClosed(e);
		//界面关闭，清除分录修改前的数据.
		getPageCache().remove(ParticipantConfigureHelper.getDatasCacheKey(ENTRYENTITY_ALL));
    }
    
	
	@Override
    public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
		// Handles only moves in the participant list. Moves in the condition grid are ignored
		// here.
		if(!ENTRYENTITY_ALL.equals(e.getEntryProp().getName())){
			return;
		}
		String participantEntryEntityStr = getPageCache().get(RETURNDATAALLLISTPARTICIPANTENTRYENTITY);
		if(WfUtils.isEmpty(participantEntryEntityStr)){
			return;
		}
		List<Map<String,Object>> participantEntryEntityList = SerializationUtils.fromJsonStringToList(participantEntryEntityStr,Map.class);
		int focusIndex = 0;
		int[] focusIndexs = e.getRowIndexs();
		if(focusIndexs != null && focusIndexs.length > 0){
			focusIndex = focusIndexs[0];
		}
		// Swaps the moved row with the one above it. Example: row 2 moved up swaps cache items 1
		// and 2. Row 0 is skipped because focusIndex must be positive.
		if(participantEntryEntityList != null && participantEntryEntityList.size() >= focusIndex && focusIndex > 0){
			Map<String,Object> temporaryParticipant = participantEntryEntityList.get(focusIndex - 1);
			participantEntryEntityList.set(focusIndex - 1, participantEntryEntityList.get(focusIndex));
			participantEntryEntityList.set(focusIndex, temporaryParticipant);
			getPageCache().put(RETURNDATAALLLISTPARTICIPANTENTRYENTITY,SerializationUtils.toJsonString(participantEntryEntityList));
			
			// 移动分录行后重置参与人id防止重复
			participantIdChange(participantEntryEntityList);
			
			setProperty("participant", participantEntryEntityList);
			// The condition grid row at the same index is selected, and its own move-up operation
			// runs so the grid stays aligned with the participant list.
			EntryGrid conditionEntryentity = (EntryGrid) getControl(ENTRYENTITY_CONDITION);
			conditionEntryentity.getEntryState().selectRow(focusIndex);
			getView().invokeOperation("moveupconditionentry");
		}
	}
	
	@Override
	public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
		if(!ENTRYENTITY_ALL.equals(e.getEntryProp().getName())){
			return;
		}
		String participantEntryEntityStr = getPageCache().get(RETURNDATAALLLISTPARTICIPANTENTRYENTITY);
		if(WfUtils.isEmpty(participantEntryEntityStr)){
			return;
		}
		List<Map<String,Object>> participantEntryEntityList = SerializationUtils.fromJsonStringToList(participantEntryEntityStr,Map.class);
		// Only the first selected row is taken as the moved row.
		int focusIndex = e.getRowIndexs()[0];
		// Swaps the moved row with the one below it. Example: with 3 rows, row 1 swaps with row 2,
		// while row 2 is skipped because no row follows it.
		if(participantEntryEntityList != null && participantEntryEntityList.size() > focusIndex + 1){
			Map<String,Object> temporaryParticipant = participantEntryEntityList.get(focusIndex + 1);
			participantEntryEntityList.set(focusIndex + 1, participantEntryEntityList.get(focusIndex));
			participantEntryEntityList.set(focusIndex, temporaryParticipant);
			getPageCache().put(RETURNDATAALLLISTPARTICIPANTENTRYENTITY,SerializationUtils.toJsonString(participantEntryEntityList));
			
			// 移动分录行后重置参与人id防止重复
			participantIdChange(participantEntryEntityList);
			
			setProperty("participant", participantEntryEntityList);
			EntryGrid conditionEntryentity = (EntryGrid) getControl(ENTRYENTITY_CONDITION);
			// The condition grid mirrors the move by selecting the same row and running its
			// move-down operation.
			conditionEntryentity.getEntryState().selectRow(focusIndex);
			getView().invokeOperation("movedownconditionentry");
		}
	}
	
	private void participantIdChange(List<Map<String,Object>> participantEntryEntityList){
		// 移动分录行后重置参与人id防止重复
		if("false".equals(getIdeViewPageCacheData("isDefaultScheme")) && WfUtils.isEmpty(getPageCache().get("participantRearrangement"))){
			
			// Requests one new id per participant and assigns them in list order after the swap,
			// replacing each row's "id".
			long[] ids = ORM.create().genLongIds("wf_participantmodel", participantEntryEntityList.size());
			for (int i = 0 ; i < ids.length; i ++) {
				Map<String,Object> participantEntryEntity = participantEntryEntityList.get(i);
			    participantEntryEntity.put("id",ids[i]);
			}
			getPageCache().put("participantRearrangement","true");
		}
	}
	
	/**
	 * 无参与人时，只显示添加按钮，隐藏其他按钮。
	 * @param isVisible 是否显示添加按钮
	 */
	private void setVisibleForBtn(Boolean isVisible){
		// True shows only the standalone add button. False hides it and shows the toolbar add,
		// edit, delete and both move buttons.
		this.getView().setVisible(isVisible, BUTTONAP_ADD);
		this.getView().setVisible(!isVisible,BTN_ADD_ALL,BTN_EDIT_ALL,BTN_DEL_ALL,"moveup","movedown");
	}
}
