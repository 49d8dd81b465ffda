/*
 * Runs a modal picker in which cascading combo boxes (combofield0, combofield1, …) walk down a
 * tree of ExpressionProperty nodes; the chosen node is shown in the subject and expression fields,
 * and on confirm it is returned to the parent form. The page cache is the shared state: each
 * combofieldN key holds the JSON option list for that level, currentProp holds the last chosen
 * node, and cache_funcNumsStack holds the function numbers wrapped around it. afterCreateNewData
 * fills level 0 and replays any incoming expression, propertyChanged rebuilds deeper levels as the
 * user picks, and the function dialog callback and cancel-function button rewrite the displayed
 * text. On confirm, a leaf must be chosen and must match any required entity type; entity fields
 * get ".id" appended, and then expression, prop and isLoopEntryParse are returned.
 */
package kd.bos.workflow.taskcenter.plugin.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.inte.api.EnabledLang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.rule.expression.property.ExpressionProperty;
import kd.bos.workflow.engine.rule.expression.property.IExpressionProperty;
import kd.bos.workflow.engine.rule.expression.property.ProcessMarcoExpressionProp;
import kd.bos.workflow.engine.rule.util.ExpressionPropUtils;
import kd.bos.workflow.engine.rule.util.WfFunctionConfigUtils;
import kd.bos.workflow.exception.WFErrorCode;

/**
 * Apart from the logger it keeps no instance state; every value carried between events goes
 * through the page cache keys declared below.
 */
public class WfValExpressionPlugin extends AbstractWorkflowPlugin{
	
	private static final String WF_VAL_EXPRESSION_PLUGIN_4 = "WfValExpressionPlugin_4";
	
	/**
	 * 当前属性列表
	 */
	public static final String CURRENTPROPLIST = "currentPropList";
	
	/**
	 * 当前属性
	 */
	public static final String CURRENTPROP = "currentProp";
	
	/**
	 * 界面显示的主题
	 */
	public static final String SUBJECT = "subject";
	
	/**
	 * 界面显示的表达式式
	 */
	public static final String SHOW_EXPRESSION = "expression";
	
	/**
	 * Prefix to which a level number is appended; the same string names both the combo control for
	 * that level and the page cache key holding its option list.
	 */
	public static final String COMBOFIELD = "combofield";
	
	public static final String COMBOFIELD_0 = "combofield0";
	
	/**
	 * Prefix plus level number; icon N is made visible when combo N+1 is filled with the children
	 * of the level-N selection.
	 */
	public static final String ICONAP = "iconap";
	
	public static final String CONFIRM = "confirm";
	
	public static final String CANCEL = "cancel";
	
	public static final String TIP = "tip";
	
	/**
	 * Opener parameter naming the entity number the chosen property must have; the tips parameter
	 * supplies the format arguments for the rejection message.
	 */
	public static final String CONFIRMTYPE = "confirmType";

	public static final String CONFIRMTYPE_TIPS = "confirmType_tips";
	
	public static final String CONFIRMTYPE_ORG = "bos_org";
	
    /**
     * 已配置的函数编号列表，用于后续分割表达式。
     */
    public static final String CACHE_STACK_FUNCNUMBERS = "cache_funcNumsStack";
    
    /**
     * Page cache key for the JSON list of all available function properties, filled on first use
     * by initFunctionProps.
     */
    public static final String CACHE_ALL_FUNCTIONPROPS = "allFunctions";
    
    /**
     * Also used as the close-callback action id of the function dialog, so closedCallBack can
     * route its result.
     */
    public static final String BTN_SETFUNCTION = "set_function";
    
    public static final String BTN_CANCELFUNCTION = "cancel_function";
    
    /**
     * Path prefix of extension properties; these get ".id" only when their path is in the
     * configured set checked in addIDSuffix.
     */
    public static final String PREFIX_EXPEXT_MC = "mc_";
    
    /**
     * Appended to entity-type expressions on confirm and stripped from an incoming expression
     * before it is replayed into the combos.
     */
    public static final String SUFFIX_EXP_ID = ".id";
	
    private Log log = LogFactory.getLog(getClass());
    
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Keys are compared lowercased in click, so the four constants must stay lowercase.
		addClickListeners(new String[]{CONFIRM});
		addClickListeners(new String[]{CANCEL});
		addClickListeners(new String[]{BTN_SETFUNCTION});
		addClickListeners(new String[]{BTN_CANCELFUNCTION});
	}
	
	/**
	 * 点击事件的调用方法
	 */
	@Override
	public void click(EventObject evt) {
		// Lowercasing lets the key match the lowercase constants whatever case the control key
		// uses.
		String key = ((Control) evt.getSource()).getKey().toLowerCase();
		String propStr = "";
		
		if(CONFIRM.equals(key)){// 确认  
			// 判断，当前选择表达式来自函数参数，还是属性定义。
			String cacheFunctions = getPageCache().get(CACHE_STACK_FUNCNUMBERS);
			// A missing or empty cache entry means no function wraps the selection.
			Stack<String> functions = WfUtils.isNotEmpty(cacheFunctions) ? SerializationUtils.fromJsonString(cacheFunctions, Stack.class) : new Stack<String>();
			// With no function stacked, the cached current property is returned as is; otherwise a
			// function property wrapping it is built, and an empty result there ends in the
			// empty-expression tip.
			if ( functions.isEmpty()){// 表达式属性。
				propStr = getPageCache().get(CURRENTPROP);
			} else {// 函数参数的配置表达式 
				propStr = getFunctionPropStr(functions);
			}
			
			if (WfUtils.isNotEmpty(propStr)) {
				ExpressionProperty prop = SerializationUtils.fromJsonString(propStr, ExpressionProperty.class);
				
				// 当前表达式只选到了根节点时，提示继续选择。
				String expression = (String) getModel().getValue(SHOW_EXPRESSION);
				// Rejects an empty expression and bare root nodes: "model", "proc", "event", or a
				// proc event-parameter node such as "proc.startEventParams"
				// ("proc.startEventParams.x" does not match). The tip then depends on whether the
				// node still has children.
				if (WfUtils.isEmpty(expression) || "model".equals(expression) 
							|| "proc".equals(expression)
							|| "event".equals(expression)
							|| expression.matches("^proc\\.\\w+?EventParams$")) {
					List<ExpressionProperty> props = ExpressionPropUtils.getNextProps(prop, this, null);
					if (props != null && props.size() > 0) {
						getView().showTipNotification(ResManager.loadKDString("属性表达式需要选到叶子节点，请往下选择。", "WfValExpressionPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
					} else {
						getView().showTipNotification(ResManager.loadKDString("当前表达式没有数据，请选择其他表达式。", "WfValExpressionPlugin_2", "bos-wf-formplugin", new Object[0]), 3000);
					}
					return;
				}
				
				// 判断F7配置里面设置的属性是否与选择的字段属性相同,
				FormShowParameter parameter = this.getView().getFormShowParameter();
				// Absent opener parameters become empty strings, so the checks below are skipped.
				String filterType = parameter.getCustomParam("filter") == null ? "" : parameter.getCustomParam("filter").toString();
				String filterEntity = parameter.getCustomParam("F7number") == null ? "" : parameter.getCustomParam("F7number").toString();
				Object confirmType = parameter.getCustomParam(CONFIRMTYPE);
				// When a required entity type is given, a property of any other entity number is
				// rejected, with the tip text formatted from the confirmType_tips array.
				if (WfUtils.isNotEmptyString(confirmType)){
					if (null != prop && !confirmType.equals(prop.getEntityNumber())){
						getView().showTipNotification(String.format(ResManager.loadKDString("只能选择类型是“%s”的字段信息。", "WfValExpressionPlugin_9", "bos-wf-formplugin", new Object[0]), (Object[]) parameter.getCustomParam(CONFIRMTYPE_TIPS)));
						return;
					}
				}
				// In F7 filter mode the property's entity number must equal F7number; the tip
				// shows the form name from bos_formmeta, falling back to the number when no record
				// is found.
				if (WfUtils.isNotEmpty(filterEntity) && null != prop 
							&& "F7".equals(filterType) && !filterEntity.equals(prop.getEntityNumber())) {
					DynamicObject dym = BusinessDataServiceHelper.loadSingle("bos_formmeta", "name", new QFilter[] { new QFilter("number", "=", filterEntity) });
					String tipMsg = filterEntity;
					if (dym != null) {
						tipMsg = dym.getString("name");
					}
					getView().showTipNotification(String.format(ResManager.loadKDString("只能选择类型是“%s”的字段信息。", "WfValExpressionPlugin_9", "bos-wf-formplugin", new Object[0]), tipMsg));
					return;
				}
				// 为实体类型的属性追加.id
				expression = addIDSuffix(prop, expression);
				// Only a property without its own expression gets the displayed expression and
				// subject copied in and is reserialized; otherwise propStr goes back exactly as
				// cached.
				if(prop != null && WfUtils.isEmpty(prop.getExpression())) {
					prop.setExpression(expression);
					prop.setName((String)getModel().getValue(SUBJECT));
					prop.setFullName((String)getModel().getValue(SUBJECT));
					propStr = SerializationUtils.toJsonString(prop);
				}
				Map<String, String> data = new HashMap<>();
				data.put(SHOW_EXPRESSION, expression);
				data.put("prop", propStr);
				
				// 标记是否为循环分录解析。
				Object customParam = parameter.getCustomParam("isLoopEntryParse");
				// Passed through from the opener as a string, "false" when absent.
				data.put("isLoopEntryParse", WfUtils.isNullObject(customParam) ? Boolean.FALSE.toString() : customParam.toString());
				
				// Data is handed to the parent before closing so the parent's close callback
				// receives the map.
				getView().returnDataToParent(data);
				getView().close();
			} else {
				getView().showTipNotification(ResManager.loadKDString("表达式不能为空。", "WfValExpressionPlugin_3", "bos-wf-formplugin", new Object[0]), 3000);
			}
		} else if (CANCEL.equals(key)) {
			// 取消
			getView().close();
		} else if (BTN_SETFUNCTION.equals(key)){
			// 打开函数配置页面
			openFunctionConfigPage();
		} else if (BTN_CANCELFUNCTION.equals(key)){
			// 删除所有函数定义，恢复为配置非函数型时的表达式文本状态
			cancelAllFunctionConfig();
		}
	}
	
	/**
	 * 根据已配置的函数，生成返回值中的prop属性。
	 * @param functions
	 */
	private String getFunctionPropStr(Stack<String> functions) {
		// Empty unless a function matches; callers treat "" as no expression.
		String funcPropStr = "";
		// peek gives the top of the stack; splitFunction's reversal makes this the outermost
		// function of an expression like "sum(max(x))".
		String topFunction = functions.peek();
		// 可用函数
		List<ExpressionProperty> allfuncProps = initFunctionProps();
		
		// Function numbers are matched case-insensitively, and only the first match is used.
		if (StringUtils.isNotEmpty(topFunction) && WfUtils.isNotEmptyForCollection(allfuncProps)){
			for (ExpressionProperty func : allfuncProps) {
				if (topFunction.equalsIgnoreCase(func.getNumber())){
					ExpressionProperty funcProp = WfFunctionConfigUtils.buildFuncExpressionProp(func);// 根据函数信息，初始化left、right参数对应的信息。
					
					// 将表达式左值的提取值，设置到函数配置表达式中。
					ExpressionProperty currProp = SerializationUtils.fromJsonString(getPageCache().get(CURRENTPROP), ExpressionProperty.class);
					// The selected property from the cache becomes the function's argument values
					// before the whole function property is serialized.
					WfFunctionConfigUtils.setFuncPropValues(funcProp, currProp);
					funcPropStr = SerializationUtils.toJsonString(funcProp);
				
					break;
				}
			}
		}
		
		return funcPropStr;
	}
	
	private String addIDSuffix(ExpressionProperty prop, String expression) {
		// For a function property, the selected node is the cached current property; otherwise it
		// is the property itself.
		ExpressionProperty curProp = null;// 获取最后一层（即，选中的属性）
		String newExpression = expression;
		if(prop != null) {
			// 处理函数类型。
			if ("function".equals(prop.getType()) && StringUtils.isNotEmpty(getPageCache().get(CURRENTPROP))) {
				curProp = SerializationUtils.fromJsonString(getPageCache().get(CURRENTPROP), ExpressionProperty.class);
			} else {
				curProp = prop;
			}
			// 非流程属性且为实体类型时，追加.id
			if (!"proc".equalsIgnoreCase(curProp.getPrefix()) && WfUtils.isNotEmpty(curProp.getEntityNumber())&& !curProp.getPath().startsWith(PREFIX_EXPEXT_MC)) {
				// String.replace substitutes every occurrence, so a wrapped text such as
				// "f(model.org)" becomes "f(model.org.id)".
				newExpression = expression.replace(curProp.getExpression(), curProp.getExpression() + SUFFIX_EXP_ID);
			} else if(!"proc".equalsIgnoreCase(curProp.getPrefix()) && WfUtils.isNotEmpty(curProp.getEntityNumber())&& curProp.getPath().startsWith(PREFIX_EXPEXT_MC)) {
				// 扩展属性在配置的路径集合中时，追加.id
				Set<String> codeSet = WfConfigurationUtil.getWorkflowExtPropertyAddIdSet();
				if(WfUtils.isNotEmptyForCollection(codeSet) && codeSet.contains(curProp.getPath())) {
					newExpression = expression.replace(curProp.getExpression(), curProp.getExpression() + SUFFIX_EXP_ID);
				}
			}
		}
		return newExpression;
	}
	
	/**
	 * 打开函数配置页面。
	 */
	private void openFunctionConfigPage() {
		// Modal dialog whose close callback carries set_function, routing its return data to
		// funcConfigCallBack.
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_function_configure"); 
		parameter.setCloseCallBack(new CloseCallBack(this, BTN_SETFUNCTION));
		// 当前表达式的属性数据
		String curPropStr = getPageCache().get(CURRENTPROP);
		parameter.setCustomParam(CURRENTPROP, curPropStr);
		// 当前已配置的函数编号
		parameter.setCustomParam(CACHE_STACK_FUNCNUMBERS, getPageCache().get(CACHE_STACK_FUNCNUMBERS));
		// 页面过滤类型
		parameter.setCustomParam("filter", getPageCache().get("filter"));

		PluginUtil.deliverShowDateFormatFunc(getView(), parameter);
		
		getView().showForm(parameter);
	}
	
	/**
	 * 删除所有函数定义。
	 */
	private void cancelAllFunctionConfig(){		
		// The stack is cleared first so a later confirm returns the plain current property instead
		// of a function wrapper.
		removeFuncNumsCache();
		// 恢复为配置非函数型时的表达式值
		String curPropStr = getPageCache().get(CURRENTPROP);
		if (StringUtils.isNotEmpty(curPropStr)){
			ExpressionProperty currentProp = SerializationUtils.fromJsonString(curPropStr, ExpressionProperty.class);
			// Restores the unwrapped text, preferring the full name over the short name for the
			// subject.
			getModel().setValue(SHOW_EXPRESSION, currentProp.getExpression(), 0);
			getModel().setValue(SUBJECT, WfUtils.isEmpty(currentProp.getFullName()) ? currentProp.getName() : currentProp.getFullName(), 0);	
		}
	}
	
	/**
	 * 移除缓存函数定义。
	 */
	private void removeFuncNumsCache(){
		getPageCache().remove(CACHE_STACK_FUNCNUMBERS);
	}
	
	/**
	 * 在表达式选择界面中，更新当前表达式的显示。
	 * @param funcNumStack 函数定义栈
	 */
	private void updateExpViewWin(Stack<String> funcNumStack){
		// 当前表达式属性。当前选择的对象形式的数据
		String curPropStr = getPageCache().get(CURRENTPROP);
		// With no current property there is nothing to wrap, so only the empty-expression tip is
		// shown.
		if (StringUtils.isNotEmpty(curPropStr)){
			ExpressionProperty currentProp = SerializationUtils.fromJsonString(curPropStr, ExpressionProperty.class);
			// 显示的表达式（支持函数配置型式的显示）
			String showExpression = currentProp.getExpression();
			// 主题。
			String showSubject = WfUtils.isEmpty(currentProp.getFullName()) ? currentProp.getName() : currentProp.getFullName();
			if(funcNumStack != null && !funcNumStack.isEmpty()){
				// A Stack iterates from bottom to top, and each function wraps the previous
				// result: stack [max, sum] on "model.x" gives "max(model.x)" and then
				// "sum(max(model.x))". Each subject suffix is a format pattern into which the
				// previous subject is inserted.
				for (String funcNumber : funcNumStack) {
					showExpression = String.format("%s(%s)", funcNumber, showExpression);
					showSubject = String.format(WfFunctionConfigUtils.getSubjectSuffixByFuncNumber(funcNumber), showSubject);
				}
			}
					
			getModel().setValue(SHOW_EXPRESSION, showExpression);
			getModel().setValue(SUBJECT, showSubject);
		} else {
			getView().showTipNotification(ResManager.loadKDString("表达式不能为空。", "WfValExpressionPlugin_3", "bos-wf-formplugin", new Object[0]), 3000);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		try {
			
			FormShowParameter parameter = this.getView().getFormShowParameter();
			// Cached so openFunctionConfigPage can pass the filter type on; the custom params are
			// cast to String.
			this.getPageCache().put("filter", (String) parameter.getCustomParam("filter"));
			this.getPageCache().put("F7number", (String) parameter.getCustomParam("F7number"));
			
			Object expressionType = parameter.getCustomParam("expressionType");
			
			Map<String, Object> params = new HashMap<>(4);
			
			// The expression type decides which opener parameters feed getDefaultProps: entity
			// number only, model plus rule type, or (for any other value) all four including the
			// event number.
			if ("entityNumber".equals(expressionType)) {
				params.put("entityNumber", parameter.getCustomParam("entityNumber"));
			} else if ("bpmnModel".equals(expressionType)) {
				params.put("bpmnModel", parameter.getCustomParam("bpmnModel"));
				params.put("ruleType", parameter.getCustomParam("ruleType"));
			} else {
				params.put("entityNumber", parameter.getCustomParam("entityNumber"));
				params.put("bpmnModel", parameter.getCustomParam("bpmnModel"));
				params.put("ruleType", parameter.getCustomParam("ruleType"));
				params.put("eventnumber", parameter.getCustomParam("eventnumber"));
			}
			// Copied into the page cache as received, so they last for the page's lifetime.
			this.getPageCache().put("fromSubjectModelAndApp", (String) parameter.getCustomParam("fromSubjectModelAndApp"));
			// 是否隐藏上一节点处理人、处理意见等属性
			this.getPageCache().put("hideLastAssigneeAndCommentFlag", (String) parameter.getCustomParam("hideLastAssigneeAndCommentFlag"));
			
			// 左侧分录路径
			if(WfUtils.isNotEmptyString(parameter.getCustomParam("leftEntryPath"))) {
				this.getPageCache().put("leftEntryPath", (String) parameter.getCustomParam("leftEntryPath"));
			}
			
			// 获取传入的表达式
			String expressionStr = (String) parameter.getCustomParam(SHOW_EXPRESSION);
			// 初始化下拉框的值。看是否需要默认加载下级。
			ComboEdit combofield0 = (ComboEdit) this.getControl(COMBOFIELD_0);
	
			// The root options are cached under combofield0 so later lookups by level find them
			// like any other level.
			List<ExpressionProperty> defaultProps = ExpressionPropUtils.getDefaultProps(params, this);
			
			this.getPageCache().put(COMBOFIELD_0, SerializationUtils.toJsonString(defaultProps, true));
			List<ComboItem> items = getItems(defaultProps);
			combofield0.setComboItems(items);
			
			if (WfUtils.isNotEmptyString(parameter.getCustomParam("tip"))) {
				this.getView().showTipNotification((String) parameter.getCustomParam("tip"), 3000);
			}
			
			// 预加载函数信息
			initFunctionProps();
			
			if(WfUtils.isNotEmpty(expressionStr)) {
				// 判断是否配置了函数型式。
				Stack<String> usedFunctions = new Stack<String>();
				// Strips function wrappers; usedFunctions and the cached stack receive their
				// numbers.
				expressionStr = splitFunction(expressionStr, usedFunctions);
				
				// Removes a trailing ".id" (three characters) except on event expressions, e.g.
				// "model.org.id" becomes "model.org", so the path matches a tree node; confirm
				// appends it again.
				if(expressionStr.endsWith(SUFFIX_EXP_ID) && !expressionStr.startsWith("event")) {
					expressionStr = expressionStr.substring(0, expressionStr.length() - 3);
				}
				int si = 0;
				// 根据expressionStr，初始化下拉框的值。
				if (expressionStr.startsWith("model") || expressionStr.startsWith("event")) {
					recoverPropertys(expressionStr, si);
				} else {
					ProcessMarcoExpressionProp prop = ExpressionPropUtils.getPropByExpression(expressionStr, this);
					String s = expressionStr;
					// Drops the last dotted segment until a macro property resolves: "a.b.c" tries
					// "a.b.c", then "a.b", then "a".
					while (prop == null && s.contains(".")) {
						s = s.substring(0, s.lastIndexOf("."));
						prop = ExpressionPropUtils.getPropByExpression(s, this);
					}
					if (prop != null) {
						String structurenumber = prop.getStructurenumber();
						// Returns the level after the last one restored; any part of the
						// expression beyond the resolved prefix is replayed from there.
						si = recoverExpression(structurenumber);
						
						if (!s.equals(expressionStr)) {
							// Example: expressionStr "a.b.c" resolved at s "a" leaves "b.c" to
							// replay.
							String ts = expressionStr.substring(s.length() + 1);
							recoverPropertys(ts, si);
						}
					} 
				}
				
				// Replay has written the plain text into the fields, so the function-wrapped form
				// is rebuilt on top of it.
				if (!usedFunctions.isEmpty()){
					updateExpViewWin(usedFunctions);
				}
			} else {
				// With no incoming expression, the first root option is selected and up to two
				// further levels open automatically: its first child is selected and made current,
				// and the grandchildren combo is shown without a selection.
				if(defaultProps.size() > 0) {
					ExpressionProperty ep = defaultProps.get(0);
					if (WfUtils.isNotEmpty(ep.getNumber())) {
						this.getModel().setValue(COMBOFIELD_0, ep.getNumber());
					}
					List<ExpressionProperty> secondLevelProps = ExpressionPropUtils.getNextProps(ep, this, null);
					
					// 判断当前是否有数据，如果有数据，则直接显示下级。 
					if(secondLevelProps.size() > 0) {
						this.getView().setVisible(Boolean.TRUE, new String[]{ICONAP+"0"});
						this.showNextCombo(COMBOFIELD+"1", secondLevelProps);
						ep = secondLevelProps.get(0);
						this.getModel().setValue(COMBOFIELD+"1", ep.getNumber());
						this.setViewWindowValAndCacheCurrentProp(ep);
						
						List<ExpressionProperty> threeLevelProps = ExpressionPropUtils.getNextProps(ep, this, null);
						if (threeLevelProps.size() > 0) {
							this.getView().setVisible(Boolean.TRUE, new String[]{ICONAP+"1"});
							this.showNextCombo(COMBOFIELD+"2", threeLevelProps);
						}
					} else {
						setViewWindowValAndCacheCurrentProp(ep);
					}
				} else {
					getView().showTipNotification(ResManager.loadKDString("传参不能为空。", "WfValExpressionPlugin_8", "bos-wf-formplugin", new Object[0]), 3000);
				}
			}
		} catch (Exception ex) {
			getView().showErrorNotification(String.format(ResManager.loadKDString("表达式初始化错误，原因：%s", "WfValExpressionPlugin_14", "bos-wf-formplugin", new Object[0]), ex.getMessage()));
			log.error("表达式初始化错误！原因：" + WfUtils.getExceptionStacktrace(ex));
		}
	}

	/**
	 * Consumes a dotted expression level by level from level si, matching each level's cached
	 * option paths against the start of the remaining text; each level that cannot be matched
	 * raises a parse error.
	 */
	private void recoverPropertys(String expressionStr, int si) {
		String s = expressionStr;
		while (s.length() > 0) {
			String currentpropListJson = this.getPageCache().get(COMBOFIELD + si);
			// A level with no cached list (for example past the last shown combo) cannot be
			// matched, so parsing fails.
			if (WfUtils.isEmpty(currentpropListJson)) {
				s = "";
				throw new KDException(WFErrorCode.conditionParseError(),
						new Object[] { String.format(ResManager.loadKDString("第%s级props解析为空。", "WfValExpressionPlugin_5", "bos-wf-formplugin", new Object[0]),
								Integer.valueOf(si)) });
			}
			List<ExpressionProperty> props = SerializationUtils.fromJsonStringToList(currentpropListJson, ExpressionProperty.class);
			if (props == null) {
				props = new ArrayList<ExpressionProperty>();
			}
			// An empty list leaves nothing to match and so ends in the no-match error below.
			if (props.isEmpty()) {
				s = "";
			}
			// 按属性编码长度降序排列
			Collections.sort(props, new Comparator<ExpressionProperty>() {
				@Override
				public int compare(ExpressionProperty p1, ExpressionProperty p2) {
					if (p1.getNumber().length() == p2.getNumber().length()) {
						// 长度相等
						return 0;
					} else if (p1.getNumber().length() < p2.getNumber().length()) {
						// p1较短，排在后面
						return 1;
					} else {
						// p1较长，排在前面
						return -1;
					}
				}
			});
			
			boolean propsHasNotCurrentExpress = true;
			for (ExpressionProperty p : props) {
				String path = p.getPath();
				if (WfUtils.isEmpty(path)) {
					throw new KDException(WFErrorCode.conditionParseError(), new Object[] { String.format(ResManager.loadKDString("第%s级表达式属性获取错误，某个属性的路径为空。","WfValExpressionPlugin_6", "bos-wf-formplugin", new Object[0]), Integer.valueOf(si)) });
				}
				// Example at level 0 for "model.org.name": path "model" matches, the remainder
				// ".org.name" loses its dot because children exist, and level 1 then matches
				// "org".
				if (s.startsWith(path)) {
					this.getModel().setValue(COMBOFIELD+si, path);
					setViewWindowValAndCacheCurrentProp(p);
					/*从si=0开始，缓冲的属性为combofield0，第一级combofield的值就是propsname,如果存在子节点，显示combofield1*/
					si++;
					/*获取下一级属性*/
					List<ExpressionProperty> nextProps = ExpressionPropUtils.getNextProps(p, this, null);
					// Combos stop at level 7, so deeper children are not shown.
					if (nextProps.size() > 0 && si < 8) {
						showNextCombo(COMBOFIELD + si, nextProps);
						int iconShow = si-1;
						this.getView().setVisible(Boolean.TRUE, new String[]{ICONAP+iconShow});/*显示一级关联的icon图标*/
					}
					s = s.substring(path.length());
					/*存在下一级时，跳过路径分隔符*/
					if (s.length() > 0 && nextProps.size() > 0) {
						if (s.startsWith(".")) {
							s = s.substring(1);
						}
					}
					propsHasNotCurrentExpress = false;
					break;
				}
			}
			if (propsHasNotCurrentExpress) {
				throw new KDException(WFErrorCode.conditionParseError(), new Object[] { String.format(ResManager.loadKDString("第%s级表达式属性获取错误，没有找到与当前表达式对应的路径。", "WfValExpressionPlugin_7", "bos-wf-formplugin", new Object[0]), Integer.valueOf(si)) });
			}
		}
	}

	/**
	 * Every change of the selected node goes through here, keeping the fields and the cached
	 * currentProp in step; the full name is preferred over the short name.
	 */
	private void setViewWindowValAndCacheCurrentProp(ExpressionProperty ep) {
		this.getModel().setValue(SUBJECT, WfUtils.isEmpty(ep.getFullName())?ep.getName():ep.getFullName(),0);
		this.getModel().setValue(SHOW_EXPRESSION, ep.getExpression(),0);
    	this.getPageCache().put(CURRENTPROP, SerializationUtils.toJsonString(ep,true));
	}
	
	/**
	 * 
	 * 将复合的函数表达式配置信息，拆分为具体的函数信息和expression。
	 * @param expressionStr 完整的表达式信息
	 * @param usedFunctions 已配置的函数编码
	 * @return 去掉函数后的表达式
	 */
	private String splitFunction(String expressionStr, Stack<String> usedFunctions) {
		// Only text containing "(" and ending in ")" is treated as wrapped, and only then is the
		// stack cached.
		if(expressionStr.contains("(") && expressionStr.endsWith(")")) {
			String[] functions = expressionStr.split("\\(");
			// Peels outer wrappers in order: "sum(max(model.x))" splits into "sum", "max",
			// "model.x))"; "sum" then "max" are pushed while the text shrinks to "max(model.x)"
			// and then "model.x".
			for(int i=0; i<functions.length; i++) {
				String function = functions[i];
				if(expressionStr.startsWith(function + "(") && expressionStr.endsWith(")")) {
					usedFunctions.add(function);
					expressionStr = expressionStr.substring(function.length()+1, expressionStr.length()-1);
				}
			}
			// Reversing gives [max, sum], so iterating rebuilds innermost first and peek returns
			// the outermost, "sum".
			Collections.reverse(usedFunctions);
			// 缓存函数定义形式。
			getPageCache().put(CACHE_STACK_FUNCNUMBERS, SerializationUtils.toJsonString(usedFunctions));
		}
		return expressionStr;
	}
	
	/**
	 * 预加载自定义函数信息，以处理函数
	 * @return 可用的函数属性
	 */
	private List<ExpressionProperty> initFunctionProps(){
		List<ExpressionProperty> functionProps = new ArrayList<>();
		// 已经加载。
		String cacheFuncProps = this.getPageCache().get(CACHE_ALL_FUNCTIONPROPS);
		// A cached list is reused; an empty or missing one triggers a reload, and the fresh result
		// is cached even if empty.
		if(WfUtils.isNotEmpty(cacheFuncProps)) {
			functionProps = SerializationUtils.fromJsonStringToList(cacheFuncProps, ExpressionProperty.class);
		}
		
		if(functionProps.size() < 1) {
			// 得到支持的函数性表达式 
			functionProps = ExpressionPropUtils.getFunctionProps();
			
			// 放入缓存，后续从缓存获取
			this.getPageCache().put(CACHE_ALL_FUNCTIONPROPS, SerializationUtils.toJsonString(functionProps, true));
		}
		
		return functionProps;
	}
	
	private int recoverExpression(String structurenumber) {
		// Each dot-separated segment of the structure number is set into the combo of the same
		// index and looked up in that level's cached options; the first segment not found stops
		// the loop.
		String[] expArr = structurenumber.split("\\.");
		String nodeId = null;
		// For fork results such as "proc.forkResult.node1$x", the part of the third segment before
		// "$" ("node1") is passed on as the node id for child lookup.
		if (structurenumber.contains(".forkResult.") && expArr.length > 2 && expArr[2].contains("$")) {
			nodeId = expArr[2].split("\\$")[0];
		}
		int i = 0;
		while (i < expArr.length) {
			String expression = expArr[i];
			this.getModel().setValue("combofield" + i, expression);

			ExpressionProperty currentProp = getCurrentPropFromCacheByNumber(expression, "combofield" + i);

			if (currentProp == null) {
				break;
			}
			setViewWindowValAndCacheCurrentProp(currentProp);
			List<ExpressionProperty> props = ExpressionPropUtils.getNextProps(currentProp, this, nodeId);
			if (props == null || props.isEmpty()) {
				i++;
			} else {
				this.getView().setVisible(Boolean.TRUE, new String[] { "iconap" + i });
				// Children of a segment are shown in the next combo only while the index stays
				// below 8.
				if (++i < 8) {
					showNextCombo("combofield" + i, props);
					continue;
				}
			}
		}
		// Number of levels consumed, which is also the index where any leftover expression
		// continues.
		return i;
	}

	private List<ComboItem> getItems(List<ExpressionProperty> props) {
		// One item per property, with the number as value and the name as caption, in list order.
		List<ComboItem> items = new ArrayList<ComboItem>(props.size());
		for (IExpressionProperty prop : props) {
			ComboItem i = new ComboItem();
			i.setValue(prop.getNumber());
			i.setCaption(new LocaleString(prop.getName()));
			items.add(i);
		}
		return items;
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName=e.getProperty().getName();
		if(propertyName.contains(COMBOFIELD)){
			String value=this.getModel().getValue(propertyName).toString();
			
			ExpressionProperty currentProp = null;

			if(WfUtils.isEmpty(value)) {
				// The level comes from the name suffix: "combofield3" split on "combofield" gives
				// ["", "3"], so level 3.
				int level=Integer.parseInt(propertyName.split(COMBOFIELD)[1]);
				this.getView().setVisible(Boolean.FALSE, new String[]{ICONAP+level});
				// After the increment, deeper levels are cleared, and level-2 is the level just
				// above the cleared one. Example: clearing combofield2 removes levels 3 and up and
				// reverts the current property to the combofield1 choice; clearing combofield0
				// leaves nothing selected.
				this.removePropsInCacheAndHideCtl(++level);
				if((level-2)>-1){
					value = this.getModel().getValue(COMBOFIELD+(level-2)).toString();
					currentProp = getCurrentPropFromCacheByNumber(value,COMBOFIELD+(level-2));
					if(currentProp!=null){
						setViewWindowValAndCacheCurrentProp(currentProp);
					}
				}else{
					this.getPageCache().remove(CURRENTPROP);
					this.getModel().setValue(SUBJECT,"",0);
					this.getModel().setValue(SHOW_EXPRESSION,"",0);
				}
			}else{
				List<ExpressionProperty> props = new ArrayList<>();
				// Optional opener parameter passed to child lookup for node-specific properties.
				String nodeId = (String) this.getView().getFormShowParameter().getCustomParam("nodeId");
				currentProp = getCurrentPropFromCacheByNumber(value,propertyName);
				if(currentProp!=null){
					setViewWindowValAndCacheCurrentProp(currentProp);	
				}
				try {
					// A lookup failure only shows an error; props stays empty, so no deeper combo
					// opens.
					props = ExpressionPropUtils.getNextProps(currentProp, this, nodeId);
				}catch (Exception exce) {
					getView().showErrorNotification(String.format(ResManager.loadKDString("根据事件参数获取expression表达式属性异常，原因：%s。", "WfValExpressionPlugin_15", "bos-wf-formplugin", new Object[0]),exce.getLocalizedMessage()));
				}
				int level=Integer.parseInt(propertyName.split(COMBOFIELD)[1]);
				this.getView().setVisible(Boolean.FALSE, new String[]{ICONAP+level});
				// Deeper levels are cleared before the new children are shown, so stale choices
				// below never survive a change.
				this.removePropsInCacheAndHideCtl(++level);
				if(props!=null&&!props.isEmpty()&&level<8){/*如果props不为空，显示下一级*/
					this.getView().setVisible(Boolean.TRUE, new String[]{ICONAP+(level-1)});
					showNextCombo(COMBOFIELD+level,props);
				}
			}
			// Any combo change drops the function stack, so no previously chosen function wraps
			// the new selection on confirm.
			removeFuncNumsCache(); // 移除函数配置值
		}
	}
	
	private void showNextCombo(String comnoName,List<ExpressionProperty> props){
		ComboEdit nextComboEdit = (ComboEdit) this.getControl(comnoName);
		nextComboEdit.setComboItems(getItems(props));
		// Caching the list under the control key is what later lets lookups, replay and clearing
		// find this level.
		this.getPageCache().put(comnoName, SerializationUtils.toJsonString(props, false));
		this.getView().setVisible(Boolean.TRUE, new String[]{comnoName});
	}
	
	
	private void removePropsInCacheAndHideCtl(int level) {
		IPageCache pageCache = this.getPageCache();
		// Covers levels from the given one through 8, touching only levels that have a cached
		// list.
		for(int i = level;i<9;i++){
			if(WfUtils.isNotEmpty(pageCache.get(COMBOFIELD+i))){
				this.getModel().setValue(COMBOFIELD+i, "");
				this.getView().setVisible(Boolean.FALSE, new String[]{COMBOFIELD+i});
				this.getView().setVisible(Boolean.FALSE, new String[]{ICONAP+i});
				pageCache.remove(COMBOFIELD+i);
			}
		}
	}
	
	private ExpressionProperty getCurrentPropFromCacheByNumber(String number,String controlName){
		String currentpropListJson = this.getPageCache().get(controlName);
		if(WfUtils.isNotEmpty(currentpropListJson)){
			List<ExpressionProperty> props = SerializationUtils.fromJsonStringToList(currentpropListJson, ExpressionProperty.class);
			Iterator<ExpressionProperty> il = props.iterator();
			while(il.hasNext()){
				ExpressionProperty p = il.next();
				// Numbers match case-insensitively; null is returned when the level has no cache
				// or no match.
				if(number.equalsIgnoreCase(p.getNumber())){
					return p;
				}
			}
		}
		return null;
	}
	
	/**
	 * 弹出窗口回调事件。
	 * @param closedCallBackEvent
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		Object returnData = closedCallBackEvent.getReturnData();
		// A dialog closed without data changes nothing.
		if (returnData == null) {
            return;
        }
		
		String actionId = closedCallBackEvent.getActionId();
		if (BTN_SETFUNCTION.equals(actionId)) {
			funcConfigCallBack(returnData);
	    }
	}
	
	/**
	 * 函数配置弹窗关闭回调方法
	 * @param returnData
	 */
	private void funcConfigCallBack(Object returnData){
		// The return data is the JSON of the function stack; it is cached verbatim, and an empty
		// string yields an empty stack, so the display falls back to the plain current property.
		String funcNumStackStr = (String) returnData;
		Stack<String> funcNumStack = StringUtils.isNotEmpty(funcNumStackStr) ? SerializationUtils.fromJsonString(funcNumStackStr, Stack.class) : new Stack<>();
		getPageCache().put(CACHE_STACK_FUNCNUMBERS, funcNumStackStr);
		
		updateExpViewWin(funcNumStack);
	}
	
	/**
	 * 初始化多语言元数据信息。
	 */
	@SuppressWarnings("unused")
	private void buildMuliLangs(){
		// Builds a name-to-number map of the enabled languages and caches it as JSON under
		// "langs".
		List<EnabledLang> enabledLangs = InteServiceHelper.getEnabledLang();
		Map<String, String> langMap = new HashMap<>(enabledLangs.size());
		for (EnabledLang lang : enabledLangs) {
			langMap.put(lang.getName(), lang.getNumber());
		}
		getPageCache().put("langs", SerializationUtils.toJsonString(langMap));
	}
}
