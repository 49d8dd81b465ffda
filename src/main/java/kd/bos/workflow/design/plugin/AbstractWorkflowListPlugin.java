/*
 * Base for workflow list plugins that fetches the repository and management services and opens
 * forms as modal dialogs. Subclasses build a parameter with getShowParameter, which wires a close
 * callback back to this plugin under the given key. They then pass it to showForm, which grants
 * rights and marks the form to skip the license check before showing it from the current view.
 */
package kd.bos.workflow.design.plugin;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 工作流列表通用插件
 */
public abstract class AbstractWorkflowListPlugin extends AbstractListPlugin {

    /**
     * 日志
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * 获取流程仓库服务接口
     */
    protected RepositoryService getRepositoryService() {
        // Looked up from ServiceFactory on every call, so nothing is cached on the plugin.
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRepositoryService();
    }

    /**
     * 获取流程管理服务接口
     */
    protected ManagementService getManagementService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getManagementService();
    }

    /**
     * 转向页面
     */
    public void showForm(FormShowParameter parameter) {
        // Both flags are set here, so any parameter shown through this method opens with rights
        // granted, whatever the caller set before.
        parameter.setHasRight(true);
        parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);// 忽略许可校验
        getView().showForm(parameter);
    }

    /**
     * 获取转向页面参数
     *
     * @param key 关闭回调的标识
     * @param formId 下一页ID
     */
    protected FormShowParameter getShowParameter(String key, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(this, key));
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    protected FormShowParameter getShowParameter(String key, String formId, Map<String, Object> params) {
        FormShowParameter parameter = getShowParameter(key, formId);
        parameter.setCustomParams(params);
        return parameter;
    }
}
