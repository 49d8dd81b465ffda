/*
 * Assembles the map structures that a condition-rule editor shows. Each condition item holds a
 * field name, a caption, a java.sql.Types code, a compare group with its compare types, a
 * "commVal" value descriptor, a "fieldVal" enum descriptor, and shared bracket and logic option
 * lists. Items come from three sources: bill fields registered in ConditionRegister, process
 * macros, and the variables of a process or a task. For skip and auto-approval rules,
 * getProcessVariableConditions also adds the current node's currentParticipant variable. The class
 * also checks number strings and resolves a rule's display text.
 */
package kd.bos.workflow.design.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.lang.Lang;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BaseElement;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.Macro;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.Task;
import kd.bos.workflow.bpmn.model.Variable;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.comparetype.CompareTypesUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.util.condition.ConditionalRuleHelper;
import kd.bos.workflow.taskcenter.plugin.rule.ConditionRegister;

public class ConditionalRuleUtil {

	/**
	 * 数字类型的正则规则
	 */
	private static final String NUMBERREGEX =
			"^(-?([1-9]\\d*)|0)|(-?(0|([1-9]\\d*))\\.\\d*[1-9])$";
	/**
	 * The hyphen joins a source label to a caption, as in "流程 - Amount". The dot joins a prefix to
	 * a field name, as in "proc.amount".
	 */
	private static final String CONNECTOR_HYPHEN = " - ";
	private static final String CONNECTOR_DOT = ".";
	/**
	 * Suffix of macro names that carry an audit node's decision number.
	 */
	private static final String AUDIT_NUMBER_CONSTANT = "AuditNumber";
	public static final String NEEDSOURCEELEMENT = "needSourceElement";


	public static boolean isNumber(Object num) {

		// String.matches must match the whole text. "12", "-3", "0" and "1.5" pass, while "01",
		// "-0" and "1.50" fail, because a decimal must end in a non-zero digit. A null argument
		// becomes "null" and fails.
		if (String.valueOf(num).matches(NUMBERREGEX)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getEntryBillNumber(Process process, String nodeId, Object needSourceElement) {
	    return ConditionalRuleHelper.getEntryBillNumber(process, nodeId, needSourceElement);
	}

	public static boolean isBaseType(String dataType) {
		String baseDataType = "string,number,date,boolean";
		// The type is found by substring position in the comma list after lower-casing, so
		// "Number" passes, and so does any fragment of the list such as "num"; a null dataType
		// throws.
		return (baseDataType.indexOf(dataType.toLowerCase()) > -1) ? true : false;
	}
	
	public static boolean isBaseData(String dataType) {
		// The match is exact and case-sensitive, and a null dataType throws.
		return (dataType.equals("user") || dataType.equals("org") || dataType.equals("basedata")) ? true : false;
	}
	
	private static Map<String,Object> getConditionItemValue(String prefix,String number,String type){
		Map<String,Object> value=new HashMap<>();
		// The editor expects "text" where the model says "string". For prefix "proc", number "amt"
		// and type "string", this builds {number: "proc.amt", type: "text"}.
		if("string".equals(type)){
			type="text";
		}
		value.put("number",getDecoratedNumber(prefix,CONNECTOR_DOT,number));
		value.put("type", type);
		return value;
	}
	private static Map<String,Object> getConditionItemValue(String prefix,String number,String type,String entityId){
		Map<String,Object> value=getConditionItemValue(prefix, number, type);
		// entityId is added only when it is non-empty; getEntityId supplies it only for user and
		// org types.
		if(WfUtils.isNotEmpty(entityId)){
			value.put("entityId",entityId);
		}
		return value;
	}
	private static List<Map<String,Object>> getListWrappedValue(Map<String,Object> value){
		List<Map<String,Object>> values=new ArrayList<>();
		values.add(value);
		return values;
	}
	
	/**
	 * This overload attaches a prepared list of selectable items to the value descriptor.
	 */
	private static Map<String,Object> getConditionItemValue(String prefix,String number,String type,List<Object> items){
		Map<String,Object> value=getConditionItemValue(prefix, number, type);
		value.put("items", items);
		return value;
	}
	
	/**
	 * Maps user and org to their base-data entity numbers; any other or empty type gives null, so
	 * no entityId is stored.
	 */
	private static String getEntityId(String type){
		if(WfUtils.isEmpty(type)){
			return null;
		}
		switch (type) {
		case "user":
			return "bos_user";
		case "org":
			return "bos_org";
		default:
			return null;
		}
	}
	
	public static List<Map<String,Object>> getBillConditions(String entityId){
	    // Each registered condition must carry a non-empty "value" list, whose first element
	    // becomes commVal.
	    List<Map<String,Object>> conditions = ConditionRegister.getBillConditions(entityId);
	    
	    Object type = null;
	    String prefix = ResManager.loadKDString("单据", "ConditionalRuleUtil_1", "bos-wf-formplugin", new Object[0]);
	    for (Map<String,Object> condition:conditions) {
	        setCommonField(condition);
	        // Prefixes the caption with the localized bill label, giving for example "单据 -
	        // Amount".
	        condition.put("fieldCaption", getDecoratedNumber(prefix,CONNECTOR_HYPHEN,condition.get("fieldCaption").toString()));
	        type = ((List<Map<String,Object>>)condition.get("value")).get(0).get("type");
	        condition.put("commVal", ((List<Map<String,Object>>)condition.get("value")).get(0));
	        condition.put("fieldVal", getFieldVal(condition.get("fieldName").toString(), entityId));
	        
	        // The raw "value" list is removed once its first element has been copied to commVal,
	        // so only editor keys remain.
	        condition.remove("value");
	    }
	    
		
		return conditions;
	}
	
	public static List<Map<String,Object>> getProcessInfoConditions(Process process,String entityId,String nodeId,String type) {
        List<Macro> macros = process.getMacros();
        List<Map<String,Object>> items = new ArrayList<>(macros.size());
        Map<String,Object> item = null;
        Macro macro = null;
        String name = null;
        String caption = null;
        final String prefix = "proc";
        Map<String,Object> value = null;
        for (int i = 0; i < macros.size(); i++) {
            macro = macros.get(i);
            item = new HashMap<>();
            name = macro.getName();
            // Macro fields are named "proc.<name>" and get an entityId when the macro is a user or
            // org type.
            value = getConditionItemValue(prefix,name,macro.getDataType(),getEntityId(macro.getDataType()));
            // The process id is put into the pattern without escaping. With process id "P1", the
            // macro "P1Task3AuditNumber" matches, and stripping the suffix gives the activity id
            // "P1Task3".
            if(name.matches(String.format("%s\\w+%s", process.getId(), AUDIT_NUMBER_CONSTANT))){
            	//end with AuditNumber
            	String activityId = name.substring(0, name.length() - AUDIT_NUMBER_CONSTANT.length());
            	// The activity must resolve to an AuditTask or to nothing; nothing gives an empty
            	// items list.
            	value.put("items",getAuditNumberItems((AuditTask)process.getFlowElement(activityId)));
			}
            // The caption falls back to the macro name when there is no description.
            caption = WfUtils.isEmpty(macro.getDescription()) ? name : macro.getDescription();
            // The same decorated name "proc.<name>" is used as fieldName and as the fieldVal
            // number, and the caption reads "流程 - <caption>".
            setConditionItemMapField(item,getDecoratedNumber(prefix, CONNECTOR_DOT,name),
                    getDecoratedNumber(ResManager.loadKDString("流程", "ConditionalRuleUtil_2", "bos-wf-formplugin", new Object[0])
                    ,CONNECTOR_HYPHEN,caption),
                    macro.getDataType(), value,getFieldVal(getDecoratedNumber(prefix, CONNECTOR_DOT,name), entityId));
            items.add(item);
        }
    
		return items;
	}
	
	
	/**
	 * The argument order differs from getProcessInfoConditions: type comes before nodeId.
	 */
	public static List<Map<String,Object>> getProcessVariableConditions(Process process,String type,String nodeId,String entityId){
		// 跳转 自动审批则根据当前审批节点环节调整 当前处理人条件
		List<Map<String,Object>> variableItems=getElementVariableConditions(process,entityId);
		// Only skip and autoApproval rules look at the node. nodeId must name a Task here, or the
		// cast fails.
		if(ConditionalRuleType.skip.toString().equals(type) || ConditionalRuleType.autoApproval.toString().equals(type)){
			Task task=(Task) process.getFlowElement(nodeId);
			List<Map<String,Object>> items=getElementVariableConditions(task,entityId);
			if(!items.isEmpty()){
				for (Iterator<Map<String, Object>> iterator = items.iterator(); iterator.hasNext();) {
					Map<String, Object> map = iterator.next();
					// Only the first variable named currentParticipant, in any letter case, is
					// appended after the process variables.
					if("currentParticipant".equalsIgnoreCase((String)map.get("fieldName"))){
						variableItems.add(map);
						break;
					}
				}
			}
		}
		
		return variableItems;
	}
	
	/**
	 * element must be a Process or a Task, or the cast below fails. A Process labels captions with
	 * the localized "流程", and a task uses its own name.
	 */
	public static List<Map<String,Object>> getElementVariableConditions(BaseElement element,String entityId) {
		List<Variable> variables=null;
		String prefix=ResManager.loadKDString("流程", "ConditionalRuleUtil_2", "bos-wf-formplugin", new Object[0]);
		if(element instanceof Process){
			variables=((Process) element).getVariables();
		}else{
			prefix=element.getName();
			variables=((Task) element).getVariables();
		}
		AuditTask auditTask=null;
		if(element instanceof AuditTask){
			auditTask=(AuditTask) element;
		}
        List<Map<String,Object>> items = new ArrayList<>(variables.size());
        Variable variable = null;
        Map<String,Object> item = null;
        Map<String,Object> value=null;
        String number=null;
        String caption=null;
        for (int i = 0; i < variables.size(); i++) {
            variable=variables.get(i);
            item = new HashMap<>();
            number=variable.getName();
            // The empty prefix leaves variable names undecorated, unlike macros, which get
            // "proc.".
            value=getConditionItemValue("", number, variable.getType(),getEntityId(variable.getType()));
            // For non-audit elements auditTask is null, so auditNumber gets an empty item list.
            if("auditNumber".equals(number)){
            	value.put("items", getAuditNumberItems(auditTask));
			}
            caption=WfUtils.isEmpty(variable.getDescription())?number:variable.getDescription();
            setConditionItemMapField(item, number,
            		getDecoratedNumber(prefix, CONNECTOR_HYPHEN, caption), 
            		variable.getType(), value,getFieldVal(number, entityId));
            items.add(item);
        }
    
		return items;
	}
	
	private static List<ValueMapItem> getAuditNumberItems(AuditTask auditTask){
		List<ValueMapItem> vmItems=new ArrayList<>();
		if(auditTask!=null){
			List<DecisionOption> options = auditTask.getDecisionOptions();
			for (DecisionOption option : options) {
				// Each decision option becomes an item with the option number as its value and the
				// option name as its caption.
				vmItems.add(new ValueMapItem(null, option.getNumber(),new LocaleString(option.getName())));
			}
		}
		return vmItems;
	}
	

	/**
	 * For num 3, left true and nullable true, the names and numbers are " ", "(", "((" and "(((",
	 * four entries in all; names are stored only under zh_CN.
	 */
	public static List<Map<String, Object>> getBracketList(int num, boolean left,boolean nullable) {
		
		String bkt = left ? "(" : ")";
		
		List<Map<String,Object>> brackets = new ArrayList<>(num);
		
		Map<String,Object> bracket = null;
		
		if(nullable){
			bracket = new HashMap<>();
			bracket.put("name",new LocaleString(Lang.zh_CN.toString()," "));
			bracket.put("number"," ");
			brackets.add(bracket);
		}
		
		for(int i = 1; i <= num; i++){
			
			StringBuilder sb = new StringBuilder();
			
			for (int j = 0; j < i; j++) {
				sb.append(bkt);
			}
			 
			bracket = new HashMap<>();
			
			bracket.put("name",new LocaleString(Lang.zh_CN.toString(),sb.toString()));
			bracket.put("number",sb.toString());
			
			brackets.add(bracket);
		}
		return brackets;
	}

	/**
	 * Offers exactly two connectors, "&&" and "||", with localized captions.
	 */
	public static List<Map<String, Object>> getLogicList() {
        List<Map<String,Object>> logics = new ArrayList<>();
        Map<String,Object> logic = new HashMap<>();
        logic.put("name",new LocaleString(Lang.zh_CN.toString(),ResManager.loadKDString("并且", "ConditionalRuleUtil_3", "bos-wf-formplugin", new Object[0])));
        logic.put("number","&&");
        logics.add(logic);
        
        logic = new HashMap<>();
        logic.put("name",new LocaleString(Lang.zh_CN.toString(),ResManager.loadKDString("或者", "ConditionalRuleUtil_4", "bos-wf-formplugin", new Object[0])));
        logic.put("number","||");
        logics.add(logic);
        
		return logics;
	}
	private static void setConditionItemMapField(Map<String,Object> item,String fieldName,
			String caption,String type,Map<String,Object> value,Map<String,Object> fieldVal) {
		item.put("fieldName", fieldName);
		item.put("fieldType", getFieldTypeByType(type));
		item.put("fieldCaption", caption);
		item.put("commVal", value);
		item.put("fieldVal", fieldVal);
		// The compare group id selects the compare types offered, so both keys are filled from the
		// same type.
		String cpGroupId=getCompareGroupIdByType(type);
		item.put("compareGroupID", cpGroupId);
		item.put("compareTypes", getCompareItems(cpGroupId));
		setCommonField(item);
	}
	
	private static void setCommonField(Map<String,Object> item) {
		// Every item gets freshly built lists: a blank choice plus one to three brackets on each
		// side, and the two logic options.
		item.put("leftBracket", getBracketList(3,true,true));
		item.put("rightBracket", getBracketList(3,false,true));
		item.put("logic", getLogicList());
	}

	public static String getShowText(JSONObject conditionRule) {
	    // Returns null for a missing or empty rule, so callers must handle null as well as "".
	    if (conditionRule == null || conditionRule.isEmpty()) {
	        return null;
	    }
	    
		JSONObject showText = (JSONObject)conditionRule.get("showtext");
		if(showText != null && !showText.isEmpty()) {
		    // Uses the entry for the request's language, which is null when that language was not
		    // stored.
		    return (String)showText.get(RequestContext.get().getLang().toString());
		}
		
		Object conditions = conditionRule.get("entryentity");
		// Conditions that exist without any display text produce a message asking the user to set
		// the text again; a rule with neither gives "".
		if (conditions instanceof JSONArray && !((JSONArray)conditions).isEmpty()) {
		    return ResManager.loadKDString("父方案“显示文字”被删除，请重新设置。", "ConditionalRuleUtil_5", "bos-wf-formplugin", new Object[0]);
		}
		
		return "";
	}
	
	private static String getDecoratedNumber(String prefix,String connector,String number) {
		// An empty prefix returns the number unchanged; otherwise the result is prefix, connector
		// and number joined.
		if(WfUtils.isEmpty(prefix)){
			return number;
		}
		return String.format("%s%s%s",prefix,connector,number);
	}
	// 返回值对应 java.sql.Types
	private static int getFieldTypeByType(String type){
		// In order: NUMERIC, DATE, BIT and BIGINT, with VARCHAR for all other types; a null type
		// throws.
		switch (type) {
		case "number":
			return 2;
		case "date":
			return 91;
		case "boolean":
			return -7;
		case "user":
		case "org":
			return -5;
		default:
			return 12;
		}
	}
	public static String getCompareGroupIdByType(String type){
		switch (type) {
		
		case "number":
			return "1";
		case "date":
			return "2";
		case "boolean":
			return "3";
		// Datetime shares the date compare group; every unlisted type, including "string" and
		// "text", falls into group "0".
		case "datetime":
			return "2";
		case "user":
		    return "15";
		case "org":
		    return "16";
		case "basedata":
		    return "14";
		default:
			return "0";
		}
	}
	private static List<CompareTypeDto> getCompareItems(String cpGroupId) {
	    CompareTypesUtils cpTypesUtils = CompareTypesUtils.get();
	    List<CompareTypeDto> cpList = new ArrayList<>();
	    // The compare types are copied into a new list, so callers may change it without touching
	    // the source list.
	    cpList.addAll(cpTypesUtils.getCompareTypesById(cpGroupId));
		return cpList;
	}
	private static Map<String,Object> getFieldVal(String number,String entityId){
		// Every field value is an enum descriptor whose number repeats the field name.
		Map<String,Object> fieldVal=new HashMap<>();
		fieldVal.put("type", "enum");
		fieldVal.put("number", number);
		return fieldVal;
	}

}
