/*
 * Turns condition rules stored in a dynamic configuration scheme's process model into data for
 * condition-editing controls. The constructor loads the scheme's model JSON into a GraphModel. The
 * parse methods then read a rule from a line, a node or the root cell and pass its rows through
 * setValue. setValue resolves each row's expression against the bill's entity metadata and the
 * main BPMN process. It rewrites the row in place and builds a matching UI descriptor. For
 * reference fields, setItemValuesVal swaps primary keys for {alias, value} maps that carry the
 * loaded names.
 */
package kd.bos.workflow.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.comparetype.CompareTypesUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.impl.util.condition.ConditionalRuleHelper;
import kd.bos.workflow.engine.rule.expression.property.ExpressionProperty;
import kd.bos.workflow.engine.rule.util.ExpressionPropUtils;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
/**
 * 解析模型的帮助类，主要用于解析条件跳转规则，跳过规则，启动前条件，所见即所得的解析
 *
 */
public class GraphModelParseHelper {

	/**
	 * Assigned only by init, so it stays null when the helper is built with scheme id 0; every
	 * parse method dereferences it.
	 */
	private GraphModel graphModel;
	
	/**
	 * Zero means no scheme, which makes init return without loading a model.
	 */
	private long schemeId = 0;
	private static final String EXPRESSION = "expression";
	private static final String VALUETYPE = "valuetype";
	private static final String VALUE = "value";
	private static final String HASQUOTES = "hasquotes";
	private static final String CONTROLTYPE = "controlType";
	private static final String COMPARETYPES = "compareTypes";
	private static final String ITEMS = "items";
	private static final String ENTITYNUMBER = "entityNumber";
	private static final String ENTRYENTITY = "entryentity";
	private static final String  MULTIPROPKEY = "multiPropKey";
	/**
	 * Same key text as VALUE; used for the value entry inside {alias, value} maps.
	 */
	private static final String VALUEVARIABLE = "value";
	private static final String ALIAS = "alias";
	public GraphModelParseHelper(long schemeId){
		this.schemeId = schemeId;
		// Loads the model at once, so service failures surface from the constructor.
		init();
	}
	
	/**
	 * 根据流程定义id创建GraphModelParseHelper
	 * @param prodefId
	 * @return
	 */
	@KSMethod
	public static GraphModelParseHelper createInstanceByProcDefId(long prodefId){
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		List<DynamicConfigSchemeEntity> schemes = wfService.getManagementService().getDynamicConfigSchemeByProcDefId(prodefId, false);
		// Only the first returned scheme is used; an empty list ends in a KDException.
		if(schemes.size() > 0){
			 return new GraphModelParseHelper(schemes.get(0).getId());
		}
		 throw new KDException(WFErrorCode.emptyErrorCode(), String.format(ResManager.loadKDString("流程定义ID为：%s的流程没有默认方案", "GraphModelParseHelper_0", "bos-wf-formplugin", new Object[0]), prodefId));  
	}
	
	private void init(){
		if(schemeId ==0){
			return ;
		}
		String modelJson = null;
		try{
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			modelJson = wfService.getManagementService().getDynamicConfigSchemeModelString(schemeId);
		}catch(Exception e){
			 // The underlying exception is dropped; the KDException formats its message with the
			 // scheme id.
			 throw new KDException(WFErrorCode.emptyErrorCode(), String.format(ResManager.loadKDString("流程定义ID为：%s的数据为空", "GraphModelParseHelper_1", "bos-wf-formplugin", new Object[0]), schemeId));
		}
		graphModel = new GraphModel("AuditFlow", modelJson);
	}
	/**
	 * 解析流转的条件规则，并返回页面可用的数据格式
	 * @param elementIds
	 * @return
	 * 
	 * 返回值：
	 * {"条件连接线id":返回值
	 * }
	 * 
	* 返回值的数据结构：
	 *条件内容：{
				"resultSet",
				"conditionItems"
			  }
	其中"resultSet"用于后续包含所见即所得条件编辑的流程自定义控件所需要的数据格式：
	[{
		"conditiontype":"param",
		"expression":{
			"alias"：字段名
			"value":特殊标识表达式，如{$0.billno$}或者{$0.$kd.bos.workflow.engine.impl.cmd.variable.ProcessVariableMapQuery.v3$}
		}
		"valuetype":"fieldVal",//固定值commVal
	    "value":"a,b"  或者expression格式{
		    alias:字段名
		    value:特殊标识表达式，如 {$0.billno$}
		}
	},
	{
		"conditiontype":"and"
	},
	{
		"conditiontype":"param"
	}]
	 */
	@KSMethod
	public Map<String, Object> parseSequenceCondition(List<String> elementIds){
		// Keys are the given element ids, so duplicate ids collapse into one entry, and an element
		// without a rule maps to null.
		Map<String, Object> result = new HashMap<String, Object>(elementIds.size());
		for(String elementId : elementIds){
			result.put(elementId, expressionValue(graphModel.getCellProperties(elementId), "conditionalRule"));
		}
		return result;
	}
	
	/**
	 * 解析跳过规则，并返回页面可用的数据格式
	 * @param elementIds
	 * @return
	 * 
	 * 返回值：
	 * {"节点id":返回值
	 * }
	 * 
	 * 
	 * 返回值的数据结构：
	 *{
				"resultSet",
				"conditionItems"
			  }
	其中"resultSet"用于后续包含所见即所得条件编辑的流程自定义控件所需要的数据格式：
	[{
		"conditiontype":"param",
		"expression":{
			"alias"：字段名
			"value":特殊标识表达式，如{${billno}$}或者{${kd.bos.workflow.engine.impl.cmd.variable.ProcessVariableMapQuery.v3}$}
		}
		"valuetype":"fieldVal",//固定值commVal
	    "value":"a,b"  或者expression格式{
		    alias:字段名
		    value:特殊标识表达式，如 {${billno}$}
		}
	},
	{
		"conditiontype":"and"
	},
	{
		"conditiontype":"param"
	}]
	 */
	@KSMethod
	public Map<String, Object> parseElementSkipCondition(List<String> elementIds){
		Map<String, Object> result = new HashMap<String, Object>(elementIds.size());
		for(String elementId : elementIds){
			// Same pipeline as the sequence conditions, but it reads the cell's skipCondition
			// property.
			result.put(elementId, expressionValue(graphModel.getCellProperties(elementId), "skipCondition"));
		}
		return result;
	}
	
	

	
	/**
	 * 解析启动条件
	 * @return 格式：
	 * {
	 * 			"resultSet",
				"conditionItems"
	 * }
	 */
	@KSMethod
	public Map<String, Object> parseStarupCondition(){
		Map<String, Object> result = new HashMap<String, Object>();
		Object property = graphModel.getRootCellProperty("startupcondrule");
		// A missing property yields an empty map, while an empty or row-less rule below yields
		// null, so callers must handle both.
		if(property == null){
			return result;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> conditionalRule = null;
		if(property != null){
			// The rule may be stored as a JSON string or as an already parsed map; an empty string
			// leaves it null.
			if(property instanceof String){
				if(WfUtils.isNotEmpty(property.toString())){
					conditionalRule = SerializationUtils.fromJsonString(property.toString(), Map.class);
				}
			}else{
				conditionalRule = (Map<String, Object>)property;
			}
		}
		if(conditionalRule == null || conditionalRule.isEmpty() || conditionalRule.get(ENTRYENTITY) == null){
			return null;
		}
		
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> values = (List<Map<String, Object>>)conditionalRule.get(ENTRYENTITY);
		if(values == null || values.isEmpty()){
			return null;
		}
		// Cast directly, so a missing type stays null; expressionValue instead turns it into the
		// text "null".
		String type = (String)conditionalRule.get("type");
		
		return setValue(ConditionalRuleHelper.getConditionItems(values), type, getEntityNumber(), getBpmnModelJson(),null);
	}

	/**
	 * Shared by the line and node parsers; returns null when the cell, the property or its
	 * entryentity rows are missing or empty.
	 */
	private Map<String, Object> expressionValue(Map<String, Object> cellMap, String key) {
		if (cellMap == null) {
			return null;
		}
		Object value = cellMap.get(key);
		if (value == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> conditionalRule;
		if ((value instanceof String) && (WfUtils.isNotEmpty(value.toString()))) {
			conditionalRule = SerializationUtils.fromJsonString(value.toString(), Map.class);
		} else if (value instanceof String) {
			return null;
		} else {
			conditionalRule = (Map<String, Object>)value;
		}
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> values = (List<Map<String, Object>>)conditionalRule.get(ENTRYENTITY);
		if ((values == null) || (values.isEmpty())) {
			return null;
		}
		// String.valueOf yields the text "null" when the rule has no type.
		String type = String.valueOf(conditionalRule.get("type"));
		return setValue(ConditionalRuleHelper.getConditionItems(values), type, getEntityNumber(), getBpmnModelJson(),null);
	}
	
	private String getEntityNumber(){
		// Requires the root cell to carry entraBill; its string form is the entity number used for
		// metadata lookup.
		return graphModel.getRootCellProperty("entraBill").toString();
	}
	private String getBpmnModelJson(){
		return graphModel.getBpmnModelJson();
	}
	 
	/**
	 *  将条件记录项设置value值   
	 */
	@SdkInternal
	public static Map<String,Object> setValue(List<Map<String, Object>> value, String type, String entityNumber, String bpmnModelJson,String eventNumber){
		// Public entry that does the real work: it returns null for no rows, otherwise a map whose
		// resultSet is the same list that was passed in, rewritten in place.
		if(value == null || value.isEmpty()){
			return null;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ENTITYNUMBER, entityNumber);
		EntityMetadata entityMetadata = null;
		// Without an entity number, the metadata stays null and expressions are resolved against
		// the process alone.
		if(WfUtils.isNotEmpty(entityNumber)){
			entityMetadata =  (EntityMetadata) MetadataDao.readMeta(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity),MetaCategory.Entity);
		}
		kd.bos.workflow.bpmn.model.Process mainProcess = null;
		if(WfUtils.isNotEmpty(bpmnModelJson)){
			mainProcess = ProcessDefinitionUtil.getBpmnModel(bpmnModelJson).getMainProcess();
		}
		// One params map is shared by every row's expression lookup.
		params.put("bpmnModel", bpmnModelJson);
		params.put("ruleType", type);
		params.put("isVal", "false");
		params.put("eventnumber", eventNumber);
		List<Map<String, Object>> conditionItems = new ArrayList<Map<String, Object>>(value.size());
		CompareTypesUtils compareTypesUtils = CompareTypesUtils.get();
		for(Map<String, Object> condition : value){
			Map<String, Object> item = new HashMap<String, Object>();
			Object expressionObj = condition.get(EXPRESSION);
			String expression = "";
			if(expressionObj != null){
				
				if(expressionObj instanceof String){
					String expressionStr = expressionObj.toString();
					// Extracts the value part of a map-like string, e.g. "{alias=Amount,
					// value=x.y}" gives "x.y". When the regex does not match, expression stays
					// empty and the check below throws.
					if(expressionStr.endsWith("}") &&(expressionStr.contains("value=")||expressionStr.contains("value ="))){
						Pattern pattern = Pattern.compile("\\{.+value\\s*=\\s*(.+)\\s*\\}");
						Matcher matcher = pattern.matcher(expressionObj.toString());
						if(matcher.find()) {
							expression = matcher.group(1).trim();
						}
					}else{
						expression = expressionObj.toString();
					}
				}else if(expressionObj instanceof Map){
					// A map expression contributes its value entry; a missing entry counts as
					// empty and triggers the exception.
					Object expValue = ((Map<?, ?>)expressionObj).get(VALUEVARIABLE);
					expression = expValue == null ? "" : expValue.toString();
				}
				if (WfUtils.isEmpty(expression)) {
					throw new KDException(WFErrorCode.conditionParseError(),ResManager
							.loadKDString("请检查wfconditionupd的value，"+ "expression解析错误。",
									"WfConditionUpd_1", "bos-wf-formplugin",
									new Object[0]));
				}
				ExpressionProperty prop = ExpressionPropUtils.getPropByExpression(expression, entityMetadata, mainProcess, params);
				// String expressions are replaced by an {alias, value} map, with the alias taken
				// from the full name when one exists, else from the plain name.
				if(expressionObj instanceof String){
					String name = WfUtils.isEmpty(prop.getFullName()) ? prop.getName() : prop.getFullName();
					
					Map<String, Object> expMap = new HashMap<String, Object>();
					expMap.put(ALIAS,name);
					expMap.put(VALUEVARIABLE, expression);
					condition.put(EXPRESSION, expMap);
				}
				condition.put(HASQUOTES, prop.isHasquotes());
				// Rows without a valuetype are treated as fixed values (commVal).
				String valuetype = "commVal";
				if(WfUtils.isNotEmptyString(condition.get(VALUETYPE))){
					valuetype = condition.get(VALUETYPE).toString();
				}
				// A field-to-field comparison resolves a non-empty String value into its own
				// {alias, value} map. The alias here is only the plain name, never the full name.
				if("fieldVal".equals(valuetype)){
					Object v = condition.get(VALUE);
					String vStr = null;
					if(v instanceof String && WfUtils.isNotEmpty(vStr = v.toString())){
						ExpressionProperty vprop = ExpressionPropUtils.getPropByExpression(vStr, entityMetadata, mainProcess, params);
						Map<String, Object> vmap = new HashMap<String, Object>();
						vmap.put(ALIAS, vprop.getName());
						vmap.put(VALUEVARIABLE, vStr);
						condition.put(VALUE, vmap);
					}
				}else{
					// Fixed values may be converted from primary keys into named entries.
					setItemValuesVal(condition,prop);
				}
				if(prop != null){
					item.put(COMPARETYPES, compareTypesUtils.getCompareTypesByArgs(prop.getComparetype(), prop.getEntityNumber(),prop.getMultiPropKey()));
					item.put(CONTROLTYPE, prop.getControlType());
					item.put(ENTITYNUMBER, prop.getEntityNumber());
					item.put(ITEMS, prop.getItems());
					item.put("entryPath", WfUtils.isEmpty(prop.getEntryPath()) ? "" : prop.getEntryPath());
					item.put(MULTIPROPKEY, prop.getMultiPropKey());
				}
				
			}else{
				// Rows without an expression get the compare types with id "3" and a plain text
				// control.
				item.put(COMPARETYPES, compareTypesUtils.getCompareTypesById("3"));
				item.put(CONTROLTYPE, "text");
			}
			
			conditionItems.add(item);
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		// The returned list is the caller's own list, whose rows were modified above.
		map.put("resultSet", value);
		map.put("conditionItems", conditionItems);
		return map;
		
	}
	 
	/**
	 * 
	 * value转成{alias=name,value=pk}形式
	 */
	private static Map<String,Object> getItemValuesValMap(ExpressionProperty prop,Object pk){
		Map<String,Object> m = new HashMap<String,Object>();
		// Loaded from cache by primary key; when no object is found, the returned map is empty but
		// is still added to the list by the caller.
		DynamicObject dyobj = BusinessDataServiceHelper.loadSingleFromCache(pk, EntityMetadataCache.getDataEntityType(prop.getEntityNumber()));
		if(dyobj != null){
			m.put(ALIAS, dyobj.get("name").toString());
			m.put(VALUEVARIABLE,pk);
		}
		return m;
	}
 	/**
 	 * 
	 * 根据验证值的类型，将value值转义成控件可识别的格式
 	 */
	private static void setItemValuesVal(Map<String,Object> itemMap,ExpressionProperty prop){
		// Converts only non-function properties that reference an entity and whose value is
		// present and not already a list. A row converted once is therefore left alone on a second
		// pass.
		if(!"function".equals(prop.getType()) && WfUtils.isNotEmpty(prop.getEntityNumber()) && !WfUtils.isNullObject(itemMap.get("value")) && !(itemMap.get("value") instanceof List)){//只设置非函数的引用属性值
			
			List<Map<String,Object>> valueList = new ArrayList<Map<String,Object>>();
			// The entity's primary key type decides whether the stored keys are parsed as numbers
			// or kept as strings.
			Class<?> clazz = EntityMetadataCache.getDataEntityType(prop.getEntityNumber()).getPrimaryKey().getPropertyType();
			if(clazz == long.class || clazz == Long.class){
				if(itemMap.get("value") instanceof String && WfUtils.isNotEmpty(itemMap.get("value").toString())){
					String pkStr = itemMap.get("value").toString();
					// "1001,1002" becomes two Long keys and two entries. Every segment must be
					// plain digits, or Long.valueOf throws NumberFormatException.
					if(pkStr.contains(",")){
						String[] pks = pkStr.split(",");
						for(int idx=0;idx<pks.length;idx++){
							Long pk = Long.valueOf(pks[idx]);
							valueList.add(getItemValuesValMap(prop,pk));
						}
					}else{
						Long pk = Long.valueOf(pkStr);
						Map<String,Object> m = getItemValuesValMap(prop,pk);
						valueList.add(m);
					}
				}else if(itemMap.get("value") instanceof Long){
					valueList.add(getItemValuesValMap(prop,itemMap.get("value")));
				}
			}else{
				// Non-long keys are split on commas and passed on as strings without parsing.
				String pkStr = itemMap.get("value").toString();
				if(pkStr.contains(",")){
					String[] pks = pkStr.split(",");
					for(int idx=0;idx<pks.length;idx++){
						String pk = pks[idx];
						valueList.add(getItemValuesValMap(prop,pk));
						
					}
				}else{
					valueList.add(getItemValuesValMap(prop,itemMap.get("value")));
				}
			}
			// The original value is replaced by the list of {alias, value} maps, which may be
			// empty.
			itemMap.put("value", valueList);
		}
	}
}
