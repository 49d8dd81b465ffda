/*
 * Abstract approval-page template on top of ApprovalPageTpl. On new data it resolves the task
 * handling context from the show parameters and writes a string map of task and context details
 * into the page cache. It does nothing when a float or tile layout plugin is attached to the view.
 * Initialization adds the smart panel plugins for PC or mobile once per page and records the
 * outcome in the page cache. Two private checks report whether scheme numbers are present in that
 * cache.
 */
package kd.bos.workflow.management.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;
import kd.bos.workflow.engine.impl.cmd.task.TashHandleParam;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public abstract class WfCustomApprovalPageTpl extends ApprovalPageTpl{
    /**
     * Fully qualified plugin class names passed to ApprovalPluginUtil.addPluginsForView; PC pages
     * get the panel and the analysis plugin, mobile pages get the mobile panel.
     */
    protected static final String SCHEMEPLUGINPC = "kd.bos.ext.data.idi.formplugin.SmartPanelPlugin";
    protected static final String SCHEMEPLUGINMOB = "kd.bos.ext.data.idi.formplugin.SmartMobilePanelPlugin";
    protected static final String SCANALSCHEMEPLUGINPC = "kd.bos.ext.data.idi.formplugin.AnalysisAssistantFormPlugin";

    public void afterCreateNewData(EventObject e) {
        final FormViewPluginProxy formViewPluginProxy = this.getView()
                .getService(FormViewPluginProxy.class);
        final Object floatPagePlugin = formViewPluginProxy
                .getPlugin("kd.bos.workflow.taskcenter.plugin.udlayout.WorkflowFloatPageUDPlugin");
        final Object tilePagePlugin = formViewPluginProxy
                .getPlugin("kd.bos.workflow.taskcenter.plugin.udlayout.WorkflowTilePageUDPlugin");
        // Layout plugins build the page context themselves
        if (null != floatPagePlugin || null != tilePagePlugin) {
            return;
        }
        // Archive route information is injected into the view before the custom parameters are
        // read to resolve the task.
        ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        final TashHandleParam param = super.getTaskHandleParam(customParams);
        // The task parameter is built from the show parameters, and the parent template turns it
        // into the handling context that holds the task, if there is one.
        final AgentTaskHandleContext context = super.getTaskInfo(param);
        final TaskInfo task = context.getTask();
        Map<String, String> contextMap = null;
        // When a task exists, context flags are stored as strings; the optional context values and
        // task fields are added only when present, so absent ones are left out of the map rather
        // than stored as null.
        if (null != task) {
            contextMap = new HashMap<String, String>(28);
            contextMap.put("type", context.getType());
            contextMap.put("onlyView", context.getOnlyView().toString());
            contextMap.put("taskId", context.getTaskId().toString());
            contextMap.put("taskExist", context.getTaskExist().toString());
            contextMap.put("billExist", context.getBillExist().toString());
            contextMap.put("pcShow", context.getPcShow().toString());
            contextMap.put("taskCoordinate", context.getTaskCoordinate().toString());
            contextMap.put("showByURL", context.isShowByURL().toString());
            contextMap.put("relateTaskInfos", SerializationUtils.toJsonString(context.getRelateTaskInfos()));
            contextMap.put("billView", context.getBillView().toString());
            contextMap.put("fromHistory", context.isFromHistory().toString());
            if (context.getPageParameter() != null) contextMap.put("pageParameter", context.getPageParameter());
            if (context.getStartAppId() != null) contextMap.put("startAppId", context.getStartAppId());
            if (context.getFormKey() != null) contextMap.put("formKey", context.getFormKey());
            if (context.getMobileFormKey() != null) contextMap.put("mobileFormKey", context.getMobileFormKey());
            if (context.getDocumentation() != null) contextMap.put("documentation", context.getDocumentation());
            if (WfUtils.isNotEmpty(task.getBusinessKey())) {
                contextMap.put("businesskey", task.getBusinessKey());
            }
            if (WfUtils.isNotEmpty(task.getProcessDefinitionId())) {
                contextMap.put("processDefinitionId", task.getProcessDefinitionId().toString());
            }
            if (WfUtils.isNotEmpty(task.getProcessInstanceId())) {
                contextMap.put("processInstanceId", task.getProcessInstanceId().toString());
            }
            if (WfUtils.isNotEmpty(task.getTaskDefinitionKey())) {
                contextMap.put("taskDefinitionKey", task.getTaskDefinitionKey());
            }
            if (WfUtils.isNotEmpty(task.getStarterId())) {
                contextMap.put("applierId", task.getStarterId().toString());
            }
            if (WfUtils.isNotEmpty(task.getStartName())) {
                contextMap.put("applierName", task.getStartName().getLocaleValue());
            }
            if (WfUtils.isNotEmpty(task.getEntityNumber())) {
                contextMap.put("entityNumber", task.getEntityNumber());
            }
            contextMap.put("ACTIVESTATE", String.valueOf(task.isActive()));
            if (WfUtils.isNotEmpty(task.getBillNo())) {
                contextMap.put("BILLNO", task.getBillNo());
            }
            if (WfUtils.isNotEmpty(task.getSuspensionState())) {
                contextMap.put("SUSPENSIONSTATE", task.getSuspensionState());
            }
            if (WfUtils.isNotEmpty(task.getParentTaskId())) {
                contextMap.put("parentTaskId", task.getParentTaskId().toString());
            }
            if (WfUtils.isNotEmpty(task.getSubject())) {
                contextMap.put("subject", task.getSubject().getLocaleValue());
            }
            // CURNODE is the number of the flow element found from the task's process definition,
            // instance and task definition key.
            final FlowElement elements = getFlowElement(task.getProcessDefinitionId(), task.getProcessInstanceId(),
                    task.getTaskDefinitionKey());
            contextMap.put("CURNODE", elements.getNumber());

            String realFormKey = null;
            // The real form key is the PC form key when pcShow is true and the mobile form key
            // otherwise.
            if(context.getPcShow()) {
                realFormKey = context.getFormKey();
            } else {
                realFormKey = context.getMobileFormKey();
            }
            contextMap.put("realFormKey", realFormKey);
            contextMap.put("taskcontrol", String.valueOf(task.getControl()));
        } else if (null != context) {
            contextMap = new HashMap<String, String>(2);
            Object taskId = null;
            final Boolean showByUrl = context.isShowByURL();
            if (null != showByUrl && showByUrl) {
                taskId = customParams.get("tId");
            } else {
                taskId = customParams.get("taskId");
            }
            if (WfUtils.isNotEmptyString(taskId)) {
                contextMap.put("taskId", taskId.toString());
            }
            contextMap.put("taskNotExistReason", context.getTaskNotExistReason());
        }
        // The map is filtered through WfUtils before caching, and only a non-empty map is put into
        // the page cache.
        WfUtils.getCacheMapForFilter(contextMap);
        if (WfUtils.isNotEmptyForMap(contextMap)) {
            this.getPageCache().put(contextMap);
        }
        // The force-reject tip is shown after the page cache has been filled, so the context is
        // still cached for the page.
        if (context.getForceRejectTask()) {
            this.getView().showTipNotification(WFMultiLangConstants.getTaskIsForceRejectName());
            return;
        }
    }

    @Override
    public void initialize() {
        // A stored successForAddingPlugin value marks that the plugins were already added for this
        // page, so a later initialize call skips adding them again.
        final String successForAddingPluginStr = this.getPageCache().get("successForAddingPlugin");
        if (WfUtils.isEmpty(successForAddingPluginStr)) {
            if (this.isPCShow()) {
                boolean successForAddingPlugin = ApprovalPluginUtil.addPluginsForView(SCHEMEPLUGINPC, this.getView());
                boolean successForAddingPlugin_sec = ApprovalPluginUtil.addPluginsForView(SCANALSCHEMEPLUGINPC, this.getView());
                this.getPageCache().put("successForAddingPlugin", String.valueOf(successForAddingPlugin));
                this.getPageCache().put("successForAddingPlugin_sc", String.valueOf(successForAddingPlugin_sec));
            } else {
                boolean successForAddingPlugin = ApprovalPluginUtil.addPluginsForView(SCHEMEPLUGINMOB, this.getView());
                this.getPageCache().put("successForAddingPlugin", String.valueOf(successForAddingPlugin));
            }
        }
    }

    /**
     * True when the page cache holds a non-blank schemeNumber.
     */
    private boolean needShowAdvAppScheme() {
        final String schemeNumber = this.getPageCache().get("schemeNumber");
        return StringUtils.isNotBlank(schemeNumber);
    }

    /**
     * True when the page cache holds a non-blank scAnalSchemeNumber.
     */
    private boolean needShowScAnalScheme() {
        String schemeNumber = this.getPageCache().get("scAnalSchemeNumber");
        return StringUtils.isNotBlank(schemeNumber);
    }
}
