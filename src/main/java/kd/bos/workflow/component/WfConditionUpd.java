/*
 * Edits a list of condition rows (brackets, left expression, compare type, value, logic) that are
 * shown in a client-side component. Context values such as rule type, activity id, entity number,
 * BPMN model JSON and event number are kept in the page cache, so they persist across requests.
 * setValue resolves each row's expression against the entity metadata and the process model,
 * converts legacy rows to the alias/value map form, and pushes the rows plus per-row control hints
 * to the client. Popups (basedata lists and the expression picker) return through closedCallBack.
 * Those results, and the add, delete and copy actions, feed onConditionChange, which posts the
 * rows back and notifies the registered listeners. The context setters must run before setValue,
 * because setValue reads them from the cache.
 */
package kd.bos.workflow.component;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.comparetype.CompareTypesUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.rule.expression.property.ExpressionProperty;
import kd.bos.workflow.engine.rule.util.ExpressionPropUtils;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.util.UserShowFormUtil;

/**
 * 条件规则前端控件
 */
@DataEntityTypeAttribute(name = "kd.bos.workflow.component.WfConditionUpd")
public class WfConditionUpd extends Container implements ICloseCallBack{
	
	/**
	 * Keys shared with the client payloads and the row maps. VALUEVARIABLE and VALUE are both
	 * "value", so either name addresses the same map entry.
	 */
	public static final String PROP = "prop";
	public static final String CONTROLTYPE = "controlType";
	public static final String COMPARETYPES = "compareTypes";
	public static final String ITEMS = "items";
	public static final String ENTITYNUMBER = "entityNumber";
	public static final String MULTIPROPKEY = "multiPropKey";
	public static final String VALUEVARIABLE = "value";
	public static final String ALIAS = "alias";
	public static final String SETVALUE = "setValue";
	public static final String LEFTBRACKET = "leftbracket";
	public static final String EXPRESSION = "expression";
	public static final String COMPARETYPE = "comparetype";
	public static final String VALUETYPE = "valuetype";
	public static final String VALUE = "value";
	public static final String RIGHTBRACKET = "rightbracket";
	public static final String LOGAIC = "logaic";
	public static final String HASQUOTES = "hasquotes";
	public static final String ID = "id";
	public static final String ENTRYPATH = "entryPath";
	public static final String CONDITION_ENTITYNUMBER = "entitynumber";
	/**
	 * Names of client-side control methods, invoked through invokeControlMethod with this
	 * control's key.
	 */
	public static final String SETEXPRESSIONANDROWDATA = "setExpressionAndRowData";
	public static final String SETUPDF7VALUE = "setUpdF7Value";
	public static final String LOADCONDITIONRESULT = "loadConditionResult";
	public static final String ADDUPDCONDITION = "addUpdCondition";
	public static final String DELETEALLUPDCONDITION = "deleteAllUpdCondition";
	public static final String FIELD_COPYCONDITION = "copyCondition";
	public static final String FIELD_PASTECONDITION = "pasteCondition";
	public static final String LEFT_BRACKETS = "leftBrackets";
	
	/**
	 * Returns the rule type that setRuleType stored in the page cache. f7Click uses it to choose
	 * the user filter, and expressionClickForWf uses it to decide whether a missing model and
	 * entity are acceptable.
	 */
	public String getRuleType() {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		return pageCache.get("ruleType");
	}
	
	public void setRuleType(String ruleType) {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		pageCache.put("ruleType", ruleType);
	}
	
	public String getActivityId() {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		return pageCache.get("activityId");
	}
	
	public void setActivityId(String activityId) {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		pageCache.put("activityId", activityId);
	}
	
	public String getEntityNumber() {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		return pageCache.get("entityNumber");
	}
	
	public void setEntityNumber(String entityNumber) {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		pageCache.put("entityNumber", entityNumber);
	}
	
	/**
	 * Holds the BPMN model as JSON. setValue parses its main process only when the string is
	 * non-empty, and pasteCondition treats a non-null value as a process scene.
	 */
	public String getBpmnModelJson() {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		return pageCache.get("bpmnModel");
	}
	
	public void setBpmnModelJson(String bpmnModelJson) {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		pageCache.put("bpmnModel", bpmnModelJson);
	}
	
	/**
	 * 获取更新条件结果数据
	 * @return
	 */
	public List<Map<String, Object>> getValue() {
		// Reads the rows the client last posted for this control key; the cast is unchecked, so
		// the items are whatever maps the client sent. When there is no state, a new empty list is
		// returned, so callers can append to it without a null check.
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		Object data =proxy.getViewState(getKey());
		if(data != null) {
			return  (List)data;
		}
		return new ArrayList<>();
	}
	
	/**
	 * 设置条件结果
	 * @param value
	 */
	@SuppressWarnings({"unchecked"})
	public void setValue(List<Map<String, Object>> value) {
		// Null or empty input returns at once, leaving the client display and any earlier SETVALUE
		// cache entry untouched.
		if (value == null || value.isEmpty()) {
			return;
		}
		// Context passed to every expression lookup in the loop below. isVal is fixed to "false"
		// here, including for right-hand field values.
		Map<String, Object> params = new HashMap<>();
		 params.put("entityNumber", getEntityNumber());
        EntityMetadata metadata=null;
        // Entity metadata is loaded only when an entity number is cached; otherwise null is handed
        // to the expression parser.
        if(WfUtils.isNotEmpty(getEntityNumber())) {
        	metadata = (EntityMetadata)MetadataDao
                    .readMeta(MetadataDao.getIdByNumber(getEntityNumber(), MetaCategory.Entity), MetaCategory.Entity);
        }

        kd.bos.workflow.bpmn.model.Process process = null;
        // With no cached model, process stays null and expressions are resolved from entity
        // metadata alone.
        if(WfUtils.isNotEmpty(getBpmnModelJson())) {
        	process = ProcessDefinitionUtil.getBpmnModel(getBpmnModelJson()).getMainProcess();
        }
      
        params.put("bpmnModel", getBpmnModelJson());
        params.put("ruleType", getRuleType());
        params.put("isVal", "false");
        params.put("eventnumber",getEventNumber());
		// conditionItems is parallel to value: one hint map per row, in the same order, so the
		// client can pair item i with row i.
		List<Map<String, Object>> conditionItems = new ArrayList<>(value.size());
		CompareTypesUtils compareTypesUtils = CompareTypesUtils.get();
		for (Map<String, Object> condition : value) {
			Map<String, Object> item = new HashMap<>();
			Object expressionObj = condition.get(EXPRESSION);
			String expression = "";
			if (expressionObj != null) {
				// Legacy rows store the expression as a plain string, either bare or as a
				// template. For the template form "{alias=Amount, value=bill.amount}", the regex
				// captures everything after the last "value =" up to the closing brace, so
				// expression becomes "bill.amount".
				if (expressionObj instanceof String) {//旧数据
					String expressionStr = expressionObj.toString();
					if (expressionStr.endsWith("}") && (expressionStr.contains("value=")
							|| expressionStr.contains("value ="))) {//旧数据的模板
						Pattern pattern = Pattern.compile("\\{.+value\\s*=\\s*(.+)\\s*\\}");
						Matcher matcher = pattern.matcher(expressionObj.toString());
						if (matcher.find()) {
							expression = matcher.group(1).trim();
						}
					} else {
						expression = expressionObj.toString();
					}
				} else if (expressionObj instanceof Map) {//新数据
					// New-style rows keep the expression as a map whose "value" entry is the
					// expression text.
					expression = ((Map<?, ?>) expressionObj).get(VALUEVARIABLE).toString();
				}
				//解析动态主数据字段或单据字段
				if(WfUtils.isEmpty(expression)) {
					throw new KDException(WFErrorCode.conditionParseError(), new Object[]{ResManager.loadKDString("请检查wfconditionupd的value，expression解析错误。", "WfConditionUpd_1", "bos-wf-formplugin")});
				}
				ExpressionProperty prop = getPropByExpression(expression,metadata,process, params);   
				if(prop==null) {
					throw new KDException(WFErrorCode.conditionParseError(), new Object[]{ResManager.loadKDString("请检查wfconditionupd的value，expression解析错误。", "WfConditionUpd_1", "bos-wf-formplugin")});
				}
				// Rewrites the caller's row in place into the {alias, value} form. The same
				// mutated list is cached and sent below, so the client sees only the new form. The
				// alias prefers the full name and falls back to the plain name.
				if (expressionObj instanceof String) {//旧数据
					String name = WfUtils.isEmpty(prop.getFullName())?prop.getName():prop.getFullName();
					Map<String, Object> expMap = new HashMap<>();
					expMap.put(ALIAS, name);
					expMap.put(VALUEVARIABLE, expression);
					condition.put(EXPRESSION, expMap);//构造新的expression
				}
				condition.put(HASQUOTES, prop.isHasquotes());//是否需要带引号
				// A missing or empty value type is treated as "commVal".
				String valuetype = "commVal";
				if(WfUtils.isNotEmptyString(condition.get(VALUETYPE))) {
					valuetype = condition.get(VALUETYPE).toString();
				}
				// For "fieldVal" the right side is another field expression. A non-empty string is
				// resolved and wrapped as {alias, value}; any other value, including an already
				// converted map, is left unchanged.
				if("fieldVal".equals(valuetype)) {
					Object v  = condition.get(VALUEVARIABLE );
					String vStr=null;
					if(v instanceof String && WfUtils.isNotEmpty(vStr=v.toString())) {
						ExpressionProperty vprop = getPropByExpression(vStr,metadata,process, params); 
						Map<String, Object> vmap = new HashMap<>();
						vmap.put("alias", vprop.getName());
						vmap.put(VALUEVARIABLE, vStr);
						condition.put(VALUEVARIABLE, vmap);//构造新的字段值
					}
				} else {//commVal
					//构造基础资料的名称和id
					setItemValuesVal(condition, prop);
				}
				// Per-row hints tell the client which compare types, input control, basedata
				// entity, enum items, entry path and multi-property key to use for the row.
				item.put(COMPARETYPES, getCompareTypes(prop, this.getEntityNumber()));
				item.put(CONTROLTYPE, prop.getControlType());
				item.put(ENTITYNUMBER, prop.getEntityNumber());
				item.put(ITEMS, prop.getItems());
				item.put(ENTRYPATH, WfUtils.isEmpty(prop.getEntryPath())?"":prop.getEntryPath());
				item.put(MULTIPROPKEY, prop.getMultiPropKey());
			} else {
				// A row with no expression yet gets a fixed compare type list and a plain text
				// control.
				item.put(COMPARETYPES, compareTypesUtils.getCompareTypesById("3"));
				item.put(CONTROLTYPE, "text");
			}
			conditionItems.add(item);
		}
		
		// Caches the converted rows as JSON so bindData can post them back when the control is
		// bound again.
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		pageCache.put(SETVALUE, SerializationUtils.toJsonString(value));
		
		Map<String, Object> map =  new HashMap<>();
		map.put("resultSet", value);
		map.put("conditionItems", conditionItems);
		// leftBrackets is sent only when a subclass override returns entries.
		List<Map<String, String>> leftBrackets = getLeftBrackets();
		if(!leftBrackets.isEmpty()) {
			map.put("leftBrackets", leftBrackets);
		}
		
		this.clientViewProxy.invokeControlMethod(this.getKey(), LOADCONDITIONRESULT,new Object[] { map  });
	}
	
	/**
	 * Hook returning the bracket options for rows. It returns none by default; setValue and
	 * addCondition include the result only when it is non-empty.
	 */
	protected List<Map<String, String>> getLeftBrackets(){
		return Collections.emptyList();
	}


	/**
	 * Turns a stored basedata value (one key or a comma-separated list) into a list of {alias,
	 * value} maps. It is skipped for function properties, properties without a basedata entity,
	 * null values and values that are already lists, so reprocessing a converted row leaves it
	 * unchanged.
	 */
	private void setItemValuesVal(Map<String, Object> condition, ExpressionProperty prop) {
		if(!"function".equals(prop.getType()) && WfUtils.isNotEmpty(prop.getEntityNumber()) && !WfUtils.isNullObject(condition.get(VALUEVARIABLE)) && !(condition.get(VALUEVARIABLE) instanceof List) ){
			List<Map<String, Object>> valueList=new ArrayList<>();
			Class<?> clazz = EntityMetadataCache.getDataEntityType(prop.getEntityNumber()).getPrimaryKey()
					.getPropertyType();
			// The primary key type decides the parsing. For a long key, "101,102" yields two
			// lookups with 101L and 102L, and a piece that is not a number makes Long.valueOf
			// throw. For other key types, the string pieces are used as they are.
			if(clazz == long.class || clazz == Long.class) {
				Long pk =null;
				if(condition.get(VALUEVARIABLE) instanceof String && WfUtils.isNotEmpty(condition.get(VALUEVARIABLE).toString())) {
					String pkStr = condition.get(VALUEVARIABLE).toString();
					if(pkStr.contains(",")) {
						String[] pks = pkStr.split(",");
						for(int j=0;j<pks.length;j++) {
							pk = Long.valueOf(pks[j]);
							valueList.add(getItemValuesValMap(prop, pk));
						}
					} else {
						pk = Long.valueOf(pkStr); 
						Map<String, Object> m = getItemValuesValMap(prop, pk);
						valueList.add(m);
					}
				}else if(condition.get(VALUEVARIABLE) instanceof Long) {
					valueList.add(getItemValuesValMap(prop, condition.get(VALUEVARIABLE)));
				}
			} else {
				String pkStr = condition.get(VALUEVARIABLE).toString();
				if(pkStr.contains(",")) {
					String[] pks = pkStr.split(",");
					for(int j=0;j<pks.length;j++) {
						valueList.add(getItemValuesValMap(prop, pks[j]));
					}
				} else {
					valueList.add(getItemValuesValMap(prop, condition.get(VALUEVARIABLE)));
				}
			}
			// Replaces the raw key string with the list, which the client renders as selected
			// basedata.
			condition.put(VALUEVARIABLE, valueList);//构造新的基础资料
		}
	}

	/**
	 * Looks up a basedata record from the cache to obtain its "name" as the alias. When no record
	 * is found, the map stays empty but is still added by the caller.
	 */
	private Map<String, Object> getItemValuesValMap(ExpressionProperty prop, Object pk) {
		Map<String, Object> m = new HashMap<>();
		DynamicObject dyobj = BusinessDataServiceHelper.loadSingleFromCache(pk, EntityMetadataCache.getDataEntityType(prop.getEntityNumber()));
		if(dyobj!=null) {
			m.put(ALIAS, dyobj.get("name").toString());
			m.put(VALUEVARIABLE, pk);
		}
		return m;
	}

	/**
	 * Posts the cached rows back before the normal binding, so the server-side view state matches
	 * what setValue last sent to the client.
	 */
	@Override
    public void bindData(BindingContext bctx)
    {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		String setValue = pageCache.get(SETVALUE);
		if(WfUtils.isNotEmpty(setValue)) {
			 List<Map<String,Object>> value = SerializationUtils.fromJsonStringToList(pageCache.get(SETVALUE), Map.class);
			 this.postBack(value);
		}
		super.bindData(bctx);
    }
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// 1 表达式弹窗的关闭回调处理
		String actionId = e.getActionId();
		// Routes on the action id's prefix: expression popups opened by expressionClickForWf use
		// form ids starting with "wf_valueexpression", and every other close is handled as an F7
		// list selection.
		if (actionId.startsWith("wf_valueexpression")) {
			expressopnCloseCB(e);
		} else { // 2 F7列表弹窗的关闭回调处理
			f7ClosedCallBack(e);
		}
	}
	
	/**
	 * Handles the closing of a basedata list opened by f7Click. No return data, or an empty
	 * selection, leaves the row unchanged.
	 */
	protected void f7ClosedCallBack(ClosedCallBackEvent e) {
		if(!WfUtils.isNullObject(e.getReturnData())) {
			ListSelectedRowCollection rows = (ListSelectedRowCollection)e.getReturnData();
			if(rows == null || rows.size() == 0){
                return;
            }
			// The action id is "entityId$clientType$rowIndex$"; split drops the trailing empty
			// piece. For example, "bos_user$1$3$" gives entity "bos_user", client type 1 and row
			// 3.
			String[] actionIds1 = e.getActionId().split("\\$");
			String entityId = actionIds1[0];
			int clientType = Integer.parseInt(actionIds1[1]);
			int rowIndex = Integer.parseInt(actionIds1[2]);
			// The cast requires the selected entity to be a basedata type, which supplies the name
			// and number properties read below.
			BasedataEntityType entityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityId);
			List<Object> pkValues = new ArrayList<>();
	    	if (rows != null && rows.size() > 0) {
                for (ListSelectedRow row : rows) {
                    pkValues.add(row.getPrimaryKeyValue());
                }
            }
	    	// Loads all selected records in one batch. The order of the result follows the
	    	// returned map's values, not necessarily the order of selection.
	    	Map<Object, DynamicObject> mapObjects = this.getView().getModel().loadReferenceDataBatch(entityType, pkValues.toArray(new Object[] {}));
	    	List<Map<String, Object>> basedataValueColl = new ArrayList<>(mapObjects.size());
	    	for(DynamicObject entry : mapObjects.values()){
	    		Map<String, Object> basedataValue = new HashMap<>();
	    		// Each record becomes {value: primary key as text, alias: name, number}, the same
	    		// shape the client uses for basedata values.
	    		basedataValue.put("value", String.valueOf((Object) entityType.getPrimaryKey().getValue(entry)));
	    		basedataValue.put("alias", entityType.findProperty(entityType.getNameProperty()).getValue(entry).toString());
	    		basedataValue.put("number", entityType.findProperty(entityType.getNumberProperty()).getValue(entry).toString());
	    		basedataValueColl.add(basedataValue);
	    	}
	    	Map<String, Object> clientMeta = new HashMap<>();
	    	clientMeta.put("clientType", clientType);
	    	clientMeta.put("rowIndex", rowIndex);
	    	clientMeta.put("value", basedataValueColl);
	    	// Updates the client first, then writes the same list into the server-side row and
	    	// raises the change.
	    	clientViewProxy.invokeControlMethod(key, SETUPDF7VALUE,new Object[] { clientMeta });
	    	f7FireOnConditionChange(rowIndex, basedataValueColl);
		}
	}

	/**
	 * Handles the closing of the expression picker. The return data carries the chosen expression
	 * text and the serialized ExpressionProperty under "prop".
	 */
	@SuppressWarnings("unchecked")
	private void expressopnCloseCB(ClosedCallBackEvent e) {
		if(!WfUtils.isNullObject(e.getReturnData())) {
			Map<String,String> data = (Map<String,String>) e.getReturnData();
			String expression = data.get(EXPRESSION);
			String propStr = data.get("prop");
			ExpressionProperty prop = SerializationUtils.fromJsonString(propStr, ExpressionProperty.class);
			Map<String,Object> map =  new HashMap<>();
			Map<String,String> expressionMap =  new HashMap<>();
			// The alias shown to the user prefers the property's full name over its short name.
			expressionMap.put(ALIAS, WfUtils.isEmpty(prop.getFullName())?prop.getName():prop.getFullName());
			expressionMap.put(VALUEVARIABLE, expression);
			map.put(EXPRESSION, expression);
			map.put(VALUETYPE, prop.getValuetype());
			map.put(ENTRYPATH, WfUtils.isEmpty(prop.getEntryPath())?"":prop.getEntryPath());
			map.put(HASQUOTES, prop.isHasquotes());
			map.put(CONTROLTYPE, prop.getControlType());
			map.put(ITEMS, prop.getItems());
			map.put(ENTITYNUMBER, prop.getEntityNumber());
			// Compare types come from the chosen property's own entity, and the first one is
			// preselected as the row's default.
			List<CompareTypeDto> compareTypesByType = getCompareTypes(prop, prop.getEntityNumber());
			map.put(COMPARETYPES, compareTypesByType);
			String comparetypeid = null;
			if(!compareTypesByType.isEmpty()) {
				comparetypeid = compareTypesByType.get(0).getId();
				map.put(COMPARETYPE, comparetypeid);
			}
			map.put(MULTIPROPKEY, prop.getMultiPropKey());
			// The action id built by expressionClickForWf is
			// "formId$clientType$rowIndex$expression$isVal", so index 4 holds the flag that says
			// whether the right-hand value, rather than the left expression, was edited.
			String[] actionIds1 = e.getActionId().split("\\$");
			int clientType= Integer.parseInt(actionIds1[1]);
			int rowIndex= Integer.parseInt(actionIds1[2]);
			boolean isVal= Boolean.parseBoolean(actionIds1[4]);
			Map<String, Object> clientMeta = new HashMap<>();
	    	clientMeta.put("clientType", clientType);
	    	clientMeta.put("rowIndex", rowIndex);
	    	clientMeta.put("value", expressionMap);
	    	clientMeta.put("rowData", map );
	    	clientMeta.put("isVal", isVal);
	    	this.clientViewProxy.invokeControlMethod(this.key, SETEXPRESSIONANDROWDATA , new Object[] { clientMeta  });
			// After updating the client, the same change is applied to the server-side rows.
			expressFireOnConditionChange(rowIndex, isVal, expressionMap, prop.isHasquotes(), comparetypeid, map);
		}
	}

	/**
	 * Opens a basedata list for picking a row's value. The list filter depends on the entity, and
	 * the close callback encodes the row so f7ClosedCallBack can find it.
	 */
	public void f7Click(String entityId, boolean isMulti, int clientType, int rowIndex,
			List<Map<String, Object>> selecteds, String compareType) {
		ListShowParameter para;
		if(isMulti) {
			 para = ShowFormHelper.createShowListForm(entityId, true);
		}else {
			// 创建列表实例
			para = ShowFormHelper.createShowListForm(entityId, false);
		}

		// Only records with status set to true are offered.
		if ("wf_orgtype".equals(entityId)) {
			ListFilterParameter listFilterParameter = new ListFilterParameter();
			QFilter qFilter = new QFilter("status", "=", Boolean.TRUE);
			listFilterParameter.setFilter(qFilter);
			para.setListFilterParameter(listFilterParameter);
		}else if("bos_user".equals(entityId)){
			// Delegate-setting rules let UserShowFormUtil fill the user list parameters; when it
			// reports that the list should not be shown, nothing opens.
			if(ConditionalRuleType.DELEGATESETTINGRULE.toString().equals(this.getRuleType())) {
				List<QFilter> qFilters = new ArrayList<>(1);
				boolean isShow = UserShowFormUtil.setUserFormShowParameter(para, qFilters, this.view);
				if(!isShow) {
					return;
				}
			}else {
				// Other rule types list only users that are not forbidden and are enabled. The
				// second setFilter replaces the first with the combined filter.
				ListFilterParameter listFilterParameter = new ListFilterParameter();
				QFilter qFilter = new QFilter("isforbidden", "=", Boolean.FALSE);
				QFilter qFilter1 = new QFilter("enable", "=", Boolean.TRUE);
				listFilterParameter.setFilter(qFilter);
				listFilterParameter.setFilter(qFilter.and(qFilter1));
				para.setListFilterParameter(listFilterParameter);
			}
			
		}else if("wf_role".equals(entityId)) {
			// Marks the list as opened from the message center when the grandparent view's parent
			// form is "wf_msg_center"; both parent levels are null-checked first.
			if(this.getView().getParentView()!=null && this.getView().getParentView().getParentView()!=null) {
				if ("wf_msg_center".equals(this.getView().getParentView().getParentView().getFormShowParameter().getParentFormId())) {
					para.getCustomParams().put("openFromMsgCenter", "true");
				}
			}
		}
		para.setCustomParam("WFCONDITION", Boolean.TRUE);
		para.setHasRight(true);
		// 设置返回值事件
		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(this.getKey());
		// The trailing "$" keeps the id's layout consistent. f7ClosedCallBack reads only the first
		// three pieces.
		closeCallBack.setActionId(entityId + "$" + clientType + "$" + rowIndex + "$" );
		para.setCloseCallBack(closeCallBack);
		// Existing values are preselected only in multi-select mode, using each selected map's
		// "value" as the primary key.
		if (isMulti && (selecteds != null && !selecteds.isEmpty())) {
            Object[] selectedRows = new Object[selecteds.size()];
            int j=0;
            for (Map<String,Object> selected : selecteds) {
            	selectedRows[j] = selected.get("value");
                j++;
            }
            para.setSelectedRows(selectedRows);
        }
		this.view.showForm(para);
	}
	
	/**
	 * Writes the picked basedata list into the row at rowIndex of the posted rows; the index must
	 * be within the current list. The whole list is then passed to onConditionChange.
	 */
	private void f7FireOnConditionChange( int rowIndex, List<Map<String, Object>> basedataValueColl) {
		List<Map<String,Object>> value = getValue();
		Map<String,Object> mapItem = value.get(rowIndex);
		mapItem.put("value", basedataValueColl);
		LinkedHashMap<String,Object> data = new LinkedHashMap<String,Object>();
		data.put("value", value);
		onConditionChange(data);
	}
	
	/**
	 * With isVal true, only the row's right-hand value and quoting change. Otherwise the left
	 * expression is replaced and the compare type and value are reset as needed. changedData is
	 * reported only when a previous expression map existed.
	 */
	protected void expressFireOnConditionChange(int rowIndex, boolean isVal, Map<String, String> expression, boolean hasquotes, String comparetypeId, Map<String,Object> map) {
		List<Map<String,Object>> value = getValue();
		Map<String,Object> mapItem = value.get(rowIndex);
		Map<String,String> oldExpression = null;
		if(isVal) {
			mapItem.put("value", expression);
			mapItem.put("hasquotes", hasquotes);
		} else {
			if(expression!=null && expression.size()>=1) {
				if(mapItem.get("expression")!=null && mapItem.get("expression") instanceof Map) {
					oldExpression = (Map<String,String>)mapItem.get("expression");
					Object compareTypeOld = mapItem.get("comparetype");
					// A row that had an expression but no compare type gets the default compare
					// type.
					if(WfUtils.isEmptyString(compareTypeOld)) {//变量确认后若没添加了比较，需要赋默认值一个
						mapItem.put(COMPARETYPE, comparetypeId);
					}
					// Choosing a different expression clears the value and resets the compare type
					// to the first option, because the old value may not fit the new field.
					if(!expression.get(VALUEVARIABLE).equals(oldExpression.get(VALUEVARIABLE))) {
						//若表代式修改则清空值，比较符重置为第一项
						mapItem.put(VALUEVARIABLE, "");
						mapItem.put(COMPARETYPE, comparetypeId);
					}
				}else if(WfUtils.isEmptyString(mapItem.get("expression"))) {//之前没有选过变量
					mapItem.put(COMPARETYPE, comparetypeId);
				}
			}else {
				// An empty expression from the picker clears the row's value.
				mapItem.put(VALUEVARIABLE, "");
			}
			//不管expression怎这个都需要设置为更改过后的
			mapItem.put(EXPRESSION, expression);
			mapItem.put(HASQUOTES, hasquotes);
			mapItem.put("entitynumber", map.get(ENTITYNUMBER) );
		}
		
		
		LinkedHashMap<String,Object> data = new LinkedHashMap<String,Object>();
		// Listeners receive the old and new expression together with the row id, so they can react
		// to the switch.
		if(oldExpression != null ) {
			Map<String, Object> changedData = new HashMap<>();
			changedData.put("id", mapItem.get("id"));
			changedData.put("type", "expression");
			changedData.put(VALUEVARIABLE, expression);
			changedData.put("oldValue", oldExpression);
			data.put("changedData", changedData);
		}
		data.put("value", value);
		onConditionChange(data);
	}

	/**
	 * Listeners notified by onConditionChange; addCustomListListener appends, so a listener added
	 * twice is called twice.
	 */
	protected List<ItemClickListener> barItemClickListeners = (List<ItemClickListener>) new ArrayList(16);

	public void addCustomListListener(ItemClickListener listener) {
		this.barItemClickListeners.add(listener);
	}

	/**
	 * 条件规则更改触发动作、
	 * @param data value：条件规则组表的值
	 */
	public void onConditionChange(LinkedHashMap<?, ?> data) {

		// A null "value" (as sent by deleteAll) is posted back as null, and the event then carries
		// an empty JSON string.
		Map<String,Object> map = (Map<String, Object>) data;
		List<Map<String,Object>> value = map.get("value") == null ? null:(List<Map<String, Object>>) map.get("value");
		this.postBack(value);
		String valJson = "";
		if(value!=null) {
			valJson = SerializationUtils.toJsonString(value);
		}
        BeforeItemClickEvent evt = new BeforeItemClickEvent(this,valJson, "onConditionChange");  
        // Before-listeners run before changedData is attached, so only itemClick listeners see it
        // in the params map.
        this.fireBeforeItemClick(evt);  
        if(data.get("changedData") != null){
        	Map<String , Object> paramsMap = new HashMap<String, Object>();
        	paramsMap.put("changedData", data.get("changedData"));
        	evt.setParamsMap(paramsMap);
        }
        // A paste reported as failed shows the reason and cancels the event, so itemClick is not
        // fired.
        if(data.get("pasteState") != null && !(boolean)data.get("pasteState")) {
        	//粘贴失败，提示原因并取消事件
        	checkPasteCondition(data, evt);
        }
        if (!evt.isCancel()) {  
            this.fireItemClick(evt);  
        }  
        // A no-op client call is made after every change, whether or not the event was cancelled.
        clientViewProxy.invokeControlMethod(this.getKey(), "donothing",new Object[] { });
	}
	
	private void fireBeforeItemClick(BeforeItemClickEvent e) {  
        for (ItemClickListener l : this.barItemClickListeners) {  
            l.beforeItemClick(e);  
        }  
    }  
    private void fireItemClick(ItemClickEvent e) {  
        for (ItemClickListener l : this.barItemClickListeners) {  
            l.itemClick(e);  
        }  
    }
    
    /**
     * 工作流插件使用变量弹窗
     * @param clientType 客户端类型
     * @param rowIndex 第几条
     * @param entityId  弹窗表单标识
     * @param expression 变量
     * @param isVal 是否值 变量
     * @param leftEntryPath 左边变量的实体集合上下文
     */
    public void expressionClickForWf (int clientType, int rowIndex,String entityId, Map<String, String> expression, boolean isVal, String leftEntryPath) {
    	// Opens the expression picker as a modal dialog, passing the context it needs to list
    	// fields and restore the current selection.
    	FormShowParameter parameter =  new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        String nodeId = "";
        @SuppressWarnings("unchecked")
		Map<String , Object> context = (Map<String , Object>)this.getView().getFormShowParameter().getCustomParam("context");
        if(context != null) {
        	@SuppressWarnings("unchecked")
			Map<String , Object> nodeProperties = (Map<String , Object>)context.get("nodeProperties");
        	if(nodeProperties != null) {
        		nodeId = (String)nodeProperties.get("itemId");
        	}
        }
        parameter.setFormId(entityId);
        CloseCallBack closeCallBack = new CloseCallBack();
        // Without both a model and an entity there is nothing to choose from, so a tip is shown
        // instead, except for "EventConfig" rules, which may open without them.
        if( WfUtils.isEmpty(this.getBpmnModelJson()) && WfUtils.isEmpty(this.getEntityNumber()) && !"EventConfig".equals(this.getRuleType())) {
        	this.getView().showTipNotification(ResManager.loadKDString("参数“bpmnModel&&entityNumber”不能为空，请检查参数。", "WfConditionUpd_5", "bos-wf-formplugin"));
        	return;
        }
        parameter.setCustomParam("bpmnModel", this.getBpmnModelJson());
        parameter.setCustomParam("entityNumber", this.getEntityNumber());
        parameter.setCustomParam("eventnumber", this.getEventNumber());
        parameter.setCustomParam("ruleType", this.getRuleType());
        parameter.setCustomParam("nodeId", nodeId);
        parameter.setCustomParam("leftEntryPath", leftEntryPath);
        parameter.setCustomParam("hideLastAssigneeAndCommentFlag", "hideLastAssigneeAndCommentFlag");
        // 传入当前变量，用于弹窗还原
        if(expression.isEmpty()) {
        	parameter.setCustomParam(EXPRESSION, "");
        }else {
        	parameter.setCustomParam(EXPRESSION, expression.get(VALUEVARIABLE));
        }
        closeCallBack.setControlKey(this.getKey());
        // Encodes the form id, client type, row and isVal, which expressopnCloseCB reads back by
        // position and closedCallBack routes by prefix.
        closeCallBack.setActionId(entityId + "$" + clientType + "$" + rowIndex + "$" + expression  + "$" + isVal);
        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
	}
    
    /**
     * 添加更新条件
     */
    public void addCondition() {
    	// Appends a default row: empty brackets, expression and value, common value type, "&&"
    	// logic, quotes on and a new element id. The client is told first, then the full list is
    	// raised as a change.
    	List<Map<String,Object>> value = this.getValue();
    	if(value == null || value.isEmpty()) {
    		value =  new ArrayList<>();
    	}
    	Map<String,Object> one =  new HashMap<>();
    	one.put("leftbracket", "");
    	one.put(EXPRESSION, "");
    	one.put(COMPARETYPE, "");
    	one.put(VALUETYPE, "commVal");
    	one.put(VALUEVARIABLE, "");
    	one.put("rightbracket", "");
    	one.put("logaic", "&&");
    	one.put(HASQUOTES, true);
    	one.put(ID, BpmnDiffUtil.getListElementId("entryentity"));
    	List<Map<String, String>> leftBrackets = getLeftBrackets();
    	if(!leftBrackets.isEmpty()) {
			one.put("leftBrackets", leftBrackets);
		}
    	clientViewProxy.invokeControlMethod(key, ADDUPDCONDITION ,new Object[] { one  });
    	value.add(one);
    	LinkedHashMap<Object, Object> data = new LinkedHashMap<>();
    	data.put("value", value);
		onConditionChange(data);
    }
    
    /**
     * 粘贴逻辑
     */
    public void pasteCondition() {
    	 // The client performs the paste; the server supplies only the entity number, account id
    	 // and whether a model is cached.
    	 JSONObject data=new JSONObject();
    	 data.put("entityNumber", this.getEntityNumber());
    	 data.put("accountid", RequestContext.get().getAccountId());
    	 data.put("isProcScene", this.getBpmnModelJson()!=null);
		 clientViewProxy.invokeControlMethod(key, FIELD_PASTECONDITION ,new Object[] { data.toJSONString() });
    }
    
    /**
     * 粘贴失败时提示原因并取消事件
     * @param value 更新条件规则组的值
     * @param evt 事件
     */
    protected void checkPasteCondition(LinkedHashMap<?, ?> value, BeforeItemClickEvent evt) {
    	// Maps the client's failure code to a tip; for an unrecognised code, msg stays null.
    	String msg = null;
    	if("noCopyData".equalsIgnoreCase(value.get("msg").toString())) {
			msg = ResManager.loadKDString("没有可以粘贴的条件规则。", "WfConditionUpd_2", "bos-wf-formplugin"); 			
		}else if("entityNotSame".equalsIgnoreCase(value.get("msg").toString())) {
			msg = ResManager.loadKDString("当前实体没有可以粘贴的条件规则。", "WfConditionUpd_3", "bos-wf-formplugin");
		}else if("existProc".equalsIgnoreCase(value.get("msg").toString())) {
			msg = ResManager.loadKDString("不能粘贴，条件规则中包含流程信息。", "WfConditionUpd_4", "bos-wf-formplugin");
		}
		this.getView().showTipNotification(msg, 2000);
		evt.setCancel(true);
    }
    
    /**
     * 复制逻辑
     */
    public void copyCondition() {
    	 // Copying runs on the client, using the entity number and account id. Rows whose JSON
    	 // mentions "ForkResult" are refused with a tip.
    	 JSONObject data=new JSONObject();
    	 data.put("entityNumber", this.getEntityNumber());
    	 data.put("accountid", RequestContext.get().getAccountId());
    	 if(!this.getValue().isEmpty() && SerializationUtils.toJsonString(this.getValue()).contains("ForkResult")) {
    		 this.getView().showTipNotification(ResManager.loadKDString("条件中存在“分支结果”，不能复制。",
 					"WfConditionUpd_7", "bos-wf-formplugin"), 2000);
    		 return;
    	 }
		clientViewProxy.invokeControlMethod(key, FIELD_COPYCONDITION ,new Object[] { data.toJSONString() });
		this.getView().showSuccessNotification(ResManager.loadKDString("复制成功。",
					"WfConditionUpd_6", "bos-wf-formplugin"), 2000);
    }
    
    /**
     * 删除所有更新条件
     */
    public void deleteAll() {
    	// Clears the client rows, then raises a change with a null value so the posted state and
    	// listeners are emptied.
    	this.clientViewProxy.invokeControlMethod(this.getKey(),DELETEALLUPDCONDITION ,new Object[] {1});
    	LinkedHashMap<Object, Object> data = new LinkedHashMap<>();
    	data.put("value", null);
		onConditionChange(data);
    }
    
    /**
     * Event number kept in the page cache; it is passed to expression lookups and the expression
     * picker.
     */
    public String getEventNumber() {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		return pageCache.get("eventnumber");
	}

	public void setEventNumber(String eventNumber) {
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		pageCache.put("eventnumber", eventNumber);
	}
	/**
	 * 通过表达式字符串，获取左表达式的属性
	 */
	protected ExpressionProperty getPropByExpression(String expression,EntityMetadata metadata,kd.bos.workflow.bpmn.model.Process process, Map<String,Object> params ) {
        // Overridable resolution of an expression string to its property. setValue uses it for
        // both left expressions and field-type right values.
        return ExpressionPropUtils.getPropByExpression(expression, metadata, process, params);
    }
	
	/**
	 * 获取比较运算列表类型
	 * @param prop
	 * @return
	 */
	protected List<CompareTypeDto> getCompareTypes(ExpressionProperty prop,String entityNumber){
		// A property's own compare types take precedence. Otherwise they are looked up by its
		// compare type, the given entity number and its multi-property key. setValue passes the
		// control's entity number here, while the picker callback passes the property's.
		List<CompareTypeDto> compareTypes1 = prop.getCompareTypes();
		if(compareTypes1!= null && !compareTypes1.isEmpty()){
			return compareTypes1;
		}else{
			return CompareTypesUtils.get().getCompareTypesByArgs(prop.getComparetype(), entityNumber,prop.getMultiPropKey());
		}
	}
}
