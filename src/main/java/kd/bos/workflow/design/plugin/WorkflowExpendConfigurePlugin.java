/*
 * Builds and runs the configurable extension-attribute section of a workflow node's settings form,
 * driven by the attribute groups that NodeTemplateUtil returns for the node's stencil type.
 * loadCustomControlMetas and beforeBindData both lay out one panel per group: a group checkbox
 * plus one field per attribute. getEntityType registers a matching model property for each of
 * those fields. afterCreateNewData loads the saved values from the node's "extAttrGroup" cell
 * property into the model, and propertyChanged and closedCallBack write edits back to it. Every
 * handler locates a field through the key pattern attributefield_group_type_number in lower case,
 * and the page cache holds the lookups between them.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.IntegerEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.util.Pair;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.bpmn.helper.nodetemplate.NodeTemplateExtAttrEntity;
import kd.bos.workflow.engine.impl.bpmn.helper.nodetemplate.NodeTemplateUtil;

import org.apache.commons.lang.BooleanUtils;

/**
 * Settings plugin that turns node-template extension attributes into dynamic controls and keeps
 * them in step with the cell property "extAttrGroup", which has the shape {group: {groupEnable,
 * extAttrValue: {attributeNumber: value}}}.
 */
public class WorkflowExpendConfigurePlugin extends AbstractWorkflowConfigurePlugin{

	private final static String EXTATTRGROUP= "extAttrGroup";
	/**
	 * Format patterns whose placeholder is a group number, so each group gets distinct outer
	 * panel, inner panel and checkbox keys.
	 */
	private final static String OUTERMOSTFLEXPANEL= "outermostFlexPanel_%s";
	private final static String GROUPFLEXPANEL= "groupflexpanel_%s";
	private final static String GROUPCHECKBOX= "groupcheckbox_%s";
	private final static String KEY_ATTRIBUTEFIELD= "attributefield_%s_%s_%s";//attributefield_groupNumber_attributeType_attributeNumber decription:控件类型_扩展属性分组标识_扩展属性类型_扩展属性编号
	private final static String ATTRIBUTENUMBER= "attributeNumber";//json数组为attributeNumber的key
	private final static String ATTRIBUTETYPE= "attributeType"; // json数组为attributeType的key
	private final static String CONTENTPANEL= "contentpanel";
	private final static String HEADAP= "headAp";
	private final static String ATTRIBUTENAME= "attributeName"; 
	private final static String ATTRIBUTECONTENTSETTING= "attributeContentSetting"; 
	private final static String ATTRIBUTEDESCRIPTION= "attributedeScription"; 
	private final static String BOS_ENTITYOBJECT= "bos_entityobject";
	/**
	 * Prefix that marks group checkbox keys; onGetControl and propertyChanged use it to tell them
	 * apart from attribute fields.
	 */
	private final static String START_GROUPCHECKBOX = "groupcheckbox_";
	private final static String EXTATTRVALUE = "extAttrValue";
	private final static String TEXT = "text";
	private final static String BASEDATA = "basedata";
	private final static String COMBO = "combo";
	private final static String CHECKBOX = "checkbox"; 
	private final static String INTEGER = "integer";
	private final static String GROUPENABLE = "groupEnable";
	protected static final String BASIC_INFO_REFRESH = "basicInfoRefresh"; // 是否刷新基本信息

	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		FormShowParameter parameter = (FormShowParameter) e.getSource();
		// stencilType is an inherited field, and afterCreateNewData reads it without setting it,
		// so it relies on an earlier handler having stored it here.
		stencilType = (String) parameter.getCustomParam("stencil_type");//获取图形模板类型
		NodeTemplateExtAttrEntity nodeTemplateExtAttrEntity = NodeTemplateUtil.getExtAttrDatas(stencilType,null);
		// Passes the attribute groups and their display names on; a null attribute map means the
		// node template defines no extension attributes.
		initExpendAttributesPanel(e,nodeTemplateExtAttrEntity.getExtAttrMap(),nodeTemplateExtAttrEntity.getExtNameMap());
	}
	
	/**
	 *	  初始化扩展属性面板，并将其填充添加至要显示的控件集合
	 */
	private void initExpendAttributesPanel(LoadCustomControlMetasArgs e,Map<String,JSONArray> nodeTemplateExpendDatasMap,Map<String,String> nodeTemplateNameMap){
		// With no groups, no "contentpanel" item is added and the form keeps its designed layout.
		if(nodeTemplateExpendDatasMap == null){
			return ;
		}
		FlexPanelAp headPanelAp = getHeadPanelAp(nodeTemplateExpendDatasMap,nodeTemplateNameMap);

		// Sends only the children of the generated head panel, under the id of the existing
		// "contentpanel", so they fill that container rather than nest a new one inside it.
		Map<String,Object> flexApMap = new HashMap<String,Object>();
		flexApMap.put("id","contentpanel");
		flexApMap.put("items",headPanelAp.createControl().get("items"));
		e.getItems().add(flexApMap);
	}

	/**
	 *	  组装 “扩展属性”面板
	 */
	private FlexPanelAp getHeadPanelAp(Map<String,JSONArray> nodeTemplateExpendDatasMap, Map<String, String> nodeTemplateNameMap){
		// Each entry of the map becomes one outer panel that holds the group checkbox followed by
		// the group's attribute panel, added in map iteration order.
		FlexPanelAp headPanelAp = new FlexPanelAp();
		headPanelAp.setKey(HEADAP);
		Set<Entry<String,JSONArray>> nodeTemplateExpendDataEntrySet = nodeTemplateExpendDatasMap.entrySet();
		for(Entry<String,JSONArray> nodeTemplateExpendData : nodeTemplateExpendDataEntrySet){
			String key = nodeTemplateExpendData.getKey();
			// The display name comes from the name map under the same group key; a group with no
			// name entry gets a checkbox whose caption is built from null.
			String name = nodeTemplateNameMap.get(key);
			JSONArray expendAttributeDataArray = nodeTemplateExpendData.getValue();
			/*====docmarker1:分组checkbox外层FlexPanel===*/
			FlexPanelAp outermostFlexPanel = new FlexPanelAp();
			outermostFlexPanel.setKey(String.format(OUTERMOSTFLEXPANEL, key));
			Style outermostStyle = new Style();
			Margin outermostMargin = new Margin();
			outermostMargin.setBottom("0px");
			outermostMargin.setLeft("20px");
			outermostMargin.setRight("20px");
			outermostMargin.setTop("0px");
			outermostStyle.setMargin(outermostMargin);
			Padding outermostPadding = new Padding();
			outermostPadding.setTop("10px");
			outermostStyle.setPadding(outermostPadding);
			outermostFlexPanel.setStyle(outermostStyle);
			outermostFlexPanel.setWidth(new LocaleString("100%"));
			/*===docmarker2:分组checkbox===*/
			FieldAp checkBoxFieldAp = new FieldAp();
			// The checkbox key and field key must be equal and must match the BooleanProp that
			// registDynamicProps registers as groupcheckbox_<group>.
			checkBoxFieldAp.setKey(String.format(GROUPCHECKBOX, key));
			checkBoxFieldAp.setName(new LocaleString(name));
			// Raising update events makes toggling the checkbox reach propertyChanged, which shows
			// or hides the group panel and records groupEnable.
			checkBoxFieldAp.setFireUpdEvt(Boolean.TRUE);
			checkBoxFieldAp.setWidth(new LocaleString("100%"));
			checkBoxFieldAp.setHeight(new LocaleString("20px"));
			Style checkBoxStyle = new Style();
			Margin checkBoxMargin = new Margin();
			checkBoxMargin.setBottom("0px");
			checkBoxStyle.setMargin(checkBoxMargin);
			checkBoxFieldAp.setStyle(checkBoxStyle);
			CheckBoxField checkBoxField = new CheckBoxField();
			checkBoxField.setKey(String.format(GROUPCHECKBOX, key));
			checkBoxField.setName(new LocaleString(name));
			checkBoxField.setShowStyle(2);
			checkBoxFieldAp.setField(checkBoxField);
			outermostFlexPanel.getItems().add(checkBoxFieldAp);

			FlexPanelAp groupFlexPanel = new FlexPanelAp();
			/*===docmarker3:扩展属性面板===*/
			groupFlexPanel.setKey(String.format(GROUPFLEXPANEL, key));
			// The attribute panel is visible in every listed status; setExpendAttributeValue and
			// propertyChanged later hide it while the group checkbox is off.
			groupFlexPanel.setVisible("new,edit,submit,audit,view");
			Style style = new Style();
			Border border = new Border();
			border.setBottom("1px solid #D9D9D9");
			border.setLeft("1px solid #D9D9D9");
			border.setRight("1px solid #D9D9D9");
			border.setTop("1px solid #D9D9D9");
			Padding padding = new Padding();
			padding.setBottom("16px");
			padding.setLeft("20px");
			padding.setTop("16px");
			padding.setRight("20px");
			// Border and padding are only applied when the group has an attribute array, so a
			// group with no attributes leaves an empty panel with no frame.
			if (expendAttributeDataArray != null) {
				style.setBorder(border);
				style.setPadding(padding);
			}
			Margin margin = new Margin();
			margin.setTop("12px");
			style.setMargin(margin);
			groupFlexPanel.setStyle(style);
			if (expendAttributeDataArray != null) {
				for (Object object : expendAttributeDataArray) {
					JSONObject expendAttribute = (JSONObject) object;
					creatExpendAttribute(groupFlexPanel, expendAttribute,key);
				}
			}
			outermostFlexPanel.getItems().add(groupFlexPanel);
			headPanelAp.getItems().add(outermostFlexPanel);
		}
		return headPanelAp;
	}

	/**
	 *	创建扩展属性
	 */
	private void creatExpendAttribute(FlexPanelAp groupFlexPanel, JSONObject expendAttribute,String key) {
		String attributeType = expendAttribute.getString(ATTRIBUTETYPE);
		String attributeNumber = expendAttribute.getString(ATTRIBUTENUMBER);
		// Name and description are multi-language maps in the template JSON, converted to locale
		// strings here.
		ILocaleString attributeName = WfMultiLangUtils.getMultiLangValue((Map<String, String>) expendAttribute.get(ATTRIBUTENAME));
		String attributeContentSetting = expendAttribute.getString(ATTRIBUTECONTENTSETTING);
		ILocaleString attributedeScription = WfMultiLangUtils.getMultiLangValue((Map<String, String>) expendAttribute.get(ATTRIBUTEDESCRIPTION));//扩展属性描述
		// attributeName is cast to LocaleString, so WfMultiLangUtils must return that concrete
		// type or this cast fails.
		FieldAp expendAttributeField = creatAttributeFieldAp(attributeType, (LocaleString)attributeName, attributeNumber, attributeContentSetting, attributedeScription,key);
		groupFlexPanel.getItems().add(expendAttributeField);
	}

	/**
	 *	创建属性控件 
	 */
	private FieldAp creatAttributeFieldAp(String attributeType, LocaleString attributeName, String attributeNumber,
			String attributeContentSetting, ILocaleString attributedeScription, String key) {
		FieldAp attributeField = new FieldAp();
		// Example: group "G1", type "combo", number "Level" gives "attributefield_G1_combo_Level",
		// stored as "attributefield_g1_combo_level".
		String attributeFieldKey = String.format(KEY_ATTRIBUTEFIELD, key,attributeType, attributeNumber);
		// Id and key are lowercased to match the property names registered in registDynamicProps;
		// a mismatch leaves the control with no model property behind it.
		attributeField.setId(attributeFieldKey.toLowerCase());
		attributeField.setKey(attributeFieldKey.toLowerCase());
		attributeField.setName(attributeName);
		attributeField.setFireUpdEvt(Boolean.TRUE);
		// The description is shown as a hover tooltip with an icon.
		Tips ctlTips = new Tips();
		ctlTips.setContent((LocaleString) attributedeScription);
		ctlTips.setShowIcon(true);
		ctlTips.setTriggerType("hover");
		ctlTips.setType("text");
		ctlTips.setBillno("wf_nodeexpendcombo");
		attributeField.setCtlTips(ctlTips);
		Style style = new Style();
		Padding padding = new Padding();
		padding.setLeft("0px");
		padding.setRight("10px");
		style.setPadding(padding);
		attributeField.setStyle(style);
		attributeField.setWidth(new LocaleString("100%"));
		//动态表单与文本框使用相同的文本控件
		switch (attributeType) {
		case TEXT:
		case "dynamicform":
			TextField textEdit = new TextField();
			textEdit.setId(attributeFieldKey.toLowerCase());
			textEdit.setKey(attributeFieldKey.toLowerCase());
			textEdit.setName(attributeName);
			if("dynamicform".equals(attributeType)){
				// Dynamic-form values are never typed in; they are chosen in the modal form that
				// click opens and written back by closedCallBack.
				textEdit.setEditStyle(1);//设置控件展示为只读状态
			}
			attributeField.setField(textEdit);
			break;
		case BASEDATA:
			BasedataField basedataField =  new BasedataField();
			basedataField.setId(attributeFieldKey.toLowerCase());
			basedataField.setKey(attributeFieldKey.toLowerCase());
			// With no base entity configured, the field falls back to "bos_entityobject", the same
			// default registDynamicProps uses, so the field and its property point at the same
			// entity.
			if (WfUtils.isEmpty(attributeContentSetting)) {
				attributeContentSetting = BOS_ENTITYOBJECT;
			}
			basedataField.setBaseEntityId(attributeContentSetting);
			basedataField.setName(attributeName);
			attributeField.setField(basedataField);
			break;
		case COMBO:
			ComboField comboField = new ComboField();
			comboField.setId(attributeFieldKey.toLowerCase());
			comboField.setKey(attributeFieldKey.toLowerCase());
			comboField.setName(attributeName);
			// For a combo, the content setting is a JSON object that maps each option value to a
			// multi-language caption.
			JSONObject attributeContent = JSON.parseObject(attributeContentSetting);
			if (attributeContent != null) {

				List<ComboItem> items = new ArrayList<>(attributeContent.size());
				Set<Entry<String, Object>> attributeContentEntrySet = attributeContent.entrySet();
				Map<String, Object> attributeMap = new HashMap<String, Object>(attributeContentEntrySet.size());
				for (Entry<String, Object> entry : attributeContentEntrySet) {
					attributeMap.put(entry.getKey(), entry.getValue());
				}
				// Copies the entries into a list and sorts them by key so the option order does
				// not depend on JSON key order.
				List<Entry<String, Object>> attributeList = new ArrayList<Map.Entry<String, Object>>(attributeMap.entrySet());
				Collections.sort(attributeList,Entry.comparingByKey());
				//初始化下拉框选项
				int rowIndex = 0;
				// Example: {"b":{...},"a":{...}} gives item 0 with value "a" and item 1 with value
				// "b"; the key becomes the stored option value and the map value becomes the
				// caption.
				for(Entry<String, Object> entry : attributeList){		
						ComboItem coverComboItem = new ComboItem(rowIndex,WfMultiLangUtils.getMultiLangValue((Map<String, String>)entry.getValue()), entry.getKey());
					items.add(coverComboItem);
					rowIndex++;
				}
				comboField.setItems(items);
			}
			attributeField.setField(comboField);
			break;
		case CHECKBOX:
			// Checkbox attribute rows use the same 20px height as the group checkbox.
			attributeField.setHeight(new LocaleString("20px"));
			CheckBoxField checkBoxField = new CheckBoxField();
			checkBoxField.setKey(attributeFieldKey.toLowerCase());
			checkBoxField.setName(attributeName);
			checkBoxField.setShowStyle(2);
			attributeField.setField(checkBoxField);
			break;
		case INTEGER:
			IntegerField integerField = new IntegerField();
			integerField.setKey(attributeFieldKey.toLowerCase());
			integerField.setName(attributeName);
			attributeField.setField(integerField);
			break;
		// An unknown attribute type still yields a FieldAp, but one with no field attached.
		default:
			break;
		}
		return attributeField;
	}

	
		@Override
		public void getEntityType(GetEntityTypeEventArgs e) {
			// Properties are registered on a clone, and the clone is only handed back through
			// setNewEntityType, so the original entity type is not extended here.
			MainEntityType oldMainType = e.getOriginalEntityType();
			MainEntityType newMainType = null;
			try {
				newMainType = (MainEntityType) oldMainType.clone();
			} catch (CloneNotSupportedException exp) {
				throw new KDException(exp,new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()));
			}
			FormShowParameter parameter = this.getView().getFormShowParameter();
			stencilType = (String) parameter.getCustomParam("stencil_type");//获取图形模板类型
			NodeTemplateExtAttrEntity nodeTemplateExtAttrEntity = NodeTemplateUtil.getExtAttrDatas(stencilType,null);
			Map<String, JSONArray> extAttrMap = nodeTemplateExtAttrEntity.getExtAttrMap();
			// When there are no groups the method returns before setNewEntityType, and the form
			// keeps its original entity type.
			if (extAttrMap == null || extAttrMap.isEmpty()) {
				log.debug("WorkflowExpendConfigurePlugin.getEntityType is error,the ExtAttrMap is null");
				return;
			}
			Iterator<Entry<String, JSONArray>> extAttrIter = extAttrMap.entrySet().iterator();
			while (extAttrIter.hasNext()) {
				Entry<String, JSONArray> extAttr = extAttrIter.next();
				this.registDynamicProps(newMainType, extAttr.getKey(), extAttr.getValue());
			}
			e.setNewEntityType(newMainType);
	}

	/**
	 * Registers one boolean property per group and one typed property per attribute, named with
	 * the same lowercased keys as the controls built in creatAttributeFieldAp.
	 */
	private void registDynamicProps(MainEntityType newMainType, String number, JSONArray attributesArray) {
		final BooleanProp groupBooleanProp = new BooleanProp();
		// The group checkbox property name keeps the group number's original case.
		groupBooleanProp.setName(String.format(GROUPCHECKBOX, number));
		newMainType.registerSimpleProperty(groupBooleanProp); // checkBox
		// A group with no attributes still gets its checkbox property but nothing else, and adds
		// no page-cache entries.
		if (attributesArray == null) {
			return;
		}
		Map<String, String> attributeNumberAndGruoupNumberMap = new HashMap<String, String>(attributesArray.size());
		Map<String, String> keyAndNumberMap = new HashMap<String, String>(attributesArray.size());  // 储存控件标识与属性编号
	    for (Object object : attributesArray) {
			final JSONObject expendAttribute = (JSONObject) object;
		    String attributeType = expendAttribute.getString(ATTRIBUTETYPE);
			String attributeNumber = expendAttribute.getString(ATTRIBUTENUMBER);
			String attributeFieldKey = String.format(KEY_ATTRIBUTEFIELD, number, attributeType, attributeNumber);
			// Caches "group_<field key>" -> group number so closedCallBack and propertyChanged can
			// recover the group of a changed field from its key alone.
			attributeNumberAndGruoupNumberMap.put(String.format("%s_%s", "group", attributeFieldKey.toLowerCase()), number);
			// Also caches field key -> attribute number, for example
			// "attributefield_g1_combo_level" -> "Level".
			keyAndNumberMap.put(attributeFieldKey.toLowerCase(), attributeNumber);
			//动态表单与文本框使用相同的文本属性
			switch (attributeType) {
			case TEXT:
			case "dynamicform":
				final TextProp textEdit = new TextProp();
				textEdit.setName(attributeFieldKey.toLowerCase());
				newMainType.registerSimpleProperty(textEdit);
				break;
			case BASEDATA:

				final BasedataProp baseProp = new BasedataProp();
				// dbIgnore keeps the base-data value and its id column out of database mapping;
				// values live in the cell properties instead.
				baseProp.setDbIgnore(true);
				baseProp.setName(attributeFieldKey.toLowerCase());
				String baseEntityId = expendAttribute.getString(ATTRIBUTECONTENTSETTING);
				if (WfUtils.isEmpty(baseEntityId)) {
					baseEntityId = BOS_ENTITYOBJECT;
				}
				baseProp.setBaseEntityId(baseEntityId);
				// The complex type is loaded for the configured base entity, with the same
				// "bos_entityobject" fallback that the control uses.
				EntityType dType = EntityMetadataCache
						.getDataEntityType(baseEntityId);
				baseProp.setComplexType(dType);
				baseProp.setAlias("");
				// The reference-id property is named "<field key>_id" and is linked back to the
				// base-data property before both are added to the type.
				final String key = attributeFieldKey.toLowerCase() + "_id";
				final DynamicSimpleProperty refIdProp = baseProp
						.createRefIDProp();
				refIdProp.setName(key);
				refIdProp.setDbIgnore(true);
				baseProp.setRefIdProp(refIdProp);
				baseProp.setRefIdPropName(key);
				newMainType.registerComplexProperty(baseProp);
				newMainType.addProperty(refIdProp);
				break;
			case COMBO:
				final ComboProp comboField = new ComboProp();
				comboField.setName(attributeFieldKey.toLowerCase());
				newMainType.registerSimpleProperty(comboField);
				break;
			case CHECKBOX: // checkBox
				final BooleanProp checkBoxField = new BooleanProp();
				checkBoxField.setName(attributeFieldKey.toLowerCase());
				newMainType.registerSimpleProperty(checkBoxField);
				break;
			case INTEGER: // integer
				final IntegerProp integerField = new IntegerProp();
				integerField.setName(attributeFieldKey.toLowerCase());
				newMainType.registerSimpleProperty(integerField);
				break;

			default:
				break;
			}

		}

		// Entries are only cached when a page cache exists; without it the "group_" lookups in
		// later handlers find nothing.
		if(getPageCache() != null){
			getPageCache().put(attributeNumberAndGruoupNumberMap);
			getPageCache().put(keyAndNumberMap);
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		stencilType = (String) parameter.getCustomParam("stencil_type");//获取图形模板类型
		// The attribute data is fetched again here because this is a separate event from
		// loadCustomControlMetas.
		NodeTemplateExtAttrEntity nodeTemplateExtAttrEntity = NodeTemplateUtil.getExtAttrDatas(stencilType,null);
		// Without extension data loadCustomControlMetas added no items, so there is no panel to build.
		if(nodeTemplateExtAttrEntity.getExtAttrMap() == null){
			return ;
		}
		// Rebuilds the same panel tree as loadCustomControlMetas so that the runtime controls
		// match the metadata sent to the client.
		FlexPanelAp dynamicPanel = getHeadPanelAp(nodeTemplateExtAttrEntity.getExtAttrMap(),nodeTemplateExtAttrEntity.getExtNameMap());

		Container myFldPanel = (Container) getView().getControl(CONTENTPANEL);
		// Appends the runtime controls of the built panel to the "contentpanel" container, then
		// indexes them so getView().getControl can find them by key.
		myFldPanel.getItems().addAll(((Container) dynamicPanel.buildRuntimeControl()).getItems());
		getView().createControlIndex(myFldPanel.getItems());
	}

	@Override
	public void onGetControl(OnGetControlArgs e) {
		String controlKey = e.getKey();
		// Control keys are matched in lower case against the type segment of the attributefield
		// key pattern.
		String lowerControlKey = controlKey.toLowerCase(Locale.ENGLISH);
		//分组属性与checkBox控件
		if(lowerControlKey.startsWith(START_GROUPCHECKBOX) || lowerControlKey.contains("_checkbox_")){
				FieldEdit fieldEdit = new FieldEdit();
				fieldEdit.setKey(controlKey);
				fieldEdit.setView(this.getView());
				e.setControl(fieldEdit);
				//文本属性控件
		}else if(lowerControlKey.contains("_text_")){
				TextEdit textEdit = new TextEdit();
				textEdit.setKey(controlKey);
				textEdit.setView(this.getView());
				e.setControl(textEdit);
				//动态表单属性控件
		}else if(lowerControlKey.contains("_dynamicform_")){
				TextEdit textEdit = new TextEdit();
				textEdit.setKey(controlKey);
				textEdit.setView(this.getView());
				// Only dynamic-form fields get a click listener; click uses it to open the
				// configured form.
				textEdit.addClickListener(this);
				e.setControl(textEdit);
				//基础资料属性控件
		}else if(lowerControlKey.contains("_basedata_")){
				BasedataEdit baseEdit = new BasedataEdit();
				baseEdit.setKey(controlKey);
				baseEdit.setView(this.getView());
				e.setControl(baseEdit);
				//下拉框属性控件
		}else if(lowerControlKey.contains("_combo_")){
				ComboEdit comboEdit = new ComboEdit();
				comboEdit.setKey(controlKey);
				comboEdit.setView(this.getView());
				e.setControl(comboEdit);
				//整形控件属性
		}else if(lowerControlKey.contains("_integer_")){
			IntegerEdit integerEdit = new IntegerEdit();
			integerEdit.setKey(controlKey);
			integerEdit.setView(this.getView());
			e.setControl(integerEdit);
		}
	}

	/**
	 *	新增数据后事件
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// Groups are read again from the stencil type left in the field by an earlier handler.
		NodeTemplateExtAttrEntity nodeTemplateExtAttrEntity = NodeTemplateUtil.getExtAttrDatas(stencilType,null);
		Map<String, JSONArray> extAttrMap = nodeTemplateExtAttrEntity.getExtAttrMap();
		if(extAttrMap == null){
			return ;
		}
		Set<Entry<String, JSONArray>> extAttrEntrySet = extAttrMap.entrySet();
		for (Entry<String, JSONArray> extAttr : extAttrEntrySet) {
			JSONArray attributes = extAttr.getValue();
			if(attributes == null){
				continue;
			}
			// For each dynamic-form attribute, caches "<attribute number lowercased>_formId" ->
			// form id taken from the content setting; click later reads that entry.
			Map<String,String> dynamicformPageCacheMap = new HashMap<String,String>(attributes.size());
            for (Object attributeObject : attributes) {
                final JSONObject attribute = (JSONObject) attributeObject;
                String attributeNumber = attribute.getString(ATTRIBUTENUMBER);
                String attributeType = attribute.getString(ATTRIBUTETYPE);
				String attrDefault = attribute.getString("attrDefault");
				if("dynamicform".equals(attributeType)){
					dynamicformPageCacheMap.put(String.format("%s_formId", attributeNumber.toLowerCase()), attribute.getString(ATTRIBUTECONTENTSETTING));
				}
				// Template defaults are written first, and saved values loaded by
				// setExpendAttributeValue below can then replace them.
				if(WfUtils.isNotEmpty(attrDefault)){
					getModel().setValue(String.format(KEY_ATTRIBUTEFIELD, extAttr.getKey(), attributeType, attributeNumber).toLowerCase(), attrDefault);
				}
            }
			getPageCache().put(dynamicformPageCacheMap);
        }
		JSONObject properties = getCellProperties();
		// The saved "extAttrGroup" may be held as a JSONObject or as a JSON string, so both forms
		// are accepted here.
		JSONObject extAttrGroup = DesignerModelUtil.getProperty(properties, EXTATTRGROUP) instanceof JSONObject ? (JSONObject)DesignerModelUtil.getProperty(properties, EXTATTRGROUP)
				: JSONObject.parseObject((String)DesignerModelUtil.getProperty(properties, EXTATTRGROUP));
		if(WfUtils.isNullObject(extAttrGroup)){
			extAttrGroup = new JSONObject();
		}
		// Must run before the loop below, since it fills the "dynamicform_oldValue" page-cache
		// entries that the loop reads and removes.
		setExpendAttributeValue(nodeTemplateExtAttrEntity,extAttrGroup);
		// Rebuilds each group's stored value from what is now in the model, so template defaults
		// and loaded values both end up in "extAttrGroup".
		for (Entry<String, JSONArray> extAttr : extAttrEntrySet) {
			String groupNumber = extAttr.getKey();
			JSONObject groupValue = new JSONObject();
			JSONArray attributes = extAttr.getValue();
			groupValue.put(GROUPENABLE, getModel().getValue(START_GROUPCHECKBOX + groupNumber.toLowerCase())); // checkbox
			// A group with no attributes is skipped before being put back, so its entry is left as
			// it was.
			if(attributes == null){
				continue;
			}
            for (Object attributeObject : attributes) { // 遍历当前扩展属性
                final JSONObject attribute = (JSONObject) attributeObject;
                String attributeNumber = attribute.getString(ATTRIBUTENUMBER);
                String attributeType = attribute.getString(ATTRIBUTETYPE);
                Object attributeValue = null;
                // A dynamic-form field only shows its showValue, so the full saved JSON string is
                // taken from the page cache instead of the model; the entry is then removed.
                if("dynamicform".equals(attributeType)){
                	String cacheKey = getAttrCacheKey(groupNumber,attributeNumber);
                	attributeValue = getPageCache().get(cacheKey);
                	getPageCache().remove(cacheKey);
                }else {
                	attributeValue = getModel().getValue(String.format(KEY_ATTRIBUTEFIELD, groupNumber, attributeType, attributeNumber.toLowerCase()));
                }
				// Base-data values are stored by their id, not as the whole object.
				attributeValue = attributeValue instanceof DynamicObject ?((DynamicObject) attributeValue).get("id") : attributeValue;
                // Null or empty values are left out, and extAttrValue is only created once the
                // group has at least one value.
                if(attributeValue == null || WfUtils.isEmpty(String.valueOf(attributeValue))){
                	continue;
                }
				if(groupValue.getJSONObject(EXTATTRVALUE) == null){
					groupValue.put(EXTATTRVALUE, new JSONObject());
				}
				groupValue.getJSONObject(EXTATTRVALUE).put(attributeNumber.toLowerCase(), attributeValue);
            }
			extAttrGroup.put(groupNumber,groupValue);
		}
		// Writes the rebuilt map back as the node's "extAttrGroup" property.
		setProperties(EXTATTRGROUP,extAttrGroup);
	}

	/**
	 *	设置扩展属性面板的值
	 */
    private void setExpendAttributeValue(NodeTemplateExtAttrEntity extAttrDatas, JSONObject allExtAttrOfNode) {
    	this.getCellProperties();
		// Checks whether the "creditcontrol_ssc" custom parameter is switched on; that decides
		// whether SSC credit groups get turned on below.
		Pair<Boolean, List<Map<String, Object>>> isInvalidAndRes = isInvalidSSCCreditCustomParamAndResult();
		// With no saved data, loading stops unless SSC credit groups still have to be switched on,
		// in which case an empty map is used.
		if (allExtAttrOfNode == null) {
			if (isInvalidAndRes.getKey()) {
				return;
			}
			allExtAttrOfNode = new JSONObject();
		}
		Map<String, JSONArray> extAttrMap = extAttrDatas.getExtAttrMap();
		if(extAttrMap == null || extAttrMap.isEmpty()){
			log.debug("WorkflowExpendConfigurePlugin.setExpendAttributeValue is error:extAttrMap is null");
			return ;
		}
		Iterator<Entry<String,JSONArray>> extAttrsIterator = extAttrMap.entrySet().iterator();
		while(extAttrsIterator.hasNext()){
			Entry<String,JSONArray> extAttr = extAttrsIterator.next();
			String grpNumber = extAttr.getKey();//分组编号
			// Reads the group's saved data and enabled flag; for an SSC credit group this may also
			// switch the group on and rewrite customParams.
			Pair<Boolean, JSONObject> isEnableAndDataRes = isGrpEnableAndGetGroupData(allExtAttrOfNode, grpNumber, isInvalidAndRes);
			JSONObject groupValue = isEnableAndDataRes.getValue();
			Boolean groupEnable = isEnableAndDataRes.getKey();
			// The checkbox value and the panel visibility are both set from groupEnable before any
			// attribute values are loaded.
			getModel().setValue(String.format(GROUPCHECKBOX, grpNumber.toLowerCase()),groupEnable);
			this.getView().setVisible(groupEnable, new String[] { String.format(GROUPFLEXPANEL, grpNumber.toLowerCase())});
			// A group with no saved data keeps its default values.
			if(isEnableAndDataRes.getValue().isEmpty()) {
				continue;
			}
			JSONArray attributesArray = extAttr.getValue() == null ? new JSONArray() : extAttr.getValue();//属性数组
			JSONObject extAttrValue = groupValue.getJSONObject(EXTATTRVALUE) == null ? new JSONObject() : groupValue.getJSONObject(EXTATTRVALUE);
			Map<String,String> attributesPageCacheMap = new HashMap<String,String>(attributesArray.size());
			for (Object object : attributesArray) {
				JSONObject expendAttribute = (JSONObject) object;
				String attributeType = expendAttribute.getString(ATTRIBUTETYPE);
				String attributeNumber = expendAttribute.getString(ATTRIBUTENUMBER);
				Object attributeValue = extAttrValue.get(attributeNumber.toLowerCase());
				// Skips attributes with no saved value, and those whose saved value already equals
				// the model value, which avoids a redundant setValue.
				if(attributeValue == null || attributeValue.equals(getModel().getValue(String.format(KEY_ATTRIBUTEFIELD, grpNumber, attributeType, attributeNumber).toLowerCase()))){
					continue;
				}
				// A dynamic-form value is a JSON string; the field shows its "showValue", and the
				// whole string is cached so afterCreateNewData can store it unchanged.
				if("dynamicform".equals(attributeType) && attributeValue instanceof String){
					JSONObject attributeValueJsonObject = JSONObject.parseObject((String) attributeValue);
					attributesPageCacheMap.put(getAttrCacheKey(grpNumber, attributeNumber), (String) attributeValue);
					getModel().setValue(String.format(KEY_ATTRIBUTEFIELD, grpNumber, attributeType, attributeNumber).toLowerCase(), attributeValueJsonObject.getString("showValue"));
					continue;
				}
				getModel().setValue(String.format(KEY_ATTRIBUTEFIELD, grpNumber, attributeType, attributeNumber).toLowerCase(), attributeValue);
			}
			// The cache entries for each group are written after its attributes have been
			// processed.
			getPageCache().put(attributesPageCacheMap);
			
		}
	}
    
    /**
     * Example: group "G1" and attribute "X" give "dynamicform_oldValue_G1_X"; both parts are used
     * exactly as passed, case included.
     */
    private String getAttrCacheKey(String groupNumber,String attrNumebr){
    	StringBuilder cacheKey = new StringBuilder("dynamicform_oldValue");
    	return cacheKey.append("_").append(groupNumber).append("_").append(attrNumebr).toString();
    }
      
	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		// Only dynamic-form fields react to clicks; all other controls are ignored here.
		if(key.contains("_dynamicform_")){
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			// The part of the key after "_dynamicform_" is the lowercased attribute number, which
			// matches the "<number>_formId" entry cached in afterCreateNewData.
			String[] formIdKey = key.split("_dynamicform_");
			formShowParameter.setFormId(getPageCache().get(String.format("%s_formId", formIdKey[1])));
			// The field key is used as the callback action id, which is how closedCallBack knows
			// which field to fill.
			formShowParameter.setCloseCallBack(new CloseCallBack(this, key));
			JSONObject properties = getCellProperties();
			Map<String,Object> customParams = new HashMap<String,Object>();
			JSONObject extAttrGroup = properties.getJSONObject(EXTATTRGROUP);
			String[] keys = key.split("_dynamicform_");
			// Strips "attributefield_" from the part before the type, so "attributefield_g1" gives
			// "g1".
			String groupNumber = keys[0].substring("attributefield_".length(), keys[0].length());
			// The existing group data is passed as "<group>Value" only when the field already
			// shows text, letting the opened form start from the current setting.
			if(getModel().getValue(key) != null && WfUtils.isNotEmpty((String)getModel().getValue(key))){
				JSONObject groupValue = extAttrGroup.getJSONObject(groupNumber);
				customParams.put(String.format("%sValue", groupNumber), groupValue);
			}
			customParams.put("key", keys[1]);
			customParams.put("groupNumber", groupNumber);
			customParams.put("entityNumber", properties.getString("entityNumber"));
			customParams.put("nodeName", properties.getString("name"));
			customParams.put("nodeNumber", properties.getString("number"));
			customParams.put("itemId", properties.getString("itemId"));
			customParams.put("bizIdentifyKey", properties.getString("bizIdentifyKey"));
			customParams.put("customParams", properties.getJSONArray("customParams"));
			customParams.put("modelJson", getGraphModel().getBpmnModelJson());
			formShowParameter.setCustomParams(customParams);
			getView().showForm(formShowParameter);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		Object returnData = closedCallBackEvent.getReturnData();
		String key = closedCallBackEvent.getActionId();
		// Only dynamic-form results that are a non-empty map are handled; anything else leaves the
		// field and the properties as they were.
		if(key.contains("_dynamicform_") && returnData instanceof Map && returnData != null && !((Map<?, ?>)returnData).isEmpty()){
				String showValue = (String) ((Map<?, ?>) returnData).get("showValue");
				String saveValue = (String) ((Map<?, ?>) returnData).get("saveValue");
				// Unless the configuration allows longer values, show or save values over 255
				// characters are rejected with a tip and nothing is stored.
				if(!WfConfigurationUtil.isAllowLengthThanSpecified() && WfUtils.isNotEmpty(showValue) && showValue.length() > 255) {
					getView().showTipNotification(ResManager.loadKDString("动态表单的显示值不能大于255个字符。", "WorkflowExpendConfigurePlugin_1", "bos-wf-formplugin",new Object[0]));
					return;
				}
				if(!WfConfigurationUtil.isAllowLengthThanSpecified() && WfUtils.isNotEmpty(saveValue) && saveValue.length() > 255) {
					getView().showTipNotification(ResManager.loadKDString("动态表单的返回值不能大于255个字符。", "WorkflowExpendConfigurePlugin_0", "bos-wf-formplugin",new Object[0]));
					return;
				}
				// The field displays showValue, while the stored entry keeps both values as a JSON
				// string that setExpendAttributeValue later parses.
				getModel().setValue(closedCallBackEvent.getActionId(), showValue);
				// The group number comes from the "group_<field key>" entry cached in
				// registDynamicProps.
				String groupNumber = getPageCache().get(String.format("%s_%s", "group", key));
				JSONObject properties = getCellProperties();
				JSONObject extAttrGroup = DesignerModelUtil.getProperty(properties, EXTATTRGROUP) instanceof JSONObject ? (JSONObject)DesignerModelUtil.getProperty(properties, EXTATTRGROUP)
						: JSONObject.parseObject((String)DesignerModelUtil.getProperty(properties, EXTATTRGROUP));
				extAttrGroup = extAttrGroup == null ? new JSONObject():extAttrGroup;
				JSONObject groupValue = extAttrGroup.getJSONObject(groupNumber);
				groupValue = groupValue == null ? new JSONObject() : groupValue;
				Map<String,String> attributeInfo = getAttributeTypeAndAttributeNumber(key);
				if(groupValue.getJSONObject(EXTATTRVALUE) == null){
					groupValue.put(EXTATTRVALUE, new JSONObject());
				}
				JSONObject modelValue = new JSONObject();
				modelValue.put("showValue", showValue);
				modelValue.put("saveValue", saveValue);
				// The attribute number used here comes from the lowercased field key, matching the
				// lowercased keys that afterCreateNewData writes.
				groupValue.getJSONObject(EXTATTRVALUE).put(attributeInfo.get(ATTRIBUTENUMBER), modelValue.toJSONString());
				extAttrGroup.put(groupNumber, groupValue);
				setProperties(EXTATTRGROUP, extAttrGroup);
		}
	}
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();//属性对象
		String propName = property.getName();//获取name,attributefield_类型_属性编码
		ChangeData[] changeData = e.getChangeSet();
		// Only the first change in the set is used.
		Object newValue = changeData[0].getNewValue();
		// A non-empty dynamic-form change is ignored because closedCallBack has already stored the
		// full JSON; a cleared value falls through and is stored as it is.
		if(propName.contains("_dynamicform_") && WfUtils.isNotEmpty((String)newValue)){
			return;
		}
		// Group checkbox names yield the group number by stripping the prefix; attribute fields
		// look it up in the page cache.
		String groupNumber = propName.startsWith("groupcheckbox") ? propName.replaceAll(START_GROUPCHECKBOX, "") : getPageCache().get(String.format("%s_%s","group", propName));//属性编组编号
		JSONObject properties = this.getCellProperties();
		JSONObject extAttrGroup = DesignerModelUtil.getProperty(properties, EXTATTRGROUP) instanceof JSONObject ? (JSONObject)DesignerModelUtil.getProperty(properties, EXTATTRGROUP)
				: JSONObject.parseObject((String)DesignerModelUtil.getProperty(properties, EXTATTRGROUP));
		extAttrGroup = extAttrGroup == null ? new JSONObject() : extAttrGroup;
		JSONObject groupValue = extAttrGroup.getJSONObject(groupNumber);
		groupValue = groupValue == null ? new JSONObject() : groupValue;
		if(WfUtils.isNotEmpty(propName) && propName.startsWith(START_GROUPCHECKBOX)){ // checkBox
			// Toggling a group checkbox shows or hides that group's attribute panel and records
			// the new groupEnable flag.
			this.getView().setVisible((Boolean) newValue, new String[] { String.format(GROUPFLEXPANEL, groupNumber.toLowerCase())});
			groupValue.put(GROUPENABLE, (Boolean)newValue);
	    }else{
			Map<String,String> attributeInfo = getAttributeTypeAndAttributeNumber(propName);
			if(groupValue.getJSONObject(EXTATTRVALUE) == null){
				groupValue.put(EXTATTRVALUE, new JSONObject());
			}
			// Re-reads the field from the model and stores base-data values by id.
			Object targetValue = getModel().getValue(String.format(KEY_ATTRIBUTEFIELD, groupNumber, attributeInfo.get(ATTRIBUTETYPE), attributeInfo.get(ATTRIBUTENUMBER)));
			targetValue = targetValue instanceof DynamicObject ?((DynamicObject) targetValue).get("id") : targetValue;
			// A cleared base-data field is stored as 0 rather than null.
			targetValue = targetValue == null && BASEDATA.equals(attributeInfo.get(ATTRIBUTETYPE)) ? 0L : targetValue;
			groupValue.getJSONObject(EXTATTRVALUE).put(attributeInfo.get(ATTRIBUTENUMBER), targetValue);
		}
		extAttrGroup.put(groupNumber, groupValue);
		setProperties(EXTATTRGROUP, extAttrGroup);
	}
	
	/**
	 * Returns the group's enabled flag and its data object, which is a new empty object when the
	 * group has no saved entry.
	 */
	private Pair<Boolean, JSONObject> isGrpEnableAndGetGroupData(JSONObject curExtAttrGroup, String curGroupNumber,
			Pair<Boolean, List<Map<String, Object>>> isInvalidAndRes) {
		JSONObject groupData = (JSONObject) curExtAttrGroup.getOrDefault(curGroupNumber, new JSONObject());
		Boolean groupEnable = groupData.getBoolean(GROUPENABLE);
		// Saved data is returned unchanged for groups that are not SSC credit groups, when no
		// switch-on is pending, or when the group is already enabled.
		if (!NodeTemplateUtil.isSSCCredit(curGroupNumber, stencilType) // 非业务扩展编组，或是业务扩展分组但已开启时
				|| isInvalidAndRes.getKey() || BooleanUtils.toBoolean(groupEnable)) { // isInvalidAndRes.getKey()==true时无需额外更新用户节点属性
			return new Pair<Boolean, JSONObject>(groupEnable, groupData);
		}

		// isInvalidAndRes.getKey() == false 且 groupEnable == false,需更新用户节点customParams信息
		groupData.put(GROUPENABLE, true);
		curExtAttrGroup.put(curGroupNumber, groupData);
		List<Map<String, Object>> value = isInvalidAndRes.getValue();
		setProperty("customParams", value);
		IFormView parentView = getView().getParentView();
		if(WfUtils.isNotNullObject(parentView)){
			String isRefresh = parentView.getPageCache().get(BASIC_INFO_REFRESH);
			if (!BooleanUtils.toBoolean(isRefresh)) {
				parentView.getPageCache().put(BASIC_INFO_REFRESH, Boolean.TRUE.toString());
			}
		}
		return new Pair<Boolean, JSONObject>(true, groupData);

	}
	
	/**
	 * Returns (true, empty list) when no switch-on is pending; otherwise returns false together
	 * with customParams minus every "creditcontrol_ssc" entry whose value reads as true.
	 */
	private Pair<Boolean, List<Map<String, Object>>> isInvalidSSCCreditCustomParamAndResult() {	
		List<Map<String, Object>> customParams = (ArrayList<Map<String, Object>>) getProperty("customParams");
		if (WfUtils.isEmptyForCollection(customParams)) {
			return new Pair<Boolean, List<Map<String, Object>>>(true, Collections.emptyList());
		}

		// Example: [{number:creditcontrol_ssc, value:true}, {number:x}] filters to [{number:x}];
		// the sizes differ, so the result is (false, [{number:x}]).
		List<Map<String, Object>> customParamsNew = customParams.stream()
				.filter(t -> !Objects.equals(t.get("number"), "creditcontrol_ssc") || !BooleanUtils.toBoolean(String.valueOf(t.get("value"))))
				.collect(Collectors.toList());
		if (Objects.equals(customParams.size(), customParamsNew.size())) {//customParams中不存在值为true的creditcontrol_ssc时
			return new Pair<Boolean, List<Map<String, Object>>>(true, Collections.emptyList());
		}

		return new Pair<Boolean, List<Map<String, Object>>>(false, customParamsNew);
	}

	//属性不同，获取属性类型与属性编号
	private Map<String,String> getAttributeTypeAndAttributeNumber(String propName){
		// Works out the type from the class of the control registered for the field name, then the
		// attribute number from the key.
		Map<String,String> attributeInfo = new HashMap<String,String>(2);
		String attributeType = "";
		// Group checkboxes are also FieldEdit, but propertyChanged handles them before it calls
		// this method.
		switch (this.getControl(propName).getClass().getName()) {
		case "kd.bos.form.field.TextEdit":
			attributeType = propName.contains("dynamicform") ? "dynamicform" : TEXT;
			break;
		case "kd.bos.form.field.IntegerEdit":
			attributeType = INTEGER;
			break;
		case "kd.bos.form.field.BasedataEdit":
			attributeType = BASEDATA;
			break;
		case "kd.bos.form.field.ComboEdit":
			attributeType = COMBO;
			break;
		case "kd.bos.form.field.FieldEdit":
			attributeType = CHECKBOX;
			break;
		default:
			break;
		}
		attributeInfo.put(ATTRIBUTETYPE, attributeType);
		// Example: "attributefield_g1_combo_level" split on "_combo_" gives ["attributefield_g1",
		// "level"], so the number is "level".
		String[] formIdKey = propName.split(String.format("_%s_", attributeType));
		attributeInfo.put(ATTRIBUTENUMBER, formIdKey[1]);
		return attributeInfo;
	}
}
