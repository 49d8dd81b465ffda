/*
 * Drives a dialog where the user picks one filter dimension value in one of three ways: a field of
 * the bill, a fixed base-data record chosen from a list picker, or an expression built in a
 * separate expression form. On creation it copies the caller's custom parameters into the page
 * cache, builds the bill-field combo from entity metadata and applies any preset choice. Later
 * handlers read those cache entries back. The picker and the expression form report back through
 * close callbacks that fill the model. Confirm packs the chosen name and value into a
 * FilterDimemsionParam and returns its string form to the parent view.
 */
package kd.bos.workflow.management.plugin.basedatafiltertools;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UserProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.converter.util.CollectionUtils;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType;
import kd.bos.workflow.engine.impl.cmd.task.CRRDimenTypeConstant;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.rule.util.ExpressionPropUtils;
import kd.bos.workflow.management.plugin.WfCustomReportRelationUtil;

public class FilterDimemsionsPlugin extends AbstractWorkflowPlugin {
    public static final String CANCEL = "cancel";
    public static final String CONFIRM = "confirm";
    private static final String DIMENSIONNUMBER = "dimensionNumber";
    private static final String CLOSECALLBACK_EXPR = "closecallbackexpr";
    private static final String PROP = "prop";
    private static final String CUSTOMPARAMS = "customParams";
    /**
     * Base-data numbers whose list picker gets an extra "enable = true" filter when the caller
     * supplies no filters; see addFilters.
     */
    private static final Set<String> F7_FILTERS = new HashSet<String>();
    /**
     * Field names of user properties that are skipped when user fields are turned into department
     * items, so fields named modifier or auditor never appear as options.
     */
    private static final Set<String> USERS_NEED_IGNORE = new HashSet<String>();

    static {
        USERS_NEED_IGNORE.add("modifier");
        USERS_NEED_IGNORE.add("auditor");
        F7_FILTERS.add("bos_org");
        F7_FILTERS.add("bos_user");
    }

    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{"cancel", "confirm", "constant_field", "express_field"});
    }

    /**
     * Runs once when the dialog's data is created and must run before any click or callback. It
     * fills the page-cache keys those handlers read: customParams, dimensionNumber, qfilters,
     * isMultiSelect and, through the extract methods, filterdimension.
     */
    public void afterCreateNewData(EventObject e) {
        IFormView view = this.getView();
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        // The whole parameter map is cached as JSON so setDefaultValue can later read the preset
        // expression; setCloseDataForExpression overwrites this entry after an expression is
        // chosen.
        this.getPageCache().put("customParams", SerializationUtils.toJsonString(customParams));
        String dimensionNumber = (String) customParams.get("filterdimension");
        String entraBill = (String) customParams.get("entityNumber");
        List<QFilter> qfilters = (List) customParams.get("qfilters");
        this.getPageCache().put("dimensionNumber", dimensionNumber);
        this.getPageCache().put("qfilters", SerializationUtils.toJsonString(qfilters));
        // A missing flag is stored as the text "false", so showDimenSelects finds a parseable
        // value.
        String isMultiSelect = customParams.get("isMultiSelect") == null ? String.valueOf(Boolean.FALSE) : String.valueOf(customParams.get("isMultiSelect"));
        this.getPageCache().put("isMultiSelect", isMultiSelect);
        List<ComboItem> dimensionItems = new ArrayList(3);
        // Org dimensions list org fields, user departments and, optionally, custom org items. Any
        // other dimension lists only base-data fields whose base entity equals the dimension
        // number. The "filterdimension" parameter holds the dimension number, while the page-cache
        // key of the same name holds the serialized combo items.
        if ("bos_org".equals(dimensionNumber)) {
            dimensionItems = this.extractOrgItemsFromEntity(entraBill);
        } else {
            dimensionItems = this.extractItemsFromEntity(entraBill, dimensionNumber);
        }

        // An empty result leaves the combo with the items the form design gives it.
        if (CollectionUtil.isNotEmpty(dimensionItems)) {
            ((ComboEdit) this.getControl("business_field")).setComboItems((List) dimensionItems);
        }

        // Captions and setting-type items are relabelled before the visible control is chosen. The
        // bill-field option is shown first, and updateControl switches to a preset option only
        // when all three preset values are present.
        this.updateControlName(customParams);
        this.updateComboxItemName(customParams);
        String showOption = CRRDimenTypeConstant.BUSINESSFIELD.getValue();
        this.showControl(showOption);
        this.updateControl(customParams);
    }

    /**
     * Rebuilds the setting-type combo only when a custom caption is given or the fixed-value
     * option must be hidden; otherwise the designed items stay. Each missing caption falls back to
     * its localized default text. Example: with only isHiddenFixedValue set to "true", the combo
     * gets two items, values "2" and "3", both with default captions.
     */
    private void updateComboxItemName(Map<String, Object> customParams) {
        String businessControlName = (String) customParams.get("businessControlName");
        String constantControlName = (String) customParams.get("constantControlName");
        String expressControlName = (String) customParams.get("expressControlName");
        boolean isHiddenFixedValue = false;
        if (customParams.get("isHiddenFixedValue") != null) {
            // Parsed from the value's text, so both a Boolean true and the string "true" hide the
            // option; any other text counts as false.
            isHiddenFixedValue = Boolean.parseBoolean(customParams.get("isHiddenFixedValue").toString());
        }

        if (!WfUtils.isEmpty(businessControlName) || !WfUtils.isEmpty(constantControlName) || !WfUtils.isEmpty(expressControlName) || isHiddenFixedValue) {
            ComboEdit settingTypeComBox = (ComboEdit) this.getControl("settingtype");
            List<ComboItem> items = new ArrayList(3);
            ComboItem businessItem = new ComboItem(WfUtils.isEmpty(businessControlName) ? ResManager.getLocaleString("单据字段", "WfFilterDimemsionsPlugin_2", "bos-wf-formplugin") : new LocaleString(businessControlName), "2");
            items.add(businessItem);
            if (!isHiddenFixedValue) {
                ComboItem constantItem = new ComboItem(WfUtils.isEmpty(constantControlName) ? ResManager.getLocaleString("固定值", "WfFilterDimemsionsPlugin_3", "bos-wf-formplugin") : new LocaleString(constantControlName), "1");
                items.add(constantItem);
            }

            ComboItem expressionItem = new ComboItem(WfUtils.isEmpty(expressControlName) ? ResManager.getLocaleString("表达式", "WfFilterDimemsionsPlugin_4", "bos-wf-formplugin") : new LocaleString(expressControlName), "3");
            items.add(expressionItem);
            settingTypeComBox.setComboItems(items);
        }

    }

    /**
     * Sets a custom caption on each input control whose caption parameter is non-empty; empty or
     * absent parameters leave the designed caption.
     */
    private void updateControlName(Map<String, Object> customParams) {
        String businessControlName = (String) customParams.get("businessControlName");
        String constantControlName = (String) customParams.get("constantControlName");
        String expressControlName = (String) customParams.get("expressControlName");
        if (WfUtils.isNotEmpty(businessControlName)) {
            ComboEdit businessField = (ComboEdit) this.getControl("business_field");
            businessField.setCaption(new LocaleString(businessControlName));
        }

        if (WfUtils.isNotEmpty(constantControlName)) {
            TextEdit constantField = (TextEdit) this.getControl("constant_field");
            constantField.setCaption(new LocaleString(constantControlName));
        }

        if (WfUtils.isNotEmpty(expressControlName)) {
            TextEdit expressField = (TextEdit) this.getControl("express_field");
            expressField.setCaption(new LocaleString(expressControlName));
        }

    }

    /**
     * Restores a previous choice. All three of radio_option, name_option and info_option must be
     * present; otherwise nothing is set and the bill-field control stays visible.
     */
    private void updateControl(Map<String, Object> customParams) {
        String radioOption = (String) customParams.get("radio_option");
        String nameOption = (String) customParams.get("name_option");
        String infoOption = (String) customParams.get("info_option");
        if (radioOption != null && nameOption != null && infoOption != null) {
            this.getModel().setValue("settingtype", radioOption);
            if (CRRDimenTypeConstant.CONSTANT.getValue().equals(radioOption)) {
                this.getModel().setValue("constant_field", nameOption);
                this.getModel().setValue("constant_info", infoOption);
            } else if (CRRDimenTypeConstant.BUSINESSFIELD.getValue().equals(radioOption)) {
                // For the bill-field option the name goes into business_info and the value into
                // the business_field combo. This is the reverse of the field order of the other
                // two options, and it matches how checkBeforeConfirm reads the fields back.
                this.getModel().setValue("business_info", nameOption);
                this.getModel().setValue("business_field", infoOption);
            } else if (CRRDimenTypeConstant.EXPRESSION.getValue().equals(radioOption)) {
                this.getModel().setValue("express_field", nameOption);
                this.getModel().setValue("express_info", infoOption);
            }

            // Shows only the control of the restored option; an unknown option value leaves the
            // current visibility as it is.
            this.showControl(radioOption);
        }

    }

    /**
     * Control keys are lower-cased before matching, so a key that differs only in case still
     * reaches its branch.
     */
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        switch (key) {
            case "cancel":
                this.getView().close();
                break;
            case "confirm":
                this.checkBeforeConfirm();
                break;
            // Clicking the fixed-value field opens the base-data list picker, and clicking the
            // expression field opens the expression editor; both return their result through
            // closedCallBack.
            case "constant_field":
                this.showDimenSelects();
                break;
            case "express_field":
                this.showExpressionForm();
        }

    }

    /**
     * Only the first entry of the change set is used, so a batch change acts on its first row's
     * new value.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        this.propertyChanged(propName, newValue);
    }

    /**
     * Changing the setting type switches the visible input, and changing the bill field copies the
     * matching caption into business_info.
     */
    private void propertyChanged(String propName, Object newValue) {
        switch (propName) {
            case "settingtype":
                this.showControl(newValue);
                break;
            case "business_field":
                this.changedBusinessField(newValue);
        }

    }

    /**
     * Looks up the chosen value among the combo items that the extract methods cached under
     * filterdimension, and copies its caption into business_info, which confirm uses as the
     * display name. If nothing is cached or no item matches, business_info keeps its old value.
     * Example: choosing "ENTI_org" writes the caption of the item with that value.
     */
    private void changedBusinessField(Object newValue) {
        String dimensStr = this.getPageCache().get("filterdimension");
        if (WfUtils.isNotEmpty(dimensStr)) {
            List<ComboItem> dimensionItems = SerializationUtils.fromJsonStringToList(dimensStr, ComboItem.class);
            if (CollectionUtils.isNotEmpty(dimensionItems)) {
                Iterator iterator = dimensionItems.iterator();

                while (iterator.hasNext()) {
                    ComboItem comboItem = (ComboItem) iterator.next();
                    String value = comboItem.getValue();
                    // The loop does not stop at a match; if several items shared a value, the last
                    // one's caption would be written.
                    if (newValue != null && StringUtils.equals(newValue.toString(), value)) {
                        this.getModel().setValue("business_info", comboItem.getCaption());
                    }
                }

            }
        }
    }

    /**
     * Makes exactly one of the three input controls visible for a known option value; any other
     * value, including null, changes nothing.
     */
    private void showControl(Object showOption) {
        if (CRRDimenTypeConstant.CONSTANT.getValue().equals(showOption)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"constant_field"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"business_field"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"express_field"});
        } else if (CRRDimenTypeConstant.BUSINESSFIELD.getValue().equals(showOption)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"constant_field"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"business_field"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"express_field"});
        } else if (CRRDimenTypeConstant.EXPRESSION.getValue().equals(showOption)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"constant_field"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"business_field"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"express_field"});
        }

    }

    /**
     * Opens the base-data list for the cached dimension number as a modal picker whose result
     * comes back under the action id "dimenselected". bos_user and bos_org each get their own form
     * list type; any other number uses BOS_LISTF7.
     */
    private void showDimenSelects() {
        String number = this.getPageCache().get("dimensionNumber");
        String qfiltersStr = this.getPageCache().get("qfilters");
        List<QFilter> qfilters = SerializationUtils.fromJsonString(qfiltersStr, List.class);
        String isMultiSelectStr = this.getPageCache().get("isMultiSelect");
        // An empty cached flag means single selection.
        Boolean isMultiSelect = WfUtils.isEmpty(isMultiSelectStr) ? Boolean.valueOf(false) : Boolean.valueOf(isMultiSelectStr);
        Object showParameter = null;
        if ("bos_user".equals(number)) {
            showParameter = WfCustomReportRelationUtil.createShowListForm(number, isMultiSelect.booleanValue(), BasedataFormListType.BOS_USERTREELISTF7.getNumber().intValue());
        } else if ("bos_org".equals(number)) {
            showParameter = WfCustomReportRelationUtil.createShowListForm(number, isMultiSelect.booleanValue(), BasedataFormListType.BOS_ADMINORGLISTF7.getNumber().intValue());
        } else {
            showParameter = WfCustomReportRelationUtil.createShowListForm(number, isMultiSelect.booleanValue(), BasedataFormListType.BOS_LISTF7.getNumber().intValue());
        }

        ((ListShowParameter) showParameter).getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack(this, "dimenselected");
        ((ListShowParameter) showParameter).setCloseCallBack(closeCallBack);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // Caller-supplied filters are used as they are. Only when none were given does addFilters
        // add the enabled-only filter, and only for bos_org and bos_user.
        if (CollectionUtil.isEmpty(qfilters)) {
            qfilters = new ArrayList();
            this.addFilters((List) qfilters, number);
        }

        listFilterParameter.setQFilters((List) qfilters);
        ((ListShowParameter) showParameter).setListFilterParameter(listFilterParameter);
        this.getView().showForm((FormShowParameter) showParameter);
    }

    /**
     * Dispatches on the action id given when each child form was opened; a null return value
     * changes nothing.
     */
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        if ("dimenselected".equals(actionId) && returnData != null) {
            this.setCloseDataForDimen(returnData);
        } else if ("closecallbackexpr".equals(actionId) && returnData != null) {
            this.setCloseDataForExpression(returnData);
        }

    }

    /**
     * Reads the chosen expression from the JSON string under the "prop" key. The display name
     * depends on parseType: "model" uses fullName and "proc" uses name. When the result is empty
     * it falls back to fullName, then to name. Example: parseType "proc" with no name but fullName
     * "A.B" shows "A.B".
     */
    private void setCloseDataForExpression(Object returnData) {
        Map<String, Object> dataMap = (HashMap) returnData;
        if (dataMap != null && !dataMap.isEmpty()) {
            String prop = (String) dataMap.get("prop");
            JSONObject propObj = SerializationUtils.fromJsonString(prop, JSONObject.class);
            String express = propObj.getString("expression");
            String parseType = propObj.getString("parseType");
            String name = "";
            if ("model".equals(parseType)) {
                name = propObj.getString("fullName");
            } else if ("proc".equals(parseType)) {
                name = propObj.getString("name");
            }

            if (WfUtils.isEmpty(name)) {
                name = Optional.ofNullable(propObj.getString("fullName")).orElseGet(() -> {
                    return propObj.getString("name");
                });
            }

            this.getModel().setValue("express_field", name);
            this.getModel().setValue("express_info", express);
            // These cache entries keep the last choice. The customParams entry is replaced by a
            // three-key map whose radio_option is the expression option, so setDefaultValue passes
            // this expression to the editor the next time it opens.
            this.getPageCache().put("express_field", SerializationUtils.toJsonString(express));
            HashMap<String, String> tempCustomParams = new HashMap();
            tempCustomParams.put("name_option", name);
            tempCustomParams.put("info_option", express);
            tempCustomParams.put("radio_option", CRRDimenTypeConstant.EXPRESSION.getValue());
            this.getPageCache().put("customParams", SerializationUtils.toJsonString(tempCustomParams));
        } else {
            // An empty map clears the data of the model entry named "dimenselected" and leaves the
            // expression fields unchanged.
            this.getModel().deleteEntryData("dimenselected");
        }

    }

    /**
     * Only the first selected row is used, even when the picker allows multiple selection; its
     * name becomes the shown text and its primary key the stored value. An empty selection clears
     * the model entry named "dimenselected".
     */
    private void setCloseDataForDimen(Object returnData) {
        List<ListSelectedRow> datas = (ListSelectedRowCollection) returnData;
        if (CollectionUtils.isNotEmpty(datas)) {
            ListSelectedRow data = datas.get(0);
            this.getModel().setValue("constant_field", data.getName());
            this.getModel().setValue("constant_info", data.getPrimaryKeyValue());
            // The whole selected row is cached as JSON under constant_field.
            this.getPageCache().put("constant_field", SerializationUtils.toJsonString(data));
        } else {
            this.getModel().deleteEntryData("dimenselected");
        }

    }

    /**
     * Validates and returns the choice. The setting type must be set. Then the option's name and
     * value fields are read, with the name as the second argument of setSelectInfo in every
     * branch. Both must be non-empty; otherwise a tip is shown and the dialog stays open.
     */
    private void checkBeforeConfirm() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The filterdimension show parameter is used as the entity number of the result when the
        // selection carries none.
        String entityNumber = (String) parameter.getCustomParam("filterdimension");
        String option = (String) this.getModel().getValue("settingtype");
        if (StringUtils.isEmpty(option)) {
            this.getView().showTipNotification(ResManager.loadKDString("设置方式不能为空。", "WfFilterDimemsionsPlugin_6", "bos-wf-formplugin", new Object[0]));
            return;
        }
        FilterDimemsionParam filter = new FilterDimemsionParam();
        if (CRRDimenTypeConstant.CONSTANT.getValue().equals(option)) {
            // Fixed-value fields can hold a non-string, such as the primary key stored by
            // setCloseDataForDimen, so they are converted with Objects.toString, which gives null
            // for a null value.
            filter.setSelectInfo(option, Objects.toString(this.getModel().getValue("constant_field"), null), Objects.toString(this.getModel().getValue("constant_info"), null));
        } else if (CRRDimenTypeConstant.BUSINESSFIELD.getValue().equals(option)) {
            filter.setSelectInfo(option, (String) this.getModel().getValue("business_info"), (String) this.getModel().getValue("business_field"));
        } else if (CRRDimenTypeConstant.EXPRESSION.getValue().equals(option)) {
            filter.setSelectInfo(option, (String) this.getModel().getValue("express_field"), (String) this.getModel().getValue("express_info"));
        }

        FilterDimemsionParam.SelectInfo selectInfo = filter.getSelectInfo();
        String parseInfo = selectInfo.getParseInfo();
        String showName = selectInfo.getShowName();
        if (!WfUtils.isEmpty(parseInfo) && !WfUtils.isEmpty(showName)) {
            if (WfUtils.isEmpty(selectInfo.getEntityNumber())) {
                selectInfo.setEntityNumber(entityNumber);
            }

            // The parent receives the string form of the selection info, and then the dialog
            // closes.
            this.getView().returnDataToParent(filter.getSelectInfo().toString());
            this.getView().close();
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("选项不能为空。", "WfFilterDimemsionsPlugin_5", "bos-wf-formplugin", new Object[0]));
        }
    }

    /**
     * Opens the expression editor "wf_valueexpression" under the action id "closecallbackexpr". It
     * passes the bill's entity number, the participant rule type, any BPMN model JSON from the
     * caller and the previously chosen expression.
     */
    private void showExpressionForm() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String modelJson = (String) showParameter.getCustomParam("bpmnModel");
        String entityNumber = (String) showParameter.getCustomParam("entityNumber");
        Map<String, Object> content = new HashMap();
        if (WfUtils.isNotEmpty(modelJson)) {
            content.put("bpmnModel", modelJson);
        }

        content.put("entityNumber", entityNumber);
        content.put("ruleType", ConditionalRuleType.participant);
        content.put("fromSubjectModelAndApp", "fromSubjectModelAndApp");
        this.setDefaultValue(content);
        FormShowParameter parameter = this.getShowParameter("closecallbackexpr", "wf_valueexpression", content);
        parameter.setCustomParam("filter", "filterF7");
        String sendEvt = (String) this.getView().getFormShowParameter().getCustomParam("referencePersonScene");
        // The participant expression scene comes from the caller's referencePersonScene parameter
        // and defaults to "partRelation".
        parameter.setCustomParam("participantExpScene", WfUtils.isNotEmpty(sendEvt) ? sendEvt : "partRelation");
        this.showForm(parameter);
    }

    /**
     * Reads the cached customParams written by afterCreateNewData or by setCloseDataForExpression.
     * Only when its radio_option is the expression option is info_option passed on as the starting
     * expression.
     */
    private void setDefaultValue(Map<String, Object> content) {
        String customParamsStr = this.getPageCache().get("customParams");
        JSONObject customParams = JSONObject.parseObject(customParamsStr);
        String radioOption = customParams.getString("radio_option");
        if (CRRDimenTypeConstant.EXPRESSION.getValue().equals(radioOption)) {
            String infoOption = customParams.getString("info_option");
            content.put("expression", infoOption);
        }

    }

    /**
     * Lists base-data fields of the bill whose base entity equals the dimension number, and caches
     * them under filterdimension for changedBusinessField. With an empty bill or dimension it
     * returns an empty list and caches nothing.
     */
    private List<ComboItem> extractItemsFromEntity(String entraBill, String dimensionNumber) {
        List<ComboItem> dimensionItems = new ArrayList();
        if (!WfUtils.isEmpty(entraBill) && !WfUtils.isEmpty(dimensionNumber)) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entraBill);
            this.extractItems(entityType, dimensionItems, dimensionNumber);
            this.getPageCache().put("filterdimension", SerializationUtils.toJsonString(dimensionItems));
            return dimensionItems;
        } else {
            return dimensionItems;
        }
    }

    /**
     * Builds org items for the bill and adds custom org items when the parent view's page cache
     * marks isAddMacro as "true"; the final list is cached under filterdimension. An empty bill
     * number returns an empty list without touching the cache.
     */
    private List<ComboItem> extractOrgItemsFromEntity(String entraBill) {
        List<ComboItem> dimensionItems = new ArrayList(3);
        if (WfUtils.isEmpty(entraBill)) {
            return dimensionItems;
        } else {
            dimensionItems = getOrgItems(entraBill);
            IFormView parentView = this.getView().getParentView();
            if (parentView != null && "true".equals(parentView.getPageCache().get("isAddMacro"))) {
                dimensionItems = this.addCustomOrgItems(dimensionItems);
            }

            this.getPageCache().put("filterdimension", SerializationUtils.toJsonString(dimensionItems));
            return dimensionItems;
        }
    }

    /**
     * For every custom org property and every existing item, appends a derived item: the caption
     * adds "-" and the property name, and the value adds "." and the property number. The
     * originals stay first. Example: two items and three properties give 2 + 6 = 8 items, and an
     * item "ENTI_org" with property number "p1" yields "ENTI_org.p1".
     */
    private java.util.List<ComboItem> addCustomOrgItems(java.util.List<ComboItem> orgItems) {
        java.util.List<java.util.Map<String, String>> customProps = ExpressionPropUtils.getCustomPropsByType("bos_org", "bos_org");
        java.util.List<ComboItem> newOrgItems = new ArrayList(orgItems);
        java.util.Iterator propIterator = customProps.iterator();

        while(propIterator.hasNext()) {
            java.util.Map<String, String> prop = (java.util.Map) propIterator.next();
            java.util.Iterator itemIterator = orgItems.iterator();

            while(itemIterator.hasNext()) {
                ComboItem item = (ComboItem)itemIterator.next();
                String name = item.getCaption().getLocaleValue();
                String value = item.getValue();
                String newName = name + "-" + prop.get("name");
                String newValue = value + "." + prop.get("number");
                newOrgItems.add(new ComboItem(new LocaleString(newName), newValue));
            }
        }

        return newOrgItems;
    }

    /**
     * Adds a combo item for each BasedataProp or MulBasedataProp of the type whose base entity id
     * equals dimensionNumber. Main-entity items use the localized bill prefix and the value prefix
     * "ENTI_". An entry type uses its display name plus "-", and "ENTRY_" plus its name and ".".
     * Example: field "approver" on the main entity gives the value "ENTI_approver". Only direct
     * properties of the given type are scanned.
     */
    private void extractItems(DynamicObjectType entityType, List<ComboItem> dimensionItems, String dimensionNumber) {
        String namePrefix = ResManager.loadKDString("单据-", "PartRelationPlugin_1", "bos-wf-formplugin");
        String valuePrefix = "ENTI_";
        if (entityType instanceof EntryType) {
            namePrefix = entityType.getDisplayName().getLocaleValue() + "-";
            valuePrefix = "ENTRY_" + entityType.getName() + ".";
        }

        Iterator iterator = entityType.getProperties().iterator();

        while (true) {
            while (true) {
                IDataEntityProperty item;
                // The do-while skips ahead to the next base-data property and returns once the
                // iterator is exhausted.
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    item = (IDataEntityProperty) iterator.next();
                } while (!(item instanceof BasedataProp) && !(item instanceof MulBasedataProp));

                ComboItem cbbItem = null;
                String value = item.getName();
                String baseEntityId = null;
                if (item instanceof BasedataProp) {
                    baseEntityId = ((BasedataProp) item).getBaseEntityId();
                }

                if (item instanceof MulBasedataProp) {
                    baseEntityId = ((MulBasedataProp) item).getBaseEntityId();
                }

                if (baseEntityId != null && baseEntityId.equals(dimensionNumber)) {
                    LocaleString name = item.getDisplayName();
                    String orignalName = name.getLocaleValue();
                    // A missing display name leaves only the prefix as the caption.
                    String newName = namePrefix + (WfUtils.isNotEmpty(orignalName) ? orignalName : "");
                    String newValue = valuePrefix + value;
                    cbbItem = new ComboItem(new LocaleString(newName), newValue);
                    dimensionItems.add(cbbItem);
                }
            }
        }
    }

    /**
     * Adds the enabled-only filter for numbers in F7_FILTERS; other numbers get no filter.
     */
    private void addFilters(List<QFilter> qFilters, String number) {
        if (F7_FILTERS.contains(number)) {
            qFilters.add(new QFilter("enable", "=", Boolean.TRUE));
        }

    }

    /**
     * Collects org items from the main entity, then from each entry's item type in property order,
     * so main-entity items come first. Entries are searched one level deep only. The entry calls
     * pass a null prefix, which is replaced by the entry's display name when the item type is an
     * EntryType.
     */
    public static List<ComboItem> getOrgItems(String entraBill) {
        MainEntityType mainEntity = EntityMetadataCache.getDataEntityType(entraBill);
        List<ComboItem> fieldItems = extractOrgItemsFromEntityCacheForPartRole(mainEntity, ResManager.loadKDString("单据-", "PartRolePlugin_1", "bos-wf-formplugin"));
        Map<String, LocaleString> fieldMap = extractOrgMapFromEntityCacheForPartRole(mainEntity, ResManager.loadKDString("单据-", "PartRolePlugin_1", "bos-wf-formplugin"));
        Iterator iterator = mainEntity.getProperties().iterator();

        while (iterator.hasNext()) {
            IDataEntityProperty prop = (IDataEntityProperty) iterator.next();
            if (prop instanceof EntryProp) {
                fieldItems.addAll(extractOrgItemsFromEntityCacheForPartRole(((EntryProp) prop).getDynamicCollectionItemPropertyType(), (String) null));
                fieldMap.putAll(extractOrgMapFromEntityCacheForPartRole(((EntryProp) prop).getDynamicCollectionItemPropertyType(), (String) null));
            }
        }

        return fieldItems;
    }

    // Collects org fields, plus the department ("dpt") of user fields, as combo items.
    protected static List<ComboItem> extractOrgItemsFromEntityCacheForPartRole(DynamicObjectType entityType, String prefix) {
        List<ComboItem> items = new ArrayList();
        if (null != entityType) {
            DataEntityPropertyCollection properties = entityType.getProperties();
            // A null type, or one with no properties, yields an empty list.
            if (null != properties && properties.size() > 0) {
                String namePrefix = prefix;
                String valuePrefix = "ENTI_";
                if (entityType instanceof EntryType) {
                    namePrefix = entityType.getDisplayName().getLocaleValue() + "-";
                    valuePrefix = "ENTRY_" + entityType.getName() + ".";
                }

                String newName = null;
                String newValue = null;
                boolean isOrgPropExist = false;
                boolean isBasedataPropForOrg = false;
                boolean isBasedataPropForUser = false;
                BasedataProp itemProp = null;
                String itemPropValue = null;
                LocaleString itemPropNameLocal = null;
                String itemPropName = null;
                String orgPropName = null;
                String orgPropValue = null;
                MainEntityType mainEntityForUser = null;
                DataEntityPropertyCollection propertiesForUser = null;
                EntryType typeForUser = null;
                DataEntityPropertyCollection propertiesForUserEntry = null;
                OrgProp orgPropForUser = null;
                Iterator propertyIterator = properties.iterator();

                while (propertyIterator.hasNext()) {
                    IDataEntityProperty item = (IDataEntityProperty) propertyIterator.next();
                    isOrgPropExist = false;
                    itemPropValue = item.getName();

                    // Org fields, meaning OrgProp or BasedataProp on bos_org, become one item
                    // each. A user field, meaning UserProp or BasedataProp on bos_user, becomes an
                    // item only when it is not named modifier or auditor and its base entity has
                    // an entry "entryentity" containing an OrgProp named "dpt". All other
                    // properties are skipped.
                    isBasedataPropForOrg = item instanceof BasedataProp && "bos_org".equals(((BasedataProp) item).getBaseEntityId());
                    if (!(item instanceof OrgProp) && !isBasedataPropForOrg) {
                        isBasedataPropForUser = item instanceof BasedataProp && "bos_user".equals(((BasedataProp) item).getBaseEntityId());
                        if (!(item instanceof UserProp) && !isBasedataPropForUser) {
                            continue;
                        }

                        if (!USERS_NEED_IGNORE.contains(itemPropValue)) {
                            itemProp = (BasedataProp) item;
                            // The user field's base entity metadata is loaded to find the
                            // department field of its "entryentity" entry.
                            mainEntityForUser = EntityMetadataCache.getDataEntityType(itemProp.getBaseEntityId());
                            if (null != mainEntityForUser) {
                                propertiesForUser = mainEntityForUser.getProperties();
                                if (null != propertiesForUser && propertiesForUser.size() > 0) {
                                    Iterator userPropIterator = propertiesForUser.iterator();

                                    label105:
                                    while (true) {
                                        while (true) {
                                            if (!userPropIterator.hasNext()) {
                                                break label105;
                                            }

                                            IDataEntityProperty prop = (IDataEntityProperty) userPropIterator.next();
                                            if (prop instanceof EntryProp && "entryentity".equals(((EntryProp) prop).getName())) {
                                                typeForUser = (EntryType) ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                                                if (null == typeForUser) {
                                                    // Leaving the inner loop here only restarts it, so
                                                    // scanning continues with the next user property;
                                                    // the labelled break ends the scan when the user
                                                    // properties run out.
                                                    break;
                                                }

                                                propertiesForUserEntry = typeForUser.getProperties();
                                                if (propertiesForUserEntry == null || propertiesForUserEntry.size() <= 0) {
                                                    break;
                                                }

                                                Iterator entryPropIterator = propertiesForUserEntry.iterator();

                                                while (entryPropIterator.hasNext()) {
                                                    IDataEntityProperty propForEntry = (IDataEntityProperty) entryPropIterator.next();
                                                    if (propForEntry instanceof OrgProp) {
                                                        orgPropForUser = (OrgProp) propForEntry;
                                                        if (null != orgPropForUser && "dpt".equals(orgPropForUser.getName())) {
                                                            isOrgPropExist = true;
                                                            orgPropName = orgPropForUser.getDisplayName().getLocaleValue();
                                                            orgPropValue = typeForUser.getName() + "." + orgPropForUser.getName();
                                                            // Stops at the first "dpt" field of the entry; the
                                                            // remaining user properties are still scanned to the
                                                            // end.
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (isOrgPropExist) {
                                itemPropNameLocal = item.getDisplayName();
                                itemPropName = itemPropNameLocal.getLocaleValue();
                                // Example: user field "applier" captioned "Applicant", whose user
                                // entity has "entryentity.dpt" captioned "Department", gives the
                                // caption prefix + "Applicant.Department" and the value
                                // "ENTI_applier.entryentity.dpt".
                                newName = namePrefix + (WfUtils.isNotEmpty(itemPropName) ? itemPropName : "") + '.' + (WfUtils.isNotEmpty(orgPropName) ? orgPropName : "");
                                newValue = valuePrefix + itemPropValue + '.' + orgPropValue;
                            }
                        }
                    } else {
                        // Example: org field "org" captioned "Org" on the main entity gives the
                        // caption prefix + "Org" and the value "ENTI_org".
                        isOrgPropExist = true;
                        orgPropName = item.getDisplayName().getLocaleValue();
                        orgPropValue = item.getName();
                        newName = namePrefix + (WfUtils.isNotEmpty(orgPropName) ? orgPropName : "");
                        newValue = valuePrefix + orgPropValue;
                    }

                    // isOrgPropExist is reset for each property, so a user field without a
                    // department adds nothing, even though newName and newValue still hold the
                    // previous item's text.
                    if (isOrgPropExist) {
                        items.add(new ComboItem(new LocaleString(newName), newValue));
                    }
                }
            }
        }

        return items;
    }

    /**
     * Walks the same properties as extractOrgItemsFromEntityCacheForPartRole but returns a map
     * from item value to caption. For user fields it differs: every entry of the user entity is
     * searched, and every OrgProp in it counts, not just "dpt" in "entryentity".
     */
    protected static Map<String, LocaleString> extractOrgMapFromEntityCacheForPartRole(DynamicObjectType entityType, String prefix) {
        Map<String, LocaleString> items = new HashMap();
        if (null != entityType) {
            DataEntityPropertyCollection properties = entityType.getProperties();
            if (null != properties && properties.size() > 0) {
                String namePrefix = prefix;
                String valuePrefix = "ENTI_";
                if (entityType instanceof EntryType) {
                    namePrefix = entityType.getDisplayName().getLocaleValue() + "-";
                    valuePrefix = "ENTRY_" + entityType.getName() + ".";
                }

                String newName;
                String newValue = null;
                boolean isOrgPropExist = false;
                boolean isBasedataPropForOrg = false;
                boolean isBasedataPropForUser = false;
                BasedataProp itemProp = null;
                String itemPropValue = null;
                LocaleString itemPropNameLocal = null;
                String itemPropName = null;
                String orgPropName = null;
                String orgPropValue = null;
                MainEntityType mainEntityForUser = null;
                DataEntityPropertyCollection propertiesForUser = null;
                EntryType typeForUser = null;
                DataEntityPropertyCollection propertiesForUserEntry = null;
                OrgProp orgPropForUser = null;
                newName = null;
                Iterator propertyIterator = properties.iterator();

                while (propertyIterator.hasNext()) {
                    IDataEntityProperty item = (IDataEntityProperty) propertyIterator.next();
                    isOrgPropExist = false;
                    itemPropValue = item.getName();

                    isBasedataPropForOrg = item instanceof BasedataProp && "bos_org".equals(((BasedataProp) item).getBaseEntityId());
                    if (!(item instanceof OrgProp) && !isBasedataPropForOrg) {
                        isBasedataPropForUser = item instanceof BasedataProp && "bos_user".equals(((BasedataProp) item).getBaseEntityId());
                        if (!(item instanceof UserProp) && !isBasedataPropForUser) {
                            continue;
                        }

                        if (!USERS_NEED_IGNORE.contains(itemPropValue)) {
                            itemProp = (BasedataProp) item;
                            mainEntityForUser = EntityMetadataCache.getDataEntityType(itemProp.getBaseEntityId());
                            if (null != mainEntityForUser) {
                                propertiesForUser = mainEntityForUser.getProperties();
                                if (null != propertiesForUser && propertiesForUser.size() > 0) {
                                    Iterator userPropIterator = propertiesForUser.iterator();

                                    // With no break in these loops, each later entry or OrgProp
                                    // overwrites orgPropName and orgPropValue, so the last OrgProp
                                    // found supplies the department part.
                                    while (userPropIterator.hasNext()) {
                                        IDataEntityProperty prop = (IDataEntityProperty) userPropIterator.next();
                                        if (prop instanceof EntryProp) {
                                            typeForUser = (EntryType) ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                                            if (null != typeForUser) {
                                                propertiesForUserEntry = typeForUser.getProperties();
                                                if (null != propertiesForUserEntry && propertiesForUserEntry.size() > 0) {
                                                    Iterator entryPropIterator = propertiesForUserEntry.iterator();

                                                    while (entryPropIterator.hasNext()) {
                                                        IDataEntityProperty propForEntry = (IDataEntityProperty) entryPropIterator.next();
                                                        if (propForEntry instanceof OrgProp) {
                                                            orgPropForUser = (OrgProp) propForEntry;
                                                            if (null != orgPropForUser) {
                                                                isOrgPropExist = true;
                                                                orgPropName = orgPropForUser.getDisplayName().getLocaleValue();
                                                                orgPropValue = typeForUser.getName() + "." + orgPropForUser.getName();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (isOrgPropExist) {
                                itemPropNameLocal = item.getDisplayName();
                                itemPropName = itemPropNameLocal.getLocaleValue();
                                newName = namePrefix + (WfUtils.isNotEmpty(itemPropName) ? itemPropName : "") + '.' + (WfUtils.isNotEmpty(orgPropName) ? orgPropName : "");
                                newValue = valuePrefix + itemPropValue + '.' + orgPropValue;
                            }
                        }
                    } else {
                        isOrgPropExist = true;
                        orgPropName = item.getDisplayName().getLocaleValue();
                        orgPropValue = item.getName();
                        newName = namePrefix + (WfUtils.isNotEmpty(orgPropName) ? orgPropName : "");
                        newValue = valuePrefix + orgPropValue;
                    }

                    if (isOrgPropExist) {
                        // Keyed by value, so a duplicate value replaces the earlier caption.
                        items.put(newValue, new LocaleString(newName));
                    }
                }
            }
        }

        return items;
    }
}
