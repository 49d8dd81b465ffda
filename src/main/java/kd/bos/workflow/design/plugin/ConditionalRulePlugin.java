package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.component.WfConditionUpd;
import kd.bos.workflow.design.condition.ConditionalRuleFactory;
import kd.bos.workflow.design.condition.IConditionalRule;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.util.ConditionalRuleUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.ExtItfPluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessConfigEntity;
import kd.bos.workflow.engine.impl.util.condition.ConditionalRuleHelper;
import kd.bos.workflow.engine.management.util.ConditionalRuleConvertUtil;
import kd.bos.workflow.form.operate.flowchart.ViewFlowchartConstant;

/**
 * 配系统条件规则页面
 * 
 */
public class ConditionalRulePlugin extends AbstractWorkflowPlugin implements IValidateResult {

	private static final String HISTORYBTN = "historybtn";
	private static final String CONFIRMBTN = "confirmbtn";
	private static final String CANCELBTN = "cancelbtn";
	private static final String CLEAR_EXIT_BTN = "clearandexit";//清空并退出
	public static final String SHOWTEXT = "showtext";
	private static final String TYPE = "type";
	private static final String DESCRIPTION = "description";
	private static final String PROCESSNAME = "processname";
	private static final String PROCESSVERSION = "processversion";
	private static final String VALIDTIME = "validtime";
	private static final String ELEMENTID = "elementid";
	private static final String VERSION = "version";
	private static final String EXPRESSION = "expression";
	private static final String PLUGIN = "plugin";
	private static final String PROPERTY = "property";
	public static final String DEFAULTCONDITION = "defaultcondition";
	private static final String ENTRY = "entryentity";
	private static final String LEFTBRACKET = "leftbracket";
	private static final String PARAMNUMBER = "paramnumber";
	private static final String OPERATION = "operation";
	private static final String VALUE = "value";
	private static final String RIGHTBRACKET = "rightbracket";
	private static final String VALUETYPE = "valuetype";
	private static final String LOGIC = "logic";
	private static final String SEQ = "seq";
	private static final String ISHIDEEXP = "isHideExp";
	/**
	 * Keys of the two alternative panels; initControl, switchType and switchDefaultCondition show
	 * one and hide the other depending on the condition type and the default-branch flag.
	 */
	public final static String PLUGINPANEL = "pluginpanel";
	public final static String CONDRULEPANEL = "condrulepanel";
	private static final String CONTAINER_EXT_ITF = "extitfcontainer";

	
	/**
	 * Keys of toolbar items handled in itemClick, and of the spacer controls shown next to the
	 * plugin panel.
	 */
	private static final String TOOLBAR = "toolbar";// 条件行操作工具栏
	private static final String BTN_ADDLINE = "addline";
	private static final String COPYCONDITION="copycondition";
	private static final String PASTECONDITION="pastecondition";
	private static final String PLACEHOLDER_LEFT = "placeholderleft";
	private static final String PLACEHOLDER_RIGHT = "placeholderright";
	
	/**
	 * Model field holding the chosen condition kind; initControl sets it to CONDITIONTYPE_PLUGIN
	 * when a plugin value exists and to CONDITIONTYPE_CONDITION otherwise.
	 */
	public static final String CONDITIONTYPE = "conditiontype";
	private static final String CONDRULEID = "condruleid";

	/**
	 * Combo values of the conditiontype field; the plugin value has the same text as the PLUGIN
	 * field key but is only compared as a value here.
	 */
	private static final String CONDITIONTYPE_PLUGIN = "plugin";
	private static final String CONDITIONTYPE_CONDITION = "condrule";

	/**
	 * Key inside the changedData map of an onConditionChange event naming which part of a row
	 * changed; recordSchemeCondItemIds switches on it.
	 */
	private static final String CONDITION_TYPE = "type";

	// 规则表达式
	private static final String EXPRESSION_REGEX = "^\\$\\{(\\s*.+\\s*)\\}$";
	// !(expression) 这种非表达式
	private static final String NOT_EXPRESSION_REGEX = "^\\$\\{\\s*!\\((.+)\\)\\s*\\}$";

	/**
	 * Instance logger used by the init and load methods; other methods write through the inherited
	 * logger field.
	 */
	private Log log = LogFactory.getLog(getClass());
	
	/**
	 * Page-cache key for a comma-joined list of condition-row ids whose meaning changed in a
	 * default-scheme rule; getConditionItemsValueForConfirm gives those rows new ids at confirm
	 * time.
	 */
	private static final String NEED_UPDATED_COND_IDS = "conditionIds";
	
	private static final String CALLBACK_VALIDATE_TIPS = "validate_tips";
	
	/**
	 * Custom parameter names read from the form show parameter to pick the init path and to find
	 * the process definition.
	 */
	private static final String OPENTYPE = "openType";
	private static final String CONTEXT = "context";
	private static final String PROCDEFID = "procDefId";
	
	/**
	 * Legacy operator spelling that getConditionItemsFromEntity maps to notempty when loading
	 * stored rows.
	 */
	private static final String NOTEMPTY = "!empty";
	
	/**
	 * Page-cache key for the entry keys offered in the actionentry combo, each followed by a
	 * comma, e.g. "entry1,entry2,"; propertyChanged splits it to see if the expression still
	 * touches an entry.
	 */
	private static final String CACHE_UNIONENTRYS = "unionEntrys";
	
	private static final String ADVCONTOOLBARAP ="advcontoolbarap";
	private static final String BTN_CONDITIONRULETIPS ="btn_conditionruletips";

	/**
	 * Registers the click handlers for the buttons, item clicks for both toolbars and the
	 * condition control's custom events, which itemClick recognises by the onConditionChange
	 * operation key.
	 */
	@Override
	public void initialize() {
		addClickListeners(new String[] { CANCELBTN, HISTORYBTN, CONFIRMBTN, CLEAR_EXIT_BTN ,BTN_CONDITIONRULETIPS});
		addItemClickListeners(TOOLBAR,ADVCONTOOLBARAP);
		this.getWfConditionUpd().addCustomListListener(this);
	}

	/*
	 * (非 Javadoc) <p>Title: click</p> <p>Description: </p>
	 * 
	 * @param evt
	 * 
	 * @see kd.bos.form.events.AbstractClickListener#click(java.util.EventObject)
	 */
	@Override
	public void click(EventObject evt) {
		Control ctl = (Control) evt.getSource();
		// The key is lowercased before matching, so a control key with upper-case letters still
		// meets the lower-case constants below.
		String key = ctl.getKey().toLowerCase();
		switch (key) {
		case HISTORYBTN:
			showHistoricCondRule(key);
			break;
		case CONFIRMBTN:
			confirm();
			break;
		case CANCELBTN:
			cancel();
			break;
		case CLEAR_EXIT_BTN:
			clearAndExit();
			break;
		case BTN_CONDITIONRULETIPS:
			showConditionRuleTips();
			break;
		default:
			break;
		}
	}

	/*
	 * (非 Javadoc) <p>Title: itemClick</p> <p>Description: </p>
	 * 
	 * @param evt
	 * 
	 * @see kd.bos.workflow.design.plugin.AbstractWorkflowPlugin#itemClick(kd.bos
	 * .form.control.events.ItemClickEvent)
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		// Any change inside the condition control comes in here; the expression field is then
		// regenerated from the whole row list rather than patched for the one changed row.
		if ("onConditionChange".equals(evt.getOperationKey())) {
			List<Map<String, Object>> itemsValue = getWfConditionUpd().getValue();
			//标记已修改的方案级条件组件的子条件
			String isDefaultScheme = (String) this.getView().getFormShowParameter().getCustomParam("isDefaultScheme");
			if("true".equals(isDefaultScheme) && evt.getParamsMap()!=null){
				//记录方案级条件对象修改的条件编号id
				recordSchemeCondItemIds(evt.getParamsMap());
			}
			setExpression(itemsValue);
			return;
		}

		// Toolbar item keys: add a row, copy the current rule, or paste a copied rule into the
		// control.
		String key = evt.getItemKey();
		switch (key) {
		case BTN_ADDLINE:
			addLine();
			break;
		case COPYCONDITION:
			copyConditionRule();
			break;		
		case PASTECONDITION:
			pasteConditionRule();
			break;
		default:
			break;
		}

	}

	/**
	 * 复制条件规则
	 */
	private void copyConditionRule() {
		// Copy is refused with a short tip when the expression field is blank, so the control is
		// asked to copy only a rule that has produced an expression.
		String experssion =(String)this.getModel().getValue(EXPRESSION);
		if(StringUtils.isBlank(experssion)){
			this.getView().showTipNotification(ResManager.loadKDString("条件规则为空，无法复制。",
					"ConditionalRulePlugin_1", "bos-wf-formplugin", new Object[0]),2000);
			return;
		}
		this.getWfConditionUpd().copyCondition();		
	}
	
	/**
	 * 粘贴条件规则
	 */
	private void pasteConditionRule() {
		// Delegates pasting to the condition control; no check on the current content is made
		// here.
		this.getWfConditionUpd().pasteCondition();
	}

	/**
	 * 记录方案级条件对象修改的条件编号id
	 * @param paramsMap
	 */
	private void recordSchemeCondItemIds(Map<String, Object> paramsMap) {		
		//判断是哪个子组件修改
		Map<String, Object> changedData = (Map<String, Object>) paramsMap.get("changedData");
		// A row counts as changed only when its meaning shifts: a comparetype moving between a
		// no-value operator (empty, notempty) and a value operator, any valuetype change, or a
		// differing entry in a same-sized expression map; other change kinds, such as a plain
		// value edit, leave changed false.
		String type = (String) changedData.get(CONDITION_TYPE);		
		boolean changed = false;
		switch(type){ 
			case "comparetype": { //判断比较类型是否发生变化 从无值类型到有值类型的变化，或者从有值类型到无值类型的变化，无值类型有：empty、notempty
				List<String> oneOperators = new ArrayList<String>();
				oneOperators.add("empty");
				oneOperators.add("notempty");
				String val = (String) changedData.get("value");
				String oldVal = (String) changedData.get("oldValue");
				// For example notempty to = records the row, while = to > does not, because both
				// of those operators take a value.
				if((oneOperators.contains(val) && !oneOperators.contains(oldVal)) || 
					(oneOperators.contains(oldVal) && !oneOperators.contains(val))){
					changed = true;
				}
				break;
			}	
			case "valuetype":{ //判断取值类型是否发生变化
				if(!changedData.get("value").equals(changedData.get("oldValue"))){
					changed =true;
				}
				break;
			}
			case "expression":{ //判断多条件行的表达式是否发生变化
				Map<String, String> value = (Map<String, String>) changedData.get("value");
				Map<String, String> oldValue = (Map<String, String>) changedData.get("oldValue");
				// A missing map or maps of different size are not examined entry by entry and
				// leave changed false.
				if(value == null || oldValue == null || value.size() != oldValue.size()) {
					break;
				}
				for(Map.Entry<String, String> entry : value.entrySet())
				{
				    String key = entry.getKey();
				    if(!entry.getValue().equals(oldValue.get(key)))
				    {
				    	changed =true;
				    	break;
				    }
				}
				break;
			}
		}
		if(changed){
			//若有修改则记录子条件所在行的id
			String id = (String) changedData.get("id");			
			// The cache holds the ids joined by commas, e.g. "r1" and then "r1,r2"; an id already
			// found as a substring of the list is not appended again.
			String ids = this.getPageCache().get(NEED_UPDATED_COND_IDS);	//多个id用，分割
			if(ids == null){
				ids = "";	
				this.getPageCache().put(NEED_UPDATED_COND_IDS, id);
			}else{
				if(id!=null && ids.indexOf(id)<0){
					this.getPageCache().put(NEED_UPDATED_COND_IDS, String.format("%s,%s", ids,id));
				}				
			}			
		}
		
	}

	private void addLine() {
		this.getWfConditionUpd().addCondition();
	}

	/**
	 * The expression is built by ConditionalRuleHelper from all rows; the EXPRESSION case of
	 * propertyChanged reacts to this field to update the entry-union switch.
	 */
	private void setExpression(List<Map<String, Object>> itemsValue) {
		this.getModel().setValue(EXPRESSION, getExpressionFromWfCondition(itemsValue));
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		// Any failure during page setup is logged and shown as an error tip with the exception
		// message, instead of breaking form creation.
		try {
			FormShowParameter params = this.getView().getFormShowParameter();
			String openType = (String) params.getCustomParam(OPENTYPE);
			// An empty openType means the workflow designer opened the page.
			if (WfUtils.isEmpty(openType)) {
				// 流程设计器打开
				initPageForWorkflowDesigner(params);
			} else if ("billRule".equals(openType)) {
				// 单据主题自定义流程打开
				initPageForBillSubject(params);				
			} else if ("subscription".equals(openType)) {
				// 事件订阅页面打开
				log.debug("subscription订阅页面初始化条件规则");
			    initPageForSubscription(params);
				// Primary key of the parent form's record; a zero key means an unsaved record and
				// skips the check, otherwise the confirm button is hidden when judgePreinsData
				// reports a preset record that was modified.
				Long pkValue = (Long) this.getView().getParentView().getModel().getDataEntity().getPkValue();
				if(0L!=pkValue){
					this.getView().setVisible(!judgePreinsData("evt_subscription", pkValue), "confirmbtn");//预设数据并且是修改过的数据
				}
			}else {
				// 流程管理中心打开
				initPageForManageCenter(params);
			}
			// 初始化联合运算作用分录
			initUnionEntrys();
			// 初始化分录条件
			String express = (String) getModel().getValue(EXPRESSION);
			// This runs after initUnionEntrys, so the actionentry combo already has its items when
			// the entry key is set; a stored union expression has the form
			// rule(entryKey,innerExpression).
			if (WfUtils.isNotEmpty(express)) {
				String unionRule = null;
				if (express.contains("entryAnyOne")) {
					// 任一
					unionRule = "entryAnyOne";
				} else if (express.contains("entryUnion")) {
					// 同时
					unionRule = "entryUnion";
				}
				if (WfUtils.isNotEmpty(unionRule) && unionRule != null) {
					this.getModel().setValue("entryunion", true);
					this.getView().setVisible(true, "unionrule", "actionentry");
					this.getModel().setValue("unionrule", unionRule);
					// Worked example: for "entryAnyOne(entry1,${x})" the rule has length 11, so
					// length is 12; the first comma follows entry1, giving entryKey "entry1" and
					// inner expression "${x}" after dropping the closing parenthesis.
					int index = express.indexOf(',');
					int length = unionRule.length() + 1; // 运算符号的长度
					String newExpression = express.substring(index + 1, express.length() - 1);
					this.getModel().setValue(EXPRESSION, newExpression);
					String entryKey = express.substring(length, index);
					this.getModel().setValue("actionentry", entryKey);
				}
			}
		} catch (Exception e) {
			log.warn(WfUtils.getExceptionStacktrace(e));
			getView().showErrorNotification(
					ResManager.loadKDString("条件规则页面初始化出错。", "ConditionalRulePlugin_2", "bos-wf-formplugin", new Object[0])
							+ " " + e.getMessage());
		}
	}

	/**
	 * 初始化联合运算用的分录列表
	 */
	private void initUnionEntrys() {
		// Uses the entity id cached by the init path; without a resolvable entity number the
		// method returns before touching the combo, and entryunion keeps its current enablement.
		String entityId = this.getPageCache().get("entityId");// 实体Id
		String entityNumber = MetadataDao.getNumberById(entityId);
		if(WfUtils.isEmpty(entityNumber)) {
			return;
		}
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		Iterator<EntityType> iter = entityType.getAllEntities().values().iterator();

		List<ComboItem> items = new ArrayList<>(16);
		StringBuilder entrys = new StringBuilder();

		String expression = (String) this.getModel().getValue(EXPRESSION);
		boolean enable = false;
		while (iter.hasNext()) {
			EntityType fieldProp = iter.next();
			// Only first-level entries with an alias qualify; the bill header and nested entry
			// types are skipped.
			if (WfUtils.isEmpty(fieldProp.getAlias()) // 不是单据的分录直接忽略
				|| entityNumber.equals(fieldProp.getName()) // 单据头直接忽略
				|| fieldProp instanceof LinkEntryType // 分录的分录忽略
				|| fieldProp instanceof SubEntryType) { //分录的分录忽略
				continue;
			}
			String entryKey = fieldProp.getName();
			// enable becomes true once any listed entry appears in the expression as
			// model.<entry>., e.g. "model.entry1.qty > 0" for entry1, and stays true for the rest
			// of the loop.
			if(!enable) {
				enable = WfUtils.isNotEmpty(expression) && expression.contains(String.format("model.%s.", entryKey));
			}
			// Each key is followed by a comma, so the cached list looks like "entry1,entry2,";
			// split in propertyChanged ignores the trailing comma.
			entrys.append(entryKey).append(',');
			ComboItem item = new ComboItem();
			item.setValue(entryKey);
			item.setCaption(fieldProp.getDisplayName());
			items.add(item);
		}
		// The combo items and the cache are set only when at least one entry qualified, so a bill
		// without entries leaves CACHE_UNIONENTRYS unset.
		if(!items.isEmpty()) {
			ComboEdit fieldCombo = (ComboEdit) this.getControl("actionentry");
			fieldCombo.setComboItems(items);
			// 可选的分录列表人为运算输入做校验
			this.getPageCache().put(CACHE_UNIONENTRYS, entrys.toString());
		}
		this.getView().setEnable(enable, "entryunion");
	}

	/**
	 * 流程设计器打开
	 * 
	 * @param params
	 */
	@SuppressWarnings({ "unchecked" })
	private void initPageForWorkflowDesigner(FormShowParameter params) {
		// The context parameter carries the designer's model JSON, the node properties with the
		// item id, the rule type and the property key used later by designerConfirm.
		Map<String, Object> extendData = (Map<String, Object>) params.getCustomParam(CONTEXT);
		String modelJson = extendData.get("model").toString();
		// History, process version and valid time are hidden on this path.
		this.getView().setVisible(Boolean.FALSE, HISTORYBTN, "processversion", "validtime");
		BpmnModel bpmnModel = null;
		try {
			bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
		} catch (Exception e) {
			// If the model JSON cannot be parsed, the page is left with its defaults and no entity
			// id is cached.
			logger.debug("get BpmnModel from json failed! " + WfUtils.getExceptionStacktrace(e));
			return;
		}
		// The stored rule may arrive as JSON text or as a map; blank text leaves rule null so the
		// page starts from defaults.
		Object value = params.getCustomParam(VALUE);

		Map<String, Object> rule = null;
		if (value != null) {
			if (value instanceof String) {
				if (WfUtils.isNotEmpty(value.toString())) {
					rule = SerializationUtils.fromJsonString(value.toString(), Map.class);
				}
			} else {
				rule = (Map<String, Object>) value;
			}
		}
		// 设置默认值
		Map<String, Object> nodeProperties = (Map<String, Object>) extendData.get("nodeProperties");
		String elementId = nodeProperties.get("itemId").toString();
		// For a business-flow process the entity is the bill of this node, found by number and
		// turned into an id; otherwise the process's entry bill id is cached directly.
		if(ProcessType.BizFlow.name().equals(bpmnModel.getMainProcess().getProcessType())) {
			String entityNumber = ConditionalRuleUtil.getEntryBillNumber(bpmnModel.getMainProcess(), elementId, false);
			this.cacheEntityId(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form));
		}else {
			this.cacheEntityId(bpmnModel.getMainProcess().getEntraBillId());
		}
		// 初始化页面
		if (rule != null && !rule.isEmpty()) {
			// A non-empty rule is loaded into the form; otherwise only defaults for the context
			// type and node are set.
			this.initConditionalRule(rule, bpmnModel);
			//如果是方案级 添加方案级标识
			String isDefaultScheme = (String) this.getView().getFormShowParameter().getCustomParam("isDefaultScheme");
			if("true".equals(isDefaultScheme)){
				getView().setVisible(Boolean.TRUE, "schemetip");//方案级在复制粘贴后显示提示
			}
			
		} else {
			String type = extendData.get("type").toString();
			this.init(type, bpmnModel, elementId);
		}
	}

	/**
	 * 单据主题自定义流程打开
	 * 
	 * @param params
	 */
	@SuppressWarnings({ "unchecked" })
	private void initPageForBillSubject(FormShowParameter params) {

		// Bill-subject and subscription paths have no BPMN model, so init and initConditionalRule
		// receive null and the element id is empty.
		Map<String, Object> extendData = (Map<String, Object>) params.getCustomParam(CONTEXT);
		this.getView().setVisible(Boolean.FALSE, HISTORYBTN, "processversion", "validtime");
		// 设置默认值
		cacheEntityId((String) params.getCustomParam("entityId"));
		// The value parameter is cast to String here, so unlike the designer path it must be JSON
		// text and not a map.
		Object value = params.getCustomParam(VALUE);
		Map<String, Object> rule = null;
		if (value != null) {
			if (WfUtils.isNotEmpty((String) value)) {
				rule = SerializationUtils.fromJsonString((String) value, Map.class);
			}
		}
		if (rule != null && !rule.isEmpty()) {
			initConditionalRule(rule, null);
		} else {
			String type = extendData.get("type").toString();
			this.init(type, null, "");
		}
	}

	/**
	 * 流程管理中心打开
	 * 
	 * @param params
	 */
	private void initPageForManageCenter(FormShowParameter params) {
		// Reads the rule type, process definition, process instance and node id; the BPMN model is
		// fetched for that definition and instance.
		String type = (String) params.getCustomParam(TYPE);
		Long procDefId = (Long) params.getCustomParam(PROCDEFID);
		Long procInstId = (Long) params.getCustomParam("procInstId");
		BpmnModel bpmnModel = this.getRepositoryService().getBpmnModel(procDefId, procInstId);
		String elementId = (String) params.getCustomParam("nodeid");
		String condRuleId = (String) params.getCustomParam(CONDRULEID);
		// For a start-up condition the rule id comes from the process configuration, replacing any
		// condruleid parameter.
		if (ConditionalRuleType.processStartUp.toString().equals(type)) {
			ProcessConfigEntity processConfig = this.getRepositoryService().getProcessConfigByProcDefId(procDefId);
			if (processConfig != null) {
				condRuleId = String.valueOf(processConfig.getCondRuleId());
			}
		}
		// The id is cached early so clearAndExit and manageCenterConfirm can use it even when no
		// rule is loaded.
		this.getPageCache().put(CONDRULEID, condRuleId);
		String openTye = (String) this.getView().getFormShowParameter().getCustomParam(OPENTYPE);
		String rule = (String) params.getCustomParam(VALUE);
		ConditionalRuleEntity condRule = null;
		// With openType managermentCenter and a JSON value, the rule is built from that JSON;
		// otherwise it is loaded by the id, if one is known.
		if ("managermentCenter".equals(openTye) && WfUtils.isNotEmpty(rule)) {
			condRule = ConditionalRuleConvertUtil.jsonToConditionalRuleModel(rule);
		} else if (WfUtils.isNotEmpty(condRuleId)) {
			condRule = this.getRepositoryService().getConditionalRuleById(Long.valueOf(condRuleId));
		}
		if (condRule != null) {
			initConditionalRule(condRule, bpmnModel);
			// The cached id is then taken from the loaded rule itself, null when the rule has no
			// id.
			this.getPageCache().put(CONDRULEID, condRule.getId() != null ? String.valueOf(condRule.getId()) : null);
		} else {
			this.init(type, bpmnModel, elementId);
		}
		// Caches the process's entry bill id for later entry lookups.
		cacheEntityId(bpmnModel.getMainProcess().getEntraBillId());
	}

	/**
	 * 事件订阅配置页面打开条件规则
	 * 
	 * @param params
	 */
	private void initPageForSubscription(FormShowParameter params) {
		// Stores the event number in the page cache for this subscription page.
		this.cacheEventNumber((String) params.getCustomParam("eventnumber"));
		Map<String, Object> extendData = (Map<String, Object>) params.getCustomParam(CONTEXT);
		this.getView().setVisible(Boolean.FALSE, HISTORYBTN, "processversion", "validtime");
		// 设置默认值
		cacheEntityId((String) params.getCustomParam("entityId"));
		Object value = params.getCustomParam(VALUE);
		Map<String, Object> rule = null;
		if (value != null) {
			if (WfUtils.isNotEmpty((String) value)) {
				rule = SerializationUtils.fromJsonString((String) value, Map.class);
			}
		}
		if (rule != null && !rule.isEmpty()) {
			log.debug("初始化已设置的条件规则：%s", rule);
			initConditionalRule(rule, null);
		} else {
			String type = extendData.get("type").toString();
			this.init(type, null, "");
		}
		// Subscription rules get a fixed display text, and both the text and the condition type
		// are disabled after loading so neither can be changed.
		this.getModel().setValue(SHOWTEXT, ResManager.loadKDString("执行条件", 
				"ConditionalRulePlugin_10", "bos-wf-formplugin", new Object[0]));
		this.getView().setEnable(Boolean.FALSE, SHOWTEXT, CONDITIONTYPE);
	}

	/**
	 * 初始化条件规则页面
	 * 
	 * @param type
	 * @param bpmnModel
	 * @param elementId
	 */
	private void init(String type, BpmnModel bpmnModel, String elementId) {
		// 设置字段默认值
		this.setFieldDefaultVal(type, bpmnModel, elementId);
		// 控制界面控件显示
		this.initControl(type, bpmnModel);
	}

	/**
	 * 给控件设置默认值
	 * 
	 * @param type
	 * @param bpmnModel
	 * @param elementId
	 */
	private void setFieldDefaultVal(String type, BpmnModel bpmnModel, String elementId) {
		// Type is also cached because confirm and manageCenterConfirm read the rule type from the
		// page cache rather than from the model.
		IDataModel model = getModel();
		model.setValue(TYPE, type);// 条件类型
		if (bpmnModel != null) {
			model.setValue(PROCESSNAME, bpmnModel.getMainProcess().getName());// 流程名称
			model.setValue(PROCESSVERSION, bpmnModel.getMainProcess().getVersion());// 流程版本
		}
		model.setValue(ELEMENTID, elementId);// 节点id
		this.getPageCache().put(TYPE, type);
	}

	/**
	 * 初始化页面控件的显示情况
	 * 
	 * @param type
	 * @param bpmnModel
	 */
	private void initControl(String type, BpmnModel bpmnModel) {

		IDataModel model = getModel();
		IFormView view = getView();

		// A non-empty plugin value selects plugin mode, shows the plugin panel and opens the
		// embedded plugin page; otherwise condition-row mode hides the plugin panel.
		Object plugin = model.getValue(PLUGIN);
		if (plugin != null && WfUtils.isNotEmpty(plugin.toString())) {// 当有外部接口插件编号时，则显示自定义条件。
			model.setValue(CONDITIONTYPE, CONDITIONTYPE_PLUGIN);
			view.setVisible(Boolean.FALSE, CONDRULEPANEL);
			view.setVisible(Boolean.TRUE, PLUGINPANEL, PLACEHOLDER_LEFT, PLACEHOLDER_RIGHT);
			openExtItfInContainer();
		} else {
			model.setValue(CONDITIONTYPE, CONDITIONTYPE_CONDITION);
			view.setVisible(Boolean.FALSE, PLUGINPANEL);
		}

		// 调用条件规则初始化方法
		IConditionalRule rule = ConditionalRuleFactory.getConditionalRule(type);
		rule.initializePage(model, view, bpmnModel);
	}

	/*
	 * (非 Javadoc) <p>Title: propertyChanged</p> <p>Description: </p>
	 * 
	 * @param e
	 * 
	 * @see
	 * kd.bos.entity.datamodel.listeners.IDataChangeListener#propertyChanged(kd.bos
	 * .entity.datamodel.events.PropertyChangedArgs)
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();
		String propName = property.getName();
		ChangeData[] changeData = e.getChangeSet();
		// Only the first change entry is read, so each case acts on the first new value of the
		// change set.
		Object newValue = changeData[0].getNewValue();
		switch (propName) {
		case CONDITIONTYPE:
			switchType(newValue.toString());
			break;
		case DEFAULTCONDITION:
			switchDefaultCondition(Boolean.valueOf(newValue.toString()));
			break;
		case "entryunion":// 是否进行联合运算且
			// The union rule and target entry fields follow the entryunion checkbox.
			this.getView().setVisible((Boolean)newValue, new String[]{"unionrule", "actionentry"});
			break;
		case "unionrule":// 联合运算规则
			// Clearing the union rule clears the chosen target entry as well.
			if(newValue == null || WfUtils.isEmptyString(newValue)) {
				this.getModel().setValue("actionentry", null);
			}
			break;
		case EXPRESSION:
			// When the cached entry list exists, entry union stays enabled only while the new
			// expression mentions one of those entries as model.<entry>.; losing that reference
			// unticks entryunion and hides its two fields. With no cached list nothing changes.
			String entryKeys = this.getPageCache().get(CACHE_UNIONENTRYS);
			String expression = (String)newValue;
			if(WfUtils.isNotEmpty(entryKeys)) {
				String[] entryItems = entryKeys.split(",");
				boolean containsEntry = false;
				for(String entryItem : entryItems) {
					if(WfUtils.isNotEmpty(entryItem) && expression != null && expression.contains(String.format("%s.%s.", "model", entryItem))) {
						containsEntry = true;
						break;
					}
				}
				this.getView().setEnable(containsEntry, "entryunion");
				if(!containsEntry) {
					this.getModel().setValue("entryunion", false);
					this.getView().setVisible(false, new String[]{"unionrule", "actionentry"});
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 切换条件类型 1.由插件切换成条件，删除插件值，并显示条件面板。 2.由条件切换成插件，删除条件，并初始化插件并显示插件面板。
	 * 
	 * @param type
	 */
	private void switchType(String type) {
		IFormView view = this.getView();
		// Switching discards the other mode's data: choosing condition clears the plugin value,
		// choosing plugin deletes all rows and the expression.
		if (CONDITIONTYPE_CONDITION.equals(type)) {// 条件
			getModel().setValue(PLUGIN, null);// 删除插件值
			view.setVisible(Boolean.FALSE, PLUGINPANEL, PLACEHOLDER_LEFT, PLACEHOLDER_RIGHT);
			view.setVisible(Boolean.TRUE, CONDRULEPANEL);
			view.setVisible(Boolean.TRUE, BTN_CONDITIONRULETIPS);
		} else {// 插件
			getWfConditionUpd().deleteAll();// 删除条件控件的所有行
			getModel().setValue(EXPRESSION, null);
			view.setVisible(Boolean.FALSE, CONDRULEPANEL);
			view.setVisible(Boolean.TRUE, PLUGINPANEL, PLACEHOLDER_LEFT, PLACEHOLDER_RIGHT);
			view.setVisible(Boolean.FALSE, BTN_CONDITIONRULETIPS);
			// Opens the embedded plugin page the first time, or resets the already open one.
			openExtItfInContainer();
		}
	}

	private void openExtItfInContainer() {
		// The plugin page id is cached after the first open, so later calls reset the existing
		// page instead of opening another; beforeClosed removes the id.
		String pageId=this.getPageCache().get("pageId");
		if(pageId==null){
			Map<String, Object> data = new HashMap<String, Object>();
			// The current plugin value is passed so the embedded page starts with it, together
			// with the cached entity id.
			data.put(VALUE, getModel().getValue(PLUGIN));
			FormShowParameter parameter = getShowParameter("externalInterface",
					"wf_external_interface");
			parameter.setShowTitle(false);
			parameter.getOpenStyle().setShowType(ShowType.InContainer);
			parameter.getOpenStyle().setTargetKey(CONTAINER_EXT_ITF);
			parameter.setCustomParam("entityId", this.getPageCache().get("entityId"));
			parameter.setCustomParam("data", data);
			// Only class and script interface types are offered, with help texts for the required
			// hasTrueCondition method.
			parameter.setCustomParam("types", ExternalInterfaceUtil.getTypes(new String[] { "class" ,"script"}));
			parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getConditionUrl());
			parameter.setCustomParam("emptyMessageTips", ResManager.loadKDString("插件必须实现WorkflowPlugin类的hasTrueCondition方法", 
				"ConditionalRulePlugin_16", "bos-wf-formplugin", new Object[0]));
			parameter.setCustomParam("tipsContent", ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的hasTrueCondition方法，详细可查看文档：#{0}", 
				"ConditionalRulePlugin_17", "bos-wf-formplugin", new Object[0]));
			this.getView().showForm(parameter);
			this.getPageCache().put("pageId", parameter.getPageId());
		}else{
			ExtItfPluginUtil.invokeResetMethod(getView(), pageId, null);
		}
		
	}

	/**
	 * 切换默认条件分支
	 * 
	 * @param defaultCondition
	 */
	private void switchDefaultCondition(Boolean defaultCondition) {
		// A default branch hides both panels, locks the type and text fields and forces the fixed
		// display text; unticking shows the panel of the current condition type again and clears
		// the text, which must then be filled in before confirm.
		if (defaultCondition) {
			this.getView().setVisible(Boolean.FALSE, CONDRULEPANEL, PLUGINPANEL);
			this.getView().setEnable(Boolean.FALSE, CONDITIONTYPE, SHOWTEXT);
			this.getModel().setValue(SHOWTEXT, ResManager.loadKDString("缺省条件分支", 
					"ConditionalRulePlugin_3", "bos-wf-formplugin", new Object[0]));
		} else {
			String conditionType = (String) this.getModel().getValue(CONDITIONTYPE);
			if (CONDITIONTYPE_CONDITION.equals(conditionType)) {
				this.getView().setVisible(Boolean.TRUE, CONDRULEPANEL);
				this.getView().setVisible(Boolean.TRUE, BTN_CONDITIONRULETIPS);
			} else {
				this.getView().setVisible(Boolean.TRUE, PLUGINPANEL);
			}
			this.getView().setEnable(Boolean.TRUE, CONDITIONTYPE, SHOWTEXT);
			this.getModel().setValue(SHOWTEXT, null);
		}
	}

	/**
	 * 确定按钮事件，保存并返回条件规则
	 * 
	 * @return
	 */
	public Object confirm() {
		IFormView view = this.getView();
		// 校验必填字段
		String result = this.validateRequiredField();
		// 只有存在插件且不默认条件分支时，执行插件数据的校验
		if (!Boolean.TRUE.equals(this.getModel().getValue(DEFAULTCONDITION)) && WfUtils.isEmpty(result)) {
			if (isPluginCondition()) {
				String pageId = this.getPageCache().get("pageId");
				IFormView formView = this.getView();
				// For participant rules the plugin confirm method receives the parent view instead
				// of this one.
				if(ConditionalRuleType.participant.toString().equals(this.getPageCache().get(TYPE))) {
					formView = this.getView().getParentView();
				}
				String extItfResult = ExtItfPluginUtil.invokeConfirmMethod(this.getView(), pageId, new Object[]{formView});
				// An empty plugin result ends confirm with null without saving; a non-empty one
				// becomes the plugin value.
				if (WfUtils.isEmpty(extItfResult)) {
					return null;
				} else {
					this.getModel().setValue(PLUGIN, extItfResult);
				}
			} else {
				result = ConditionalRuleHelper.validateExpression((String)this.getModel().getValue(EXPRESSION), this.getWfConditionUpd().getValue());
			}
		}
		
		FormShowParameter params = this.getView().getFormShowParameter();
		String openType = (String) params.getCustomParam(OPENTYPE);
		// For participant rules opened with an openType, the error text is returned to the caller
		// instead of shown as a tip.
		if (result != null) {
			if(!WfUtils.isEmpty(openType) 
				&& ConditionalRuleType.participant.toString().equals(this.getPageCache().get(TYPE))) {
				return result;
			}

			view.showTipNotification(result, Integer.valueOf(3000));
			return null;
		}
		// Any openType other than empty, billRule or subscription is handled as a
		// management-center call.
		if (!WfUtils.isEmpty(openType) && !"billRule".equals(openType) && !"subscription".equals(openType)) { // 管理中心的参与者
			return manageCenterConfirm();
		}
		logger.debug("openType :" + openType);

		Map<String, Object> condRule = this.getConditionalRule();

		logger.debug("condRule :" + condRule);

		//校验子方案条件
		String isDefaultScheme = (String) params.getCustomParam("isDefaultScheme");		
		if("true".equals(isDefaultScheme)){
			String defSchemeId = (String) params.getCustomParam("schemeId");
			// The repository checks the edited rule against each child scheme; any messages are
			// shown on a validation page and confirm stops, and confirmResult completes the return
			// if the user accepts.
			Map<String,String> ret = this.getRepositoryService().validateChildrenSchemesConditions(Long.valueOf(defSchemeId), condRule);
			if(!ret.isEmpty()){
				List<String> msgs = new ArrayList<>(ret.size());
				for (Map.Entry<String,String> entry: ret.entrySet()) {
					msgs.add(String.format(ResManager.loadKDString("[子方案] %1s：%2s", 
							"ConditionalRulePlugin_4", "bos-wf-formplugin", new Object[0]), entry.getKey(), entry.getValue()));
				}
				DesignerModelUtil.showValidateResult(this, msgs, ResManager.loadKDString("子方案条件规则校验结果", 
						"ConditionalRulePlugin_5", "bos-wf-formplugin", new Object[0]),
						ResManager.loadKDString("修改后会导致以下问题，确认修改？", 
								"ConditionalRulePlugin_6", "bos-wf-formplugin", new Object[0]),
						"scheme_condition_validate");
				return null;
			}
		} else if (!"subscription".equals(openType)) {	
			// The walk starts at the grandparent, so the direct parent is not checked; reaching
			// the process-config scheme form marks the rule independent, while reaching the home
			// page ends the search.
			boolean openedByScheme = false;
			IFormView parentView = view.getParentView();
			while (parentView != null) {
				parentView = parentView.getParentView();
				if(parentView != null) {
					if(ViewFlowchartConstant.HOMEPAGE_FORMID.equals(parentView.getFormShowParameter().getFormId())) {
						break;
					}
					if("wf_processconfig_scheme".equals(parentView.getFormShowParameter().getFormId())){
						openedByScheme = true;
						break;
					}
				}
			}
			if(openedByScheme) {
				BpmnDiffUtil.markAsIndependent(condRule);
			}
		}

		logger.debug("condRule :" + condRule);
		logger.debug("parentPageid :" + this.getView().getParentView().getPageId());
		return designerConfirm(condRule);
	}

	/**
	 * 取消按钮事件
	 */
	public void cancel() {
		// Closes without returning data to the parent.
		this.getView().close();
	}
	
	/**
	 * 清空并退出
	 */
	@SuppressWarnings({ "unchecked" })
	public void clearAndExit(){
		// In the management center the parent receives the cached rule id; any other caller
		// receives an empty map.
		boolean isManagerCenter = "managermentCenter".equals(this.getView().getFormShowParameter().getCustomParam(OPENTYPE));
		this.getView().returnDataToParent(isManagerCenter ? this.getPageCache().get(CONDRULEID) : new HashMap<String,Object>());
		this.confirmClose();
	}

	/**
	 * 关闭前确认关闭，由插件点击确定按钮后调用
	 */
	public void confirmClose() {
		// The model is marked unchanged first, so closing does not treat the form as having
		// unsaved edits.
		this.getModel().setDataChanged(false);
		this.getView().close();
	}

	/**
	 * 流程设计器确定
	 * 
	 * @param rule
	 * @return
	 */
	private Object designerConfirm(Map<String, Object> rule) {
		Map<String, Object> extendData = (Map<String, Object>) this.getView().getFormShowParameter()
				.getCustomParam(CONTEXT);
		// Copies the property key from the designer context into the returned rule.
		rule.put(PROPERTY, extendData.get(PROPERTY).toString());
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> entrys = (List<Map<String, Object>>)rule.get("entryentity");
		String expression = (String)rule.get(EXPRESSION);
		// formatUnionExpression returns null after showing a tip, an empty string when no union
		// applies, or the wrapped expression; only the last replaces the rule's expression.
		String newExPression = formatUnionExpression(expression, entrys, null);
		if(newExPression == null) {
			return null;
		}
		if (WfUtils.isNotEmpty(newExPression)) {
			logger.debug(expression + "--->" + newExPression);
			rule.put(EXPRESSION, newExPression);
		} 
		this.getView().returnDataToParent(rule);
		logger.debug("PageId:" + this.getView().getParentView().getPageId());
		this.confirmClose();
		return null;
	}
	
	private String formatUnionExpression(String expression, List<Map<String, Object>> rules, List<ConditionalEntity> ruleEntrys) {
		// 格式化联合运算表达式
		boolean enableEntryUnion = (boolean)this.getModel().getValue("entryunion");
		if (WfUtils.isNotEmpty(expression) && enableEntryUnion) { // 设置了联合运算规则，则根据规则重新格式化
			String actionEntry = (String)this.getModel().getValue("actionentry");
			if(WfUtils.isEmpty(actionEntry)) {
				this.getView().showTipNotification(ResManager.loadKDString("“联合运算作用分录”不能为空，请选择分录或取消勾选“分录字段进行联合运算”。", 
					"ConditionalRulePlugin_12", "bos-wf-formplugin", new Object[0]), 3000);
				return null;
			}
			String unionRule = (String)this.getModel().getValue("unionrule");
			if(WfUtils.isEmpty(unionRule)) {
				this.getView().showTipNotification(ResManager.loadKDString("已勾选分录字段进行联合运算，请选择联合运算规则或不勾选。", 
					"ConditionalRulePlugin_13", "bos-wf-formplugin", new Object[0]), 3000);
				return null;
			}
			// For actionentry entry1 the mark is "model.entry1.", which the expression must
			// contain.
			String actionEntryMark = String.format("model.%s.", actionEntry);
			if(expression.contains(actionEntryMark)) {
				String tip = ResManager.loadKDString("该分录中使用了函数，不支持进行联合运算。", 
					"ConditionalRulePlugin_14", "bos-wf-formplugin", new Object[0]);
				if(rules != null && !rules.isEmpty()) {
					for(Map<String, Object> entryItem : rules) {
						String itemExpress = (String)entryItem.get(PARAMNUMBER);
						// A row parameter holding the mark past position 1 is rejected:
						// "model.entry1.qty" (index 0) passes, "sum(model.entry1.qty)" (index 4)
						// shows the function tip and stops confirm.
						if(itemExpress.indexOf(actionEntryMark) > 1) {
							this.getView().showTipNotification(tip, 3000);
							return null;
						}
					}
				} else if(ruleEntrys != null && !ruleEntrys.isEmpty()) {
					for(ConditionalEntity rule : ruleEntrys) {
						String itemExpress = rule.getParamnumber();
						if(itemExpress.indexOf(actionEntryMark) > 1) {
							this.getView().showTipNotification(tip, 3000);
							return null;
						}
					}
				}
				// e.g. entryUnion, entry1 and ${model.entry1.qty > 0} give
				// entryUnion(entry1,${model.entry1.qty > 0}), the form that afterCreateNewData
				// unpacks on the next load.
				String newExpression = String.format("%s(%s,%s)", unionRule, actionEntry, expression);
				return newExpression;
			} else {
				// 可能是默认条件 设置了联合运算
				String entityId = this.getPageCache().get("entityId");// 实体Id
				String entityNumber = MetadataDao.getNumberById(entityId);
				MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
				EntityType fieldProp = entityType.getAllEntities().get(actionEntry);
				this.getView().showTipNotification(
					String.format(ResManager.loadKDString("分录“%s”不在条件表达式中，请重新选择或者关闭“分录字段进行联合运算”开关。",
					"ConditionalRulePlugin_15", "bos-wf-formplugin", new Object[0]), fieldProp.getDisplayName()),
					3000);
				return null;
			}
		}
		// Empty string means no union formatting; callers keep the original expression.
		return "";
	}

	/**
	 * 其他管理中心的确定
	 */
	private Object manageCenterConfirm() {
		FormShowParameter params = this.getView().getFormShowParameter();
		// Builds the entity from the form, starting from the stored rule when a rule id is cached
		// and from a new one otherwise.
		String condRuleId = this.getPageCache().get(CONDRULEID);
		ConditionalRuleEntity condRule = this
				.getCondRuleModel(WfUtils.isNotEmpty(condRuleId) ? Long.valueOf(condRuleId) : null);
		condRule.setProcdefid((Long) params.getCustomParam(PROCDEFID));
		String type = this.getPageCache().get(TYPE);
				
		String expression = condRule.getExpression();
		String newExpression = formatUnionExpression(expression, null, condRule.getEntryentity());
		if(newExpression == null) {
			return null;
		}
		if(WfUtils.isNotEmpty(newExpression)){
			logger.debug(expression + "--->" + newExpression);
			condRule.setExpression(newExpression);
		}
		
		// Start-up conditions are saved straight through the management service, logged, the
		// parent list refreshed and the page closed.
		if (ConditionalRuleType.processStartUp.toString().equals(type)) {
			this.getManagementService().updateStartUpConditionalRule((Long) params.getCustomParam(PROCDEFID), condRule, false, "");
			String condition = WfUtils.isNotEmpty(condRule.getExpression()) ? condRule.getExpression()
					: condRule.getPlugin();
			WfUtils.addOpLog("wf_conditionalrule", "setStartUpConditionalRule",
					new MultiLangEnumBridge("设置启动条件", "ConditionalRulePlugin_7", "bos-wf-formplugin"),
					new MultiLangEnumBridge("启动条件设置成功。", "ConditionalRulePlugin_8", "bos-wf-formplugin"));
			IFormView parentView = this.getView().getParentView();
			parentView.updateView("billlistap");
			this.getView().sendFormAction(parentView);
			confirmClose();
			return null;
		}
		// Only a rule without a cached id takes the property from the show parameter.
		if (WfUtils.isEmpty(condRuleId)) { // 新加的启动条件
			condRule.setProperty((String) params.getCustomParam(PROPERTY));
		}
		// Participant rules hand the entity back to confirm's caller without closing the page.
		if (ConditionalRuleType.participant.toString().equals(type)){
			return condRule;
		}
		// Other types return the rule as JSON to the parent and close.
		this.getView().returnDataToParent(ConditionalRuleConvertUtil.conditionalRuleToJson(condRule));
		confirmClose();
		return null;
	}

	/**
	 * 显示条件规则历史页面
	 */
	private void showHistoricCondRule(String key) {
		IDataModel model = getModel();
		String condRuleId = this.getPageCache().get(CONDRULEID);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("condruleid", condRuleId);
		// The stored type value is turned into its display name for the history page.
		params.put(TYPE, ConditionalRuleType.getTypeName(model.getValue(TYPE).toString()));
		params.put("processName", model.getValue(PROCESSNAME));
		params.put("processVersion", model.getValue(PROCESSVERSION));
		this.showForm(key, "wf_hiconditionalrule", params);
	}

	/**
	 * 是否为插件类型的条件
	 * 
	 * @return
	 */
	private boolean isPluginCondition() {
		Object conditionType = this.getModel().getValue(CONDITIONTYPE);
		if (conditionType == null || !CONDITIONTYPE_PLUGIN.equals(conditionType.toString())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 校验必填条件
	 */
	private String validateRequiredField() {
		// Display text is the only required field; the message is returned instead of shown so
		// confirm can decide how to report it.
		Object showText = this.getModel().getValue(SHOWTEXT);
		if (showText == null || WfUtils.isEmpty(showText.toString())) {
			return ResManager.loadKDString("显示文字不能为空。", 
				"ConditionalRulePlugin_9", "bos-wf-formplugin", new Object[0]);
		}
		return null;
	}

	/**
	 * 根据组件的条件值获取表达式
	 * 
	 * @param itemsValue
	 * @return
	 */
	private String getExpressionFromWfCondition(List<Map<String, Object>> itemsValue) {
		return ConditionalRuleHelper.getConditionExpression(itemsValue);
	}

	/**
	 * 根据条件规则json，初始化条件规则页面。
	 * 
	 * @param rule
	 * @param bpmnModel
	 */
	private void initConditionalRule(Map<String, Object> rule, BpmnModel bpmnModel) {
		IDataModel model = getModel();
		// 设置初始值
		Object showText = getCompatibleShowText(rule.get(SHOWTEXT));
		model.setValue(SHOWTEXT, showText);
		model.setValue(TYPE, rule.get(TYPE));
		model.setValue(DESCRIPTION, rule.get(DESCRIPTION));
		Object vTime = rule.get(VALIDTIME);
		// Valid time may arrive as epoch milliseconds and is turned into a Timestamp; other values
		// are set as they are.
		if (vTime instanceof Long) {
			model.setValue(VALIDTIME, new Timestamp((Long) vTime));
		} else {
			model.setValue(VALIDTIME, vTime);
		}
		model.setValue(ELEMENTID, rule.get(ELEMENTID));
		String expression = null;
		if (WfUtils.isNotEmptyString(rule.get(EXPRESSION))) {
			// Legacy operators are rewritten, e.g. "model.user.id BR" becomes
			// "model.user.mc_wfRole CL" (the .id part is optional), and !empty becomes notempty.
			expression = rule.get(EXPRESSION).toString();
			// 历史数据处理 条件表达式中用户
			expression = expression.replaceAll("(\\.id)?\\s+BR", ".mc_wfRole CL").replaceAll("(\\.id)?\\s+BO", ".mc_org CL")
					.replaceAll("(\\.id)?\\s+BS", ".mc_bsOrg CL").replaceAll("(\\.id)?\\s+CS", ".mc_csOrg CL");
			//历史数据处理 条件表达式中null
			expression = expression.replaceAll("!empty", "notempty");
			model.setValue(EXPRESSION, expression);
		} else {
			model.setValue(EXPRESSION, rule.get(EXPRESSION));
		}
		model.setValue(PLUGIN, rule.get(PLUGIN));		
		// init runs before the rows are loaded, so the type-specific setup sees the fields set
		// above.
		init((String) rule.get(TYPE), bpmnModel, (String) rule.get(ELEMENTID));// 初始化界面
		
		// 设置多行的条件组件
		List<Map<String, Object>> conditionals = (List<Map<String, Object>>) rule.get(ENTRY);
		if (conditionals == null || conditionals.isEmpty()) {
			return;
		}
		// When the whole expression is negated as ${!(...)} but the first row's left bracket lacks
		// !, the negation is moved into the rows: the first row gets a leading !( and the last row
		// a trailing ), e.g. brackets "" and "" become "!(" and ")".
		if(expression !=null && expression.matches(NOT_EXPRESSION_REGEX) &&
		  (WfUtils.isEmptyString(conditionals.get(0).get(LEFTBRACKET)) || !conditionals.get(0).get(LEFTBRACKET).toString().contains("!"))) {
			
			if(WfUtils.isEmptyString(conditionals.get(0).get(LEFTBRACKET))) {
				conditionals.get(0).put(LEFTBRACKET, "!(");
			} else {
				conditionals.get(0).put(LEFTBRACKET, "!(" + conditionals.get(0).get(LEFTBRACKET).toString().trim());
			}
			if(WfUtils.isEmptyString(conditionals.get(conditionals.size() - 1).get(RIGHTBRACKET))) {
				conditionals.get(conditionals.size() - 1).put(RIGHTBRACKET, ")");
			} else {
				String lastRight = conditionals.get(conditionals.size() - 1).get(RIGHTBRACKET).toString().trim();
				conditionals.get(conditionals.size() - 1).put(RIGHTBRACKET, lastRight + ")");
			}
		}
		// A failure converting the rows is logged and shown, while the fields set above stay in
		// place.
		try {
			getWfConditionUpd().setValue(ConditionalRuleHelper.getConditionItems(conditionals));
		}catch(Exception e) {
			log.error(WfUtils.getExceptionStacktrace(e));
			this.getView().showErrorNotification(e.getLocalizedMessage());// 条件相关错误字段信息的弹框
		}
	}

	/**
	 * 获取多行条件组件的数据
	 * 
	 * @param conditionals
	 * @return
	 */
	private List<Map<String, Object>> getConditionItemsFromEntity(List<ConditionalEntity> conditionals) {

		// Converts stored row entities into the maps the condition control takes, mapping legacy
		// operators the same way as in the expression.
		List<Map<String, Object>> conditionItems = new ArrayList<Map<String, Object>>(conditionals.size());
		for (ConditionalEntity conditional : conditionals) {
			Map<String, Object> item = new HashMap<String, Object>(7);
			item.put(LEFTBRACKET, conditional.getLeftbracket());
			String compareType = conditional.getOperation();
			// 历史数据中运算符为空的时候会存储为" "，此处需要做处理取不为空。
			if(WfUtils.isNotEmptyString(compareType)) {
				if(NOTEMPTY.equals(compareType)) {
					// 历史数据处理 运算符!empty
					item.put("comparetype", "notempty");
					item.put(EXPRESSION, conditional.getParamnumber());
				} else if ("BR".equals(compareType)) { // 历史数据处理 运算符BR
					// If the parameter is empty, a BR, BO, BS or CS row gets neither expression
					// nor comparetype.
					if (WfUtils.isNotEmptyString(conditional.getParamnumber())) {
						String expression = conditional.getParamnumber();
						// e.g. with BR, "model.user.id" becomes "model.user.mc_wfRole", and
						// "model.user" also becomes "model.user.mc_wfRole".
						if (expression.endsWith(".id")) {
							expression = expression.replace(".id", ".mc_wfRole");
						} else {
							expression += ".mc_wfRole";
						}
						item.put(EXPRESSION, expression);
						item.put("comparetype", "CL");
					}
				} else if ("BO".equals(compareType)) { // 历史数据处理 运算符BO
					if (WfUtils.isNotEmptyString(conditional.getParamnumber())) {
						String expression = conditional.getParamnumber();
						if (expression.endsWith(".id")) {
							expression = expression.replace(".id", ".mc_org");
						} else {
							expression += ".mc_org";
						}
						item.put(EXPRESSION, expression);
						item.put("comparetype", "CL");
				}
				} else if ("BS".equals(compareType)) {// 历史数据处理 运算符BS
					if (WfUtils.isNotEmptyString(conditional.getParamnumber())) {
						String expression = conditional.getParamnumber();
						if (expression.endsWith(".id")) {
							expression = expression.replace(".id", ".mc_bsOrg");
						} else {
							expression += ".mc_bsOrg";
						}
						item.put(EXPRESSION, expression);
						item.put("comparetype", "CL");
					}
				} else if ("CS".equals(compareType)) {// 历史数据处理 运算符CS
					if (WfUtils.isNotEmptyString(conditional.getParamnumber())) {
						String expression = conditional.getParamnumber();
						if (expression.endsWith(".id")) {
							expression = expression.replace(".id", ".mc_csOrg");
						} else {
							expression += ".mc_csOrg";
						}
						item.put(EXPRESSION, expression);
						item.put("comparetype", "CL");
					}
				} else {
					item.put(EXPRESSION, conditional.getParamnumber());
					item.put("comparetype", compareType);
				}
			} else {
				item.put(EXPRESSION, conditional.getParamnumber());
				item.put("comparetype", compareType);
			}
			item.put("id", conditional.getId());
			// The control stores the logic operator under the key logaic, which
			// getConditionalItemsValue reads back.
			item.put("logaic", conditional.getLogic());
			item.put(RIGHTBRACKET, conditional.getRightbracket());
			item.put("valuetype", conditional.getValuetype());
			Object value = conditional.getValue();
			String valueStr = null;
			// Values stored as JSON text are parsed back: text starting with [ becomes a list and
			// with { a map; empty values are left out of the item.
			if (value != null && WfUtils.isNotEmpty(valueStr = value.toString())) {
				item.put("value", conditional.getValue());
				if (valueStr.startsWith("[")) {
					item.put("value", SerializationUtils.fromJsonString(valueStr, List.class));
				} else if (valueStr.startsWith("{")) {
					item.put("value", SerializationUtils.fromJsonString(valueStr, Map.class));
				} else {
					item.put("value", value);
				}
			}
			conditionItems.add(item);
		}
		return conditionItems;
	}

	/**
	 * 根据条件规则实体初始化条件规则页面。
	 * 
	 * @param rule
	 * @param bpmnModel
	 */
	private void initConditionalRule(ConditionalRuleEntity rule, BpmnModel bpmnModel) {
		if (rule == null) {
			return;
		}
		IDataModel model = getModel();

		// 设置初始值
		ILocaleString showText = rule.getShowtext();
		// A localized text with no value for the current locale takes its default text, so the
		// field does not show blank.
		if (showText != null && WfUtils.isEmpty(showText.getLocaleValue())) {
			showText.setLocaleValue(showText.toString());
		}
		model.setValue(SHOWTEXT, showText);
		model.setValue(TYPE, rule.getType());
		ILocaleString description = rule.getDescription();
		if (description != null && WfUtils.isEmpty(description.getLocaleValue())) {
			description.setLocaleValue(description.toString());
		}
		model.setValue(DESCRIPTION, description);
		model.setValue(VALIDTIME, rule.getValidtime());
		model.setValue(ELEMENTID, rule.getElementid());
		String expression = rule.getExpression();
		if (WfUtils.isNotEmpty(expression)) {
			// 历史数据处理 表达式中用户
			expression = expression.replaceAll("(\\.id)?\\s+BR", ".mc_wfRole CL").replaceAll("(\\.id)?\\s+BO", ".mc_org CL")
					.replaceAll("(\\.id)?\\s+BS", ".mc_bsOrg CL").replaceAll("(\\.id)?\\s+CS", ".mc_csOrg CL");
			// 历史数据处理 条件表达式中null
			expression = expression.replaceAll("!empty", "notempty");	
			model.setValue(EXPRESSION, expression);
		}
		model.setValue(PLUGIN, rule.getPlugin());
		model.setValue(VERSION, rule.getVersion());
		// Unlike the map overload, this one dereferences the BPMN model to cache its entry bill
		// id.
		this.cacheEntityId(bpmnModel.getMainProcess().getEntraBillId());
		init(rule.getType(), bpmnModel, rule.getElementid());// 初始化界面
		
		// 设置多行的条件组件
		List<ConditionalEntity> conditionals = rule.getEntryentity();
		if (conditionals == null || conditionals.isEmpty()) {
			return;
		}
		getWfConditionUpd().setValue(getConditionItemsFromEntity(conditionals));
	}

	/**
	 * 把页面信息封装到map中返回。
	 * 
	 * @return
	 */
	private Map<String, Object> getConditionalRule() {

		IDataModel model = getModel();
		Map<String, Object> ruleData = new HashMap<String, Object>();
		ILocaleString showText = (ILocaleString)model.getValue(SHOWTEXT);
		for (Lang lang : WfUtils.getSupportLangs()) {
			// Every supported language still missing a display text receives the current text, so
			// a text typed in one language is copied to the others.
			if(showText != null && WfUtils.isEmpty(showText.get(lang.toString()))) {
				showText.setItem(lang.toString(), showText.toString());
			}
		}
		ruleData.put(SHOWTEXT, showText);
		ruleData.put(TYPE, model.getValue(TYPE));
		ruleData.put(DESCRIPTION, model.getValue(DESCRIPTION));
		ruleData.put(VALIDTIME, model.getValue(VALIDTIME));
		ruleData.put(ELEMENTID, model.getValue(ELEMENTID));
		// Condition mode returns the expression and rows; plugin mode returns only the plugin
		// value.
		if (CONDITIONTYPE_CONDITION.equals(model.getValue(CONDITIONTYPE).toString())) {// 条件
			ruleData.put(EXPRESSION, model.getValue(EXPRESSION));
			ruleData.put(ENTRY, getConditionalItemsValue());
		} else {
			ruleData.put(PLUGIN, model.getValue(PLUGIN));
			return ruleData;
		}
		return ruleData;
	}
	
	private List<Map<String, Object>> getConditionItemsValueForConfirm() {
		// 获取条件列表的值
		List<Map<String, Object>> itemValues = this.getWfConditionUpd().getValue();
		if(!itemValues.isEmpty()) {
			List<Map<String, Object>> noIdItems = new ArrayList<>();
			for(Map<String, Object> item : itemValues) {
				if(StringUtils.isBlank(item.get("id"))) {
					noIdItems.add(item);
				}
			}
			if(!noIdItems.isEmpty()) {
				int size = noIdItems.size();
				// 分配条件行Id
				List<String> ids = BpmnDiffUtil.getOrderedConditionEntityIds(size);
				for(int i = 0; i < size; i++) {
					noIdItems.get(i).put("id", ids.get(i));
				}
			}
		}
		// Each id recorded by recordSchemeCondItemIds is swapped for a new element id on the first
		// row that carries it, and each recorded id is used once.
		String idStr = this.getPageCache().get(NEED_UPDATED_COND_IDS);
		if(WfUtils.isNotEmpty(idStr)) {
			// 重新生成条件行Id
			String[] idArr = idStr.split(",");
			if(idArr.length > 0) {
				List<String> ids = new ArrayList<>(idArr.length);
				for(String id : idArr) {
					ids.add(id);
				}
				for(Map<String, Object> item : itemValues) {
					if(ids.isEmpty()) {
						break;
					}
					// Walking backwards lets a matched id be removed from the list without
					// skipping the next one.
					for(int i = ids.size() - 1; i >= 0; i--) {
						String id = ids.get(i);
						if(WfUtils.isNotEmpty(id) && id.equals(item.get("id"))) {
							item.put("id", BpmnDiffUtil.getListElementId(ENTRY));
							ids.remove(i);
							break;
						}
					}
				}
			}
		}
		return itemValues;
	}

	/**
	 * 获取多行的条件组件的值
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getConditionalItemsValue() {

		// 获取条件列表的值
		List<Map<String, Object>> itemValues = getConditionItemsValueForConfirm();

		// 封装数据
		List<Map<String, Object>> conditionals = new ArrayList<Map<String, Object>>();
		if (itemValues != null && !itemValues.isEmpty()) {
			Map<String, Object> conditional = null;
			int i = 0;
			for (Map<String, Object> itemValue : itemValues) {
				// 客户填写表达式
				Object expressionObj = itemValue.get(EXPRESSION);
				String expression = "";
				if (expressionObj instanceof String) {
					expression = expressionObj.toString();
					Pattern pattern = Pattern.compile("value=([\\w\\.]+)");
			        Matcher matcher = pattern.matcher(expression);
			        if (matcher.find()) {
						expression = matcher.group(1);
			        }
				} else if (expressionObj instanceof Map) {
					Map<String, String> expressionMap = (Map<String, String>) expressionObj;
					expression = expressionMap.get("value");
				}
				conditional = new HashMap<String, Object>();
				if(itemValue.get("id") != null) {
					conditional.put("id", itemValue.get("id"));
				}
				conditional.put(LEFTBRACKET, itemValue.get(LEFTBRACKET));
				conditional.put(PARAMNUMBER, expression);
				conditional.put(OPERATION, itemValue.get("comparetype"));
				Object value = itemValue.get("value");
				// Null values are left out; non-string values are stored as JSON text.
				if (value == null) {
				} else if (!(value instanceof String)) {
					conditional.put(VALUE, SerializationUtils.toJsonString(value));
				} else {
					conditional.put(VALUE, value);
				}
				// seq records the row position, starting at 0.
				conditional.put(SEQ, i);
				conditional.put(RIGHTBRACKET, itemValue.get(RIGHTBRACKET));
				conditional.put(VALUETYPE, itemValue.get(VALUETYPE));
				conditional.put(LOGIC, itemValue.get("logaic"));
				// isHideExp defaults to false when the row does not carry it.
				conditional.put(ISHIDEEXP, itemValue.get(ISHIDEEXP) == null ? false : itemValue.get(ISHIDEEXP));
				conditionals.add(conditional);
				i++;
			}
		}
		return conditionals;
	}

	/**
	 * 显示文字为基础数据字段时的历史数据兼容处理：将形如{"key":true}的json对象中的布尔值转为字符串。
	 * 
	 * @param showText
	 * @return
	 */
	private Object getCompatibleShowText(Object showText) {

		String st = null;
		// Matches flat JSON objects whose values are all booleans, e.g. {"a":true} becomes
		// {"a":"true"}; other values are returned unchanged.
		String regex = "\\{(\"\\w+\":(false|true),?){1,}\\}";
		if (showText instanceof JSONObject && (st = showText.toString()).matches(regex)) {
			try {
				showText = JSONUtils.cast(st.replaceAll("(false|true)", "\"$1\""), JSONObject.class);
			} catch (IOException e) {
				// On a conversion error the original show text is kept.
				log.error(String.format("条件规则显示文字兼容处理出错！ %s %s", e.getMessage(), e.getStackTrace()));
			}
		}
		return showText;
	}

	/**
	 * 获取条件规则实体
	 * 
	 * @param condRuleId
	 * @return
	 */
	private ConditionalRuleEntity getCondRuleModel(Long condRuleId) {

		IDataModel model = getModel();
		ConditionalRuleEntity condRule = null;
		// A null or 0 id builds a new entity; otherwise the stored entity is loaded and then
		// overwritten only with non-empty form values, so blank fields keep the stored data.
		if (condRuleId != null && condRuleId != 0) {
			condRule = (ConditionalRuleEntity) this.getRepositoryService().findEntityById(condRuleId,
					"wf_conditionalrule");
		} else {
			condRule = new ConditionalRuleEntityImpl();
		}
		ILocaleString showText = (ILocaleString) model.getValue(SHOWTEXT);
		if(showText != null && !WfUtils.isEmpty(showText.toString())) {
			condRule.setShowtext(showText);
		}
		if(model.getValue(TYPE) != null) {
			condRule.setType(model.getValue(TYPE).toString());
		}
		ILocaleString description = (ILocaleString) model.getValue(DESCRIPTION);
		if(description != null && !WfUtils.isEmpty(description.toString())) {
			condRule.setDescription(description);
		}
		if(model.getValue(ELEMENTID) != null) {
			condRule.setElementid(model.getValue(ELEMENTID).toString());
		}
		if(model.getValue(VERSION) != null) {
			condRule.setVersion(model.getValue(VERSION).toString());
		}
		if (CONDITIONTYPE_CONDITION.equals(model.getValue(CONDITIONTYPE).toString())) {// 条件
			// 设置条件和条件规则
			if(model.getValue(EXPRESSION) != null) {
				condRule.setExpression(model.getValue(EXPRESSION).toString());
				// In condition mode the plugin is cleared only when an expression is present.
				condRule.setPlugin(null);
			}
			List<Map<String, Object>> itemValues = getConditionItemsValueForConfirm();
			List<ConditionalEntity> conditionals = new ArrayList<ConditionalEntity>();
			if (itemValues != null && !itemValues.isEmpty()) {
				
				int i = 0;
				for (Map<String, Object> itemValue : itemValues) {
					
					Object val = itemValue.get(VALUE);
					if (val instanceof List) {
						val = SerializationUtils.toJsonString(val);
					} else if (val instanceof Map) {
						val = SerializationUtils.toJsonString(val);
					}
					Object exprObj = itemValue.get(EXPRESSION);
					String paramnumber = null;
					if(exprObj instanceof Map) {
						paramnumber = getStrVal(((Map<String, Object>)exprObj).get("value"));
					} else {
						paramnumber = getStrVal(exprObj);
					}					
					// Each row becomes an entity bound to the rule id with seq counting from 0;
					// list or map values are stored as JSON text and empty values as "" through
					// getStrVal.
					conditionals.add(new ConditionalEntityImpl(condRule.getId(),
							getStrVal(itemValue.get(LEFTBRACKET)),
							paramnumber,
							getStrVal(itemValue.get("comparetype")), getStrVal(val),
							getStrVal(itemValue.get(RIGHTBRACKET)), getStrVal(itemValue.get("logaic")),
							getStrVal(itemValue.get(VALUETYPE)), getStrVal(itemValue.get("entitynumber")), i++));
				}
			}
			condRule.setEntryentity(conditionals);

		} else {// 外部接口插件
			// In plugin mode a present plugin value clears the expression and rows.
			if(model.getValue(PLUGIN) != null) {
				condRule.setPlugin(model.getValue(PLUGIN).toString());
				condRule.setExpression(null);
				condRule.setEntryentity(null);
			}
		}

		return condRule;
	}
	
	public static String getStrVal(Object val) {
		// Values WfUtils does not treat as non-empty become "", so entity columns receive empty
		// text rather than null.
		if(WfUtils.isNotEmptyString(val)) {
			return val.toString();
		} else {
			return "";
		}
	}

	/**
	 * 获取条件规则编辑控件
	 * 
	 * @return
	 */
	private WfConditionUpd getWfConditionUpd() {
		return this.getControl("wfconditionupdap");
	}

	/**
	 * 缓存实体
	 * 
	 * @param entityId
	 */
	private void cacheEntityId(String entityId) {
		this.getPageCache().put("entityId", entityId);
	}

	/**
	 * 缓存事件编码
	 * 
	 * @param eventNumber
	 */
	private void cacheEventNumber(String eventNumber) {
		this.getPageCache().put("eventnumber", eventNumber);
	}
	
	// 实现 IValidateResult 接口方法
	// 确认结果，方案级规则使用
	@Override
	public void confirmResult(IFormView validateView) {
		// 关闭引用页面，并返回条件值
		validateView.close();
		// Runs after the user accepts the child-scheme warnings: the rule is rebuilt from the form
		// and returned through the designer path.
		this.designerConfirm(getConditionalRule());
		
		//触发方案级初始化条件值
		validateView.sendFormAction(this.getView());
	}

	// 显示校验结果页面的取消按钮
	@Override
	public void initValidateResultPage(IFormView validateView) {
		// Shows the cancel button so the user can reject the child-scheme warnings.
		validateView.setVisible(Boolean.TRUE, "btncancel");
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Clears the type, plugin page id, entity id and changed-row ids from the page cache on
		// close.
		this.getPageCache().remove(TYPE);
		this.getPageCache().remove("pageId");
		this.getPageCache().remove("entityId");
		this.getPageCache().remove(NEED_UPDATED_COND_IDS);
	}
	
	public static boolean judgePreinsData(String entityName, Object id) {
        DynamicObject dyObj = QueryServiceHelper.queryOne(entityName, "ispreinsdata,ismodified",
            new QFilter[] { new QFilter("id", "=", id) });
        // True only when the record is both a preset and modified; the query reads just these two
        // flags by id.
        return dyObj.getBoolean("ispreinsdata") && dyObj.getBoolean("ismodified");
    } 
	
	/**
	 * 显示条件运算规则提示页面
	 */
	private void showConditionRuleTips() {
		// Opens the rules help form as a modal in view mode.
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("wf_conditionrule_tips");
		formShowParameter.setShowTitle(true);
		formShowParameter.setCaption(ResManager.loadKDString("条件运算规则", "ConditionalRulePlugin_11", "bos-wf-formplugin", new Object[0]));
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
		formShowParameter.setStatus(OperationStatus.VIEW);
		formShowParameter.setCustomParam("wf_conditionruletips_content", "wf_conditionruletips_content");
		getView().showForm(formShowParameter);
	}
}
