/*
 * Backs the process-template designer with the wf_proctemplate record whose id comes from the
 * view's templateId custom parameter. It shows or hides save and check buttons according to
 * permissions and template state. It loads the template's resource as model JSON in the request
 * language and converts it to graph XML for the designer, and on save writes the edited graph back
 * as BPMN model JSON. It also adds template plugins to node configuration pages and, when a
 * sequence flow is deleted, drops the mandatory marks it set on its neighbouring nodes. All graph,
 * cache and view access goes through the WorkflowDesignerIDEPlugin given at construction.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphItem;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.WorkflowDesignerIDEPlugin;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateEntity;
import kd.bos.workflow.engine.impl.util.ExtractMultiLanguageWordsUtil;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 业务流程模板设计
 */
public class ProcTemplateDesigner {

    /**
     * Owning designer plugin; supplies the view, graph model, page cache and model-JSON cache.
     */
    private WorkflowDesignerIDEPlugin idePlugin;
    private Log log = LogFactory.getLog(this.getClass());   
    private WorkflowService service = ServiceFactory.getService(WorkflowService.class);

    public ProcTemplateDesigner(WorkflowDesignerIDEPlugin idePlugin) {
        this.idePlugin = idePlugin;
    }

    protected DesignerEntity getDesignerEntity() {
        // Only the number, entity and resource id fields are loaded; the ProcTemplateEntity serves
        // as the DesignerEntity.
        String fields = String.format("%s,%s,%s", "number", "entity", "resourceid");
        return getProcTemplateEntity(fields);
    }

    private String getTemplateId() {
        return (String) idePlugin.getView().getFormShowParameter().getCustomParam(ProcTemplatePluginConstants.TEMPLATEID);
    }

    private ProcTemplateEntity getProcTemplateEntity(String fields) {
        // Long.valueOf throws NumberFormatException when the templateId parameter is absent or not
        // numeric.
        Long templateId = Long.valueOf(getTemplateId());
        return (ProcTemplateEntity) service.getRepositoryService().findEntityById(templateId, "wf_proctemplate", fields);
    }

    protected void afterCreateNewData(EventObject e) {
        IFormView view = idePlugin.getView();
        // 有保存权限时显示保存按钮
        if (hasPermission(view, ProcTemplatePluginConstants.PERMITEM_SAVE)) {
            view.setVisible(Boolean.TRUE, new String[] { "save" });
            view.setVisible(Boolean.TRUE, new String[] { "item_save" });
        }

        String fields = String.format("%s,%s", "status", "preset");
        ProcTemplateEntity template = getProcTemplateEntity(fields);
        // This runs after the permission check and overrides it. An enabled or preset template, or
        // a non-Simplified-Chinese session without other-language editing enabled, gets no save
        // buttons even when the user has permission.
        if (template.isEnable() || template.isPreset() || (Lang.zh_CN != Lang.get() && !WfConfigurationUtil.isEnableOtherLang())) {
            view.setVisible(Boolean.FALSE, new String[] { "save" });
            view.setVisible(Boolean.FALSE, new String[] { "item_save" });
        }

        // Check buttons depend only on permission, not on template state.
        if (hasPermission(idePlugin.getView(), ProcTemplatePluginConstants.PERMITEM_VERIFICATION)) {
            view.setVisible(Boolean.TRUE, new String[] { "checkbtn" });
            view.setVisible(Boolean.TRUE, new String[] { "item_checkbtn" });
        }
    }

    protected Map<String, Object> getDesignerInitData(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();

        String templateId = (String) params.get(ProcTemplatePluginConstants.TEMPLATEID);
        RepositoryService repositoryService = service.getRepositoryService();
        String fields = String.format("%s,%s","resourceid","processtype");
        // The id here comes from the params map, not from the form's custom parameter.
        ProcTemplateEntity template = (ProcTemplateEntity) repositoryService.findEntityById(Long.valueOf(templateId), "wf_proctemplate", fields);
        ResourceEntity resource = repositoryService.getResourceById(template.getResourceId());
        String lang = RequestContext.get().getLang().toString();
        // Model JSON carries the multilingual words for the current request language and is cached
        // on the plugin, which later edits and saves start from.
        String modelJson = ExtractMultiLanguageWordsUtil.getMultiLanguageResourceData(resource, lang);
        idePlugin.cacheModelJson(modelJson);

        // The JSON is parsed into a BpmnModel and re-encoded as graph XML, which the designer
        // reads under "graph_xml"; flowType carries the template's process type.
        BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(modelJson);
        String graphXml = GraphCodecUtils.convertBpmnModelToXML(bpmnModel);
        result.put("graph_xml", graphXml);
        result.put("flowType", template.getProcessType());
        return result;
    }

    protected boolean checkVerificationPermission() {
        // 先判断权限，要是没权限，直接提示
        if (hasPermission(idePlugin.getView(), ProcTemplatePluginConstants.PERMITEM_VERIFICATION)) {
            return true;
        }
        // Returning false after the tip lets the caller stop verification.
        idePlugin.getView().showTipNotification(ResManager.loadKDString("您没有“流程模板”的“校验”权限。", "ProcTemplateDesigner_6", "bos-wf-formplugin", new Object[0]));
        return false;
    }

    protected DesignerEntity save(boolean showNotification, String selectionCellType, String selectionCellId) {
        IFormView view = idePlugin.getView();
        try {
            // Each early exit shows a notification and returns before anything is written to the
            // repository.
            if (!hasPermission(view, ProcTemplatePluginConstants.PERMITEM_SAVE)) {
                view.showTipNotification(ResManager.loadKDString("您没有“流程模板”的“保存”权限。", "ProcTemplateDesigner_7", "bos-wf-formplugin", new Object[0]));
                return null;
            }

            RepositoryService repositoryService = service.getRepositoryService();
            Long templateId = Long.valueOf(getTemplateId());
            String fields = String.format("%s,%s", "id", "status");
            // The template is read again here, so one that was deleted or enabled after the page
            // opened is rejected rather than overwritten.
            ProcTemplateEntity template = (ProcTemplateEntity) repositoryService.findEntityById(templateId, "wf_proctemplate", fields);
            if (template == null) {
                view.showErrorNotification(ResManager.loadKDString("保存失败，模板可能已被删除。", "ProcTemplateDesigner_5", "bos-wf-formplugin", new Object[0]));
                return null;
            }
            if (template.isEnable()) {
                view.showErrorNotification(ResManager.loadKDString("保存失败，模板已被启用，请先禁用后再保存。", "ProcTemplateDesigner_10", "bos-wf-formplugin", new Object[0]));
                return null;
            }

            // Geometry and node order are refreshed and the model JSON is recached before
            // serializing, so the stored JSON matches what is drawn.
            GraphModel graphModel = idePlugin.getGraphModel();
            idePlugin.updateGeometry(graphModel);
            idePlugin.updateNodeSequence(graphModel);
            idePlugin.cacheModelJson();

            // The root cell gets the current time before serializing, so the saved JSON carries
            // the modification time.
            graphModel.getRootCell().setModifyTimeStamp(System.currentTimeMillis());
            repositoryService.updateProcTemplate(templateId, graphModel.getBpmnModelJson());
            // The changed flag is cleared only after the repository update succeeds; an exception
            // skips this and every later step.
            idePlugin.clearDataChanged();

            // 清除配置页面的缓存，让节点弹框重新读取缓存数据
            this.clearConfigurePageCache(selectionCellType, selectionCellId);
            idePlugin.showBlock(false, view);
            if (showNotification) {
                view.showSuccessNotification(ResManager.loadKDString("保存成功。", "ProcTemplateDesigner_2", "bos-wf-formplugin", new Object[0]));
            }
        } catch (Exception e) {
            // Any exception is logged with its full stack trace and shown to the user, and the
            // method then returns null.
            String error = WfUtils.getExceptionStacktrace(e);
            log.error(error);
            view.showErrMessage(e.getMessage(), String
                    .format(ResManager.loadKDString("保存失败，原因：%s。", "ProcTemplateDesigner_3", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }

        return null;
    }

    private boolean hasPermission(IFormView view, String permItem) {
        String appId = "a479ec06000000ac";
        // The app id used for the check depends on the form's app id: "bpm", in any case, selects
        // the second id, and every other value keeps the default.
        if ("bpm".equalsIgnoreCase(view.getFormShowParameter().getAppId())) {
            appId = "194JD185SVFC";
        }
        return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), appId, "wf_proctemplate", permItem);
    }

    private void clearConfigurePageCache(String selectionCellType, String selectionCellId) {
        // "allType" holds a JSON set of stencil types whose configuration pages are cached; when
        // it is empty, nothing is cleared and nothing is re-selected.
        String types = idePlugin.getPageCache().get("allType");
        if (WfUtils.isNotEmpty(types)) {
            Set<String> stencilTypes = SerializationUtils.fromJsonString(types, Set.class);
            for (String type : stencilTypes) {
                // Diagram and SequenceFlow are skipped; every other type's page cache is cleared
                // so node dialogs reload from the saved model.
                if (!("Diagram".equals(type)
                        || "SequenceFlow".equals(type))) {
                    idePlugin.clearNodeConfigPageCache(type);
                }
            }

            // 触发选择的事件，重新渲染页面
            if (WfUtils.isNotEmpty(selectionCellType) && WfUtils.isNotEmpty(selectionCellId)) {
                // Re-selecting the cell that was selected makes its configuration page redraw;
                // this needs both type and id.
                idePlugin.change(selectionCellType, selectionCellId, new HashMap<>());
            }
        }
    }

    protected void initNodeConfigureShowParameter(FormShowParameter parameter, String formId) {
        // Every node configuration page gets the map of dynamic tab forms to plugin class. The
        // process-level form wf_process_propconf gets the process plugin, and every other form
        // gets the node plugin.
        parameter.setCustomParam("dynamic_config_plugin", getDynamicPropConfPagePlugin());
        if ("wf_process_propconf".equals(formId)) {
            parameter.addCustPlugin(WorkflowProcTemplatePropConfPlugin.class.getCanonicalName());
        } else {
            parameter.addCustPlugin(WorkflowProcTemplateNodePropConfPlugin.class.getCanonicalName());
        }
    }

    private Map<String, String> getDynamicPropConfPagePlugin(){
        // Both basic-info forms share the same tab plugin class.
        String clazz = WorkflowProcTemplateNodeTabPropConfPlugin.class.getCanonicalName();
        Map<String, String> map = new HashMap<>();
        map.put("wf_basicinfo_configure", clazz);
        map.put("wf_audittask_basicinfo", clazz);
        return map;
    }

    protected void beforeRemoveCells(List<GraphCell> cells) {
        // A null or empty list does nothing; only SequenceFlow cells are handled, and other
        // deleted cells are left alone.
        if (cells == null || cells.isEmpty()) {
            return;
        }

        for (GraphCell cell : cells) {
            if ("SequenceFlow".equals(cell.getStencil().getId())) {
                beforeRemoveSequenceFlow(cell);
            }
        }
    }

    /**
     * 删除连接线，取消节点的强制必填标识
     */
    private void beforeRemoveSequenceFlow(GraphCell cell) {
        // A set keeps each affected stencil type once, so a type's page cache is cleared once even
        // when both ends of the edge have that type.
        Set<String> types = new HashSet<>();

        GraphModel graphModel = idePlugin.getGraphModel();
        // Properties are read from the graph model's cell with the same resource id, not from the
        // passed cell.
        GraphCell edge = graphModel.getGraphCell(cell.getResourceId());
        Map<String, Object> props = edge.getProperties();
        // Only an explicit TRUE counts; a null or missing property means the edge is not bound.
        boolean bindToPrev = Boolean.TRUE.equals(ProcTemplatePluginUtil.getControlIntensityProperty(props, "bindToPrevNode"));
        if (bindToPrev) {
            // The previous node is resolved from the BPMN model JSON using the edge's id, while
            // the next node is taken from the edge's target.
            String prevCellId = ProcTemplatePluginUtil.getPrevCellId(graphModel.getBpmnModelJson(), edge.getResourceId());
            String type = cancelCellMandatory(graphModel, prevCellId);
            if (type != null) {
                types.add(type);
            }
        }

        boolean bindToNext = Boolean.TRUE.equals(ProcTemplatePluginUtil.getControlIntensityProperty(props, "bindToNextNode"));
        if (bindToNext) {
            GraphItem target = edge.getTarget();
            if (target != null && target.getResourceId() != null) {
                String type = cancelCellMandatory(graphModel, target.getResourceId());
                if (type != null) {
                    types.add(type);
                }
            }
        }

        // Model JSON is recached before page caches are cleared, so reopened dialogs read the
        // updated mandatory flags.
        if (!types.isEmpty()) {
            idePlugin.cacheModelJson();
            for (String type : types) {
                idePlugin.clearNodeConfigPageCache(type);
            }
        }
    }

    /**
     * Clears the cell's mandatory flag and sign and returns its stencil type. Returns null when
     * the id is null or no such cell exists.
     */
    private String cancelCellMandatory(GraphModel graphModel, String cellId) {
        if (cellId != null) {
            GraphCell cell = graphModel.getGraphCell(cellId);
            if (cell != null) {
                Map<String, Object> cellProps = cell.getProperties();
                ProcTemplatePluginUtil.setMandatoryProperty(cellProps, false);
                ProcTemplatePluginUtil.setMandatorySignProperty(cellProps, null);
                return cell.getStencil().getId();
            }
        }

        return null;
    }
}
