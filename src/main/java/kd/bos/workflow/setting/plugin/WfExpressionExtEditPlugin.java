/*
 * Backs the edit form for one workflow expression-extension record stored as "wf_expressionext".
 * When the form is opened with a "pk" custom parameter it loads that record into the fields and
 * keeps the id in the page cache, which later marks the form as editing rather than creating.
 * Field-change handling keeps the dependent fields in step: the control type decides which value
 * fields are shown and fills in default compare and value types. Confirm checks permission and
 * each field in turn, saves the record, writes an operation log, clears the cached
 * extension-expression properties and returns a result to the parent. The parse-class field opens
 * a modal config form whose returned map is written back into that field.
 */
package kd.bos.workflow.setting.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ExpressionExtEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ExpressionExtEntityImpl;

/**
 * 功能描述：扩展对象编辑插件类
 *
 */
public class WfExpressionExtEditPlugin extends AbstractWorkflowPlugin {

	/**
	 * These keys name both model fields and controls; "parseclass" is also a clickable control
	 * whose click opens the config form.
	 */
	private static final String CONTROLTYPE = "controltype";
	private static final String COMPARETYPE = "comparetype";
	private static final String VALUETYPE = "valuetype";
	private static final String VALUEENTITY = "valueentity";
	private static final String VALUECOMBOITEMS = "valuecomboitems";
	private static final String ENTITY = "entity";
	private static final String NAME = "name";
	private static final String PARSECLASS = "parseclass";
	private static final String ISPREINSDATA = "ispreinsdata";
	/**
	 * F7, ENUM, TEXT and the VALETYPE values are stored values of the control, compare and value
	 * type fields, not field keys; NUMBER is both the code field key and the numeric control type
	 * value.
	 */
	private static final String F7 = "F7";
	private static final String NUMBER = "number";
	private static final String ENUM = "enum";
	private static final String TEXT = "text";
	private static final String VALETYPE_STR = "String";
	private static final String VALETYPE_NUM = "Long";
	private static final String VALETYPE_DATE = "date";

	private static final String CONFIRM = "confirm";
	private static final String CANCEL = "cancel";

	/**
	 * Permission item checked before saving; it is sent as is, together with the fixed app id used
	 * in click.
	 */
	private static final String SAVEPERMISSION = "0=KX5+QVF5+R";

	@Override
	public void registerListener(EventObject evt) {
		// Registers clicks on the confirm and cancel buttons and on the parse-class field, all
		// handled in click.
		this.addClickListeners(CONFIRM);
		this.addClickListeners(CANCEL);
		this.addClickListeners(PARSECLASS);
	}
	
	@Override
	public void afterCreateNewData(EventObject evt) {
		// Only an edit gets here with data; the cast expects the caller to pass the id as a Long.
		if (this.getView().getFormShowParameter().getCustomParam("pk") != null) {
			Long pk = (Long)this.getView().getFormShowParameter().getCustomParam("pk");
			if (WfUtils.isNotEmpty(pk)) { // 修改时
				// Stored as a string so click and the number check can later tell an edit from a
				// new record.
				this.getPageCache().put("pk", pk.toString());

				ExpressionExtEntity entity = (ExpressionExtEntity)this.getRepositoryService()
						.findEntityById(pk, "wf_expressionext");
				if (entity != null) {
					this.getModel().setValue(ISPREINSDATA, entity.getIsPreinsData());

					// The field holds a reference by metadata id, so the stored entity number is
					// turned into that id; a blank number gives null.
					this.getModel().setValue(ENTITY, getEntityPk(entity.getEntitynumber()));
					this.getModel().setValue(NAME, entity.getName());
					
					this.getModel().setValue(NUMBER, entity.getNumber());

					String controlType = entity.getControltype();
					// Control type is set before the value entity, combo items, compare type and
					// value type, so any reset run by the control-type change handler happens
					// before they are filled.
					this.getModel().setValue(CONTROLTYPE, controlType);
					if (F7.equals(controlType)) {
						this.getView().setVisible(Boolean.TRUE, VALUEENTITY);
						this.getModel().setValue(VALUEENTITY, getEntityPk(entity.getValueentitynumber()));
					} else if (ENUM.equals(controlType)) {
						this.getModel().setValue(VALUECOMBOITEMS, entity.getValuecomboitems());
						this.getView().setVisible(Boolean.TRUE, VALUECOMBOITEMS);
					}
					this.getModel().setValue(COMPARETYPE, entity.getComparetype());

					this.getModel().setValue(VALUETYPE, entity.getValuetype());

					this.getModel().setValue(PARSECLASS, entity.getParseclass());

					// The edit button stays only when the stored text looks like the config form's
					// result, which closedCallBack writes as a map string such as "{...appid...}";
					// other text can't be reopened there.
					if (!entity.getParseclass().contains("appid") || !entity.getParseclass().endsWith("}")) {
						Map<String, Object> prop = new HashMap<String, Object>();
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("showEditButton", false);
						prop.put("item", item);
						this.getView().updateControlMetadata(PARSECLASS, prop);
					}
				}
			}
		}
	}

	@Override
	public void click(EventObject evt) {
		// The key is lower-cased, so the lower-case constants below match whatever case the
		// control key uses.
		String key = ((Control)evt.getSource()).getKey().toLowerCase();

		if (CONFIRM.equalsIgnoreCase(key)) {
			// Checks run in this order: permission, entity, name, number, "mc_" prefix, control
			// type, its extra value, parse class; the first failure shows a tip and returns before
			// anything is saved.
			if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
					"a479ec06000000ac", "wf_expressionext", SAVEPERMISSION)) {
				this.getView().showTipNotification(ResManager.loadKDString("您没有“保存”的权限。",
						"WorkflowDesignerIDEPlugin_21", "bos-wf-formplugin", new Object[0]));
				return;
			}

			// A new record by default; when an id is cached the stored record is loaded instead,
			// so saving updates it and keeps its id.
			ExpressionExtEntity expressionExt = new ExpressionExtEntityImpl();

			if (WfUtils.isNotEmpty(this.getPageCache().get("pk"))) { // 修改状态
				Long pk = Long.valueOf(this.getPageCache().get("pk"));
				expressionExt = (ExpressionExtEntity)this.getRepositoryService().findEntityById(pk, "wf_expressionext");
			}

			DynamicObject entityObject = (DynamicObject)this.getModel().getValue(ENTITY);
			if (entityObject == null) {
				this.getView().showTipNotification(ResManager.loadKDString("“扩展对象”不能为空。",
						"WfExpressionExtEditPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
				return;
			}
			expressionExt.setEntitynumber(entityObject.getString("number"));

			ILocaleString name = (ILocaleString)this.getModel().getValue(NAME);
			// The name counts as empty when its text form is empty.
			if(name == null || !WfUtils.isNotEmpty(name.toString())) {
				this.getView().showTipNotification(ResManager.loadKDString("名称为空。",
						"WfExpressionExtEditPlugin_2", "bos-wf-formplugin", new Object[0]), 3000);
				return;
			}
			expressionExt.setName(name);
			
			String number = (String)this.getModel().getValue(NUMBER);
			if(!WfUtils.isNotEmpty(number)) {
				this.getView().showTipNotification(ResManager.loadKDString("编码为空。",
						"WfExpressionExtEditPlugin_4", "bos-wf-formplugin", new Object[0]), 3000);
				return;
			}
			// For example "mc_amount" passes, while "amount" is refused and nothing is saved.
			if(!number.startsWith("mc_")) {
				this.getView().showTipNotification(ResManager.loadKDString("请修改“编码”，以“mc_”开头。",
						"WfExpressionExtEditPlugin_3", "bos-wf-formplugin", new Object[0]));
				return;
			}
			expressionExt.setNumber(number);

			String controlType = (String)this.getModel().getValue(CONTROLTYPE);
			if(!WfUtils.isNotEmpty(controlType)) {
				this.getView().showTipNotification(ResManager.loadKDString("返回值为空。",
						"WfExpressionExtEditPlugin_7", "bos-wf-formplugin", new Object[0]), 3000);
				return;
			}
			// Only F7 needs a value entity and only enum needs combo items; other control types
			// skip both checks.
			if (F7.equals(controlType)) {
				DynamicObject valueEntityObject = (DynamicObject)this.getModel().getValue(VALUEENTITY);
				if (valueEntityObject == null) {
					this.getView().showTipNotification(ResManager.loadKDString("值实体为空。",
							"WfExpressionExtEditPlugin_5", "bos-wf-formplugin", new Object[0]), 3000);
					return;
				}
				expressionExt.setValueentitynumber(valueEntityObject.getString("number"));
			} else if (ENUM.equals(controlType)) {
				if (!WfUtils.isNotEmptyString(this.getModel().getValue(VALUECOMBOITEMS))) {
					this.getView().showTipNotification(ResManager.loadKDString("列表结果集为空。",
							"WfExpressionExtEditPlugin_6", "bos-wf-formplugin", new Object[0]), 3000);
					return;
				}
				expressionExt.setValuecomboitems((this.getModel().getValue(VALUECOMBOITEMS).toString()));
			}
			expressionExt.setControltype(controlType);

			String compareType = (String)this.getModel().getValue(COMPARETYPE);
			// Compare and value types are optional; when blank the record keeps whatever it
			// already held.
			if (WfUtils.isNotEmpty(compareType)) {
				expressionExt.setComparetype(compareType);
			}

			String valueType = (String)this.getModel().getValue(VALUETYPE);
			if (WfUtils.isNotEmpty(valueType)) {
				// Only "Long" is written without quotes; "String" and "date" both set quotes on.
				if (valueType.equals(VALETYPE_NUM)) {
					expressionExt.setHasquotes(false);
				} else {
					expressionExt.setHasquotes(true); // 除开数字，其余都带英文引号
				}
				expressionExt.setValuetype(valueType);
			}

			String parseClass = (String)this.getModel().getValue(PARSECLASS);
			if(!WfUtils.isNotEmpty(parseClass)) {
				this.getView().showTipNotification(ResManager.loadKDString("解析类为空。",
						"WfExpressionExtEditPlugin_8", "bos-wf-formplugin", new Object[0]), 3000);
				return;
			}
			expressionExt.setParseclass(parseClass);

			// Read before saving: an id here means an existing record, logged as "update",
			// otherwise "createnew".
			Long id = expressionExt.getId();

			// 保存
			this.getRepositoryService().saveOrUpdateEntity((Entity)expressionExt);

			String entityName = entityObject.getString("name");
			if (WfUtils.isNotEmpty(id)) {
				WfUtils.addOpLog("wf_expressionext", "update",
						new MultiLangEnumBridge("修改扩展对象", "WfExpressionExtEditPlugin_10", "bos-wf-formplugin"),
						new MultiLangEnumBridge("操作成功。", "WfExpressionExtEditPlugin_11", "bos-wf-formplugin"));
			} else {
				WfUtils.addOpLog("wf_expressionext", "createnew",
						new MultiLangEnumBridge("新增扩展对象", "WfExpressionExtEditPlugin_12", "bos-wf-formplugin"),
						new MultiLangEnumBridge("操作成功。", "WfExpressionExtEditPlugin_13", "bos-wf-formplugin"));
			}

			// 清空所有扩展对象属性缓存数据
			WfCacheHelper.removeAllExtExpressionProps();

			// Returns result true to the parent before closing the form.
			Map<String, Object> returnData = new HashMap<String, Object>();
			returnData.put("result", Boolean.TRUE);
			this.getView().returnDataToParent(returnData);
			this.getView().close();
		} else if (CANCEL.equals(key)) {
			this.getView().close();
		} else if (PARSECLASS.equals(key)) {
			// Opens the plugin config form as a modal, passing the current parse-class text as
			// "class"; its result arrives in closedCallBack under the action id set below.
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("evt_pluginconfig");
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			parameter.setCustomParam("class", this.getModel().getValue(PARSECLASS));

			parameter.setCloseCallBack(new CloseCallBack(this, "configPluginCloseCallBack"));
			this.getView().showForm(parameter);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		// Each branch reacts to one field: control type, value entity or code.
		String propertyName = evt.getProperty().getName();
		if (CONTROLTYPE.equals(propertyName)) {
			String controlType = this.getModel().getValue(propertyName).toString();

			// Any change of control type first clears and hides both value fields, so an old value
			// entity or combo list never stays under a new type.
			this.getModel().setValue(VALUECOMBOITEMS, "");
			this.getModel().setValue(VALUEENTITY, "");
			if (WfUtils.isEmpty(controlType)) {
				this.getView().setVisible(Boolean.FALSE, VALUEENTITY);
				this.getView().setVisible(Boolean.FALSE, VALUECOMBOITEMS);
				this.getModel().setValue(COMPARETYPE, "");
				this.getModel().setValue(VALUETYPE, "");
			} else {
				this.getView().setVisible(Boolean.FALSE, VALUEENTITY);
				this.getView().setVisible(Boolean.FALSE, VALUECOMBOITEMS);
				// Example: "number" sets value type "Long" and compare type "number"; "date" sets
				// "date" for both; another type such as "text" sets "String" and copies itself as
				// compare type. F7 leaves the value type to the value-entity branch.
				if (F7.equals(controlType)) {
					this.getModel().setValue(COMPARETYPE, F7);
					this.getView().setVisible(Boolean.TRUE, VALUEENTITY);
				} else if (NUMBER.equals(controlType)) {
					this.getModel().setValue(VALUETYPE, VALETYPE_NUM);
					this.getModel().setValue(COMPARETYPE, NUMBER);
				} else if (ENUM.equals(controlType)) {
					this.getModel().setValue(VALUETYPE, VALETYPE_STR);
					this.getModel().setValue(COMPARETYPE, TEXT);
					this.getView().setVisible(Boolean.TRUE, VALUECOMBOITEMS);
				} else {
					if (VALETYPE_DATE.equals(controlType)) {
						this.getModel().setValue(VALUETYPE, VALETYPE_DATE);
					} else {
						this.getModel().setValue(VALUETYPE, VALETYPE_STR);
					}
					this.getModel().setValue(COMPARETYPE, controlType);
				}
			}
		} else if (VALUEENTITY.equals(propertyName)) {
			// The value type follows the chosen entity's primary key type: a primitive long gives
			// "Long", any other type gives "String", and no entity clears it.
			DynamicObject valueEntity = (DynamicObject)this.getModel().getValue(propertyName);
			if (valueEntity == null) {
				this.getModel().setValue(VALUETYPE, "");
			} else {
				Class<?> clazz = valueEntity.getDataEntityType().getPrimaryKey().getPropertyType();
				if (clazz == long.class) {
					this.getModel().setValue(VALUETYPE, VALETYPE_NUM);
				} else {
					this.getModel().setValue(VALUETYPE, VALETYPE_STR);
				}
			}
		} else if (NUMBER.equals(propertyName)) {
			String number = this.getModel().getValue(propertyName).toString();
			// Codes are checked for reuse only when creating; an edited record keeps its own code
			// without a lookup.
			if(WfUtils.isEmpty(this.getPageCache().get("pk"))) {
				if(WfUtils.isNotEmpty(number) && this.getRepositoryService().findExpressionExtEntityByNumber(number) != null) {
					this.getView().showTipNotification(
						String.format(ResManager.loadKDString("“%s”已经被使用，不能重复使用。",
								"WfExpressionExtEditPlugin_14", "bos-wf-formplugin", new Object[0]), number),
						3000);
					// Clearing the code sends an empty value back through this branch, where the
					// empty check skips the lookup.
					this.getModel().setValue(NUMBER, "");
				}
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent event) {

		if ("configPluginCloseCallBack".equals(event.getActionId())) { // 解析类插件配置返回
			// A null map, as when the config form closes without returning data, leaves the parse
			// class unchanged.
			Map<String, Object> map = (Map<String, Object>)event.getReturnData();
			if (map != null) {
				// The map is stored by its toString form, the "{...}" text that afterCreateNewData
				// looks for.
				this.getModel().setValue(PARSECLASS, map.toString());
			}
		}
	}

	/**
	 * 根据实体的number，获取实体的primary key
	 */
	private Object getEntityPk(String entityNumber) {

		// A blank number gives null, which leaves the reference field empty.
		if (StringUtils.isBlank(entityNumber)) {
			return null;
		}

		return MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
	}

}
