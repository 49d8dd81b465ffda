/*
 * Base form plugin for workflow pages that supplies engine services, builds form-show parameters
 * and checks admin scope. Each service getter looks up WorkflowService from ServiceFactory on
 * every call and returns one of its sub-services. The showForm overloads build a FormShowParameter
 * through the getShowParameter chain, which is modal with a close callback keyed by the given key,
 * optionally adding a caption and custom params. Every overload ends in
 * showForm(FormShowParameter), which adds the right and license flags before showing. The
 * permission helpers ask AdminLevelControlManager, bound to this page's cache, whether the current
 * scene is allowed.
 */
package kd.bos.workflow.design.plugin;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 工作流通用插件
 * 
 */
public abstract class AbstractWorkflowPlugin extends AbstractFormPlugin {

    /**
     * 日志
     */
    protected Log logger = LogFactory.getLog(getClass());

    /**
     * 获取流程仓库服务接口
     * 
     * @return
     */
    protected RepositoryService getRepositoryService() {
        // Nothing is cached; every call resolves the service again.
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRepositoryService();
    }

    /**
     * 获取任务服务接口
     * 
     * @return
     */
    protected TaskService getTaskService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getTaskService();
    }

    /**
     * 获取流程实例运行服务接口
     * 
     * @return
     */
    protected RuntimeService getRuntimeService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRuntimeService();
    }

    /**
     * 获取管理服务接口
     * 
     * @return
     */
    protected ManagementService getManagementService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getManagementService();
    }

    /**
     * 获取历史服务接口
     * 
     * @return
     */
    protected HistoryService getHistoryService() {
         WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
         return wfService.getHistoryService();
    }

    /**
     * 转向页面
     * 
     * @param key 不同的值，关闭框回调insideMap对应的属性
     * @param formId 下一页ID
     */
    public void showForm(String key, String formId) {
        // Equivalent to getShowParameter(key, formId) followed by showForm(parameter), so the form
        // opens modal and its close callback carries key as the action id.
        this.showForm(getShowParameter(key, formId));
    }

    /**
     * 转向页面
     * 
     * @param key 不同的值，关闭框回调insideMap对应的属性
     * @param formId 下一页ID
     * @param caption 标题
     */
    public void showForm(String key, String formId, String caption) {
        this.showForm(getShowParameter(key, formId, caption));
    }

    /**
     * 转向页面
     * 
     * @param key 不同的值，关闭框回调insideMap对应的属性
     * @param formId 下一页ID
     * @param params 自定义参数
     */
    public void showForm(String key, String formId, Map<String, Object> params) {
        FormShowParameter parameter = this.getShowParameter(key, formId, params);
        this.showForm(parameter);
    }

    /**
     * 转向页面
     * 
     * @param key 不同的值，关闭框回调insideMap对应的属性
     * @param formId 下一页ID
     * @param caption 标题
     * @param params 自定义参数
     */
    public void showForm(String key, String formId, String caption, Map<String, Object> params) {
        FormShowParameter parameter = this.getShowParameter(key, formId, caption, params);
        this.showForm(parameter);
    }

    /**
     * 转向页面
     * 
     * @param parameter FormShowParameter
     */
    public void showForm(FormShowParameter parameter) {
        // Every form opened through this class gets setHasRight(true) and the isIgnoreLicense
        // flag, which is written into the caller's parameter object.
        parameter.setHasRight(true);
        parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);// 忽略许可校验
        getView().showForm(parameter);
    }

    /**
     * 提示即将推出
     */
    protected void showComingMessage() {
        getView().showMessage(ResManager.loadKDString("正在建设中，敬请期待。", "AbstractWorkflowPlugin_1",
            "bos-wf-formplugin", new Object[0]), "", MessageTypes.ComingSoon);
    }

    /**
     * 获取转向页面参数
     * 
     * @param key 不同的值，关闭框回调insideMap对应的属性
     * @param formId 下一页ID
     * @return FormShowParameter
     */
    protected FormShowParameter getShowParameter(String key, String formId) {
        // Base of the builder chain: a modal form whose close callback uses key as the action id;
        // the other overloads add a caption and/or custom params on top.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(this, key));
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    /**
     * 获取转向页面参数
     * 
     * @param key 不同的值，关闭框回调insideMap对应的属性
     * @param formId 下一页ID
     * @param caption 标题
     * @return FormShowParameter
     */
    protected FormShowParameter getShowParameter(String key, String formId, String caption) {
        FormShowParameter parameter = getShowParameter(key, formId);
        parameter.setCaption(caption);
        return parameter;
    }

    /**
     * 获取转向页面参数
     * 
     * @param key 不同的值，关闭框回调insideMap对应的属性
     * @param formId 下一页ID
     * @param params 自定义参数
     * @return FormShowParameter
     */
    protected FormShowParameter getShowParameter(String key, String formId, Map<String, Object> params) {
        FormShowParameter parameter = getShowParameter(key, formId);
        parameter.setCustomParams(params);
        return parameter;
    }

    /**
     * 获取转向页面参数
     * 
     * @param key 不同的值，关闭框回调insideMap对应的属性
     * @param formId 下一页ID
     * @param caption 标题
     * @param params 自定义参数
     * @return FormShowParameter
     */
    protected FormShowParameter getShowParameter(String key, String formId, String caption,
        Map<String, Object> params) {
        FormShowParameter parameter = getShowParameter(key, formId, caption);
        parameter.setCustomParams(params);
        return parameter;
    }
    
    /**
     * 显示自定义参数FormPlugin的单据到容器控件中
     * @param formId
     * @param targetKey
     * @param params
     */
    public String showFormInContainer(String formId, String targetKey, Map<String, Object> params) {
        
        // Goes through showForm(FormShowParameter), so an embedded form also gets the right and
        // license flags.
        FormShowParameter parameter = this.getShowFormInContainerParameter(formId, targetKey, params);

        this.showForm(parameter);
        
        // The page id is returned so the caller can locate or cache the embedded page.
        return parameter.getPageId();
    }
    
    /**
     * 获取容器内打开页面参数
     * 
     * @param formId 下一页ID
     * @param targetKey 目标容器标识
     * @param params 自定义参数
     * @return FormShowParameter
     */
    protected FormShowParameter getShowFormInContainerParameter(String formId, String targetKey, Map<String, Object> params) {
    	
        // targetKey also becomes the close-callback action id, and the Modal type set by
        // getShowParameter is overridden just below.
        FormShowParameter parameter = this.getShowParameter(targetKey, formId);
        
        parameter.setShowTitle(false);
        
        // 显式指定打开方式为 InContainer
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        
        // 显式指定打开容器的目标 TabPage
        parameter.getOpenStyle().setTargetKey(targetKey);
        
        // With null params no custom params are set.
        if (params != null) {
        	// 自定义参数Plugin类不能直接加到CustomParams里传到客户端
        	String dynamicPlugin = (String)params.remove("dynamic_config_plugin");// 配置页面动态插件
        	if (WfUtils.isNotEmpty(dynamicPlugin)) {
        		parameter.addCustPlugin(dynamicPlugin);
        	}
        	parameter.setCustomParams(params);
        }
        
        
        return parameter;
    }
    
    @Override
    public void initialize() {
    	super.initialize();
    }
    
    /**
     * 判断操作合法性
     * @param orgId
     * @param appId
     * @param entityNumber
     * @return
     */
    protected boolean canDoOperation(Long orgId, String appId, String entityNumber) {
    	// Always checks the EDIT scene.
    	return AdminLevelControlManager.get(getPageCache()).canDoOperationNew(orgId, appId, entityNumber, WfAdminJurisdictionalLimitScene.EDIT.getValue());
    }
    
    protected boolean canDoOperationByScene(Long orgId, String appId, String entityNumber, String scene) {
    	// A blank scene falls back to EDIT, so passing null gives the same result as
    	// canDoOperation.
    	return AdminLevelControlManager.get(getPageCache()).canDoOperationNew(orgId, appId, entityNumber, StringUtils.isNotBlank(scene)?scene:WfAdminJurisdictionalLimitScene.EDIT.getValue());
    }
    
    /**
     * 控制视图状态，查看/修改
     * @param orgId
     * @param appId
     * @param entityNumber
     */
    protected void controlViewState(Long orgId, String appId, String entityNumber) {
    	// 管理范围越级，只可查看。
    	if (! AdminLevelControlManager.get(getPageCache()).canDoOperationNew(orgId, appId, entityNumber, WfAdminJurisdictionalLimitScene.EDIT.getValue())) {
    		// Out of admin scope, the page becomes read-only; otherwise its status is left
    		// unchanged.
    		getView().setStatus(OperationStatus.VIEW);
    	}
    }
}
