/*
 * Builds a language picker whose checkboxes are created at runtime, one for each language enabled
 * in the system, and returns the checked language numbers to the parent form. Several hooks must
 * agree on the same keys: getEntityType adds a boolean property per language to a clone of the
 * entity type, loadCustomControlMetas and beforeBindData put matching checkbox controls into
 * flexpanelap_langs, and onGetControl supplies a field editor for any key with the checkbox
 * prefix. Each hook queries the enabled languages again, so all of them rely on that list staying
 * the same for the life of one page.
 */
package kd.bos.workflow.management.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.service.ServiceFactory;

public class WfBillSummaryCfg_Lang extends AbstractFormPlugin {
	private static final String FLEXPANELAP_LANGS = "flexpanelap_langs";
	private static final String BTNOK = "btnok";
	private static final String BTNCANCEL = "btncancel";
	private static final String SELECTED_LANGUAGES = "selectedLanguages";
	/**
	 * Field keys are this prefix plus the lower-cased language number, e.g. zh_CN gives
	 * cbx_fld_zh_cn.
	 */
	private static final String CHECKBOX_FIELD_KEY_PREFIX = "cbx_fld_";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		this.addClickListeners(new String[] { BTNOK, BTNCANCEL });

	}

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		FlexPanelAp languageItemsAp = getLanguageItemsAp();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", FLEXPANELAP_LANGS);
		// Only the items of the generated panel are sent, attached to the existing container id,
		// so the client renders them inside flexpanelap_langs.
		map.put("items", languageItemsAp.createControl().get("items"));
		e.getItems().add(map);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		Container flexpanelap_langs = (Container) this.getControl(FLEXPANELAP_LANGS);
		FlexPanelAp languageItemsAp = getLanguageItemsAp();
		// Existing runtime items are replaced, not appended to, and then indexed so that
		// getControl can find the new checkboxes.
		flexpanelap_langs.getItems().clear();
		flexpanelap_langs.getItems().addAll(((Container) languageItemsAp.buildRuntimeControl()).getItems());
		this.getView().createControlIndex(flexpanelap_langs.getItems());
	}

	@Override
	public void getEntityType(GetEntityTypeEventArgs e) {
		super.getEntityType(e);
		MainEntityType oldMainType = e.getOriginalEntityType();
		MainEntityType newMainType = null;
		try {
			// The original type is cloned rather than changed, and the new properties are
			// registered on the copy only.
			newMainType = (MainEntityType) oldMainType.clone();
		} catch (CloneNotSupportedException exp) {
			ErrorCode errorCode = new ErrorCode("LoadCustomControlMetasSample", exp.getMessage());
			throw new KDException(exp, errorCode, new Object[0]);
		}

		for (EnabledLang language : getLanguages()) { // 新属性加入
			BooleanProp groupBooleanProp = new BooleanProp();
			// The property name equals the control key from getLangKey, which lets
			// getModel().getValue read the checkbox in click.
			groupBooleanProp.setName(getLangKey(language));
			groupBooleanProp.setDisplayName(new LocaleString(language.getName()));
			newMainType.registerSimpleProperty(groupBooleanProp);
		}

		e.setNewEntityType(newMainType);
	}

	private List<EnabledLang> getLanguages() {
		IInteService inteService = ServiceFactory.getService(IInteService.class);
		return inteService.getEnabledLang();
	}

	private String getLangKey(EnabledLang language) {
		return CHECKBOX_FIELD_KEY_PREFIX + language.getNumber().toLowerCase();
	}

	private FlexPanelAp getLanguageItemsAp() {
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey("language_items");

		for (EnabledLang language : getLanguages()) {
			String id = language.getId();
			String key = getLangKey(language);
			LocaleString name = new LocaleString(language.getName());

			FieldAp checkBoxFieldAp = new FieldAp();

			// The layout item and its field share the language id and key, so the control binds to
			// the property registered in getEntityType.
			checkBoxFieldAp.setId(id);
			checkBoxFieldAp.setKey(key);
			checkBoxFieldAp.setName(name);
			// 复选框配置
			checkBoxFieldAp.setComboShowStyle(2);
			checkBoxFieldAp.setWidth(new LocaleString("45%"));
			Style checkBoxStyle = new Style();
			Margin checkBoxMargin = new Margin();
			checkBoxMargin.setBottom("10px");
			checkBoxStyle.setMargin(checkBoxMargin);
			checkBoxFieldAp.setStyle(checkBoxStyle);

			CheckBoxField checkBoxField = new CheckBoxField();
			checkBoxField.setId(id);
			checkBoxField.setKey(key);
			checkBoxField.setName(name);
			checkBoxField.setShowStyle(2);

			checkBoxFieldAp.setField((Field) checkBoxField);
			panelAp.getItems().add(checkBoxFieldAp);
		}
		return panelAp;
	}

	@Override
	public void click(EventObject evt) {
		// 单据界面点击事件
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (BTNOK.equals(key)) {
			Map<String, Object> returnData = new HashMap<>();
			StringBuilder sb = new StringBuilder();

			for (EnabledLang language : getLanguages()) {
				String langKey = getLangKey(language);
				Object valueObj = getModel().getValue(langKey);
				// An unset value counts as unchecked; otherwise the value's text must parse as
				// true.
				if (valueObj == null || !Boolean.parseBoolean(valueObj.toString())) {
					continue;
				}
				if (sb.length() > 0)
					sb.append(",");
				// Numbers keep their original case and follow the service's language order, e.g.
				// checked zh_CN and en_US return "zh_CN,en_US".
				sb.append(language.getNumber());

			}
			// At least one language must be checked; otherwise the form stays open and shows an
			// error.
			if (sb.length() == 0) {
				getView().showErrorNotification(ResManager.loadKDString("请选择语言范围。", "WfBillSummaryCfg_Lang_1", "bos-wf-formplugin",
						new Object[0]));
				return;
			}

			returnData.put(SELECTED_LANGUAGES, sb.toString());

			this.getView().returnDataToParent(returnData);
			this.getView().close();
		} else if (BTNCANCEL.equals(key)) {
			this.getView().close();
		}
	}

	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);

		String controlKey = e.getKey();
		// The checkboxes exist in no static layout, so without this editor the view would have no
		// control for their keys.
		if (controlKey.startsWith(CHECKBOX_FIELD_KEY_PREFIX)) {
			FieldEdit fieldEdit = new FieldEdit();
			fieldEdit.setKey(controlKey);
			fieldEdit.setView(this.getView());

			e.setControl((Control) fieldEdit);
		}
	}
}
