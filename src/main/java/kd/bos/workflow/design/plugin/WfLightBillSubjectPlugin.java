/*
 * Backs a single-language version of the bill-subject dialog. The text box content itself is the
 * result, with no per-language map. Opening fills the field combo from the entity's fields and
 * preloads the "value" parameter as the text. Picking a field or returning from the
 * wf_valueexpression editor appends a braced placeholder, prefixed with a caption and "/" unless
 * FROM is cached. Confirm returns the text and the cached sample map to the parent.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.feature.taskfield.util.TaskExtendFieldUtil;

public class WfLightBillSubjectPlugin extends AbstractWorkflowPlugin {

	protected Log log = LogFactory.getLog(this.getClass());

	// 控件标识
	public static final String INSERTEXPRESSION = "insertexpression";

	public static final String INSERTFIELD = "insertfield";
 
	/**
	 * These button keys are "confirm" and "cancel", which differ from the multi-language dialog's
	 * btnok and btncancel.
	 */
	public static final String CONFIRM = "confirm";

	public static final String CANCEL = "cancel";

	public static final String FROM = "FROM";

	public static final String NUMBERMAPNAME = "numberMapName";

	private static final String CONTENT = "content";

	// 页面缓存Map的key
	public static final String PAGECACHE_SAMPLEMAP = "sampleMap";

	public static final String COSMIC = "cosmic";

	public static final String CUSTOM = "custom";

	public static final String SAMPLE = "sample";

	public static final String EXPRESSION = "expression";
	
	public static final String ENTITYNUMBERBIG = "entityNumber";
	
	// wf_hitaskinst中需要过滤掉的字段
	private static final String DELEGATIONSTATE = "delegationstate" ;

	// 重写registerListener方法
	@Override
	public void registerListener(EventObject e) {

		super.registerListener(e);

		this.addClickListeners(new String[] { CONFIRM, CANCEL, INSERTEXPRESSION });
	}

	/**
	 * 按钮点击
	 */
	@Override
	public void click(EventObject evt) {

		// The lowercased key is compared with the lowercase constants.
		String key = ((Control) evt.getSource()).getKey().toLowerCase();
		if (key.equals(INSERTEXPRESSION)) {
			showExpressionForm();
		}else if (CONFIRM.equals(key)) {
			getPageCache().remove(FROM);
			Map<String, Object> returnData = new HashMap<String, Object>();
			// customSubject is the plain text value from the box, not a locale map.
			returnData.put("customSubject", this.getModel().getValue(CONTENT));
			returnData.put(SAMPLE, getPageCache().get(PAGECACHE_SAMPLEMAP));
			this.getView().returnDataToParent(returnData);
			this.getView().close();

		} else if (CANCEL.equals(key)) { // 关闭
			getPageCache().remove(FROM);
			this.getView().close();
		}
	}

	/**
	 * 自动回填属性
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {

		super.closedCallBack(closedCallBackEvent);

		String key = closedCallBackEvent.getActionId();
		if (INSERTEXPRESSION.equals(key)) {
			Object returnObj = closedCallBackEvent.getReturnData();
			Map<String, Object> returnMap  = (Map<String, Object> )returnObj ;
			if (returnMap != null) {
				// Nothing is inserted unless the editor returned an expression and non-empty
				// "prop" JSON.
				if (!WfUtils.isNullObject(returnMap.get(EXPRESSION)) && WfUtils.isNotEmptyString(returnMap.get("prop"))) {
					Map<String, String> propMap = (Map<String, String>) SerializationUtils.fromJsonString(returnMap.get("prop").toString(), Map.class);
					Object content = this.getModel().getValue(CONTENT);
					content = WfUtils.isNotEmptyString(content) ? content : "";

					// 插入字段：在原文末尾追加
					String expression = "{" + returnMap.get(EXPRESSION) + "}";
					// Prefixing applies only without a cached FROM and with a prop name; fullName
					// wins over name. Example: "Title" plus name "Amount" and expression "amount"
					// gives "Title/Amount：{amount}".
					if (WfUtils.isEmpty(getPageCache().get(FROM))) {
						if (WfUtils.isNotEmpty(propMap.get("name"))) {
							String propName = WfUtils.isEmpty(propMap.get("fullName")) ? propMap.get("name") : propMap.get("fullName");
							expression = propName + "：" + expression;
							//若属性模拟内容不为空，插入到页面缓存
							if(WfUtils.isNotEmptyString(propMap.get(SAMPLE))){
								// The sample text is stored in the cache keyed by the expression
								// string, so a repeated expression replaces its previous sample.
								Map<String, String> sampleMap = WfUtils.isNotEmpty(getPageCache().get(PAGECACHE_SAMPLEMAP)) ? (Map<String, String>) SerializationUtils.fromJsonString(getPageCache().get(PAGECACHE_SAMPLEMAP),Map.class): new HashMap<String, String>();
								sampleMap.put(returnMap.get(EXPRESSION).toString(), propMap.get(SAMPLE));
								getPageCache().put(PAGECACHE_SAMPLEMAP, SerializationUtils.toJsonString(sampleMap));
							}
							if (WfUtils.isNotEmptyString(content)) {
								expression = "/" + expression;
							}
						}
					}
					content = content + expression;
					// 自主协同处理过长文本
					if ("wf_autocoordinatemsg".equals(this.getView().getEntityId())) {
						if (content.toString().length() > 255) {
							content = content.toString().subSequence(0, 255);
						}
					}
					this.getModel().setValue(CONTENT, content);
				}
			}
		}
	}

	/**
	 * 表达式编辑器
	 */
	private void showExpressionForm() {
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		String modelJson = (String) showParameter.getCustomParam("modelJson");
		String entityNumber = (String) showParameter.getCustomParam(ENTITYNUMBERBIG);
		String comeFrom= (String) showParameter.getCustomParam(FROM);
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("bpmnModel", modelJson);
		content.put("entityNumber", entityNumber);
		content.put("ruleType", ConditionalRuleType.skip);
		// 控件打开参数：来自主题管理和应用管理
		content.put("fromSubjectModelAndApp", "fromSubjectModelAndApp");
		if(WfUtils.isNotEmpty(comeFrom) && "MSG".equals(comeFrom)){
			String type = (String) showParameter.getCustomParam("type");
			if(COSMIC.equals(type) || CUSTOM.equals(type)){
				content.put("ruleType", "EventConfig");
				content.put("eventnumber", showParameter.getCustomParam("eventnumber"));
			}else{
				content.put("ruleType", ConditionalRuleType.sequenceFlow);
			}
		}
		// Here the date-format function is supplied through deliverShowDateFormatFunc, which also
		// receives the view.
		PluginUtil.deliverShowDateFormatFunc(this.getView(), content);
		this.showForm(INSERTEXPRESSION, "wf_valueexpression", content);
	}

	/**
	 * 初始化属性，模型属性类别
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// FROM is cached here so that both insert paths can read it after opening.
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String entityNumber = (String) parameter.getCustomParam(ENTITYNUMBERBIG);
		if (WfUtils.isNotEmptyString(parameter.getCustomParam(FROM))) {
			getPageCache().put(FROM, (String) parameter.getCustomParam(FROM));
		}
		// 界面打开类型
		if (WfUtils.isEmptyString(parameter.getCustomParam("type"))) {
			if (WfUtils.isEmptyString(entityNumber)) {
				log.debug(String.format("单据主题参数出错--参数为空！ %s %s", "WfLightBillSubjectPlugin", ENTITYNUMBERBIG));
			}
			setFieldComboItems(entityNumber);
		} else {
			if (WfUtils.isNotEmptyString(entityNumber)) {
				setFieldComboItems(entityNumber);
			}
		}
		// 设置参数
		if (WfUtils.isNotEmptyString(parameter.getCustomParam("value"))) {
			this.getModel().setValue(CONTENT, parameter.getCustomParam("value"));
		}
	}

	private void setFieldComboItems(String entityNumber) {
		if (WfUtils.isEmpty(entityNumber)) {
			log.debug("NodeTemplate,There is't entityId");
			return;
		}
		Map<String, String> numberMapName = new HashMap<String, String>();
		// 获取实体下的字段信息
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		MainEntityType mainType = entityType;
		@SuppressWarnings("unchecked")
		Iterator<IDataEntityProperty> iter = mainType.getAllFields().values().iterator();
		List<ComboItem> items = new ArrayList<ComboItem>();
		while (iter.hasNext()) {
			ComboItem item = new ComboItem();
			IDataEntityProperty fieldProp = iter.next();

			// Fields without an alias are never offered.
			if (WfUtils.isEmpty(fieldProp.getAlias())) {
				continue;
			}
			if (entityNumber.equals("wf_hitaskinst")){
				if (DELEGATIONSTATE.equals(fieldProp.getName())){
					continue;
				}
			}
			// TaskExtendFieldUtil decides which further fields of this entity are removed.
			if (TaskExtendFieldUtil.isSpecialPropNeedRemove(entityNumber, fieldProp)) {
				continue;
			}
			if (fieldProp instanceof IFieldHandle) {
				// Fields whose parent has a name other than the entity itself are excluded, so
				// only top-level fields appear.
				if (WfUtils.isNotEmpty(fieldProp.getParent().getName())
						&& (entityNumber.equals(fieldProp.getParent().getName()) == false)) {
					continue;
				}
				if (fieldProp instanceof MulBasedataProp) { // 基础资料多选不处理
					continue;
				}
				item.setValue(fieldProp.getName());
				item.setCaption(((IFieldHandle) fieldProp).getDisplayName());
				// Each kept field contributes its name as the combo value and its display name as
				// the caption, and the same pair goes into the caption map.
				numberMapName.put(item.getValue(), item.getCaption().toString());
			}else{
				continue;
			}
			items.add(item);
		}
		ComboEdit fieldCombo = (ComboEdit) this.getControl(INSERTFIELD);
		// The caption map is cached even when it is empty, so propertyChanged always finds a JSON
		// value after a successful fill.
		getPageCache().put(NUMBERMAPNAME, SerializationUtils.toJsonString(numberMapName));
		fieldCombo.setComboItems(items);
	}

	/**
	 * 触发属性变化时插入参数到文本框中
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {

		String propertyName = e.getProperty().getName().toLowerCase();

		// Reacts to a selection in the insert combo and appends the chosen field as a placeholder.
		if (INSERTFIELD.endsWith(propertyName)) {
			Object fieldObj = this.getModel().getValue(INSERTFIELD);

			if (WfUtils.isNotEmptyString(fieldObj)) {
				Object content = this.getModel().getValue(CONTENT);
				content = WfUtils.isNotEmptyString(content) ? content : "";

				String fieldValue = "{" + fieldObj + "}";
				if (WfUtils.isEmpty(getPageCache().get(FROM))) {
					String numberMapNameStr = getPageCache().get(NUMBERMAPNAME);
					// The caption prefix depends on the cached map written by setFieldComboItems.
					// Without that map, only the braced name and the optional "/" are appended.
					if (WfUtils.isNotEmpty(numberMapNameStr)) {
						Map<String, String> numberMapName = (Map<String, String>) SerializationUtils.fromJsonString(numberMapNameStr, Map.class);
						String name = numberMapName.get(fieldObj);
						fieldValue = name + "：" + fieldValue;
					}
					if (WfUtils.isNotEmptyString(content)) {
						fieldValue = "/" + fieldValue;
					}
				}
				content = content + fieldValue;
				// 自主协同处理过长文本
				if ("wf_autocoordinatemsg".equals(this.getView().getEntityId())) {
					if (content.toString().length() > 255) {
						content = content.toString().subSequence(0, 255);
					}
				}
				this.getModel().setValue(CONTENT, content);
			}
		}
	}

}
