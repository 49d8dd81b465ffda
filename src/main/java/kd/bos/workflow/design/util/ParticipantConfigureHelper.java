/*
 * Backs a workflow designer's participant grid. It opens a modal picker form to add or edit
 * participants, keeps every grid row's participant data as a JSON list in the page cache, and
 * writes a prefix, an icon and a value text into each grid row. For each entry the page cache
 * holds two keys: the serialized list, and the row index being edited (-1 for an add).
 * addParticipant and modifyParticipant store that index before the picker opens, and
 * setParticipantEntryValue reads it back when the picker returns, so the calls must come in that
 * order. A second group of static methods edits participant lists directly inside a BPMN model
 * JSON string. They cover the node's main list, its circulate list, its auto-coordinate list and a
 * message's receivers. Each returns the re-serialized model, or the input string when required
 * arguments or the node are missing.
 */
package kd.bos.workflow.design.util;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.design.plugin.model.ParticipantEntryInfo;
import kd.bos.workflow.design.plugin.participant.handler.AbstractParticipantHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantBillHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantCustomRelationHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantExtHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantOrgHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantPersonHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantPluginHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantPositionHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantProcHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantRoleHandler;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.persistence.entity.config.ParticipantModelCfgEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.ParticipantHelper;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;

/**
 * Stateless static helpers. All per-page state lives in the plugin's page cache, under keys built
 * from the entry id.
 */
public class ParticipantConfigureHelper {
	
	 private static Log log = LogFactory.getLog(ParticipantConfigureHelper.class);
	 
	 /**
	  * Used twice: as the prefix of the cache key for the row being edited, and as a key inside
	  * the participant map handed to the picker.
	  */
	 private static final String ROW_INDEX = "rowIndex";
	 private static final String RD_KEY_PART = "part";
	 private static final String RD_KEY_CONTEXT = "context";
	 /**
	  * Name of the picker parameter that carries the row's text, which is stored in the
	  * participant map under VALUE_SHOWTEXT.
	  */
	 private static final String SHOWVALUE = "participant_showvalue";
	 private static final String VALUE_SHOWTEXT = "valueshowtext";
	 
	 private static final String RETURNDATALIST = "returnDataAllList";
	 
	 private static final String TYPE_ITEM_RELATION = "relation";
	 private static final String TYPE_ITEM_ROLE = "role";
	 public static final String TYPE_ITEM_PERSON = "person";
	 public static final String TYPE_ITEM_PLUGIN = "plugin";
		
	 public static final String TYPE_ITEM_POSITION = "position";
	 
	 public static final String OPERATION_ADD = "operation_add";
	 public static final String OPERATION_MODIFY = "operation_modify";
	 public static final String OPERATION_DELETE = "operation_delete";
	 public static final String IMAGEURL = "participant_picture";
	 public static final String VALUE_SHOWTEXTPRE = "participant_showvaluepre";
	 public static final String REFERENCEPERSONSCENE = "referencePersonScene";

	 /**
	  * One key per entry, so several participant grids on one page keep separate lists. For
	  * example, entry "entryentity" gives "returnDataAllList_entryentity".
	  */
	 public static String getDatasCacheKey(String entryId) {
		 return String.format("%s_%s", RETURNDATALIST, entryId);
	 }
	 
	 /**
	  * Companion key to getDatasCacheKey. For entry "entryentity" it is "rowIndex_entryentity",
	  * and it holds the index as a decimal string.
	  */
	 private static String getCachedRowIndexKey(String entryId) {
		 return String.format("%s_%s", ROW_INDEX, entryId);
	 }
		
	 /**
	  * 点击“增加参与者”按钮
	 * @param plugin
	 * @param entryId
	 * @param itemId
	 * @param modelJson
	 * @param actionId
	 */
	public static void addParticipant(AbstractFormPlugin plugin, String entryId, String itemId, String modelJson, String actionId){
		// Same as the six-argument form with the message-receive flag off.
		addParticipant(plugin, entryId, itemId, modelJson, actionId, false);
	}
	
	public static void addParticipant(AbstractFormPlugin plugin, String entryId, String itemId, String modelJson, String actionId, boolean isMessageReceive){
		// -1 marks add mode. When the picker returns, setParticipantEntryValue sees a negative
		// index and creates a new row. Without this reset, an index left over from an earlier
		// modify would make the add overwrite that row.
		setModificationRowIndex(plugin, entryId, -1);
		// No preset page id is passed here, so the picker opens on its default page; only a modify
		// sets "openpagebyformid".
		FormShowParameter parameter = getFormShowParameter(plugin, itemId, modelJson, null, actionId);
		if (isMessageReceive) {
			// The flag travels as the string "true", not as a Boolean.
			parameter.getCustomParams().put("isMessageReceive", "true");
		}
		// The picker's result comes back to the plugin through the close callback tagged with
		// actionId, not through this method.
		plugin.getView().showForm(parameter);
	}
	
	 /**
	  * 点击“修改”按钮
	 * @param plugin
	 * @param entryId
	 * @param itemId
	 * @param modelJson
	 * @param actionId
	 */
	public static void modifyParticipant(AbstractFormPlugin plugin, String entryId, String itemId, String modelJson, String actionId){
		modifyParticipant(plugin, entryId, itemId, modelJson, actionId, false);
	}
	
	public static void modifyParticipant(AbstractFormPlugin plugin, String entryId, String itemId, String modelJson, String actionId, boolean isMessageReceive){
		// isChooseRecord shows a tip and returns -1 when the grid is empty or no row is selected;
		// nothing opens in that case.
		int row = isChooseRecord(plugin, StandardTips.notSelectRowTips(), entryId);
		if (row > -1) {
			IFormView view = plugin.getView();
			// Remembered so the returned data replaces this row instead of adding one.
			setModificationRowIndex(plugin, entryId, row);
			//从cache中取出分录行数据
			Map<String, Object> partMap = getReturnDataMapFromCache(plugin, entryId, row);
			if(partMap ==  null) {
				log.debug( "The data from cache is null!");
				// An empty map lets the lookups below yield null instead of throwing, and the
				// picker then opens with blank values.
				partMap = new HashMap<String, Object>();
			}
			//获取保存的openpagebyformid的值
            String formId = (String) partMap.get("openpagebyformid");
            // Read once, so every mapping below uses the same switch value.
            boolean enableNewPartRelationForm = WfConfigurationUtil.isEnableNewPartRelationForm();
			//人员界面换成用户树列表界面，关系界面按开关切换新旧版本
			if(WfUtils.isNotEmpty(formId) && "wf_part_person".equals(formId)) {
				formId = "bos_usertreelistf7_part";
			}
			else if("wf_part_relation".equals(formId) && enableNewPartRelationForm) {
				formId = "wf_part_relation_new";
			}
			else if("wf_part_relation_new".equals(formId) && !enableNewPartRelationForm) {
				formId = "wf_part_relation";
			}
			//未启用新参与者页面时，流程参与者界面改用关系界面
			if("wf_participantproc".equals(formId) && !"true".equals(WfConfigurationUtil.getConfigCenterVal("useNewParticipantPage"))) {
				formId = enableNewPartRelationForm ? "wf_part_relation_new" : "wf_part_relation";
			}
           
			// The row index also rides inside the participant map passed as the "part" parameter.
			partMap.put(ROW_INDEX, row);
			FormShowParameter parameter = getFormShowParameter(plugin, itemId, modelJson, formId, actionId);
			parameter.setCustomParam(RD_KEY_PART, partMap);
			Object selectedType = partMap.get("selectedType");
			// Falls back to "type" when "selectedType" is empty. For example, {type: "role"} with
			// no selectedType sends "role".
			parameter.setCustomParam("selectedType", WfUtils.isEmptyString(selectedType)
            		? partMap.get("type")
            		: partMap.get("selectedType"));
            parameter.setCustomParam("value", partMap.get("value"));
            parameter.setCustomParam("type", partMap.get("type"));
            // String.valueOf turns a missing id into the text "null", not a null parameter.
            parameter.setCustomParam("ID", String.valueOf(partMap.get("id")));
            parameter.setCustomParam(SHOWVALUE, partMap.get(VALUE_SHOWTEXT));
            if (isMessageReceive) {
            	parameter.getCustomParams().put("isMessageReceive", "true");
            }
            Object isRequired = partMap.get("required");
            // Sent as a string, and as "" when the row has no required flag.
            parameter.setCustomParam("required", WfUtils.isEmptyString(isRequired) ? "" : isRequired.toString());
            view.showForm(parameter);
		}
	}
	
	/**
	 * 点击“删除”按钮
	 * @param plugin
	 * @param entryId
	 * @return
	 */
	public static List<Map<String, Object>> deleteParticipant(AbstractFormPlugin plugin, String entryId){
		// Returns the cached list after the operation. Callers get the current list even when
		// nothing was deleted.
		List<Map<String, Object>> returnDataList = null;
		try{
			int rowIndex = isChooseRecord(plugin, StandardTips.notSelectRowTips(), entryId);
			if (rowIndex > -1) {
				IDataModel model = plugin.getView().getModel();
				// The grid row is removed first, then the cache entry at the same index, which
				// keeps the two lists aligned.
				model.deleteEntryRow(entryId, rowIndex);
				
				//删除cache数据 ，判断分录是否有数据，如果没有则隐藏分录
				returnDataList = setReturnDataToCache(plugin, entryId, null, rowIndex, OPERATION_DELETE);
				// The grid is hidden once its last row is gone; setParticipantEntryValue shows it
				// again on the next add.
				if (model.getEntryRowCount(entryId) < 1) {
					plugin.getView().setVisible(Boolean.FALSE, new String[]{entryId});
				}
			} else {
				// No row selected: nothing changes, and the cached list is returned as is.
				returnDataList = getReturnDataList(plugin.getPageCache().get(getDatasCacheKey(entryId)));
			}
			return returnDataList;
		} catch (Exception e) {
			// On any exception the error is logged and whatever the cache holds at that moment is
			// returned; a grid row removed before the failure stays removed.
			log.error("deleteParticipant error:", e);
			returnDataList = getReturnDataList(plugin.getPageCache().get(getDatasCacheKey(entryId)));
			return returnDataList;
		}
	}

	/**
	 * Clears the grid and hides it, then resets the cached list. The row-index key is left
	 * unchanged.
	 */
	public static void deleteAllParticipants(AbstractFormPlugin plugin, String entryId) {
		String cacheKey = getDatasCacheKey(entryId);
		IFormView view = plugin.getView();
		IDataModel model = view.getModel();
		model.deleteEntryData(entryId);
		view.setVisible(Boolean.FALSE, new String[]{entryId});
		
		// "[]" parses back to an empty list in getReturnDataList, so a later add starts from index
		// 0.
		plugin.getPageCache().put(cacheKey, "[]");
	}
	
	/**
	 * 保存人员和关系增加参与者页面的参数及值至cache
	* @param map  需要保存的参数值
	 */
	public static List<Map<String, Object>> setReturnDataToCache(AbstractFormPlugin plugin, String entryId, 
			Map<String, Object> map, int rowIndex, String operation) {
		// Works on a copy, so adding "property" never changes the caller's map.
		Map<String, Object> ret = new HashMap<String, Object>();
		if(null != map) {
			ret.putAll(map);// 保証原数据不受影响
		}
		String cacheKey = getDatasCacheKey(entryId);
		String pageCache = plugin.getPageCache().get(cacheKey);
		// A missing or empty cache value yields a fresh empty list, so the first add works without
		// prior initialisation.
		List<Map<String, Object>> returnDataList = getReturnDataList(pageCache);

		// The "participant" property tag is added only to rows that are stored, that is for add
		// and modify.
		if (!OPERATION_DELETE.equals(operation)) {
			ret.put("property", "participant");
		}
		
		if (OPERATION_ADD.equals(operation)) {
			// Inserts at rowIndex, so the index must not exceed the list size. From
			// setParticipantEntryValue, the new grid row's index equals the old row count, which
			// matches the list size while the two stay aligned, so the map is appended.
			returnDataList.add(rowIndex, ret);
		} else if (OPERATION_MODIFY.equals(operation)) {
			// 编辑保存时，保留原参与者上的条件规则属性
			Map<String, Object> oldParticipant = returnDataList.get(rowIndex);
			Object condrule = oldParticipant.get("condrule");
			// An old condition value is copied only when the new map has no such key at all. A key
			// present with a null value counts as present and wins. For example, new {type:"role"}
			// and old {condrule:"r1"} give {type:"role", condrule:"r1", …}.
			if (!ret.containsKey("condrule") && condrule != null) {
				ret.put("condrule", condrule);
			}
			Object conditionExpression = oldParticipant.get("conditionExpression");
			if (!ret.containsKey("conditionExpression") && conditionExpression != null) {
				ret.put("conditionExpression", conditionExpression);
			}
			Object condruleshowtext = oldParticipant.get("condruleshowtext");
			if (!ret.containsKey("condruleshowtext") && condruleshowtext != null) {
				ret.put("condruleshowtext", condruleshowtext);
			}
			Object defaultCondition = oldParticipant.get("defaultCondition");
			if (!ret.containsKey("defaultCondition") && defaultCondition != null) {
				ret.put("defaultCondition", defaultCondition);
			}
			// Replaces the whole element, so other keys of the old row that the picker did not
			// return are dropped.
			returnDataList.set(rowIndex, ret);
		} else if (OPERATION_DELETE.equals(operation)) {
			// Any other operation string leaves the list unchanged, but it is still written back
			// below.
			returnDataList.remove(rowIndex);
		}
		
		// The whole list is re-serialized on every call. The returned list is the same instance
		// that was just stored.
		String data = SerializationUtils.toJsonString(returnDataList);
		plugin.getPageCache().put(cacheKey, data);
		return returnDataList;
	}
	
	/**
	 * Empty or missing cache text gives a new empty list; otherwise the text is parsed, and the
	 * element maps are typed only by an unchecked cast.
	 */
	private static List<Map<String, Object>> getReturnDataList(String cacheData) {
		List<Map<String, Object>> returnDataList = null;
		if(WfUtils.isEmpty(cacheData)) {
			returnDataList = new ArrayList<Map<String, Object>>();
		} else {
			returnDataList = (List<Map<String, Object>>)SerializationUtils.fromJsonString(cacheData, List.class);
		}
		return returnDataList;
	}
	
	/**
	 * Stored as a decimal string and read back by getModificationRowIndex.
	 */
	private static void setModificationRowIndex(AbstractFormPlugin plugin, String entryId, int index) {
		plugin.getPageCache().put(getCachedRowIndexKey(entryId), String.valueOf(index));
	}
	
	/**
	 * A missing value means add mode, as -1. A non-numeric value would make Integer.parseInt throw
	 * NumberFormatException.
	 */
	private static int getModificationRowIndex(AbstractFormPlugin plugin, String entryId) {
		String index = plugin.getPageCache().get(getCachedRowIndexKey(entryId));
		if (WfUtils.isEmpty(index)) {
			return -1;
		}
		return Integer.parseInt(index);
	}
	
	/**
	 * Builds the picker's show parameters, with a context that names the participant rule type,
	 * the model JSON and the node's itemId.
	 */
	private static FormShowParameter getFormShowParameter(AbstractFormPlugin plugin, String itemId, String modelJson, String openFormId, String actionId){
		// 打开人员关系
		FormShowParameter parameter = new FormShowParameter();
		// Default picker form; it is replaced further down when the new-page switch is on.
		parameter.setFormId("wf_participant_assist");
		// The close event goes to the given plugin with actionId as its tag, which is how the add
		// or modify result is routed back.
		parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
		if (null != openFormId) {
			// Only modify passes a page id; for add it stays unset.
			parameter.setCustomParam("openpagebyformid", openFormId);
		}
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("type", ConditionalRuleType.participant.toString());
		context.put("model", modelJson);
		context.put("property", "participant");
		Map<String, Object> nodeProperties = new HashMap<String, Object>();
		nodeProperties.put("itemId", itemId);
		context.put("nodeProperties", nodeProperties);
		// Copies "needSourceElement" from the current view's own show parameters, so the picker
		// sees the same setting.
		parameter.setCustomParam("needSourceElement", plugin.getView().getFormShowParameter().getCustomParam("needSourceElement"));
		parameter.setCustomParam(RD_KEY_CONTEXT, context);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setShowTitle(false);
		parameter.setHasRight(true);
		// Likewise forwards "referencePersonScene" from the caller's show parameters.
		parameter.setCustomParam("referencePersonScene", plugin.getView().getFormShowParameter().getCustomParam("referencePersonScene"));
		// Only the exact string "true" switches to the new picker form; any other value, or none,
		// keeps the old one.
		Object useNewParticipantPage = WfConfigurationUtil.getConfigCenterVal("useNewParticipantPage");
		if("true".equals(useNewParticipantPage)) {
			parameter.setFormId("wf_participant_assist_new");
		}
		return parameter;
	}
	
	 /**
	 * 判断分录是否有数据及是否选中行
	 * @param plugin
	 * @param tips
	 * @param entryId
	 * @return
	 */
	private static int isChooseRecord(AbstractFormPlugin plugin, String tips, String entryId){
		// Returns the selected row index, or -1. For an empty or missing entry it shows the
		// caller's tip; for a filled grid with no selection it shows the standard not-selected
		// tip.
		int rowIndex = -1;
		IFormView view = plugin.getView();
		IDataModel model = view.getModel();
		DynamicObjectCollection dynamicObjectCollection = model.getEntryEntity(entryId);
		if(dynamicObjectCollection == null || 0 == dynamicObjectCollection.size()){
			view.showTipNotification(tips, 1000);
		} else {
			rowIndex = getFocusRowIndex(view, entryId);
			if(rowIndex < 0){
				view.showTipNotification(StandardTips.notSelectRowTips(), 1000);
			} 
		}
		return rowIndex;
	}
 
	
	/**
	 * Returns the first selected row when several are selected, and -1 when none are. It assumes
	 * the control with this key is an EntryGrid; any other control type fails the cast.
	 */
	public static int getFocusRowIndex(IFormView view,String entryName) {
		EntryGrid grid = (EntryGrid) view.getControl(entryName);
		int[] selectRows = grid.getEntryState().getSelectedRows();
		if(selectRows != null && selectRows.length > 0){
			return selectRows[0];
		}
		return -1;
   }
	
	
	/**
	 * Returns null when the key is absent, unlike getReturnDataList, which returns an empty list.
	 * Callers must handle null.
	 */
	public static List<Map<String, Object>> getReturnDataListFromCache(AbstractFormPlugin plugin, String entryId) {
		String pageCache = plugin.getPageCache().get(getDatasCacheKey(entryId));
        if(null == pageCache){
            return null;
        }
        List<Map<String, Object>> returnDataList = (List<Map<String, Object>>)SerializationUtils.fromJsonString(pageCache, List.class);
        return returnDataList;
	}
	
	public static Map<String, Object> getReturnDataMapFromCache(AbstractFormPlugin plugin, String entryId, int rowIndex) {
		List<Map<String, Object>> returnDataList = getReturnDataListFromCache(plugin, entryId);
		// The size check guards only the upper end. Callers pass a non-negative row, which
		// modifyParticipant guarantees because it returns early on -1.
		if (returnDataList != null && returnDataList.size() > rowIndex) {
			return returnDataList.get(rowIndex);
		}
		return null;
	}
	
	 /**
     * 初始化参与者分录数据
     * @param plugin
     * @param info  分录信息
     * @param participantList 参与者数据
     */
    public static void initParticipantEntryEntity(AbstractFormPlugin plugin, ParticipantEntryInfo info, 
    	List<Map<String, Object>> participantList){
    	// Does nothing for a null or empty list; the grid and the cache stay as they were.
    	if (participantList == null || participantList.isEmpty()) {
    		return;
    	}
    	// All rows are created first, so each loop pass can write row 0..n-1 by index.
    	plugin.getView().getModel().batchCreateNewEntryRow(info.getEntryId(), participantList.size());
    	List<Map<String, Object>> returnDataList = new ArrayList<Map<String, Object>>();
    	int index = 0;
		for (Map<String, Object> data : participantList) {
			// A null element is treated as an empty map, so the cache still gets an element at
			// that index and stays aligned with the grid.
			Map<String, Object> map = new HashMap<String, Object>();
			if(data != null) {
				map.putAll(data);
			}
			// The cache copy is taken before setEntryEntityAllMap adds prefix and picture keys.
			// The cache therefore holds the raw participant, while the row data also carries the
			// display values.
			Map<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.putAll(map);
			returnDataList.add(index, tempMap);
			// The same info object is reused each pass; its row data and index describe only the
			// current row.
			info.setRowData(map);
			info.setRowIndex(index);
			//赋值给界面，用于显示
	    	setEntryEntityAllMap(info.getRowData(), info.getPictureId(), info.getPrefixId());
	    	setRowDataAll(plugin.getView().getModel(), info);
			index++;
		}
		String data = SerializationUtils.toJsonString(returnDataList);
		// Written once after the loop, replacing any list cached earlier for this entry.
		plugin.getPageCache().put(getDatasCacheKey(info.getEntryId()), data);
    	
    }
    
    /**
     * 设置参与者分录行数据
     * @param plugin
     * @param info 分录信息及需要保存的行数据
     * @param actionId 操作标识
     */
    public static List<Map<String, Object>> setParticipantEntryValue(AbstractFormPlugin plugin, 
    	ParticipantEntryInfo info, String actionId){
    	// Called when the picker closes. Returns the updated cached list for the caller to use.
    	IFormView view = plugin.getView();
		IDataModel model = view.getModel();
    	// A grid that was hidden while empty is shown before the first row is added.
    	if(OPERATION_ADD.equals(actionId) && model.getEntryRowCount(info.getEntryId()) < 1) {
			view.setVisible(Boolean.TRUE, new String[]{info.getEntryId()});
		}
    	// Reads the index stored by addParticipant (-1) or modifyParticipant (the selected row). A
    	// negative value means a new row is created, and its index is also the insert position in
    	// the cache.
    	int rowIndex = getModificationRowIndex(plugin, info.getEntryId());
    	if (rowIndex < 0) {
    		rowIndex = model.createNewEntryRow(info.getEntryId());
    	}
    	info.setRowIndex(rowIndex);
    	// The cache is updated before display keys are added. setReturnDataToCache copies the row
    	// data, so the prefix and picture keys added next do not reach the cache.
    	List<Map<String, Object>> returnDataList = setReturnDataToCache(plugin, info.getEntryId(), info.getRowData(), info.getRowIndex(), actionId);
		//赋值给界面，用于显示
    	setEntryEntityAllMap(info.getRowData(), info.getPictureId(), info.getPrefixId());
    	setRowDataAll(plugin.getView().getModel(), info);
    	
    	return returnDataList;
    }
    
  
    /**
     * 设置参与者的前缀文字、参与者类型、及数据
     * @param map
     * @param pictureId
     * @param prefixId
     */
    private static void setEntryEntityAllMap(Map<String, Object> map, String pictureId, String prefixId){
		// A missing type becomes "", which matches no built-in type and is resolved in the final
		// branch.
		String type = (map.get("type") == null) ? "" : map.get("type").toString();
		String showTextPre = null;
		String imageUrl = null;
		// Relation is refined by "selectedType". Without a selectedType it keeps the generic
		// relation prefix and icon.
		if(TYPE_ITEM_RELATION.equals(type)){
			showTextPre = ResManager.loadKDString("关系：", "ParticipantConfigureHelper_4", "bos-wf-formplugin");
			imageUrl  = PictureResourceEnum.PC_RELATION_SMALL.getValue();
			
			Object selectedType = map.get("selectedType");
			if ("bill".equals(selectedType)) {
				showTextPre =  ResManager.loadKDString("业务单据：", "ParticipantConfigureHelper_12", "bos-wf-formplugin");
				imageUrl  = PictureResourceEnum.PC_BILL_SMALL.getValue();
				try {
					// A missing "referenceOrg" makes toString throw; the catch below keeps the
					// bill prefix. For example, relationType "org" with referenceOrg
					// {"selectType":"1"} switches to the organisation prefix and icon.
					JSONObject jsonObject = JSONObject.parseObject(map.get("referenceOrg").toString());
					String orgSelectType = "";
					if(jsonObject != null && jsonObject.get("selectType") != null){
						orgSelectType = jsonObject.get("selectType").toString();
					}
					if(map.get("relationType") != null && StringUtils.equals(map.get("relationType").toString(), "org") && StringUtils.equals(orgSelectType, "1")){
						showTextPre = ResManager.loadKDString("组织：", "ParticipantConfigureHelper_16", "bos-wf-formplugin");
						imageUrl  = PictureResourceEnum.PC_ORG_SMALL.getValue();
					}
				} catch (Exception e) {
					// A parse or lookup failure only logs at debug level and leaves the bill
					// prefix and icon already set.
					log.debug("setEntryEntityAllMap_warn, e = ", e);
				}
				
				
			} else if ("process".equals(selectedType)) {
				showTextPre =  ResManager.loadKDString("流程数据：", "ParticipantConfigureHelper_13", "bos-wf-formplugin");
				imageUrl  = PictureResourceEnum.PC_RELATION_SMALL.getValue();
			} else if ("customrelation".equals(selectedType)) {
				showTextPre =  ResManager.loadKDString("自定义协作关系：", "ParticipantConfigureHelper_14", "bos-wf-formplugin");
				imageUrl  = PictureResourceEnum.PC_SELF_SMALL.getValue();
			} else if("org".equals(selectedType)) {
				showTextPre =  ResManager.loadKDString("组织：", "ParticipantConfigureHelper_16", "bos-wf-formplugin");
				imageUrl  = PictureResourceEnum.PC_ORG_SMALL.getValue();
			}
			
		}else if(TYPE_ITEM_ROLE.equals(type)){
			showTextPre =  ResManager.loadKDString("工作流角色：", "ParticipantConfigureHelper_5", "bos-wf-formplugin");
			imageUrl  = PictureResourceEnum.PC_ROLE_SMALL.getValue();
		}else if(TYPE_ITEM_PERSON.equals(type)){
			showTextPre =  ResManager.loadKDString("人员：", "ParticipantConfigureHelper_6", "bos-wf-formplugin");
			imageUrl  = PictureResourceEnum.PC_PERSON_SMALL.getValue();
		}else if(TYPE_ITEM_PLUGIN.equals(type)){
			showTextPre =  ResManager.loadKDString("插件：", "ParticipantConfigureHelper_7", "bos-wf-formplugin");
			imageUrl  = PictureResourceEnum.PC_PLUGIN_SMALL.getValue();
		} else if(TYPE_ITEM_POSITION.equals(type)) {
			showTextPre =  ResManager.loadKDString("岗位：", "ParticipantConfigureHelper_11", "bos-wf-formplugin");
			imageUrl  = PictureResourceEnum.PC_POSITION_SMALL.getValue();
		} else {
			// Any other type is looked up as a participant model config number. When found, its
			// name plus "：" becomes the prefix; otherwise the generic custom-extension text is
			// used. The icon is the extend icon either way.
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			ParticipantModelCfgEntity participantModelCfg = wfService.getRepositoryService()
					.getParticipantModelCfgEntityByCfgNumber(type);
			if (participantModelCfg != null) {
				showTextPre = participantModelCfg.getName() + "：";
			} else {
				showTextPre =  ResManager.loadKDString("自定义扩展：", "ParticipantConfigureHelper_15", "bos-wf-formplugin");
			}
			imageUrl  = PictureResourceEnum.PC_EXTEND_SMALL.getValue();
		}
		
		// Writes into the given map under caller-chosen keys, so the caller's row data is changed
		// in place.
		map.put(prefixId, showTextPre);
		map.put(pictureId, imageUrl);
    }
    
    
    /**
     * 设置参与者分录行数据
     * @param model
     * @param info
     */
    private static void setRowDataAll(IDataModel model, ParticipantEntryInfo info ){
    	// Skips when there is no model, no data or no row. The picture, prefix, value and required
    	// columns are written only when info names them.
    	Map<String, Object> map = info.getRowData();
    	int rowIndex = info.getRowIndex();
    	if(model == null || map == null || map.isEmpty() || rowIndex < 0) {
    		return;
    	}
    	setIfCheck(model, info.getPictureId(), getString(map.get(info.getPictureId())), rowIndex);
    	setIfCheck(model, info.getPrefixId(), getString(map.get(info.getPrefixId())), rowIndex);
    	// The value text is built by ParticipantHelper from the whole map, not from a single key.
    	setIfCheck(model, info.getValueId(), getTextFromParams(map), rowIndex);
    	// The required flag must be a Boolean or null in the map; any other type fails this cast.
    	setIfCheck(model, info.getRequired(), (Boolean) map.get(info.getRequired()), rowIndex);

    }

	/**
	 * Empty property names and empty values are skipped, so an empty value never clears a cell. A
	 * negative row index writes a header field instead of an entry cell.
	 */
	public static void setIfCheck(IDataModel model, String prop, Object value, int rowIndex){
		if(WfUtils.isEmpty(prop)){
    		return;
    	}
    	if(WfUtils.isNotEmptyString(value)){
    		if (rowIndex < 0) {
    			model.setValue(prop, value);
    		} else {
    			model.setValue(prop, value, rowIndex);
    		}
    	} 
    }
	
	

    /**
     * 根据参数的type，组合文字信息
     * @param map
     * @return
     */
    public static String getTextFromParams(Map<String, Object> map) {
    	// Pure delegation, kept so form plugins can reach the text builder through this class.
    	return ParticipantHelper.getTextFromParams(map);
    }
    
    
	private static String getString(Object obj){
		return obj == null ? "" : obj.toString();
	}
	
	
	 /**
     * 加载参与者分录数据，无数据时隐藏分录
     * @param participant  参与者配置数据
     * @return 是否有参与者数据
     */
    public static boolean loadCardDataForParticipant(JSONObject participant, String entryId, String modelId, AbstractFormPlugin plugin, ParticipantEntryInfo info){
    	// Returns true only when the list under modelId is non-empty. A null configuration, a
    	// missing key or an empty list all hide the grid and leave the cache untouched.
    	boolean isHavingData = false;
    	IFormView view = plugin.getView();
    	if (participant == null) {
    		view.setVisible(Boolean.FALSE, new String[]{entryId});
    	} else {
    		// The value under modelId is assumed to be a list of maps; the cast is unchecked.
    		List<Map<String, Object>> participants = (List<Map<String, Object>>) participant.get(modelId);
			if(participants != null && !participants.isEmpty()){
				isHavingData = true;
				view.setVisible(Boolean.TRUE, new String[]{entryId});
				initParticipantEntryEntity(plugin, info, participants);
			} else {
				view.setVisible(Boolean.FALSE, new String[]{entryId});
			}
    	}
    	return isHavingData;
    }
    
    
    /**
     * @Description 根据参与者类型获取对应的参与者处理类
     * @param selectedType
     * @param formPlugin
     * @return
     */
    public static AbstractParticipantHandler getParticipantTypeHandler(String selectedType, AbstractFormPlugin formPlugin) {
        // A null type throws NullPointerException in the string switch. "extend" and "ext" share
        // one handler, and types without a case, such as "relation", return null.
        switch (selectedType) {
            case "bill":
                return new ParticipantBillHandler(formPlugin);
            case "process":
                return new ParticipantProcHandler(formPlugin);
            case "customrelation":
                return new ParticipantCustomRelationHandler(formPlugin);
            case "role":
                return new ParticipantRoleHandler(formPlugin);
            case "position":
                return new ParticipantPositionHandler(formPlugin);
            case "org":
                return new ParticipantOrgHandler(formPlugin);
            case "person":
                return new ParticipantPersonHandler(formPlugin);
            case "extend":
            case "ext":
                return new ParticipantExtHandler(formPlugin);
            case "plugin":
            	return new ParticipantPluginHandler(formPlugin);
            default:
                return null;
        }
    }
    
    /**
     * 构建增加参与者表单参数
     * @param itemId 当前节点itemId
     * @param modelJson bpmn模型JSON
     * @return FormShowParameter
     */
    public static FormShowParameter buildParticipantFormParameter(String itemId, String modelJson) {
        // Same form and context as getFormShowParameter, but without a close callback, a preset
        // page or forwarded view parameters, and it needs no plugin.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_participant_assist");
        Map<String, Object> context = new HashMap<>();
        context.put("type", ConditionalRuleType.participant.toString());
        context.put("model", modelJson);
        context.put("property", "participant");
        Map<String, Object> nodeProperties = new HashMap<>();
        nodeProperties.put("itemId", itemId);
        context.put("nodeProperties", nodeProperties);
        parameter.setCustomParam(RD_KEY_CONTEXT, context);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        parameter.setHasRight(true);
        //根据开关获取配置值 打开新的增加参与者页面
        Object useNewParticipantPage = WfConfigurationUtil.getConfigCenterVal("useNewParticipantPage");
        if("true".equals(useNewParticipantPage)) {
            parameter.setFormId("wf_participant_assist_new");
        }
        return parameter;
    }
    
    /**
     * 将参与者数据保存到bpmnModelJson中
     * 直接操作bpmnModelJson，不依赖前端缓存
     * @param bpmnModelJson 当前完整的流程模型JSON
     * @param nodeId 节点ID
     * @param participantData 参与者数据Map
     * @param operation 操作类型：ADD/MODIFY/DELETE
     * @param rowIndex 行序号
     * @return 更新后的bpmnModelJson
     */
    public static String saveParticipantToModelJson(String bpmnModelJson, String nodeId,
                                                     Map<String, Object> participantData,
                                                     String operation, int rowIndex) {
        // Both the model and the node id are required; otherwise the input is returned unchanged
        // after an error log.
        if (WfUtils.isEmpty(bpmnModelJson) || WfUtils.isEmpty(nodeId)) {
            log.error("saveParticipantToModelJson: bpmnModelJson or nodeId is empty!");
            return bpmnModelJson;
        }

        // 解析模型
        JSONObject model = JSONObject.parseObject(bpmnModelJson);

        // 获取节点
        JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
        if (node == null) {
            log.error("saveParticipantToModelJson: node not found! nodeId=" + nodeId);
            return bpmnModelJson;
        }

        // 获取或创建 properties
        JSONObject properties = node.getJSONObject("properties");
        // Missing levels are created, so a node with no participant data yet gets
        // properties.participant.participant. These use unordered JSONObjects, unlike the
        // circulate and auto-coordinate paths.
        if (properties == null) {
            properties = new JSONObject();
            node.put("properties", properties);
        }

        // 获取或创建 participant 分组
        JSONObject participantGroup = properties.getJSONObject("participant");
        if (participantGroup == null) {
            participantGroup = new JSONObject();
            properties.put("participant", participantGroup);
        }

        // 获取参与者列表
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> participants = (List<Map<String, Object>>) participantGroup.get("participant");
        if (participants == null) {
            // A new list is not yet part of the model; the put below attaches it.
            participants = new ArrayList<>();
        }

        // 执行操作
        if (OPERATION_ADD.equals(operation)) {
            if (participantData != null) {
                Map<String, Object> data = new HashMap<>(participantData);
                data.put("property", "participant");
                // Inserts when rowIndex lies inside the list, otherwise appends. With 3
                // participants, rowIndex 1 inserts at position 1 and shifts the rest, while 3 or
                // -1 appends.
                if (rowIndex >= 0 && rowIndex < participants.size()) {
                    participants.add(rowIndex, data);
                } else {
                    participants.add(data);
                }
            }
        } else if (OPERATION_MODIFY.equals(operation)) {
            // An out-of-range index or null data is ignored silently, and the model is still
            // returned re-serialized.
            if (participantData != null && rowIndex >= 0 && rowIndex < participants.size()) {
                Map<String, Object> data = new HashMap<>(participantData);
                data.put("property", "participant");
                // 保留原有的条件字段（condrule、conditionExpression、condruleshowtext等）
                Map<String, Object> oldData = participants.get(rowIndex);
                // The four condition fields of the old element survive when the new data lacks
                // them, matching the page-cache modify path.
                preserveConditionFields(data, oldData);
                participants.set(rowIndex, data);
            }
        } else if (OPERATION_DELETE.equals(operation)) {
            // An out-of-range delete is ignored, not an error.
            if (rowIndex >= 0 && rowIndex < participants.size()) {
                participants.remove(rowIndex);
            }
        }

        // 保存回模型
        participantGroup.put("participant", participants);

        // 返回更新后的JSON字符串
        return model.toJSONString();
    }
    
    /**
     * 从bpmnModelJson中获取参与者数据列表
     * @param bpmnModelJson 当前完整的流程模型JSON
     * @param nodeId 节点ID
     * @return 参与者数据列表
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getParticipantsFromModelJson(String bpmnModelJson, String nodeId) {
        // Never returns null: each missing level gives an empty list. A returned list belongs to a
        // freshly parsed model, so changing it does not affect the input string.
        if (WfUtils.isEmpty(bpmnModelJson) || WfUtils.isEmpty(nodeId)) {
            return new ArrayList<>();
        }
        
        JSONObject model = JSONObject.parseObject(bpmnModelJson);
        JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
        if (node == null) {
            return new ArrayList<>();
        }
        
        JSONObject properties = node.getJSONObject("properties");
        if (properties == null) {
            return new ArrayList<>();
        }
        
        JSONObject participantGroup = properties.getJSONObject("participant");
        if (participantGroup == null) {
            return new ArrayList<>();
        }
        
        List<Map<String, Object>> participants = (List<Map<String, Object>>) participantGroup.get("participant");
        return participants != null ? participants : new ArrayList<>();
    }
    
    /**
     * 将抄送参与者数据保存到bpmnModelJson中
     * 参与者列表位于 properties.circulateModel.circulate.participant
     * @param bpmnModelJson 当前完整的流程模型JSON
     * @param nodeId 节点ID
     * @param participantData 参与者数据Map
     * @param operation 操作类型：ADD/MODIFY/DELETE
     * @param rowIndex 行序号
     * @return 更新后的bpmnModelJson
     */
    public static String saveCirculateParticipantToModelJson(String bpmnModelJson, String nodeId,
                                                              Map<String, Object> participantData,
                                                              String operation, int rowIndex) {
        // Same steps as saveParticipantToModelJson, but the list lives at
        // properties.circulateModel.circulate.participant.
        if (WfUtils.isEmpty(bpmnModelJson) || WfUtils.isEmpty(nodeId)) {
            log.error("saveCirculateParticipantToModelJson: bpmnModelJson or nodeId is empty!");
            return bpmnModelJson;
        }
        
        // 解析模型
        JSONObject model = JSONObject.parseObject(bpmnModelJson);
        
        // 获取节点
        JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
        if (node == null) {
            log.error("saveCirculateParticipantToModelJson: node not found! nodeId=" + nodeId);
            return bpmnModelJson;
        }
        
        // 获取或创建 properties
        JSONObject properties = node.getJSONObject("properties");
        if (properties == null) {
            // The JSONObject(true) constructor keeps insertion order for the levels created here.
            properties = new JSONObject(true);
            node.put("properties", properties);
        }
        
        // 获取或创建 circulateModel
        JSONObject circulateModel = properties.getJSONObject("circulateModel");
        if (circulateModel == null) {
            circulateModel = new JSONObject(true);
            properties.put("circulateModel", circulateModel);
        }
        
        // 获取或创建 circulate
        JSONObject circulate = circulateModel.getJSONObject("circulate");
        if (circulate == null) {
            circulate = new JSONObject(true);
            circulateModel.put("circulate", circulate);
        }
        
        // 获取参与者列表
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> participants = (List<Map<String, Object>>) circulate.get("participant");
        if (participants == null) {
            participants = new ArrayList<>();
        }
        
        // 执行操作
        if (OPERATION_ADD.equals(operation)) {
            if (participantData != null) {
                Map<String, Object> data = new HashMap<>(participantData);
                data.put("property", "participant");
                if (rowIndex >= 0 && rowIndex < participants.size()) {
                    participants.add(rowIndex, data);
                } else {
                    participants.add(data);
                }
            }
        } else if (OPERATION_MODIFY.equals(operation)) {
            if (participantData != null && rowIndex >= 0 && rowIndex < participants.size()) {
                Map<String, Object> data = new HashMap<>(participantData);
                data.put("property", "participant");
                // 保留原有的条件字段
                Map<String, Object> oldData = participants.get(rowIndex);
                preserveConditionFields(data, oldData);
                participants.set(rowIndex, data);
            }
        } else if (OPERATION_DELETE.equals(operation)) {
            if (rowIndex >= 0 && rowIndex < participants.size()) {
                participants.remove(rowIndex);
            }
        }
        
        // 保存回模型
        circulate.put("participant", participants);
        
        // 返回更新后的JSON字符串
        return model.toJSONString();
    }
    
    /**
     * 清空抄送参与者数据
     * @param bpmnModelJson 当前完整的流程模型JSON
     * @param nodeId 节点ID
     * @return 更新后的bpmnModelJson
     */
    public static String clearCirculateParticipantsInModelJson(String bpmnModelJson, String nodeId) {
        // Does not create missing levels: if any level of the circulate path is absent, the input
        // is returned untouched.
        if (WfUtils.isEmpty(bpmnModelJson) || WfUtils.isEmpty(nodeId)) {
            return bpmnModelJson;
        }
        
        JSONObject model = JSONObject.parseObject(bpmnModelJson);
        JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
        if (node == null) {
            return bpmnModelJson;
        }
        
        JSONObject properties = node.getJSONObject("properties");
        if (properties == null) {
            return bpmnModelJson;
        }
        
        JSONObject circulateModel = properties.getJSONObject("circulateModel");
        if (circulateModel == null) {
            return bpmnModelJson;
        }
        
        JSONObject circulate = circulateModel.getJSONObject("circulate");
        if (circulate == null) {
            return bpmnModelJson;
        }
        
        // 清空参与者列表
        circulate.put("participant", new ArrayList<>());
        
        return model.toJSONString();
    }
    
    /**
     * 将自动协办参与者数据保存到bpmnModelJson中
     * 参与者列表位于 properties.autoCoordinateModel.autoCoordinate.participant
     * @param bpmnModelJson 当前完整的流程模型JSON
     * @param nodeId 节点ID
     * @param participantData 参与者数据Map
     * @param operation 操作类型：ADD/MODIFY/DELETE
     * @param rowIndex 行序号
     * @return 更新后的bpmnModelJson
     */
    public static String saveAutoCoordinateParticipantToModelJson(String bpmnModelJson, String nodeId,
                                                                   Map<String, Object> participantData,
                                                                   String operation, int rowIndex) {
        // Same steps as the circulate variant, on
        // properties.autoCoordinateModel.autoCoordinate.participant.
        if (WfUtils.isEmpty(bpmnModelJson) || WfUtils.isEmpty(nodeId)) {
            log.error("saveAutoCoordinateParticipantToModelJson: bpmnModelJson or nodeId is empty!");
            return bpmnModelJson;
        }
        
        // 解析模型
        JSONObject model = JSONObject.parseObject(bpmnModelJson);
        
        // 获取节点
        JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
        if (node == null) {
            log.error("saveAutoCoordinateParticipantToModelJson: node not found! nodeId=" + nodeId);
            return bpmnModelJson;
        }
        
        // 获取或创建 properties
        JSONObject properties = node.getJSONObject("properties");
        if (properties == null) {
            // Missing levels are created as ordered JSONObjects, as in the circulate path.
            properties = new JSONObject(true);
            node.put("properties", properties);
        }
        
        // 获取或创建 autoCoordinateModel
        JSONObject autoCoordinateModel = properties.getJSONObject("autoCoordinateModel");
        if (autoCoordinateModel == null) {
            autoCoordinateModel = new JSONObject(true);
            properties.put("autoCoordinateModel", autoCoordinateModel);
        }
        
        // 获取或创建 autoCoordinate
        JSONObject autoCoordinate = autoCoordinateModel.getJSONObject("autoCoordinate");
        if (autoCoordinate == null) {
            autoCoordinate = new JSONObject(true);
            autoCoordinateModel.put("autoCoordinate", autoCoordinate);
        }
        
        // 获取参与者列表
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> participants = (List<Map<String, Object>>) autoCoordinate.get("participant");
        if (participants == null) {
            participants = new ArrayList<>();
        }
        
        // 执行操作
        if (OPERATION_ADD.equals(operation)) {
            if (participantData != null) {
                Map<String, Object> data = new HashMap<>(participantData);
                data.put("property", "participant");
                if (rowIndex >= 0 && rowIndex < participants.size()) {
                    participants.add(rowIndex, data);
                } else {
                    participants.add(data);
                }
            }
        } else if (OPERATION_MODIFY.equals(operation)) {
            if (participantData != null && rowIndex >= 0 && rowIndex < participants.size()) {
                Map<String, Object> data = new HashMap<>(participantData);
                data.put("property", "participant");
                // 保留原有的条件字段
                Map<String, Object> oldData = participants.get(rowIndex);
                preserveConditionFields(data, oldData);
                participants.set(rowIndex, data);
            }
        } else if (OPERATION_DELETE.equals(operation)) {
            if (rowIndex >= 0 && rowIndex < participants.size()) {
                participants.remove(rowIndex);
            }
        }
        
        // 保存回模型
        autoCoordinate.put("participant", participants);
        
        // 返回更新后的JSON字符串
        return model.toJSONString();
    }
    
    /**
     * 清空自动协办参与者数据
     * @param bpmnModelJson 当前完整的流程模型JSON
     * @param nodeId 节点ID
     * @return 更新后的bpmnModelJson
     */
    public static String clearAutoCoordinateParticipantsInModelJson(String bpmnModelJson, String nodeId) {
        // Like the circulate clear: returns the input unchanged when the auto-coordinate path is
        // missing.
        if (WfUtils.isEmpty(bpmnModelJson) || WfUtils.isEmpty(nodeId)) {
            return bpmnModelJson;
        }
        
        JSONObject model = JSONObject.parseObject(bpmnModelJson);
        JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
        if (node == null) {
            return bpmnModelJson;
        }
        
        JSONObject properties = node.getJSONObject("properties");
        if (properties == null) {
            return bpmnModelJson;
        }
        
        JSONObject autoCoordinateModel = properties.getJSONObject("autoCoordinateModel");
        if (autoCoordinateModel == null) {
            return bpmnModelJson;
        }
        
        JSONObject autoCoordinate = autoCoordinateModel.getJSONObject("autoCoordinate");
        if (autoCoordinate == null) {
            return bpmnModelJson;
        }
        
        // 清空参与者列表
        autoCoordinate.put("participant", new ArrayList<>());
        
        return model.toJSONString();
    }
    
    /**
     * 将消息相关的参与者数据保存到bpmnModelJson中 - 消息接收人
     * properties[targetScope] 为消息列表，按 id 找到目标消息，接收人位于其 receiver 列表
     * @param bpmnModelJson 当前完整的流程模型JSON
     * @param nodeId 节点ID
     * @param targetScope 目标范围：sendMessage/receiveMessage/receiveCancelMessage
     * @param targetMessageId 目标消息ID
     * @param participantData 参与者数据Map
     * @param operation 操作类型：ADD/MODIFY/DELETE
     * @param rowIndex 行序号
     * @return 更新后的bpmnModelJson
     */
    @SuppressWarnings("unchecked")
    public static String saveMessageReceiverParticipantToModelJson(String bpmnModelJson, String nodeId,
                                                                    String targetScope, String targetMessageId,
                                                                    Map<String, Object> participantData,
                                                                    String operation, int rowIndex) {
        // All four identifiers are required. The scope names a list property on the node, and the
        // message id picks one element of it.
        if (WfUtils.isEmpty(bpmnModelJson) || WfUtils.isEmpty(nodeId) 
            || WfUtils.isEmpty(targetScope) || WfUtils.isEmpty(targetMessageId)) {
            log.error("saveMessageReceiverParticipantToModelJson: required params empty!");
            return bpmnModelJson;
        }
        
        // 解析模型
        JSONObject model = JSONObject.parseObject(bpmnModelJson);
        
        // 获取节点
        JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
        if (node == null) {
            log.error("saveMessageReceiverParticipantToModelJson: node not found! nodeId=" + nodeId);
            return bpmnModelJson;
        }
        
        // 获取 properties
        JSONObject properties = node.getJSONObject("properties");
        if (properties == null) {
            properties = new JSONObject(true);
            node.put("properties", properties);
        }
        
        // 获取对应的消息列表
        List<Map<String, Object>> msgList = (List<Map<String, Object>>) properties.get(targetScope);
        if (msgList == null) {
            log.error("saveMessageReceiverParticipantToModelJson: " + targetScope + " not found! nodeId=" + nodeId);
            return bpmnModelJson;
        }
        
        // 根据 targetMessageId 找到目标消息
        Map<String, Object> targetMsg = null;
        for (Map<String, Object> msg : msgList) {
            // Ids are compared as strings, so a numeric id 5 matches "5". The first matching
            // message is used.
            if (targetMessageId.equals(String.valueOf(msg.get("id")))) {
                targetMsg = msg;
                break;
            }
        }
        if (targetMsg == null) {
            log.error("saveMessageReceiverParticipantToModelJson: message not found! targetMessageId=" + targetMessageId);
            return bpmnModelJson;
        }
        
        // 获取或创建 receiver 列表
        List<Map<String, Object>> receivers = (List<Map<String, Object>>) targetMsg.get("receiver");
        if (receivers == null) {
            receivers = new ArrayList<>();
        }
        
        // 执行操作
        if (OPERATION_ADD.equals(operation)) {
            if (participantData != null) {
                Map<String, Object> data = new HashMap<>(participantData);
                data.put("property", "participant");
                if (rowIndex >= 0 && rowIndex < receivers.size()) {
                    receivers.add(rowIndex, data);
                } else {
                    receivers.add(data);
                }
            }
        } else if (OPERATION_MODIFY.equals(operation)) {
            if (participantData != null && rowIndex >= 0 && rowIndex < receivers.size()) {
                Map<String, Object> data = new HashMap<>(participantData);
                data.put("property", "participant");
                // No condition fields are carried over here: a modified receiver keeps only the
                // keys in the new data plus "property".
                receivers.set(rowIndex, data);
            }
        } else if (OPERATION_DELETE.equals(operation)) {
            if (rowIndex >= 0 && rowIndex < receivers.size()) {
                receivers.remove(rowIndex);
            }
        }
        
        // 保存回模型
        targetMsg.put("receiver", receivers);
        
        // 返回更新后的JSON字符串
        return model.toJSONString();
    }
    
    /**
     * 清空消息接收人数据
     * @param bpmnModelJson 当前完整的流程模型JSON
     * @param nodeId 节点ID
     * @param targetScope 目标范围：sendMessage/receiveMessage/receiveCancelMessage
     * @param targetMessageId 目标消息ID
     * @return 更新后的bpmnModelJson，未找到目标消息时返回原JSON
     */
    @SuppressWarnings("unchecked")
    public static String clearMessageReceiverParticipantsInModelJson(String bpmnModelJson, String nodeId,
                                                                      String targetScope, String targetMessageId) {
        // Returns the input whenever an argument is empty or any level of the path is missing.
        if (WfUtils.isEmpty(bpmnModelJson) || WfUtils.isEmpty(nodeId)
            || WfUtils.isEmpty(targetScope) || WfUtils.isEmpty(targetMessageId)) {
            return bpmnModelJson;
        }
        
        JSONObject model = JSONObject.parseObject(bpmnModelJson);
        JSONObject node = BpmnModelUtil.getNodeJSON(model, nodeId);
        if (node == null) {
            return bpmnModelJson;
        }
        
        JSONObject properties = node.getJSONObject("properties");
        if (properties == null) {
            return bpmnModelJson;
        }
        
        List<Map<String, Object>> msgList = (List<Map<String, Object>>) properties.get(targetScope);
        if (msgList == null) {
            return bpmnModelJson;
        }
        
        // Clears only the first message with a matching id and returns at once; other messages are
        // untouched.
        for (Map<String, Object> msg : msgList) {
            if (targetMessageId.equals(String.valueOf(msg.get("id")))) {
                msg.put("receiver", new ArrayList<>());
                return model.toJSONString();
            }
        }
        
        // No message matched, so the input string comes back unchanged.
        return bpmnModelJson;
    }
    
    /**
     * 保留oldData中的条件规则字段到newData中
     * 
     * @param newData 新的参与者数据
     * @param oldData 旧的参与者数据
     */
    private static void preserveConditionFields(Map<String, Object> newData, Map<String, Object> oldData) {
        // With no old element there is nothing to keep. For example, new {type:"person"} and old
        // {condrule:"r1", defaultCondition:null} give new {type:"person", condrule:"r1"}; a null
        // old value is not copied.
        if (oldData == null) {
            return;
        }
        String[] condFields = {"condrule", "conditionExpression", "condruleshowtext", "defaultCondition"};
        for (String field : condFields) {
            // Only keys absent from the new data are filled in, so an explicit value in the new
            // data, even null, wins over the old one.
            if (!newData.containsKey(field) && oldData.get(field) != null) {
                newData.put(field, oldData.get(field));
            }
        }
    }
    
}
