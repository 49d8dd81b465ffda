/*
 * Builds a confirmation form for importing node templates and returns one chosen strategy per
 * template to the form that opened it. The template list and the group names arrive as custom show
 * parameters, and every method reads them again from there. getEntityType registers three
 * properties for each template number. loadCustomControlMetas and beforeBindData both build the
 * same panel tree through creatFlexAndEntryEntity, grouped by getGroupAndNodesMap. createNewData
 * presets the combos, and click collects them. The property names, control keys and data keys all
 * come from the same format strings with the template number, so they must stay in step across
 * these methods.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;

/**
 * 节点模板导入信息
 */
public class NodetTemplateImportInfoPlugin extends AbstractWorkflowPlugin {
    /**
     * 动态加载的panel
     */
    private static final String KEY_MYFIELDCONTAINER = "contentpanel";
    /**
     * 确定按钮
     */
    private static final String BTNOK = "btnok";
    /**
     * 页面展示的节点模板信息
     */
    private static final String NODETEMPLATEINFO = "nodeTemplateInfo";
    /**
     * 页面展示的节点模板组信息
     */
    private static final String NODETEMPLATEGROUPINFO = "nodeTemplateGroupInfo";
    /**
     * 边框样式
     */
    private static final String BORDERSTYLR = "1px #cccccc solid";
    /**
     * 最外层flex panel key格式化string,即flex panel的key
     */
    private static final String OUTERMOSTFLEXKEY = "flex_%s";
    /**
     * 每一个单独的flex panel key 格式化string,即每个单独的flex panel的key
     */
    private static final String SINGLEFLEXKEY = "flex2_%s";
    /**
     * 第一个label的key格式化string,即第一个label的key
     */
    private static final String FIRSTLABLEKEY = "label1_%s";
    /**
     * 第二个label key格式化string,即第二个label的key
     */
    private static final String SECONDLABLEKEY = "label2_%s";
    /**
     * combo字段key格式化string,即combo的key
     */
    private static final String COMBOKEY = "combo_%s";

    @Override
    public void registerListener(EventObject e) {
        // Without this registration, click() is never called for the OK button.
        this.addClickListeners(new String[]{BTNOK});
    }

    /**
     * Sends client-side layout metadata for the dynamic controls: an entry whose id is the content
     * panel and whose items are the generated group panels.
     */
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        FormShowParameter parameter = (FormShowParameter) e.getSource();
        List<Map<String, Object>> nodeTemplateInfos = (List<Map<String, Object>>) parameter.getCustomParam(NODETEMPLATEINFO);
        Map<String, ILocaleString> nodeTemplateGroupInfos = (Map<String, ILocaleString>) parameter.getCustomParam(NODETEMPLATEGROUPINFO);
        // With a null or empty list, only an error notification is shown and no items are added,
        // so the content panel stays empty.
        if (nodeTemplateInfos == null || nodeTemplateInfos.isEmpty()) {
            getView().showErrorNotification(ResManager.loadKDString("无数据，请检查导入文件。", "NodetTemplateImportInfoPlugin_1", "bos-wf-formplugin", new Object[0]));
            return;
        }
        Map<String, List<Map<String, Object>>> groupAndNodesMap = getGroupAndNodesMap(nodeTemplateInfos);
        Map<String, Object> flexApMap = new HashMap<>();
        FlexPanelAp flexPanelAp = creatFlexAndEntryEntity(groupAndNodesMap, nodeTemplateGroupInfos);
        flexApMap.put("id", KEY_MYFIELDCONTAINER);
        // Only the items of the generated wrapper panel are sent, so the group panels become
        // direct children of the content panel and the wrapper itself is never shown.
        flexApMap.put("items", flexPanelAp.createControl().get("items"));
        e.getItems().add(flexApMap);
    }

    /**
     * 构造节点模板信息
     */
    private FlexPanelAp creatFlexAndEntryEntity(Map<String, List<Map<String, Object>>> groupAndNodesMap, Map<String, ILocaleString> nodeTemplateGroupInfos) {
        // Builds one collapsible flex panel per group, each with one bordered row per template. A
        // row holds a "name(number)" label and an error label, and a strategy combo when the
        // template has a number. Groups appear in HashMap iteration order, not input order; rows
        // keep their input order within a group.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");
        Set<Map.Entry<String, List<Map<String, Object>>>> groupAndNodesMapEntyrSet = groupAndNodesMap.entrySet();
        for (Map.Entry<String, List<Map<String, Object>>> groupAndNode : groupAndNodesMapEntyrSet) {
            String key = groupAndNode.getKey();
            List<Map<String, Object>> nodeTemplates = groupAndNode.getValue();
            FlexPanelAp flexPanel = new FlexPanelAp();
            flexPanel.setKey(String.format(OUTERMOSTFLEXKEY, key));
            // The lookup key is the String.valueOf form of groupId from getGroupAndNodesMap, so
            // the group info map must be keyed by those same strings.
            ILocaleString nodeTemplateGroup = LocaleString.fromMap(nodeTemplateGroupInfos.get(key));
            // The default name is the Chinese value, else the English one; if both are empty, the
            // first non-empty value among the supported languages is used. Example: zh_CN empty
            // and en "Finance" gives "Finance".
            String defaultName = WfUtils.isEmpty(nodeTemplateGroup.getLocaleValue_zh_CN()) ? nodeTemplateGroup.getLocaleValue_en() : nodeTemplateGroup.getLocaleValue_zh_CN();
            if (WfUtils.isEmpty(defaultName)) {
                for (Lang lang : WfMultiLangUtils.getSupportLangs()) {
                    if (WfUtils.isNotEmpty(nodeTemplateGroup.get(lang.toString()))) {
                        defaultName = nodeTemplateGroup.get(lang.toString());
                        break;
                    }
                }
            }
            // Every supported language gets a title, and blank languages fall back to the default
            // name. Example: supported zh_CN and en, with only en = "Finance", sets both to
            // "Finance".
            LocaleString groupName = new LocaleString();
            for (Lang lang : WfMultiLangUtils.getSupportLangs()) {
                String groupNameLang = nodeTemplateGroup.get(lang.toString());
                groupNameLang = WfUtils.isEmpty(groupNameLang) ? defaultName : groupNameLang;
                groupName.setItem(lang.toString(), groupNameLang);
            }
            flexPanel.setName(groupName);
            // Grow and shrink of 0 keep the group panel at its content size instead of stretching
            // or squeezing it in the flex layout.
            flexPanel.setGrow(0);
            flexPanel.setShrink(0);
            flexPanel.setCollapsible(true);
            for (Map<String, Object> nodeTemplate : nodeTemplates) {
                final String templateNumber = (String) nodeTemplate.get("number");
                ILocaleString templateName = LocaleString.fromMap((Map<String, String>) (nodeTemplate.get("name")));
                FlexPanelAp flexPanel2 = new FlexPanelAp();
                // The row key carries the template number, so two templates with the same number
                // would produce clashing keys.
                flexPanel2.setKey(String.format(SINGLEFLEXKEY, templateNumber));
                flexPanel2.setName(LocaleString.fromMap(nodeTemplateGroupInfos.get(key)));
                Style style = new Style();
                Border border = new Border();
                border.setBottom(BORDERSTYLR);
                border.setLeft(BORDERSTYLR);
                border.setRight(BORDERSTYLR);
                border.setTop(BORDERSTYLR);
                style.setBorder(border);
                Padding padding = new Padding();
                padding.setLeft("36px");
                padding.setRight("0px");
                style.setPadding(padding);
                // The position in the group's list decides the margin: every row after the first
                // is pulled up 1px, so its top border overlaps the bottom border of the row above.
                // This gives a single 1px line instead of a 2px seam. Example: the second row has
                // index 1 and gets the margin.
                int index = nodeTemplates.indexOf(nodeTemplate);
                if (index > 0) {
                    Margin margin = new Margin();
                    margin.setTop("-1px");
                    style.setMargin(margin);
                }
                flexPanel2.setStyle(style);
                //设置flexp panl的对齐方式，
                flexPanel2.setAlignContent("center");
                flexPanel2.setAlignItems("center");
                // Fixed 796px by 40px row; the label, error and combo widths below are percentages
                // of this width.
                flexPanel2.setWidth(new LocaleString("796px"));
                flexPanel2.setHeight(new LocaleString("40px"));
                LabelAp nameAndNumberLabel = new LabelAp();
                nameAndNumberLabel.setId(String.format(FIRSTLABLEKEY, templateNumber));
                nameAndNumberLabel.setKey(String.format(FIRSTLABLEKEY, templateNumber));
                ILocaleString name = new LocaleString();
                // The fallback name is the locale string's default text. If that is empty, the
                // zh_CN item is used, else the first non-empty supported-language value.
                String glName = templateName.toString();
                if (WfUtils.isEmpty(glName)) {
                    if (!WfUtils.isNotEmpty(templateName.getItem("zh_CN"))) {
                        for (Lang supportLang : WfUtils.getSupportLangs()) {
                            String templateNameSupportLang = WfMultiLangUtils.getValueFromLocalString(templateName, supportLang.toString());
                            if (WfUtils.isNotEmpty(templateNameSupportLang)) {
                                glName = templateNameSupportLang;
                                break;
                            }
                        }
                    } else {
                        glName = templateName.getItem("zh_CN");
                    }
                }
                // Label text per language is "name(number)", for example name "Approve" and number
                // "N01" give "Approve(N01)". Languages without a name use the fallback name.
                for (Lang supportLang : WfUtils.getSupportLangs()) {
                    String templateNameSupportLang = WfMultiLangUtils.getValueFromLocalString(templateName, supportLang.toString());
                    templateNameSupportLang = WfUtils.isEmpty(templateNameSupportLang) ? glName : templateNameSupportLang;
                    name.put(supportLang.toString(), String.format("%s(%s)", templateNameSupportLang, templateNumber));
                }
                nameAndNumberLabel.setName(LocaleString.fromMap(name));
                nameAndNumberLabel.setWidth(new LocaleString("32%"));
                nameAndNumberLabel.setFontSize(12);
                flexPanel2.getItems().add(nameAndNumberLabel);
                LabelAp errorInfoLabel = new LabelAp();
                errorInfoLabel.setId(String.format(SECONDLABLEKEY, templateNumber));
                errorInfoLabel.setKey(String.format(SECONDLABLEKEY, templateNumber));
                errorInfoLabel.setWidth(new LocaleString("45%"));
                errorInfoLabel.setAutoTextWrap(true);
                errorInfoLabel.setFontSize(12);
                // A missing error message gives an empty label rather than a null name.
                String errorMessage = nodeTemplate.get("errorMessage") == null ? "" : (String) nodeTemplate.get("errorMessage");
                errorInfoLabel.setName(new LocaleString(errorMessage));
                errorInfoLabel.setForeColor("#FFAB43");
                Style style2 = new Style();
                Margin margin2 = new Margin();
                margin2.setLeft("22px");
                margin2.setRight("22px");
                style2.setMargin(margin2);
                errorInfoLabel.setStyle(style2);
                flexPanel2.getItems().add(errorInfoLabel);
                logger.debug(String.format("NodetTemplateImportInfoPlugin:number is %s", nodeTemplate.get("number")));
                // Rows without a number get no combo. click() skips entries whose number is empty,
                // so they never reach the returned map.
                if (nodeTemplate.get("number") != null) {
                    FieldAp strategyField = new FieldAp();
                    strategyField.setId(String.format(COMBOKEY, templateNumber));
                    strategyField.setKey(String.format(COMBOKEY, templateNumber));
                    strategyField.setFieldStyle(2);
                    strategyField.setHeight(new LocaleString("25px"));
                    strategyField.setWidth(new LocaleString("15%"));
                    strategyField.setFireUpdEvt(true);
                    strategyField.setShowTitle(Boolean.FALSE);
                    Style style3 = new Style();
                    Margin margin3 = new Margin();
                    margin3.setBottom("0px");
                    margin3.setLeft("0px");
                    margin3.setRight("0px");
                    margin3.setTop("0px");
                    style3.setMargin(margin3);
                    strategyField.setStyle(style3);
                    final ComboField strategyCombo = new ComboField();
                    strategyCombo.setId(String.format(COMBOKEY, templateNumber));
                    strategyCombo.setKey(String.format(COMBOKEY, templateNumber));
                    // The combo is mandatory, so a row cannot be left without a strategy.
                    strategyCombo.setMustInput(Boolean.TRUE);
                    String errorType = (String) nodeTemplate.get("errorType");
                    LocaleString ignoreMessage = new LocaleString(ResManager.loadKDString("忽略", "NodetTemplateImportInfoPlugin_3", "bos-wf-formplugin", new Object[0]));
                    String ignore = "ignore";
                    // The options depend on errorType. "numberSame" offers cover or ignore. A
                    // group-and-name or bill-and-name clash offers ignore only. Any other value,
                    // including null, offers add or ignore. The stored values "cover", "add" and
                    // "ignore" are the strings that createNewData presets and click() returns.
                    if ("numberSame".equals(errorType)) {
                        List<ComboItem> items = new ArrayList<>(2);
                        ComboItem coverComboItem = new ComboItem(0, new LocaleString(ResManager.loadKDString("覆盖", "NodetTemplateImportInfoPlugin_2", "bos-wf-formplugin", new Object[0])), "cover");
                        items.add(coverComboItem);
                        ComboItem ignoreComboItem = new ComboItem(1, ignoreMessage, ignore);
                        items.add(ignoreComboItem);
                        strategyCombo.setItems(items);
                    } else if ("groupAndNameSame".equals(errorType) || "billAndNameSame".equals(errorType)) {
                        List<ComboItem> items = new ArrayList<>(2);
                        ComboItem ignoreComboItem = new ComboItem(0, ignoreMessage, ignore);
                        items.add(ignoreComboItem);
                        strategyCombo.setItems(items);
                    } else {
                        List<ComboItem> items = new ArrayList<>(2);
                        ComboItem addComboItem = new ComboItem(0, new LocaleString(ResManager.loadKDString("新增", "NodetTemplateImportInfoPlugin_4", "bos-wf-formplugin", new Object[0])), "add");
                        items.add(addComboItem);
                        ComboItem ignoreComboItem = new ComboItem(1, ignoreMessage, ignore);
                        items.add(ignoreComboItem);
                        strategyCombo.setItems(items);
                    }
                    // The field and the field control share the key combo_<number>, which is also
                    // the name of the ComboProp registered in registDynamicProps; this is how the
                    // control binds to model data.
                    strategyField.setField((Field) strategyCombo);
                    flexPanel2.getItems().add(strategyField);
                }
                flexPanel.getItems().add(flexPanel2);
            }
            headPanelAp.getItems().add(flexPanel);
        }
        return headPanelAp;
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        // The original entity type is cloned, and the new properties are added to the clone only.
        // A CloneNotSupportedException is wrapped in a KDException.
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()),
                    new Object[0]);
        }
        FormShowParameter parameter = getView().getFormShowParameter();
        List<Map<String, Object>> nodeTemplateInfos = (List<Map<String, Object>>) parameter.getCustomParam(NODETEMPLATEINFO);
        Map<String, List<Map<String, Object>>> groupAndNodesMap = getGroupAndNodesMap(nodeTemplateInfos);
        Set<Map.Entry<String, List<Map<String, Object>>>> groupAndNodesMapEntrySet = groupAndNodesMap.entrySet();
        for (Map.Entry<String, List<Map<String, Object>>> groupAndNodes : groupAndNodesMapEntrySet) {
            List<Map<String, Object>> nodeTemplates = groupAndNodes.getValue();
            for (Map<String, Object> nodeTemplate : nodeTemplates) {
                String number = (String) nodeTemplate.get("number");
                // Properties are registered for every template, including those without a number,
                // whose keys then end in "null".
                registDynamicProps(newMainType, number);
            }
        }
        // Replacing the entity type lets the model store values under the dynamic keys that
        // createNewData and click() use.
        e.setNewEntityType(newMainType);
    }

    private void registDynamicProps(MainEntityType newMainType, String number) {
        // Registers the three simple properties, named like the two labels and the combo of one
        // row, so the data model accepts values under those names.
        TextProp nameAndNumberText = new TextProp();
        nameAndNumberText.setName(String.format(FIRSTLABLEKEY, number));
        newMainType.registerSimpleProperty(nameAndNumberText);
        TextProp errorInfoText = new TextProp();
        errorInfoText.setName(String.format(SECONDLABLEKEY, number));
        newMainType.registerSimpleProperty(errorInfoText);
        ComboProp strategyCombo = new ComboProp();
        strategyCombo.setName(String.format(COMBOKEY, number));
        newMainType.registerSimpleProperty(strategyCombo);
    }

    /**
     * 获取分组和节点模板的对应关系
     *
     * @param nodeTemplateInfos 相关数据
     * @return 分组和节点模板的对应关系
     */
    private Map<String, List<Map<String, Object>>> getGroupAndNodesMap(List<Map<String, Object>> nodeTemplateInfos) {
        // Groups templates by String.valueOf(groupId), so a null groupId becomes the key "null".
        // Example: groupIds 1, 2, 1 for templates a, b, c give "1" → [a, c] and "2" → [b].
        Map<String, List<Map<String, Object>>> result = new HashMap<>(nodeTemplateInfos.size());
        for (Map<String, Object> nodeTemplateInfo : nodeTemplateInfos) {
            String groupId = String.valueOf(nodeTemplateInfo.get("groupId"));
            List<Map<String, Object>> nodeTemplates = result.get(groupId);
            if (nodeTemplates == null) {
                nodeTemplates = new ArrayList<>();
                result.put(groupId, nodeTemplates);
            }
            nodeTemplates.add(nodeTemplateInfo);
        }
        return result;
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Rebuilds the same panel tree on the server side and adds its runtime controls to the
        // content panel.
        FormShowParameter parameter = getView().getFormShowParameter();
        List<Map<String, Object>> nodeTemplateInfos = (List<Map<String, Object>>) parameter.getCustomParam(NODETEMPLATEINFO);
        Map<String, ILocaleString> nodeTemplateGroupInfos = (Map<String, ILocaleString>) parameter.getCustomParam(NODETEMPLATEGROUPINFO);
        Map<String, List<Map<String, Object>>> groupAndNodesMap = getGroupAndNodesMap(nodeTemplateInfos);
        FlexPanelAp dynamicPanel = creatFlexAndEntryEntity(groupAndNodesMap, nodeTemplateGroupInfos);
        Container myFldPanel = (Container) getView().getControl(KEY_MYFIELDCONTAINER);
        myFldPanel.getItems().addAll(((Container) dynamicPanel.buildRuntimeControl()).getItems());
        // Indexing the added controls lets later getControl lookups find the dynamic keys.
        getView().createControlIndex(myFldPanel.getItems());
    }

    /**
     * 修改下拉框属性
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        // For any key starting with "combo_", the view gets a ComboEdit bound to it, which covers
        // the combos created at runtime.
        String key = e.getKey();
        if (key.startsWith("combo_")) {
            final ComboEdit comboEdit = new ComboEdit();
            comboEdit.setKey(key);
            comboEdit.setView(getView());
            e.setControl(comboEdit);
        }
    }

    /**
     * Creates the form's data entity from the model's entity type, which includes the dynamic
     * properties. It presets each combo: "numberSame" → cover, empty errorType → add, group- or
     * bill-name clash → ignore. Any other errorType is left unset. Each preset equals the first
     * option of that row's list.
     */
    public void createNewData(BizDataEventArgs e) {
        FormShowParameter parameter = getView().getFormShowParameter();
        List<Map<String, Object>> nodeTemplateInfos = (List<Map<String, Object>>) parameter.getCustomParam(NODETEMPLATEINFO);
        Map<String, List<Map<String, Object>>> groupAndNodesMap = getGroupAndNodesMap(nodeTemplateInfos);
        Set<Map.Entry<String, List<Map<String, Object>>>> groupAndNodesMapEntyrSet = groupAndNodesMap.entrySet();
        DynamicObject dataEntity = new DynamicObject(getModel().getDataEntityType());
        for (Map.Entry<String, List<Map<String, Object>>> groupAndNode : groupAndNodesMapEntyrSet) {
            List<Map<String, Object>> nodeTemplates = groupAndNode.getValue();
            for (Map<String, Object> nodeTemplate : nodeTemplates) {
                String templateNumber = (String) nodeTemplate.get("number");
                String errorType = (String) nodeTemplate.get("errorType");
                if ("numberSame".equals(errorType)) {
                    dataEntity.set(String.format(COMBOKEY, templateNumber), "cover");
                } else if (WfUtils.isEmpty(errorType)) {
                    dataEntity.set(String.format(COMBOKEY, templateNumber), "add");
                } else if ("groupAndNameSame".equals(errorType) || "billAndNameSame".equals(errorType)) {
                    dataEntity.set(String.format(COMBOKEY, templateNumber), "ignore");
                }
            }
        }
        e.setDataEntity(dataEntity);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (key.equals(BTNOK)) {
            // 校验权限
            if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), ProcessInstancePluginUtil.getPermissionAppId(getView()), "wf_nodetemplatelibrary", "4730fc9f000003ae")) {
                getView().showTipNotification(ResManager.loadKDString("您没有“导入”的权限。", "NodeTemplateLibraryTablePlugin_21", "bos-wf-formplugin", new Object[0]));
                return;
            }
            FormShowParameter parameter = getView().getFormShowParameter();
            List<Map<String, Object>> nodeTemplateInfos = (List<Map<String, Object>>) parameter.getCustomParam(NODETEMPLATEINFO);
            // Maps template number to the chosen strategy; a repeated number keeps the last value
            // read.
            Map<String, String> resultMap = new HashMap<>(nodeTemplateInfos.size());
            Set<String> treatmentStrategys = new HashSet<>(nodeTemplateInfos.size());
            for (Map<String, Object> nodeTemplateInfo : nodeTemplateInfos) {
                String templateNumber = (String) nodeTemplateInfo.get("number");
                if (WfUtils.isEmpty(templateNumber)) {
                    continue;
                }
                // Reads the combo value from the model under combo_<number>; an unset combo gives
                // null.
                String treatmentStrategy = getModel().getValue(String.format(COMBOKEY, templateNumber)) == null ? null : (String) getModel().getValue(String.format(COMBOKEY, templateNumber));
                treatmentStrategys.add(treatmentStrategy);
                resultMap.put(templateNumber, treatmentStrategy);
            }
            // Only the set of distinct strategies is checked. Removing "ignore" leaves it empty
            // when every row is ignored, and then nothing is returned. Example: {ignore, cover}
            // becomes {cover}, so the import goes ahead. A null strategy stays in the set and
            // counts as not ignored.
            treatmentStrategys.remove("ignore");
            if (treatmentStrategys.isEmpty()) {
                getView().showTipNotification(ResManager.loadKDString("没有需要新建或覆盖的节点模板。", "NodetTemplateImportInfoPlugin_5", "bos-wf-formplugin", new Object[0]));
                return;
            }
            // The returned map includes the ignored entries as well; the parent receives every
            // numbered template with its strategy.
            getView().returnDataToParent(resultMap);
            getView().close();
        }
    }
}
