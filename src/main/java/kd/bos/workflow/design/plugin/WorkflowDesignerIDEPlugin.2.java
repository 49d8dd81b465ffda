package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.aimodeling.layout.ElkLayoutEngine;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.proctpl.plugin.WorkflowSaveAsProcTemplatePlugin;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

import org.apache.commons.beanutils.MethodUtils;

/**
 * Workflow designer IDE plugin. Builds the JSON layout for the stencil sidebar
 * (categories, panels, stencil items and labels), and handles the click and
 * item-click events of the designer toolbar and sidebar.
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {

    /**
     * Builds a clickable fold or unfold vector icon for a category, taking 15% of the row width.
     */
    private JSONObject getFoldIconJson(DynamicObject category, String key, String fontClass) {
        String number = category.getString("number");
        JSONObject foldIcon = new JSONObject();
        foldIcon.put("showStyle", Integer.valueOf(0));
        foldIcon.put("clickable", Boolean.valueOf(true));
        foldIcon.put("type", "vector");
        foldIcon.put("text-align", "center");
        foldIcon.put("fontClass", fontClass);
        foldIcon.put("fs", "16px");
        // For example, key "fold" and number "A01" give "fold_A01_category". click() relies on
        // this prefix form.
        foldIcon.put("id", String.format("%s_%s_category", new Object[]{key, number}));
        JSONObject style = new JSONObject();
        JSONObject margin = new JSONObject();
        margin.put("b", "0px");
        margin.put("t", "16px");
        margin.put("l", "4px");
        margin.put("r", "0px");
        style.put("m", margin);
        foldIcon.put("s", style);
        JSONObject width = new JSONObject();
        setLocaleProperties(width, "15%");
        foldIcon.put("w", width);
        foldIcon.put("fc", "#B2B2B2");
        return foldIcon;
    }

    private JSONObject getWholePanel(String number) {
        JSONObject categoryPanel = new JSONObject();
        // For example, number "A01" gives id "group_A01".
        categoryPanel.put("id", String.format("group_%s", new Object[]{number}));
        categoryPanel.put("type", "flexpanel");
        categoryPanel.put("wr", Boolean.valueOf(true));
        categoryPanel.put("gr", "1");
        categoryPanel.put("dr", "row");
        JSONObject width = new JSONObject();
        setLocaleProperties(width, "100%");
        categoryPanel.put("w", width);
        return categoryPanel;
    }

    /**
     * Builds the bold, clickable category caption. The cstyles value is stored as given.
     */
    private JSONObject getCategoryLable(DynamicObject category) {
        JSONObject categoryLable = new JSONObject();
        JSONObject style = new JSONObject();
        JSONObject margin = new JSONObject();
        margin.put("b", "0px");
        margin.put("t", "12px");
        margin.put("l", "12px");
        margin.put("r", "0px");
        style.put("m", margin);
        categoryLable.put("s", style);
        categoryLable.put("showStyle", Integer.valueOf(0));
        categoryLable.put("clickable", Boolean.valueOf(true));
        categoryLable.put("type", "label");
        categoryLable.put("fs", "14px");
        categoryLable.put("fw", "bold");
        categoryLable.put("gr", "0");
        categoryLable.put("sk", "1");
        String number = category.getString("number");
        // The "label" prefix is what makes click() ignore clicks on this label.
        categoryLable.put("id", String.format("%s_%s_category", new Object[]{"label", number}));
        JSONObject caption = new JSONObject();
        ILocaleString name = category.getLocaleString("name");
        for (Lang lang : WfUtils.getSupportLangs()) {
            // Each supported language falls back to the default name text when its own value is
            // empty. getCategoryNodeJSON uses the same rule.
            caption.put(lang.toString(), WfUtils.isEmpty((String) name.get(lang.toString())) ? name.toString() : name.get(lang.toString()));
        }
        categoryLable.put("caption", caption);
        String csstyles = "eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cblxuJCB7XG5tYXgtd2lkdGggOiAxMDBweDtcbsKgfVxuIFxuIn0=";
        categoryLable.put("cstyles", csstyles);
        return categoryLable;
    }

    private JSONObject getCategoryNodeJSON(DynamicObject category) {
        JSONObject categoryNodePanel = new JSONObject();
        categoryNodePanel.put("type", "flexpanel");
        String number = category.getString("number");
        // The id is "<number>_category", which is the value click() derives from the fold icon
        // ids.
        categoryNodePanel.put("id", String.format("%s_category", new Object[]{number}));
        JSONObject text = new JSONObject();
        JSONObject height = new JSONObject();
        JSONObject width = new JSONObject();
        ILocaleString name = category.getLocaleString("name");
        for (Lang lang : WfUtils.getSupportLangs()) {
            text.put(lang.toString(), WfUtils.isEmpty((String) name.get(lang.toString())) ? name.toString() : name.get(lang.toString()));
            width.put(lang.toString(), "100%");
        }
        categoryNodePanel.put("text", text);
        categoryNodePanel.put("h", height);
        categoryNodePanel.put("w", width);
        JSONObject style = new JSONObject();
        JSONObject padding = new JSONObject();
        padding.put("l", "5px");
        padding.put("r", "0px");
        padding.put("b", "15px");
        style.put("p", padding);
        JSONObject border = new JSONObject();
        border.put("b", "1px_solid_#e5e5e5");
        style.put("b", border);
        categoryNodePanel.put("s", style);
        categoryNodePanel.put("wr", Boolean.valueOf(true));
        categoryNodePanel.put("gr", "1");
        categoryNodePanel.put("dr", "row");
        categoryNodePanel.put("bc", "#FFFFFF");
        return categoryNodePanel;
    }

    /**
     * Returns null, meaning no extra filter, when the HR extension class cannot be created or the
     * call fails in any way. The one exception is a KDBizException thrown inside the extension.
     * Then the message is shown and a filter that matches no rows is returned, so nothing is
     * listed instead of everything.
     */
    protected QFilter getNodeTemplateFilter(DesignerEntity designerEntity) {
        QFilter filter = null;
        String clazz = "kd.bos.ext.hr.wf.plugin.ActivityWFDesignerExtendPlugin";
        String method = "getActivityIds";
        Object plugin = null;
        try {
            plugin = TypesContainer.createInstance(clazz);
        } catch (Exception e) {
            log.info(e.getMessage());
        }
        try {
            if (plugin == null) {
                log.debug(String.format("%s not found.", new Object[]{clazz}));
                return filter;
            }
            GraphModel graphModel = getGraphModel();
            Map<String, Object> properties = null;
            if (graphModel != null) {
                // The live graph is preferred. Only when it is absent are the start properties
                // parsed from the stored resource JSON.
                properties = graphModel.getCellProperties("node_1");
            } else {
                String json = getRepositoryService().getResourceById(designerEntity.getResourceId()).getData();
                JSONObject data = JSON.parseObject(json);
                properties = data.getJSONObject("properties");
            }
            Object value = "";
            List<Map<String, Object>> variables = (List) BpmnModelUtil.getProperty(properties, String.format("%s.%s", new Object[]{"variableGroup", "variables"}));
            // The first variable named "hr_scheme" wins. If none is found, an empty string is
            // passed to the extension.
            if (variables != null && !variables.isEmpty())
                for (Map<String, Object> variable : variables) {
                    if ("hr_scheme".equals(variable.get("name"))) {
                        value = variable.get("defaultvalue");
                        break;
                    }
                }
            // The method is looked up by name through reflection, so renaming getActivityIds in
            // the extension class silently turns this into the null-filter path. Only a Collection
            // result becomes a filter. Any other return type leaves the filter null.
            Object result = MethodUtils.invokeMethod(plugin, method, value);
            if (result instanceof Collection) {
                filter = new QFilter("bizidentification", "in", result);
            }
        } catch (InvocationTargetException e) {
            log.error(String.format("Invoke %s's %s Error! %s", new Object[]{clazz, method, WfUtils.getExceptionStacktrace(e)}));
            if (e.getTargetException() instanceof KDBizException) {
                getView().showTipNotification(e.getTargetException().getMessage());
                // The filter "1 != 1" is never true, so the template query returns no rows.
                filter = new QFilter("1", "!=", Integer.valueOf(1));
            }
        } catch (Exception e) {
            log.error(String.format("Invoke %s's %s Error! %s", new Object[]{clazz, method, WfUtils.getExceptionStacktrace(e)}));
        }
        return filter;
    }

    protected void initStencils(String groupKey, JSONArray stencils, JSONArray confPanels, Set<String> types, List<StencilConfig> configs) {
        // Null or empty configs add no pair panels at all.
        if (configs == null || configs.isEmpty()) {
            return;
        }

        JSONArray nodes = new JSONArray();
        for (int i = 0; i < configs.size(); i++) {
            // Configs are grouped two per row. A new pair panel is opened on every even index and
            // named by that index. For example, 5 configs give pairpanel_g_0, pairpanel_g_2 and
            // pairpanel_g_4, and the last one holds a single stencil. Null or invisible configs
            // still use up a slot, so a pair panel can end up with one item or none.
            if (i % 2 == 0) {
                nodes = new JSONArray();
                String panelId = String.format("pairpanel_%s_%s", new Object[]{groupKey, Integer.valueOf(i)});

                JSONObject pairPanel = createStencilPairPanel(panelId);
                pairPanel.put("items", nodes);
                stencils.add(pairPanel);
            }

            StencilConfig stencilConfig = configs.get(i);
            if (stencilConfig != null) {
                initStencil(nodes, confPanels, types, stencilConfig);
            }
        }
    }

    /**
     * Builds the row container that holds up to two stencils, stretched to the full width.
     */
    protected JSONObject createStencilPairPanel(String panelId) {
        JSONObject pairPanel = new JSONObject();
        pairPanel.put("id", panelId);
        pairPanel.put("type", "flexpanel");
        pairPanel.put("gr", "1");
        pairPanel.put("dr", "row");
        pairPanel.put("ai", "stretch");
        JSONObject width = new JSONObject();
        setLocaleProperties(width, "100%");
        pairPanel.put("w", width);

        return pairPanel;
    }

    /**
     * Invisible configs add nothing: no stencil, no config panel and no type entry.
     */
    private void initStencil(JSONArray stencils, JSONArray confPanels, Set<String> types, StencilConfig config) {
        if (!config.isVisible()) {
            return;
        }
        log.debug("IDE Sidebar add stencil: " + config.getId());
        stencils.add(getStencilJSON(config.getId(), config.getStencilName(), config.getImage()));
        // A null confPanels is allowed. The stencil is still added and its type recorded.
        if (confPanels != null) {
            confPanels.add(getConfigureFlexJSON(config.getId()));
        }
        types.add(config.getId());
    }

    protected void addOtherConfigPanel(JSONArray confPanels, Set<String> types) {
        // Set.add returns false for a type already registered by a stencil, so each of these
        // panels is added at most once.
        if (types.add("SequenceFlow")) {
            confPanels.add(getConfigureFlexJSON("SequenceFlow"));
        }

        if (types.add("SSCImageUpload")) {
            confPanels.add(getConfigureFlexJSON("SSCImageUpload"));
        }

        if (types.add("Diagram")) {
            confPanels.add(getConfigureFlexJSON("Diagram"));
        }
    }

    protected JSONObject getStencilJSON(String type, String name, String imgPath) {
        JSONObject stencil = new JSONObject();
        JSONObject style = new JSONObject();
        JSONObject margin = new JSONObject();
        margin.put("b", "0px");
        margin.put("t", "12px");
        margin.put("l", "5%");
        margin.put("r", "0px");
        JSONObject padding = new JSONObject();
        padding.put("b", "0px");
        padding.put("t", "12px");
        padding.put("l", "0px");
        padding.put("r", "0px");
        JSONObject border = new JSONObject();
        border.put("c", "#EDF4F8");
        style.put("p", padding);
        style.put("m", margin);
        style.put("b", border);
        stencil.put("s", style);
        stencil.put("ai", "center");
        // The panel id is the raw stencil type. The image and label inside use keys derived from
        // the type.
        stencil.put("id", type);
        JSONObject text = new JSONObject();
        setLocaleProperties(text, name);
        stencil.put("text", text);
        stencil.put("wr", Boolean.valueOf(true));
        stencil.put("type", "flexpanel");
        stencil.put("items", getStencilItems(type, name, imgPath));
        stencil.put("dr", "column");
        stencil.put("bc", "#F4F8FC");
        JSONObject width = new JSONObject();
        // Two stencils at 40% width plus a 5% left margin each fill 90% of the pair row.
        setLocaleProperties(width, "40%");
        stencil.put("w", width);
        stencil.put("wr", "unset");
        log.debug(String.format("getStencilJSON: %s %s", new Object[]{type, name}));
        return stencil;
    }

    protected JSONArray getStencilItems(String type, String name, String imgPath) {
        JSONArray items = new JSONArray();
        JSONObject image = new JSONObject();
        image.put("showStyle", Integer.valueOf(0));
        JSONObject width = new JSONObject();
        setLocaleProperties(width, "20px");
        image.put("w", width);
        image.put("imageKey", imgPath);
        image.put("clickable", Boolean.valueOf(true));
        JSONObject height = new JSONObject();
        setLocaleProperties(height, "20px");
        image.put("h", height);
        image.put("id", DesignerModelUtil.getStencilImageKey(type));
        JSONObject text = new JSONObject();
        // The localized "%s节点" template has the stencil name substituted into it, which produces
        // the image's text.
        setLocaleProperties(text, String.format(

                ResManager.loadKDString("%s节点", "WorkflowDesignerIDEPlugin_1", "bos-wf-formplugin", new Object[0]), new Object[]{name}));
        image.put("text", text);
        image.put("type", "image");
        JSONObject label = new JSONObject();
        label.put("showStyle", Integer.valueOf(0));
        JSONObject caption = new JSONObject();
        setLocaleProperties(caption, name);
        label.put("caption", caption);
        label.put("id", DesignerModelUtil.getStencilLabelKey(type));
        // Caption and text share one JSONObject, so a change to one changes both.
        label.put("text", caption);
        label.put("fs", "12px");
        label.put("type", "label");
        label.put("text-align", "center");
        label.put("gr", "0");
        label.put("sk", "0");
        JSONObject lableWidth = new JSONObject();
        setLocaleProperties(lableWidth, "50px");
        label.put("w", lableWidth);
        JSONObject style = new JSONObject();
        JSONObject padding = new JSONObject();
        padding.put("t", "8px");
        padding.put("b", "8px");
        style.put("p", padding);
        label.put("s", style);

        items.add(image);
        items.add(label);
        return items;
    }

    @Override
    public void click(EventObject evt) {
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        //折叠/展开图标:切换分类面板及对应图标的显示
        if (key.startsWith("unfold_")) {
            String value = key.replace("unfold_", "");
            String incon = "fold_" + value;
            getView().setVisible(Boolean.TRUE, new String[]{incon});
            getView().setVisible(Boolean.FALSE, new String[]{value, key});
            return;
        }
        if (key.startsWith("fold_")) {
            String value = key.replace("fold_", "");
            String incon = "unfold_" + value;
            getView().setVisible(Boolean.FALSE, new String[]{key});
            getView().setVisible(Boolean.TRUE, new String[]{value, incon});
            return;
        }
        //label 类型的key不处理
        if (key.startsWith("label")) {
            return;
        }
        switch (key) {
            case "save":
                save(true);
                break;
            case "publish":
                publish();
                break;
            case "processsetup":
                showProcessConfigure();
                break;
            case "checkbtn":
                check();
                break;
            case "autotest":
                // This permission check is repeated for "item_autotest" in itemClick, so keep the
                // two copies in step. parseLong throws if the user id is not numeric.
                if (!PermissionServiceHelper.hasSpecificPerm(
                        Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(),
                        "wf_model", "1//JGEENPGO0")) {
                    getView().showTipNotification(
                            ResManager.loadKDString("您没有流程的“模拟测试”权限。", "WorkflowDesignerIDEPlugin_24",
                                    "bos-wf-formplugin", new Object[0]));
                    return;
                }
                // The model is published or updated only when the save returns a non-null result.
                if (null != save(false)) {
                    publishOrUpdateModel();
                }
                break;
            case "hiddenvector":
                getView().setVisible(Boolean.FALSE,
                        new String[]{"hiddenvector", "flexpanelap1"});
                getView().setVisible(Boolean.TRUE, new String[]{"showvector"});
                break;
            case "showvector":
                getView().setVisible(Boolean.TRUE,
                        new String[]{"hiddenvector", "flexpanelap1"});
                getView().setVisible(Boolean.FALSE, new String[]{"showvector"});
                break;
            case "refreshicon":
                // 刷新
                refreshStencilsPanel();
                break;
            default:
                // The regex removes the first "image" or "label" found anywhere in the key. For
                // example, "imageX" becomes "X". A key with neither word is passed on unchanged.
                key = key.replaceFirst("image|label", "");
                addNodeToDiagram(key);
                break;
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case "exportimage":
                exportImage();
                break;
            case "saveastemplate":
                saveAsTemplate();
                break;
            case "item_save":
                save(true);
                break;
            case "item_publish":
                publish();
                break;
            case "item_checkbtn":
                check();
                break;
            case "item_autotest":
                if (!PermissionServiceHelper.hasSpecificPerm(
                        Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(),
                        "wf_model", "1//JGEENPGO0")) {
                    getView().showTipNotification(
                            ResManager.loadKDString("您没有流程的“模拟测试”权限。", "WorkflowDesignerIDEPlugin_24",
                                    "bos-wf-formplugin", new Object[0]));
                    return;
                }
                if (null != save(false)) {
                    publishOrUpdateModel();
                }
                break;
            case "gtpdemo":
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("wfgptdemo");
                parameter.getOpenStyle().setTargetKey("_submaintab_");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCustomParam("pageId", getView().getPageId());
                String modelId = (String) getView().getFormShowParameter().getCustomParam("id");
                // currentModelId is passed only when the designer was opened with a non-empty id.
                if (WfUtils.isNotEmpty(modelId))
                    parameter.setCustomParam("currentModelId", modelId);
                getView().showForm(parameter);
                break;
            case "item_close":
                getView().close();
                break;
            case "autolayout":
                // ELK自动布局
                ElkLayoutEngine elkLayoutEngine = new ElkLayoutEngine();
                GraphModel graphModel = this.getGraphModel();
                // 1.调用布局
                elkLayoutEngine.layout(graphModel);
                // 2.缓存流程数据
                cacheModelJson(graphModel.getBpmnModelJson());
                // 3.清空设计器，重新加载
                BpmnModel bpmnModel = graphModel.getBpmnModel();
                String graphXml = GraphCodecUtils.convertBpmnModelToXML(bpmnModel);
                Map<String, Object> openData = new HashMap<>();
                openData.put("graph_xml", graphXml);
                this.getDesigner().open(modelType, openData);
                // The diagram is marked changed after reopening, so the laid-out diagram counts as
                // unsaved.
                this.setDataChanged();
            default:
                super.itemClick(evt);
                break;
        }
    }

    private void saveAsTemplate() {
        if (!hasPermission("2WFFI0/LTYLT")) {
            getView().showTipNotification(
                    ResManager.loadKDString("您没有“存为模板”的权限。", "WorkflowDesignerIDEPlugin_31",
                            "bos-wf-formplugin", new Object[0]));
            return;
        }

        // The permission check comes first. Long.valueOf throws if the id parameter is missing or
        // not numeric.
        String id = (String) getView().getFormShowParameter().getCustomParam("id");
        Long modelId = Long.valueOf(id);
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_proctemplate");
        parameter.addCustPlugin(WorkflowSaveAsProcTemplatePlugin.class.getCanonicalName());
        parameter.setCaption(
                ResManager.loadKDString("存为模板", "WorkflowDesignerIDEPlugin_32", "bos-wf-formplugin",
                        new Object[0]));
        parameter.setCustomParam("modelId", modelId);
        getView().showForm(parameter);
    }

}
