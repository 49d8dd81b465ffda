/*
 * Edits a node template's number, name and group, and embeds each extension page in a panel,
 * caching that page's id under the panel key. Initialization and save reach the pages only through
 * custom events sent via those cached ids. When OK is clicked, the basic fields are validated and
 * the number is checked for uniqueness. Then expendSave lets the pages add properties or veto the
 * save. Their properties are merged into the template's properties JSON, the template is saved,
 * and a result is returned to the parent.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

/**
 * Node template extension page (wf_nodetemplateexpend): shows the extension pages of the template, hands them its
 * saved properties (expendInitialize) and, on OK, collects theirs (expendSave) into the template, a new extension
 * ("B") of the source node when opened from the library's extend button.
 */
public class NodeTemplateExpendPlugin extends AbstractWorkflowPlugin {

    private static final String WF_NODETEMPLATE = "wf_nodetemplate";
    private static final String BTNOK = "btnok";
    private static final String NODENUMBER = "nodenumber";
    private static final String NODENAME = "nodename";
    private static final String NODEGROUP = "nodegroup";
    /** The extension pages, each shown in the panel of the same key. */
    private static final Map<String, String> EXPEND_PAGES = Map.of("pluginexpend", "wf_nodetemplatepluginexpend");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // An id parameter means an existing template is being edited; without one, a new extension
        // of the node given by sourceNodeNumber is created.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        DynamicObject template = getTemplate();
        if (template != null) {
            this.getModel().setValue(NODENUMBER, template.getString("number"));
            this.getModel().setValue(NODENAME, template.get("name"));
            this.getModel().setValue(NODEGROUP, template.get("groupid"));
        } else {
            // A new extension has no stored group, so the group comes from the caller's groupid
            // parameter.
            this.getModel().setValue(NODEGROUP, parameter.getCustomParam("groupid"));
        }
        for (Map.Entry<String, String> page : EXPEND_PAGES.entrySet()) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("sourceNodeNumber", parameter.getCustomParam("sourceNodeNumber"));
            // The page id is cached because this plugin cannot hold it between requests;
            // fireToExpendPages needs it to find the page again at initialize and at save.
            String pageId = this.showFormInContainer(page.getValue(), page.getKey(), params);
            this.getPageCache().put(page.getKey(), pageId);
        }
        // The pages receive the saved properties as a raw JSON string in the event args, or null
        // for a new extension, and must parse it themselves.
        fireToExpendPages(new CustomEventArgs(this.getView(), "expendInitialize", "expendInitialize",
            template == null ? null : template.getString("properties")));
    }

    @Override
    public void click(EventObject evt) {
        if (BTNOK.equals(((Control) evt.getSource()).getKey())) {
            save();
        }
    }

    private void save() {
        String number = (String) this.getModel().getValue(NODENUMBER);
        ILocaleString name = (ILocaleString) this.getModel().getValue(NODENAME);
        Object group = this.getModel().getValue(NODEGROUP);
        // All three basic fields are required before anything is queried or fired to the pages.
        if (WfUtils.isEmpty(number) || WfUtils.isEmpty(name) || group == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请按要求填写“编码”、“名称”、“所属分组”。",
                "NodeTemplateCopyBasicInfoPlugin_1", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // Reloaded from the database on each save rather than kept from initialization.
        DynamicObject template = getTemplate();
        QFilter sameNumber = new QFilter("number", "=", number);
        if (template != null) {
            // When editing, the template's own row is excluded, so saving without changing the
            // number does not count as a clash.
            sameNumber.and(new QFilter("id", "!=", template.getPkValue()));
        }
        if (QueryServiceHelper.exists(WF_NODETEMPLATE, new QFilter[] {sameNumber})) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前编码已存在。",
                "NodeTemplateCopyBasicInfoPlugin_4", "bos-wf-formplugin", new Object[0]));
            return;
        }
        NodeTemplateExpendSaveCustomEvent expendSave = new NodeTemplateExpendSaveCustomEvent(this.getView(),
            "expendSave", "expendSave", null);
        // Pages handle the event before this call returns, filling the event's map or setting
        // cancel, so the checks below see their answers.
        fireToExpendPages(expendSave);
        // A veto from any page stops the save and shows that page's message; nothing has been
        // written yet.
        if (expendSave.isCancel()) {
            this.getView().showErrorNotification(expendSave.getVerifyInformation());
            return;
        }
        if (template == null) {
            // 扩展源节点：开发类型为B的新节点模板，模板类型为源节点编码
            template = BusinessDataServiceHelper.newDynamicObject(WF_NODETEMPLATE);
            template.set("stenciltype", this.getView().getFormShowParameter().getCustomParam("sourceNodeNumber"));
            template.set("developmenttype", "B");
            template.set("enable", "1");
        }
        template.set("number", number);
        template.set("name", name);
        // The group value can be a loaded data object or a raw id, so it is reduced to an id in
        // either case.
        template.set("groupid", group instanceof DynamicObject ? ((DynamicObject) group).getPkValue() : group);
        String saved = template.getString("properties");
        JSONObject properties = WfUtils.isEmpty(saved) ? new JSONObject() : JSON.parseObject(saved);
        // Page properties overwrite stored keys of the same name, and other stored keys are kept.
        // For example, stored {a:1,b:2} with pages returning {b:3} gives {a:1,b:3}.
        properties.putAll(expendSave.getExpendPropertiesMap());
        template.set("properties", JSON.toJSONString(properties));
        SaveServiceHelper.save(new DynamicObject[] {template});
        Map<String, Object> result = new HashMap<>(1);
        result.put("result", Boolean.TRUE);
        // The parent gets result=true only after a successful save; every early return leaves the
        // page open and sends nothing back.
        this.getView().returnDataToParent(result);
        this.getView().close();
    }

    /** The extension being edited (the page opened on its id), or null for a new extension. */
    private DynamicObject getTemplate() {
        Object id = this.getView().getFormShowParameter().getCustomParam("id");
        // A non-numeric id makes Long.valueOf throw; an id that matches no row makes the page act
        // as if it is creating a new extension.
        return WfUtils.isEmpty(id) ? null
            : BusinessDataServiceHelper.loadSingle(WF_NODETEMPLATE, "*", new QFilter[] {new QFilter("id", "=", Long.valueOf(id.toString()))});
    }

    private void fireToExpendPages(CustomEventArgs args) {
        for (String panel : EXPEND_PAGES.keySet()) {
            IFormView page = this.getView().getView(this.getPageCache().get(panel));
            // A page whose cached id no longer resolves to a view is skipped, so its properties
            // are missing from the save without any error.
            if (page != null) {
                page.getService(FormViewPluginProxy.class).fireCustomEvent(args);
            }
        }
    }
}
