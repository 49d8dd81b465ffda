/*
 * Runs a multi-step dialog that builds one workflow participant definition and returns it to the
 * parent form as a map. The first panel chooses the participant kind. The second panel collects
 * the details for that kind (role, relation, person, position, plugin or an extension form). An
 * optional third panel holds a condition rule. Each panel is a child form opened once into its own
 * container, and its page ID is cached in this form's page cache under the child's form ID; later
 * steps find the child's model, view and page cache through that entry. When a child panel was
 * never opened, which happens when an existing participant is edited directly, each store step
 * falls back to the "part" map passed in by the parent. The confirm step stores the type-specific
 * data first, then the condition rule, and then returns the result to the parent.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfRoleDimensionUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.calculator.RoleDimension;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.management.util.ConditionalRuleConvertUtil;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSelectParticipantCustomEvent;

import org.apache.commons.beanutils.MethodUtils;

/**
 * Host plugin for the participant dialog; the repository service, showForm, getShowParameter and
 * the logger it uses come from AbstractWorkflowPlugin.
 */
public class PartAssistPlugin extends AbstractWorkflowPlugin {

	/**
	 * Used only to report a failed reflective call in storePluginData; the debug output elsewhere
	 * goes through the inherited logger.
	 */
	private static Log log = LogFactory.getLog(PartAssistPlugin.class);

	/**
	 * Page-cache key holding the form ID of the panel on screen; prev and next branch on it.
	 */
	private static final String CURRENT_PANEL = "currentPanel";
	private static final String BTN_PREV = "btnprev";
	private static final String BTN_NEXT = "btnnext";
	private static final String BTN_OK = "btnok";
	private static final String CONTAINER_TYPE = "container_type";
	private static final String CONTAINER_ROLE = "container_role";
	private static final String CONTAINER_RELATION = "container_relation";
	private static final String CONTAINER_PERSON = "container_person";
	private static final String CONTAINER_PLUGIN = "container_plugin";
	private static final String CONTAINER_POSITION = "container_position";
	private static final String CONTAINER_PLUGIN_BODY = "container_plugin_body";
	private static final String CONTAINER_CONDITION_RULE = "container_condition_rule";
	private static final String CONTAINER_CONDRULE_BODY = "container_condrule_body";
	private static final String CONTAINER_EXTEND = "container_extend";
	/**
	 * Custom-parameter key for an existing participant ID; confirm keeps this ID instead of
	 * generating a new one.
	 */
	public static final String KEY_ID = "ID";
	public static final String OPENPAGEBYFORMID = "openpagebyformid";
	/**
	 * Operation marker passed to refreshButtons; it hides the Back button so an edited participant
	 * cannot switch kind.
	 */
	private static final String OPERATION_EDIT = "operation_edit";
	/**
	 * Page-cache key where getFormIdByType records the normalized kind ("extend" for any kind it
	 * does not recognize).
	 */
	private static final String MODIFYPAGETYPE = "modifyPageType";
	/**
	 * Page-cache key for the kind fixed in edit mode; when it is present, confirm uses it instead
	 * of reading the type panel.
	 */
	public static final String SELECTEDTYPE = "selectedType";
	/**
	 * Separator matching the commas used to join and split person and position primary keys.
	 */
	public static final char PERSONSPLITCHAR = ',';

	/**
	 * Child forms that closeRelatedViews looks up in the page cache and closes after a successful
	 * confirm.
	 */
	private static final String[] fromIds = { "wf_part_type", "wf_part_role", "wf_part_relation_new",
			"bos_usertreelistf7_part", "wf_participant_plugin", "wf_part_relation" };

	/**
	 * Key of the serialized condition rule inside a participant map.
	 */
	private static final String CONDRULE = "condrule";
	private static final String PROCDEFID = "procDefId";
	/**
	 * Column of the collaboration-parameter entry read by storeRelationData.
	 */
	private static final String PARAMNAME = "paramname";

	/**
	 * Only the three footer buttons are registered, so click handles nothing else.
	 */
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] { "btnprev", "btnnext", "btnok" });
	}

	/**
	 * Chooses the start panel: with no "type" parameter the dialog starts on the kind chooser, and
	 * otherwise it opens straight into the editor for that kind.
	 */
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		FormShowParameter parameter = this.getView().getFormShowParameter();
		String type = (String) parameter.getCustomParam("type");

		if (WfUtils.isEmpty(type)) {
			switchPanel("wf_part_type", null, null);
		} else {
			// The type is passed both as the kind and as the extension config number, so an
			// unrecognized kind is looked up as an extension config; a non-empty
			// "openpagebyformid" parameter overrides the default form. The call also writes
			// "modifyPageType" into the page cache, and the next line reads that value, so the
			// order of these two lines matters.
			String openFormId = this.getFormIdByType(type, type, (String) parameter.getCustomParam("openpagebyformid"));
			this.showModifyPage(openFormId, this.getPageCache().get("modifyPageType"));
			// Kept as a string; confirm turns it back into a Boolean, and null becomes false.
			this.getPageCache().put("required", (String) parameter.getCustomParam("required"));
		}
	}

	/**
	 * Dispatches on the key of the clicked control; keys other than the three buttons fall through
	 * with no action.
	 */
	public void click(EventObject evt) {
		super.click(evt);

		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();

		if ("btnprev".equals(key)) {
			this.prev();
		} else if ("btnnext".equals(key)) {
			this.next();
		} else if ("btnok".equals(key)) {
			this.confirm();
		}
	}

	/**
	 * Back button. On the condition-rule panel it returns to the detail panel for the kind
	 * selected on the type panel. On any other panel it returns to the type panel. If the type
	 * panel has no selection, nothing changes.
	 */
	private void prev() {
		String currentPanel = this.getPageCache().get("currentPanel");
		if ("wf_conditionrule_update".equals(currentPanel)) {
			IPageCache pageCache = this.getChildPageCache("wf_part_type");
			String type;
			// The type panel stores its selection under a key that PartTypePlugin.getSelectedKey
			// derives from that panel's own cache.
			if (pageCache != null && WfUtils.isNotEmpty((type = pageCache.get(PartTypePlugin.getSelectedKey(pageCache))))) {
				String formId = this.getFormIdByType(type, pageCache.get("type_extend_number"), null);
				this.switchPanel(formId, null, null);
			}
		} else {
			this.switchPanel("wf_part_type", null, null);
		}

	}

	/**
	 * Next button. From the type panel it opens the detail panel for the selected kind and passes
	 * the raw selection as the type. From any other panel it moves on to the condition-rule panel.
	 */
	private void next() {
		String currentPanel = this.getPageCache().get("currentPanel");
		logger.debug("kd.bos.workflow.design.plugin.PartAssistPlugin.next currentPanel:" + currentPanel);
		if ("wf_part_type".equals(currentPanel)) {
			IPageCache pageCache = this.getChildPageCache("wf_part_type");
			if (pageCache != null) {
				String type;
				if (WfUtils.isNotEmpty((type = pageCache.get(PartTypePlugin.getSelectedKey(pageCache))))) {
					String formId = this.getFormIdByType(type, pageCache.get("type_extend_number"), null);
					logger.debug("kd.bos.workflow.design.plugin.PartAssistPlugin.next formId:" + formId + ";type:"
							+ type);
					this.switchPanel(formId, type, null);
				} else {
					// This tip is a literal message and is not loaded through ResManager.
					this.getView().showTipNotification("Please choose one data.");
				}
			}
		} else {
			this.switchPanel("wf_conditionrule_update", null, null);
		}

	}

	/**
	 * Edit-mode entry point. Caching the form ID and kind lets confirm skip the type panel. The
	 * edit operation flag hides the Back button.
	 */
	private void showModifyPage(String formId, String type) {
		this.getPageCache().put("openpagebyformid", formId);
		this.getPageCache().put("selectedType", type);
		this.switchPanel(formId, type, "operation_edit");
	}

	/**
	 * Maps a kind to its detail form. A non-empty formId argument always wins. For an unrecognized
	 * kind, the kind becomes "extend" and the form comes from the extension config numbered
	 * formNumber. Example: kind "position" with a null formId gives "wf_positiontreef7_part" and
	 * caches "position". Kind "abc" gives the config form for "abc" and caches "extend". Switching
	 * on a null kind throws NullPointerException, so callers check for an empty kind first.
	 */
	private String getFormIdByType(String type, String formNumber, String formId) {
		logger.debug("kd.bos.workflow.design.plugin.PartAssistPlugin.getFormIdByType type: " + type + ";formNumber: "
				+ formNumber + ";formId: " + formId);
		switch (type) {
		case "relation":
			// The relation form depends on the configuration switch in getRelationFormId.
			formId = (WfUtils.isEmpty(formId) ? this.getRelationFormId() : formId);
			break;
		case "person":
			formId = (WfUtils.isEmpty(formId) ? "bos_usertreelistf7_part" : formId);
			break;
		case "plugin":
			formId = (WfUtils.isEmpty(formId) ? "wf_participant_plugin" : formId);
			break;
		case "role":
			formId = (WfUtils.isEmpty(formId) ? "wf_part_role" : formId);
			break;
		case "position":
			formId = (WfUtils.isEmpty(formId) ? "wf_positiontreef7_part" : formId);
			break;
		default:
			type = "extend";
			formId = (WfUtils.isEmpty(formId) ? this.getExtendFormIdByCfgNumber(formNumber) : formId);
			break;
		}

		this.getPageCache().put("modifyPageType", type);
		return formId;
	}

	/**
	 * Hides all the panel containers and shows only the target one. The child form is opened only
	 * the first time a panel is shown; after that its cached page ID reuses the same view, so
	 * input survives moving back and forth. For the same reason, type only affects the child's
	 * parameters on that first opening.
	 */
	private void switchPanel(String newPanel, String type, String operation) {
		this.getView().setVisible(Boolean.FALSE,
				new String[] { "container_type", "container_role", "container_relation", "container_person",
						"container_plugin", "container_condition_rule", "container_extend", "container_position" });
		this.getView().setVisible(Boolean.TRUE, new String[] { this.getContainer(newPanel) });
		String pageId = this.getPageCache().get(newPanel);
		if (pageId == null) {
			FormShowParameter parameter = this.buildFormShowParameter(newPanel, type);
			// Forwards this dialog's openType so that every child can tell when it is running
			// inside the management centre.
			parameter.setCustomParam("openType", this.getView().getFormShowParameter().getCustomParam("openType"));
			this.showForm(parameter);
			this.getPageCache().put(newPanel, parameter.getPageId());
		}

		this.getPageCache().put("currentPanel", newPanel);
		this.refreshButtons(newPanel, type, operation);
	}

	/**
	 * Sets button visibility in layers, and later rules override earlier ones. OK is hidden only
	 * on the type panel. Example: editing an extension kind shows Back after the "extend" rule,
	 * then hides it again under the edit rule; Next stays hidden and OK stays visible.
	 */
	private void refreshButtons(String newPanel, String type, String operation) {
		boolean isOk = true;
		if ("wf_part_type".equals(newPanel)) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btnprev" });
			this.getView().setVisible(Boolean.TRUE, new String[] { "btnnext" });
			isOk = false;
		} else if ("wf_conditionrule_update".equals(newPanel)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "btnprev" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "btnnext" });
		} else {
			this.getView().setVisible(Boolean.TRUE, new String[] { "btnprev" });
			// Next leads to the condition-rule panel, so it is offered only when the type panel's
			// condition checkbox is ticked.
			if (this.needCondition().booleanValue()) {
				this.getView().setVisible(Boolean.TRUE, new String[] { "btnnext" });
			} else {
				this.getView().setVisible(Boolean.FALSE, new String[] { "btnnext" });
			}
		}

		if ("extend".equals(type)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "btnprev" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "btnnext" });
		}

		if (null != operation && "operation_edit".equals(operation)) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btnprev" });
		}

		this.getView().setVisible(Boolean.valueOf(isOk), new String[] { "btnok" });
	}

	/**
	 * Both relation forms share one container, as do the plugin and external-interface forms. Any
	 * form ID not listed, such as a configured extension form, goes into the extension container.
	 */
	private String getContainer(String formId) {
		switch (formId) {
		case "wf_part_relation_new":
		case "wf_part_relation":
			return "container_relation";
		case "wf_part_role":
			return "container_role";
		case "bos_usertreelistf7_part":
			return "container_person";
		case "wf_positiontreef7_part":
			return "container_position";
		case "wf_participant_plugin":
		case "wf_external_interface":
			return "container_plugin";
		case "wf_conditionrule_update":
			return "container_condition_rule";
		case "wf_part_type":
			return "container_type";
		default:
			return "container_extend";
		}
	}

	/**
	 * Builds the show parameter for a panel from this dialog's own "context" and "part"
	 * parameters. The branches are checked in this order: extension kind, condition rule, person
	 * list, position list, the generic form used by the type, role and relation panels, and
	 * finally the plugin or external-interface form.
	 */
	private FormShowParameter buildFormShowParameter(String panel, String type) {
		FormShowParameter selfFormShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> context = (Map) selfFormShowParameter.getCustomParam("context");
		Map<String, Object> part = (Map) selfFormShowParameter.getCustomParam("part");
		logger.debug("kd.bos.workflow.design.plugin.PartAssistPlugin.buildFormShowParameter type: " + type + ";panel: "
				+ panel + ";part: " + part);
		// For an extension kind, the panel value is the extension's own form ID. It receives the
		// incoming "value" so it can load previously saved data.
		if (!WfUtils.isEmpty(type) && "extend".equals(type)) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(panel);
			parameter.setCustomParam("value", selfFormShowParameter.getCustomParam("value"));
			parameter.getOpenStyle().setShowType(ShowType.InContainer);
			parameter.getOpenStyle().setTargetKey(this.getContainer(panel));
			parameter.setShowTitle(false);
			parameter.setCustomParam("context", context);
			parameter.setCustomParam("part", part);
			return parameter;
		} else if ("wf_conditionrule_update".equals(panel)) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setShowTitle(false);
			parameter.getOpenStyle().setShowType(ShowType.InContainer);
			parameter.setFormId("wf_conditionrule_update");
			parameter.getOpenStyle().setTargetKey("container_condrule_body");
			Boolean canBeDefault = (Boolean) selfFormShowParameter.getCustomParam("canBeDefault");
			parameter.setCustomParam("canBeDefault", canBeDefault);
			StyleCss sc = new StyleCss();
			sc.setHeight("475px;");
			parameter.getOpenStyle().setInlineStyleCss(sc);
			parameter.setCustomParam("hideBtns", Boolean.TRUE);
			String validateTime = null;
			if (part != null) {
				parameter.setCustomParam("part", part);
				if (part != null && part.get("condrule") != null) {
					// Matches a serialized rule that contains `,"validtime":"` followed by digits
					// and hyphens, a space, digits and colons, a closing quote and another comma.
					// The whole string is replaced by group 1, leaving only that timestamp. A rule
					// where validtime is the last field has no trailing comma, does not match, and
					// leaves validateTime null.
					final String condRegex = ".+,\"validtime\":\"([\\d-]+ [\\d:]+)\",.+";
					String condrule = part.get("condrule").toString();
					parameter.setCustomParam("value", condrule);
					validateTime = condrule.matches(condRegex) ? condrule.replaceFirst(condRegex, "$1") : null;
				}
			}

			// In the management centre the rule is tied to a stored process definition and node,
			// so their IDs and any existing rule ID are passed on. This branch and the else branch
			// both dereference context, so the "context" parameter must be present.
			if (this.isOpenFromManagermentCenter()) {
				parameter.setCustomParam("openType", "managermentCenter");
				parameter.setCustomParam("procDefId", context.get("procDefId"));
				parameter.setCustomParam("nodeid", context.get("taskactivityid"));
				parameter.setCustomParam("type", ConditionalRuleType.participant.toString());
				if (part != null) {
					Object condRuleId = part.get("condRuleId");
					parameter.setCustomParam("condruleid", condRuleId == null ? null : condRuleId.toString());
				}

				// Shows the rule's effective time as a subtitle on this dialog, not on the child.
				if (validateTime != null) {
					this.getModel().setValue("subtitle",
							String.format(
									ResManager.loadKDString("生效时间：%s", "PartAssistPlugin_1", "bos-wf-formplugin", new Object[0]),
									validateTime));
					this.getView().setVisible(Boolean.TRUE, new String[] { "subtitle" });
				}
			} else {
				// Outside the management centre, the rule form gets the designer context, marked
				// as a participant rule.
				context.put("type", "participant");
				parameter.setCustomParam("context", context);
			}

			return parameter;
		} else if ("bos_usertreelistf7_part".equals(panel)) {
			ListShowParameter parameter = new ListShowParameter();
			parameter.setCaption(ResManager.loadKDString("参与人-人员", "PartAssistPlugin_16", "bos-wf-formplugin", new Object[0]));
			if ("evt_participantplugin".equals(selfFormShowParameter.getParentFormId())) {
				parameter.setCaption(ResManager.loadKDString("接收人-人员", "PartAssistPlugin_21", "bos-wf-formplugin", new Object[0]));
			}
			parameter.setShowTitle(false);
			parameter.getOpenStyle().setShowType(ShowType.InContainer);
			parameter.setFormId(panel);
			parameter.getOpenStyle().setTargetKey(this.getContainer(panel));
			parameter.setCustomParam("context", context);
			parameter.setCustomParam("externalUserType", "all");
			parameter.setShowQuickFilter(false);
			parameter.setBillFormId("bos_user");
			if (part != null && !part.isEmpty()) {
				parameter.setCustomParam("part", part);
				if ("person".equals(part.get("type"))) {
					String value = part.get("value").toString();
					// Preselects the users already saved. Each comma-separated token is trimmed
					// and parsed as a Long, so "101, 102" selects 101 and 102. A non-numeric token
					// throws NumberFormatException.
					String[] pks = value.split(",");
					Long[] pkIds = new Long[pks.length];
					for (int i = 0; i < pks.length; i++) {
						pkIds[i] = Long.valueOf(pks[i].trim()).longValue();
					}
					parameter.setSelectedRows(pkIds);
				}
			}

			parameter.setLookUp(true);
			ListFilterParameter listFilterParameter = new ListFilterParameter();
			List<QFilter> filters = new ArrayList();
			// Fires "beforeSelectPerson" so that plugins on this view can supply extra filters
			// through the event arguments; those filters are added before the fixed ones.
			BeforeSelectParticipantCustomEvent args = this.beforeSelectParticipantCustomEvent("beforeSelectPerson",
					filters);
			if (WfUtils.isNotEmptyForCollection(args.getQFilters())) {
				filters.addAll(args.getQFilters());
			}

			// Disabled or forbidden users are always excluded, whatever filters the listeners
			// added.
			filters.add(new QFilter("enable", "=", Boolean.TRUE));
			filters.add(new QFilter("isforbidden", "=", Boolean.FALSE));
			listFilterParameter.setQFilters(filters);
			parameter.setListFilterParameter(listFilterParameter);
			return parameter;
		} else if (!"wf_participant_plugin".equals(panel) && !"wf_external_interface".equals(panel)) {
			// Position lookup over bos_position. It mirrors the person branch, but fires
			// "beforeSelectPosition" and only requires enabled records.
			if ("wf_positiontreef7_part".equals(panel)) {
				ListShowParameter parameter = new ListShowParameter();
				parameter.setCaption(ResManager.loadKDString("参与人-岗位", "PartAssistPlugin_22", "bos-wf-formplugin", new Object[0]));
				parameter.setShowTitle(false);
				parameter.getOpenStyle().setShowType(ShowType.InContainer);
				parameter.setFormId(panel);
				parameter.getOpenStyle().setTargetKey(this.getContainer(panel));
				parameter.setCustomParam("context", context);
				parameter.setShowQuickFilter(false);
				parameter.setBillFormId("bos_position");
				if (part != null && !part.isEmpty()) {
					parameter.setCustomParam("part", part);
					if ("position".equals(part.get("type"))) {
						String value = part.get("value").toString();
						String[] pks = value.split(",");
						Long[] pkIds = new Long[pks.length];
						for (int i = 0; i < pks.length; i++) {
							pkIds[i] = Long.valueOf(pks[i].trim()).longValue();
						}
						parameter.setSelectedRows(pkIds);
					}
				}

				parameter.setLookUp(true);
				ListFilterParameter listFilterParameter = new ListFilterParameter();
				List<QFilter> filters = new ArrayList();
				BeforeSelectParticipantCustomEvent args = this.beforeSelectParticipantCustomEvent("beforeSelectPosition",
						filters);
				if (WfUtils.isNotEmptyForCollection(args.getQFilters())) {
					filters.addAll(args.getQFilters());
				}

				filters.add(new QFilter("enable", "=", Boolean.TRUE));
				listFilterParameter.setQFilters(filters);
				parameter.setListFilterParameter(listFilterParameter);
				return parameter;
			} else {
				// Generic child form, used by the type, role and relation panels. The optional
				// "referencePersonScene" is forwarded only when the host received it.
				FormShowParameter parameter = new FormShowParameter();
				parameter.setShowTitle(false);
				parameter.getOpenStyle().setShowType(ShowType.InContainer);
				parameter.setFormId(panel);
				parameter.getOpenStyle().setTargetKey(this.getContainer(panel));
				parameter.setCustomParam("context", context);
				parameter.setCustomParam("part", part);
				parameter.setCustomParam("needSourceElement",
						this.getView().getFormShowParameter().getCustomParam("needSourceElement"));
				Object scene = this.getView().getFormShowParameter().getCustomParam("referencePersonScene");
				if (scene != null) {
					parameter.setCustomParam("referencePersonScene", scene);
				}

				return parameter;
			}
		} else {
			// Plugin and external-interface panels. The entity is the process's entry bill, "data"
			// carries the previous participant, and the choices are limited to class and script
			// implementations.
			FormShowParameter parameter = getShowParameter("externalInterface", panel);
			parameter.setShowTitle(false);
			parameter.getOpenStyle().setShowType(ShowType.InContainer);
			parameter.getOpenStyle().setTargetKey("container_plugin_body");
			parameter.setCustomParam("entityId", this.getEntryBill(context));
			parameter.setCustomParam("data", part);
			parameter.setCustomParam("types", ExternalInterfaceUtil.getTypes(new String[] { "class", "script" }));
			return parameter;
		}
	}

	/**
	 * Creates event arguments with a fresh filter list and fires them through this view's plugin
	 * proxy. Handlers run during the call, so any filters they add are already in the returned
	 * arguments.
	 */
	private BeforeSelectParticipantCustomEvent beforeSelectParticipantCustomEvent(String eventName,
			List<QFilter> qFilters) {
		BeforeSelectParticipantCustomEvent args = new BeforeSelectParticipantCustomEvent(this.getView(),
				"selectParticipant", eventName, null, new ArrayList());
		FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);
		return args;
	}

	/**
	 * Resolves the entry bill in one of two ways. If a deployed process definition ID is present,
	 * it is looked up in the repository. Otherwise, if the designer's "model" string is present,
	 * it is parsed into a BpmnModel. If neither key is present, the result is null.
	 */
	private String getEntryBill(Map<String, Object> context) {
		String number = null;
		if (context.get("procDefId") != null) {
			ProcessDefinitionEntity procdef = this
					.getRepositoryService().getProcessdefineById(Long.valueOf(context.get("procDefId").toString()));
			number = procdef.getEntraBillId();
		} else if (context.get("model") != null) {
			BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(context.get("model").toString());
			number = bpmnModel.getMainProcess().getEntraBillId();
		}

		return number;
	}

	/**
	 * Collects the result in strict order: kind, then kind-specific data, then condition rule,
	 * then ID. Any step that fails stops the method and leaves the dialog open. A missing kind
	 * stops it silently. A kind that matches no case leaves the stored flag false, so the method
	 * also stops without a message.
	 */
	private void confirm() {
		Map<String, Object> part = new HashMap();
		String selectedType = this.getPageCache().get("selectedType");
		if (!WfUtils.isEmpty(selectedType)) {
			part.put("type", selectedType);
		} else if (!this.storeType(part)) {
			return;
		}

		selectedType = (String) part.get("type");
		boolean specificPartDataStored = false;
		String formId = null;
		switch (selectedType) {
		case "role":
			formId = "wf_part_role";
			specificPartDataStored = this.storeRoleData(formId, part);
			break;
		case "relation":
			formId = this.getRelationFormId();
			specificPartDataStored = this.storeRelationData(formId, part);
			break;
		case "person":
			formId = "bos_usertreelistf7_part";
			specificPartDataStored = this.storePersonData(formId, part);
			break;
		case "plugin":
			formId = "wf_participant_plugin";
			specificPartDataStored = this.storePluginData(formId, part);
			break;
		case "position":
			formId = "wf_positiontreef7_part";
			specificPartDataStored = this.storePositionData(formId, part);
			break;
		case "extend":
			// In edit mode the extension form comes from the cache, and its number comes from the
			// host's "type" parameter. Otherwise both come from the extension number chosen on the
			// type panel.
			formId = this.getPageCache().get("openpagebyformid");
			String extendNumber = (String) this.getView().getFormShowParameter().getCustomParam("type");
			if (WfUtils.isEmpty(formId)) {
				IPageCache pageCache = this.getChildPageCache("wf_part_type");
				if (pageCache != null) {
					extendNumber = pageCache.get("type_extend_number");
					formId = this.getExtendFormIdByCfgNumber(extendNumber);
				} else {
					logger.debug("PageCache is null!");
				}
			}

			specificPartDataStored = this.storeExtendData(formId, extendNumber, part);
		}

		if (!specificPartDataStored) {
			return;
		} else if (!this.storeConditionRule("wf_conditionrule_update", part)) {
			return;
		} else {
			// Reusing the incoming ID lets the parent replace an existing participant entry. A new
			// participant gets a fresh list element ID from BpmnDiffUtil.
			String id = (String) this.getView().getFormShowParameter().getCustomParam("ID");
			if (WfUtils.isNotEmpty(id)) {
				part.put("id", id);
			} else {
				part.put("id", BpmnDiffUtil.getListElementId("participant"));
			}
			part.put("openpagebyformid", formId);
			part.put("selectedType", selectedType);
			// Boolean.valueOf is true only for the string "true" in any letter case; null or
			// anything else gives false.
			part.put("required", Boolean.valueOf(this.getPageCache().get("required")));
			// The data is handed to the parent before any views close, and the children close
			// before this dialog does.
			this.getView().returnDataToParent(part);
			this.closeRelatedViews();
			this.getView().close();
		}
	}

	/**
	 * Two sources. If the position panel was never opened, the previous part is reused, but only
	 * when it was already a position participant. Otherwise the selected rows of the lookup list
	 * are read.
	 */
	private boolean storePositionData(String formId, Map<String, Object> map) {
		IDataModel model = this.getChildModel(formId);
		if (model == null) {
			Map<String, Object> part = (Map) this.getView().getFormShowParameter().getCustomParam("part");
			if (part == null || part.isEmpty() || !"position".equals(part.get("type"))) {
				this.getView().showTipNotification(
						ResManager.loadKDString("当前参与人类型为岗位，未设置具体的岗位。", "PartAssistPlugin_24", "bos-wf-formplugin", new Object[0]),
						Integer.valueOf(1500));
				return false;
			}

			this.putIfCheck(map, "value", part.get("value"));
			this.putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
			return true;
		}
		String pageId = this.getPageCache().get("wf_positiontreef7_part");
		// The page ID is known to be cached here because a non-null child model implies that the
		// child view exists.
		BillList billList = (BillList) this.getView().getView(pageId).getControl("billlistap");
		ListSelectedRowCollection collectionRep = billList.getSelectedRows();
		if (collectionRep.isEmpty()) {
			getView().showTipNotification(
					ResManager.loadKDString("当前参与人类型为岗位，未设置具体的岗位。", "PartAssistPlugin_24", "bos-wf-formplugin", new Object[0]),
					Integer.valueOf(1500));
			return false;
		}

		// Joins the primary keys of the selected rows, so rows 7, 8 and 9 give "7,8,9". The join
		// happens before the count check, which discards it when there are too many rows.
		StringJoiner value = new StringJoiner(",");
		collectionRep.forEach(row -> value.add(row.getPrimaryKeyValue().toString()));

		if (collectionRep.size() > 50) { // 最大允许设置的数量为50
			getView().showTipNotification(
					ResManager.loadKDString("当前设置“岗位”过多，最多可设置90个。", "PartAssistPlugin_25", "bos-wf-formplugin", new Object[0]));
			return false;
		}

		map.put("value", value.toString());
		return true;
	}

	/**
	 * The participant type becomes the extension config number. If the extension view or its model
	 * is missing, only a warning is logged and true is returned, so the participant carries no
	 * value.
	 */
	private boolean storeExtendData(String formId, String extendNumber, Map<String, Object> map) {
		map.put("type", extendNumber);
		IFormView childView = this.getChildView(formId);
		if (null == childView) {
			logger.warn("childView is null! " + formId);
			return true;
		} else {
			IDataModel model = childView.getModel();
			if (model == null) {
				logger.warn("ChildModel is null! " + formId);
				return true;
			} else {
				IPageCache childPacache = childView.getService(IPageCache.class);
				CustomEventArgs args = new CustomEventArgs(this.getView(), "validate", "validate", null);
				FormViewPluginProxy proxy = childView.getService(FormViewPluginProxy.class);
				if (null != childPacache) {
					// Clears any message left by an earlier failed confirm, so only the validation
					// fired now can block this one.
					childPacache.remove("validateResult");
				}

				// The extension's plugins handle "validate" during this call. Any plugin that
				// writes "validateResult" into the child's page cache blocks the confirm, and that
				// text is shown as the tip.
				proxy.fireCustomEvent(args);
				if (childPacache != null && childPacache.get("validateResult") != null) {
					this.getView().showTipNotification(childPacache.get("validateResult"));
					return false;
				} else {
					// The extension's whole data entity is serialized to JSON as the value. A
					// non-empty "showvalue" field, when the child has that control, supplies the
					// display text.
					map.put("value", SerializationUtils.toJsonString(model.getDataEntity()));
					String showValueNumber = "showvalue";
					if (null != childView.getControl(showValueNumber)
							&& WfUtils.isNotEmptyString(model.getValue(showValueNumber))) {
						map.put("valueshowtext", model.getValue(showValueNumber));
					}

					return true;
				}
			}
		}
	}

	/**
	 * Closes every listed child that was opened and still has a view. Forms that were never opened
	 * have no cached page ID and are skipped.
	 */
	private void closeRelatedViews() {
		for (String formId : fromIds) {
			String pageId = this.getPageCache().get(formId);
			if (pageId != null) {
				IFormView view = this.getView().getView(pageId);
				if (view != null) {
					view.close();
				}
			}
		}

	}

	/**
	 * Copies the type panel's selection into the map. Returns false when that panel was never
	 * opened or nothing is selected.
	 */
	private boolean storeType(Map<String, Object> map) {
		IPageCache pageCache = this.getChildPageCache("wf_part_type");
		String selectedType;
		if (pageCache != null && WfUtils.isNotEmpty((selectedType = pageCache.get(PartTypePlugin.getSelectedKey(pageCache))))) {
			map.put("type", selectedType);
			return true;
		}
		return false;
	}

	/**
	 * Copies only non-empty values, as strings, so unset fields are absent from the result rather
	 * than stored as null.
	 */
	private void putIfCheck(Map<String, Object> map, String key, Object value) {
		if (!WfUtils.isEmpty(key) && !WfUtils.isEmptyString(value)) {
			map.put(key, value.toString());
		}
	}

	/**
	 * Relation participant. The fallback path copies the previous relation fields, and also the
	 * show values when the new relation form is enabled; reportTo is copied only for a position
	 * report type. The live path branches on relation_type, and required fields are checked before
	 * anything is read.
	 */
	private boolean storeRelationData(String formId, Map<String, Object> map) {
		boolean enableNewPartRelationForm = WfConfigurationUtil.isEnableNewPartRelationForm();
		IDataModel model = this.getChildModel(formId);
		if (model == null) {
			Map<String, Object> part = (Map) this.getView().getFormShowParameter().getCustomParam("part");
			if (part == null || part.isEmpty() || !"relation".equals(part.get("type"))) {
				this.getView()
						.showTipNotification(
								ResManager.loadKDString("当前参与人类型为“关系”，请设置具体的参与人。", "PartAssistPlugin_2",
										"bos-wf-formplugin", new Object[0]),
								Integer.valueOf(1500));
				return false;
			}

			if (enableNewPartRelationForm) {
				this.putIfCheck(map, "referencePersonShowValue", part.get("referencePersonShowValue"));
				this.putIfCheck(map, "referenceOrgShowValue", part.get("referenceOrgShowValue"));
			}
			this.putIfCheck(map, "referencePerson", part.get("referencePerson"));
			this.putIfCheck(map, "reportType", part.get("reportType"));
			this.putIfCheck(map, "personRelation", part.get("personRelation"));
			this.putIfCheck(map, "referenceOrg", part.get("referenceOrg"));
			this.putIfCheck(map, "orgRelation", part.get("orgRelation"));
			this.putIfCheck(map, "value", part.get("value"));
			this.putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
			if ("position".equals(part.get("reportType"))) {
				this.putIfCheck(map, "reportTo", part.get("reportTo"));
			}

			return true;
		}
		Object relationType = model.getValue("relation_type");
		// Any relation type other than "person", including null, takes the organization branch.
		Boolean person = "person".equals(relationType);
		Object reportType = model.getValue("report_type");
		Map<String, String> fields = new HashMap();
		if (person) {
			// With the new form, the display field is checked instead of the raw reference field.
			fields.put(enableNewPartRelationForm ? "ref_person_display" : "ref_person", ResManager.loadKDString("参照人", "PartAssistPlugin_3", "bos-wf-formplugin", new Object[0]));
			fields.put("report_type", ResManager.loadKDString("协作类型", "PartAssistPlugin_18", "bos-wf-formplugin", new Object[0]));
			fields.put("person_relation", ResManager.loadKDString("关系", "PartAssistPlugin_5", "bos-wf-formplugin", new Object[0]));
			if ("position".equals(reportType)) {
				fields.put("report_to", ResManager.loadKDString("汇报类型", "PartAssistPlugin_20", "bos-wf-formplugin", new Object[0]));
			}

			boolean passCheck = this.checkNull(model, fields);
			if (!passCheck) {
				return false;
			}

			IPageCache pageCache = this.getChildPageCache(formId);
			map.put("referencePerson", model.getValue("ref_person"));
			if (enableNewPartRelationForm) {
				map.put("referencePersonShowValue", model.getValue("ref_person_display"));
			}
			map.put("reportType", model.getValue("report_type"));
			map.put("personRelation", model.getValue("person_relation"));
			String valueShowText = "";
			if (pageCache != null) {
				valueShowText = this.getValueShowTextForRelation(model, pageCache, "person");
			} else {
				logger.debug("ChildPageCache is null! " + formId);
			}

			// Value and display text are both the composed description built by
			// getValueShowTextForRelation.
			map.put("valueshowtext", valueShowText);
			map.put("value", valueShowText);
			map.put("referenceOrg", model.getValue("ref_org_person"));
			if (enableNewPartRelationForm) {
				map.put("referenceOrgShowValue", model.getValue("ref_org_person_display"));
			}
			if ("position".equals(reportType)) {
				map.put("reportTo", model.getValue("report_to"));
				// For a position report type, the organization show value is overwritten with the
				// position display field, whether or not the new form is enabled.
				map.put("referenceOrgShowValue", model.getValue("ref_org_position_display"));
			}

			DynamicObjectCollection paramsColl = model.getEntryEntity("paramsentry");
			List<Map<String, String>> collaborationParams = new ArrayList();
			StringBuilder mustInputField = new StringBuilder();

			// Turns each parameter row into a map, with the name stored under both "number" and
			// "param". Rows marked must-input that have no mapping field are collected. Example: a
			// required row A without a mapping and a required row B with one give "A,", which is
			// trimmed at the last comma to "A" for the tip.
			for (DynamicObject d : paramsColl) {
				Map<String, String> m = new HashMap();
				m.put("number", d.getString(PARAMNAME));
				m.put("param", d.getString(PARAMNAME));
				m.put("paramType", d.getString("paramtype"));
				Boolean paramMustInput = d.getBoolean("paramustinput");
				String mappingField = d.getString("parammappingfield");
				if (paramMustInput && WfUtils.isEmpty(mappingField)) {
					mustInputField.append(d.getString(PARAMNAME)).append(',');
				}

				m.put("valueExpression", mappingField);
				m.put("valueFormat", d.getString("paramvalueformat"));
				m.put("description", d.getString("paramdesc"));
				m.put("entityObjectType", d.getString("entityobject"));
				collaborationParams.add(m);
			}

			if (mustInputField.length() > 0) {
				this.getView()
						.showTipNotification(String.format(
								ResManager.loadKDString("请填写“%s”。", "PartAssistPlugin_17", "bos-wf-formplugin", new Object[0]),
								mustInputField.substring(0, mustInputField.lastIndexOf(","))));
				return false;
			}

			map.put("collaborationParams", collaborationParams);
		} else {
			fields.put(enableNewPartRelationForm ? "ref_org_org_display" : "ref_org_org",
					ResManager.loadKDString("参照组织", "PartAssistPlugin_6", "bos-wf-formplugin", new Object[0]));
			fields.put("org_relation", ResManager.loadKDString("关系", "PartAssistPlugin_5", "bos-wf-formplugin", new Object[0]));
			boolean passCheck = this.checkNull(model, fields);
			if (!passCheck) {
				return false;
			}

			map.put("orgRelation", model.getValue("org_relation"));
			IPageCache pageCache = this.getChildPageCache(formId);
			String valueShowText = "";
			if (pageCache != null) {
				valueShowText = this.getValueShowTextForRelation(model, pageCache, "org");
			} else {
				logger.debug("ChildPageCache is null! " + formId);
			}

			map.put("valueshowtext", valueShowText);
			map.put("value", valueShowText);
			map.put("referenceOrg", model.getValue("ref_org_org"));
			if (enableNewPartRelationForm) {
				map.put("referenceOrgShowValue", model.getValue("ref_org_org_display"));
			}
		}

		// The relation type is stored for both branches so the parent can tell which field set
		// applies.
		map.put("relationType", relationType);
		return true;
	}

	/**
	 * Builds the display text as the reference caption, a localized connector word and the
	 * relation name. With the old form, the reference caption is looked up among the combo items
	 * cached in the child under the reference field's key. With the new form, the display field is
	 * used directly. If no relation item matches, only the reference part is returned. Callers
	 * have already checked that the relation field is non-empty, which the equals calls below rely
	 * on.
	 */
	private String getValueShowTextForRelation(IDataModel model, IPageCache pageCache, String relationType) {
		StringBuilder description = new StringBuilder();
		String relation = "org".equals(relationType) ? "org_relation" : "person_relation";

		if (!WfConfigurationUtil.isEnableNewPartRelationForm()) {
			String reference = "org".equals(relationType) ? "ref_org_org" : "ref_person";
			String referencePersonValue = (String) model.getValue(reference);
			List<ComboItem> personItems = SerializationUtils
					.fromJsonStringToList(pageCache.get(reference), ComboItem.class);
			Iterator iterator = personItems.iterator();

			while (iterator.hasNext()) {
				ComboItem item = (ComboItem) iterator.next();
				if (WfUtils.isNotEmpty(referencePersonValue) && referencePersonValue.equals(item.getValue())) {
					description.append(item.getCaption().getLocaleValue());
					break;
				}
			}
		} else {
			String reference = "org".equals(relationType) ? "ref_org_org_display" : "ref_person_display";
			description.append((String) model.getValue(reference));
		}

		String personRelationValue = (String) model.getValue(relation);
		String middleWord = ResManager.loadKDString("的", "PartAssistPlugin_7", "bos-wf-formplugin", new Object[0]);
		LocaleString nameLocal = null;
		if ("org".equals(relationType)) {
			List<ValueMapItem> comboVItems = SerializationUtils
					.fromJsonStringToList(pageCache.get("org_relation"), ValueMapItem.class);
			if (WfUtils.isNotEmptyForCollection(comboVItems)) {
				for (ValueMapItem c : comboVItems) {
					if (null != c && personRelationValue.equals(c.getValue())) {
						nameLocal = c.getName();
						if (null != nameLocal) {
							description.append(middleWord).append(nameLocal.getLocaleValue());
							break;
						}
					}
				}
			}
		} else {
			String reprotType = (String) model.getValue("report_type");
			// Person relation items are cached per report type. For example, report type
			// "position" reads the key "position.person_relation".
			String cacheKey = reprotType + "." + "person_relation";
			if (WfUtils.isNotEmpty(pageCache.get(cacheKey))) {
				List<ComboItem> comboItems = SerializationUtils
						.fromJsonStringToList(pageCache.get(cacheKey), ComboItem.class);
				if (WfUtils.isNotEmptyForCollection(comboItems)) {
					for (ComboItem c : comboItems) {
						if (null != c && personRelationValue.equals(c.getValue())) {
							// For the "self" relation, the connector word is dropped so the
							// caption directly follows the reference text.
							if ("self".equals(c.getValue())) {
								middleWord = "";
							}
							nameLocal = c.getCaption();
							if (null != nameLocal) {
								description.append(middleWord).append(nameLocal.getLocaleValue());
								break;
							}
						}
					}
				}
			}
		}
		return description.toString();
	}

	/**
	 * Role participant. It requires a role, stores its ID and localized name, and takes the
	 * business organization and dimension selections from the child's page cache. It passes when
	 * the organization field is enabled and set, or when the dimension selection is non-empty and
	 * not "{}"; because && binds before ||, these are the two alternatives. Example: organization
	 * enabled but empty, dimensions "{}", and two dimension names cached → the tip lists the
	 * reference organization and both names and asks for at least one.
	 */
	private boolean storeRoleData(String formId, Map<String, Object> map) {
		IDataModel model = this.getChildModel(formId);
		if (model == null) {
			Map<String, Object> part = (Map) this.getView().getFormShowParameter().getCustomParam("part");
			if (part == null || part.isEmpty() || !"role".equals(part.get("type"))) {
				this.getView()
						.showTipNotification(
								ResManager.loadKDString("当前参与人类型为“角色”，请设置具体的参与人。", "PartAssistPlugin_8",
										"bos-wf-formplugin", new Object[0]),
								Integer.valueOf(1500));
				return false;
			}

			this.putIfCheck(map, "orgUnitId", part.get("orgUnitId"));
			this.putIfCheck(map, "roleId", part.get("roleId"));
			this.putIfCheck(map, "businessOrgField", part.get("businessOrgField"));
			this.putIfCheck(map, "value", part.get("value"));
			this.putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
			return true;
		}
		Map<String, String> fields = new HashMap();
		fields.put("role", ResManager.loadKDString("角色", "PartAssistPlugin_9", "bos-wf-formplugin", new Object[0]));
		boolean passCheck = this.checkNull(model, fields);
		if (!passCheck) {
			return false;
		}

		DynamicObject role = (DynamicObject) model.getValue("role");
		map.put("roleId", this.getBaseDataId(role));
		map.put("value", WfUtils.getLocaleValue(role.getLocaleString("name")));
		Object businessOrgField = model.getValue("bos_org");
		IPageCache childPageCache = this.getChildPageCache(formId);
		if (childPageCache != null) {
			businessOrgField = childPageCache.get("bos_org");
			map.put("businessOrgField", businessOrgField);
			map.put("dimensionField", childPageCache.get("selectinfomap"));
		}

		// 已设置参照组织（启用时）或维度则通过，否则提示缺少的项
		String dimensions = (String) role.get("roledimension");
		Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos(dimensions);
		// When the role's dimension info carries no flag, the organization field counts as
		// enabled.
		Boolean isOrgFieldEnable = (Boolean) Optional.ofNullable(dimensionInfos.get("isOrgFieldEnable"))
				.orElseGet(() -> true);

		if (isOrgFieldEnable && !WfUtils.isEmptyString(map.get("businessOrgField"))
				|| !WfUtils.isEmptyString(map.get("dimensionField")) && !"{}".equals(map.get("dimensionField"))) {
			return true;
		}
		StringJoiner sj = new StringJoiner("、");
		if (isOrgFieldEnable) {
			sj.add(ResManager.loadKDString("参照组织", "PartAssistPlugin_26", "bos-wf-formplugin", new Object[0]));
		}
		List<RoleDimension> roledimensions = new ArrayList<>(4);
		// The dimension names for the tip come from this dialog's own page cache, not from the
		// child's.
		if (WfUtils.isNotEmptyString(getPageCache().get("partRoleDimension"))) {
			roledimensions = SerializationUtils.fromJsonStringToList(getPageCache().get("partRoleDimension"), RoleDimension.class);
			roledimensions.forEach(roledimension -> sj.add(roledimension.getName().toString()));
		}
		// When there is a choice of items, the "set at least one" tip is used; otherwise the
		// "cannot be empty" tip names the single missing item.
		if(isOrgFieldEnable&&WfUtils.isNotEmptyForCollection(roledimensions)) {
			getView().showTipNotification(String.format(
					ResManager.loadKDString("维度选项为%s，请至少设置一项。", "PartAssistPlugin_27", "bos-wf-formplugin", new Object[0]),
					sj.toString()));
		}else {
			getView().showTipNotification(
					ResManager.loadKDString("%s不能为空。", "PartAssistPlugin_28", "bos-wf-formplugin", new Object[] { sj.toString() }));
		}
		return false;
	}

	/**
	 * Accepts a base-data object, using its "id", or a raw Long; any other type fails on the cast.
	 * It returns null when WfUtils treats the ID as empty.
	 */
	private String getBaseDataId(Object bd) {
		String baseDataId = null;
		Long dataId = null;
		if (bd instanceof DynamicObject) {
			dataId = ((DynamicObject) bd).getLong("id");
		} else {
			dataId = (Long) bd;
		}

		if (WfUtils.isNotEmpty(dataId)) {
			baseDataId = dataId.toString();
		}

		return baseDataId;
	}

	/**
	 * Person participant. Duplicate primary keys are removed, keeping the first occurrence, and
	 * the keys are joined with commas. The 2000-character limit is checked before the trailing
	 * comma is removed, so the comma counts. Example: selected 11, 12, 11 gives "11,12,", length
	 * 6, which is stored as "11,12".
	 */
	private boolean storePersonData(String formId, Map<String, Object> map) {
		IDataModel model = this.getChildModel(formId);
		if (model == null) {
			Map<String, Object> part = (Map) this.getView().getFormShowParameter().getCustomParam("part");
			if (part == null || part.isEmpty() || !"person".equals(part.get("type"))) {
				this.getView().showTipNotification(
						ResManager.loadKDString("当前参与人类型为人员，未设置具体的参与人。", "PartAssistPlugin_11", "bos-wf-formplugin", new Object[0]),
						Integer.valueOf(1500));
				return false;
			}

			this.putIfCheck(map, "value", part.get("value"));
			this.putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
			return true;
		}
		String pageId = this.getPageCache().get("bos_usertreelistf7_part");
		BillList billList = (BillList) this.getView().getView(pageId).getControl("billlistap");
		ListSelectedRowCollection collectionRep = billList.getSelectedRows();
		ListSelectedRowCollection collection = new ListSelectedRowCollection();
		if (collectionRep != null && !collectionRep.isEmpty()) {
			Set<Long> pkSet = new HashSet(collectionRep.size());
			for (ListSelectedRow listSelectedRow : collectionRep) {
				if (!pkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
					pkSet.add((Long) listSelectedRow.getPrimaryKeyValue());
					collection.add(listSelectedRow);
				}
			}

		}
		if (collection.isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("当前参与人类型为人员，未设置具体的参与人。", "PartAssistPlugin_11", "bos-wf-formplugin", new Object[0]),
					Integer.valueOf(1500));
			return false;
		} else {
			StringBuilder value = new StringBuilder();

			for (ListSelectedRow row : collection) {
				value.append(row.getPrimaryKeyValue()).append(',');
			}

			int valueLength = value.length();
			if (valueLength > 0) {
				if (valueLength > 2000) {
					this.getView().showTipNotification(
							ResManager.loadKDString("当前设置“参与人”过多，超出长度最大限制：2000。请适当减少“参与人”设置数量。",
									"PartAssistPlugin_23", "bos-wf-formplugin", new Object[0]));
					return false;
				}

				value.deleteCharAt(value.length() - 1);
			}

			map.put("value", value.toString());
			return true;
		}
	}

	/**
	 * Plugin participant. It finds the child's plugin by class name and calls its public
	 * no-argument confirm method through reflection. The returned map is read for "value", "desc"
	 * and "msg". Any exception in the call is logged and makes the method return false.
	 */
	private boolean storePluginData(String formId, Map<String, Object> map) {
		IDataModel model = this.getChildModel(formId);
		if (model == null) {
			Map<String, Object> part = (Map) this.getView().getFormShowParameter().getCustomParam("part");
			if (part == null || part.isEmpty() || !"plugin".equals(part.get("type"))) {
				this.getView().showTipNotification(
						ResManager.loadKDString("当前参与人类型为“业务插件”，请设置具体的参与人。", "PartAssistPlugin_12",
								"bos-wf-formplugin", new Object[0]),
						Integer.valueOf(1500));
				return false;
			}

			this.putIfCheck(map, "value", part.get("value"));
			this.putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
			return true;
		}
		String pageId = this.getPageCache().get(formId);
		IFormView subView = this.getView().getView(pageId);
		FormViewPluginProxy pluginProxy = subView.getService(FormViewPluginProxy.class);
		IFormPlugin plugin = pluginProxy
				.getPlugin("kd.bos.workflow.design.plugin.WorkflowParticantForExternalInterfacePlugin");
		Map result = null;

		try {
			result = (Map) MethodUtils.invokeMethod(plugin, "confirm", new Object[0]);
		} catch (Exception e) {
			log.error(String.format("invoke WorkflowParticantForExternalInterfacePlugin confirm method error! %s",
					e.getMessage()));
			return false;
		}

		String value = (String) result.get("value");
		// An empty value means the child rejected the input, and its "msg" is shown as the tip.
		if (WfUtils.isEmpty(value)) {
			this.getView().showTipNotification((String) result.get("msg"));
			return false;
		} else {
			String desc = (String) result.get("desc");
			map.put("value", value);
			if (WfUtils.isNotEmpty(desc)) {
				map.put("valueshowtext", desc);
			} else {
				map.put("valueshowtext", ExternalInterfaceUtil.getFormattedShowValue(value));
			}

			// The description mirrors the display text, whichever source that came from.
			map.put("description", map.get("valueshowtext"));
			return true;
		}
	}

	/**
	 * Returns true at once when the condition checkbox is not ticked. needCondition also reports
	 * false when the type panel was never opened. Otherwise the rule comes either from the
	 * previous part or from the live rule panel.
	 */
	private boolean storeConditionRule(String formId, Map<String, Object> map) {
		if (!this.needCondition().booleanValue()) {
			return true;
		} else {
			IDataModel model = this.getChildModel(formId);
			if (model == null) {
				Map<String, Object> part = (Map) this.getView().getFormShowParameter().getCustomParam("part");
				if (part != null && !part.isEmpty()) {
					if (!this.containsCondition(part)) {
						this.getView()
								.showTipNotification(
										ResManager.loadKDString("条件规则存在错误，原因是未设置具体的条件规则。", "PartAssistPlugin_14",
												"bos-wf-formplugin", new Object[0]),
										Integer.valueOf(1500));
						return false;
					} else {
						this.putIfCheck(map, "conditionExpression", part.get("conditionExpression"));
						this.putIfCheck(map, "condrule", part.get("condrule"));
						this.putIfCheck(map, "condRuleId", part.get("condRuleId"));
						this.putIfCheck(map, "defaultCondition", part.get("defaultCondition"));
						this.putIfCheck(map, "condruleshowtext", part.get("condruleshowtext"));
						this.putIfCheck(map, "value", part.get("value"));
						this.putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
						return true;
					}
				} else {
					this.getView().showTipNotification(
							ResManager.loadKDString("条件规则存在错误，原因是未设置具体的条件规则。", "PartAssistPlugin_14", "bos-wf-formplugin", new Object[0]),
							Integer.valueOf(1500));
					return false;
				}
			} else {
				Boolean defaultCondition = (Boolean) model.getValue("defaultcondition");
				map.put("defaultCondition", defaultCondition);
				// A new ConditionalRulePlugin is bound to the rule panel's view, so its confirm
				// reads that panel's state. A String result means an error. A Map is an inline
				// rule. A ConditionalRuleEntityImpl is a stored rule and also provides its ID. Any
				// other result fails without a tip.
				ConditionalRulePlugin condRulePlugin = new ConditionalRulePlugin();
				String pageId = this.getPageCache().get(formId);
				condRulePlugin.setView(this.getView().getView(pageId));
				Object condRuleValue = condRulePlugin.confirm();
				if (condRuleValue instanceof String) {
					String tips = ResManager.loadKDString("条件规则存在错误，原因是未设置具体的条件规则。", "PartAssistPlugin_13",
							"bos-wf-formplugin", new Object[0]);
					this.getView().showTipNotification(tips);
					return false;
				} else {
					Map condRule;
					if (condRuleValue instanceof Map) {
						condRule = (Map) condRuleValue;
						map.put("condruleshowtext", condRule.get("showtext"));
						map.put("conditionExpression", condRule.get("expression"));
						map.put("condrule", condRule);
						return true;
					} else if (condRuleValue instanceof ConditionalRuleEntityImpl) {
						ConditionalRuleEntityImpl entity = (ConditionalRuleEntityImpl) condRuleValue;
						map.put("condruleshowtext", entity.getShowtext().toString());
						map.put("conditionExpression", entity.getExpression());
						map.put("condrule", ConditionalRuleConvertUtil.conditionalRuleToJson(entity));
						map.put("condRuleId", entity.getId());
						return true;
					} else {
						return false;
					}
				}
			}
		}
	}

	/**
	 * A default condition counts as a condition on its own. Otherwise a rule ID, a serialized rule
	 * or an expression is enough.
	 */
	private boolean containsCondition(Map<String, Object> part) {
		Boolean defaultCondition = (Boolean) part.get("defaultCondition");
		if (Boolean.TRUE.equals(defaultCondition)) {
			return true;
		} else {
			Object condRuleId = part.get("condRuleId");
			Object condRule = part.get("condrule");
			Object expression = part.get("conditionExpression");
			return condRuleId != null || condRule != null || expression != null;
		}
	}

	/**
	 * Stops at the first empty field in the map's iteration order, shows its label, and returns
	 * false. With a HashMap, which field is reported first among several empty ones follows hash
	 * order.
	 */
	private boolean checkNull(IDataModel model, Map<String, String> fields) {
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			String field = entry.getKey();
			if (WfUtils.isEmptyString(model.getValue(field))) {
				this.getView()
						.showTipNotification(String.format(
								ResManager.loadKDString("请填写“%s”。", "PartAssistPlugin_15", "bos-wf-formplugin", new Object[0]),
								entry.getValue()), Integer.valueOf(1500));
				return false;
			}
		}
		return true;
	}

	/**
	 * The openType parameter is compared against "managermentCenter", spelled exactly as set in
	 * buildFormShowParameter.
	 */
	protected boolean isOpenFromManagermentCenter() {
		String openTye = (String) this.getView().getFormShowParameter().getCustomParam("openType");
		return "managermentCenter".equals(openTye);
	}

	private IDataModel getChildModel(String childFormId) {
		IFormView view = this.getChildView(childFormId);
		return view == null ? null : view.getModel();
	}

	/**
	 * A child exists only after switchPanel has opened it and cached its page ID under its form
	 * ID.
	 */
	protected IFormView getChildView(String childFormId) {
		String pageId = this.getPageCache().get(childFormId);
		return pageId == null ? null : this.getView().getView(pageId);
	}

	/**
	 * Unlike getChildView, this method dereferences the view directly, so the cached page ID must
	 * still resolve to a view.
	 */
	private IPageCache getChildPageCache(String childFormId) {
		String pageId = this.getPageCache().get(childFormId);
		return pageId == null ? null : this.getView().getView(pageId).getService(IPageCache.class);
	}

	/**
	 * The condition checkbox on the type panel. When that panel was never opened, for example in
	 * direct edit mode, the result is false.
	 */
	private Boolean needCondition() {
		IDataModel model = this.getChildModel("wf_part_type");
		if (model == null) {
			return Boolean.FALSE;
		} else {
			Boolean needCondition = (Boolean) model.getValue("checkbox_condition");
			return needCondition;
		}
	}

	/**
	 * An empty number gives null. Otherwise the form ID comes from the participant model config
	 * registered under that number.
	 */
	private String getExtendFormIdByCfgNumber(String number) {
		String formId = null;
		if (WfUtils.isNotEmpty(number)) {
			formId = super.getRepositoryService().getParticipantModelCfgEntityByCfgNumber(number).getFormId();
		}

		return formId;
	}

	/**
	 * The configuration switch picks the new or the old relation form; getContainer maps both to
	 * the same container.
	 */
	private String getRelationFormId() {
		return WfConfigurationUtil.isEnableNewPartRelationForm() ? "wf_part_relation_new" : "wf_part_relation";
	}
}
