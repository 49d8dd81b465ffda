/*
 * Opens workflow dialogs and message-center pages for form plugins and scripts, using only static
 * methods. The dialog helpers that take an IFormView and do check it return silently when it is
 * null. They then validate their arguments and, where needed, ask the workflow services about task
 * or process state, showing a tip and stopping at the first failure. Only after every check passes
 * do they build a modal FormShowParameter with a form id, caption and custom parameters, and show
 * it. The message-center methods instead resolve the view from the current session by page id and
 * throw on blank arguments. They map showType to a tab type and a form id, the latter through
 * getType, and then open the "wftask" app through OpenPageUtils.
 */
package kd.bos.workflow.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.message.utils.MessageUtils;
import kd.bos.mvc.SessionManager;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.workflow.design.plugin.ChangeFlowChartComponent;
import kd.bos.workflow.design.plugin.ViewFlowChartPermComponent;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.WorkflowFormService;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.TaskHandleState;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.exception.EngineAPIExceptionEnum;
import kd.bos.workflow.exception.WFIllegalArgumentException;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.util.WfBOUtil;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 工作流表单插件的公用方法助手类.
 *
 */
@KSObject
@SdkPublic
public class WorkFlowFormServiceHelper {

	  /**
	   * Opens the transfer-to-handle dialog for one or more tasks; the id list goes to the dialog
	   * unchanged as the "taskIds" parameter. A null or empty list shows the parameter-error tip
	   * instead. This helper reads no task state, unlike the coordinate, reminder and participant
	   * helpers.
	   */
	  @KSMethod
	  public static void openTransferView(IFormView formView, List<Long> taskIds, CloseCallBack closeCallBack) {
	    // With no view there is nowhere to show a notification, so the method just returns without
	    // feedback.
	    if (formView == null) {
	      return;
	    } 
	    if (CollectionUtils.isEmpty(taskIds)) {
	      formView.showTipNotification(ResManager.loadKDString("参数错误", "WorkFlowFormServiceHelper_1", "bos-wf-formplugin", new Object[0]));
	      return;
	    } 
	    FormShowParameter parameter = new FormShowParameter();
	    parameter.getOpenStyle().setShowType(ShowType.Modal);
	    parameter.setFormId("wf_transfertohandletask");
	    parameter.setCaption(String.format(
	        ResManager.loadKDString("任务转交", "WorkFlowFormServiceHelper_2", "bos-wf-formplugin", new Object[0])));
	    parameter.setCustomParam("taskIds", taskIds);
	    // The callback is optional; without it the caller is not notified when the dialog closes.
	    if (!ObjectUtils.isEmpty(closeCallBack))
	      parameter.setCloseCallBack(closeCallBack); 
	    formView.showForm(parameter);
	  }
	  
	  /**
	   * Opens the coordinate dialog for one task, but only after confirming that the task exists
	   * and is not suspended. The boolean chooses the caption and is forwarded as the string
	   * "true" or "false".
	   */
	  @KSMethod
	  public static void openCoordinateRequestView(IFormView formView, Long taskId, boolean isTaskCoordinate, CloseCallBack closeCallBack) {
	    if (formView == null)
	      return; 
	    if (WfUtils.isEmpty(taskId) || ObjectUtils.isEmpty(isTaskCoordinate)) {
	      formView.showTipNotification(
	          ResManager.loadKDString("参数错误", "WorkFlowFormServiceHelper_1", "bos-wf-formplugin", new Object[0]));
	      return;
	    } 
	    // Existence in the "wf_task" entity is checked before suspension, so a task that is
	    // already gone gets the "may have been handled" tip rather than a suspension lookup.
	    boolean exists = WfBOUtil.existByORM("wf_task", taskId);
	    if (!exists) {
	      formView.showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。", "WorkFlowFormServiceHelper_3", "bos-wf-formplugin", new Object[0]));
	      return;
	    } 
	    // A suspended task gets an error notification rather than a tip. The message text takes
	    // the coordinate name twice and the transfer name once, all from configuration.
	    if (TaskUtils.isTaskSuspended(taskId)) {
	      formView.showErrorNotification(
	          String.format(
	            ResManager.loadKDString("该任务为挂起状态，不能%1$s或%2$s%3$s，请稍后再试或联系管理员解决。", "WorkFlowFormServiceHelper_4", "bos-wf-formplugin", new Object[0]),  
	            WfConfigurationUtil.getCoordinateName(), WfConfigurationUtil
	              .getCoordinateName(), WfConfigurationUtil.getTransferName()));
	      return;
	    } 
	    Map<String, Object> customParams = new HashMap<>();
	    customParams.put("taskid", taskId);
	    // Stored as a string, so true becomes "true"; the dialog receives text, not a Boolean.
	    customParams.put("is_taskcoordinate", String.valueOf(isTaskCoordinate));
	    FormShowParameter para = new FormShowParameter();
	    para.getOpenStyle().setShowType(ShowType.Modal);
	    para.setFormId("wf_taskcoordinate");
	    // With isTaskCoordinate true the caption joins the coordinate name and the transfer name;
	    // otherwise only the coordinate name is filled in.
	    if (isTaskCoordinate) {
	      para.setCaption(String.format(
	        ResManager.loadKDString("%1$s任务%2$s", "WorkFlowFormServiceHelper_5", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil
	          .getCoordinateName(), WfConfigurationUtil.getTransferName()));
	    } else {
	      para.setCaption(String.format(
	          ResManager.loadKDString("任务%s", "WorkFlowFormServiceHelper_6", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName()));
	    } 
	    para.setCustomParams(customParams);
	    if (!ObjectUtils.isEmpty(closeCallBack))
	      para.setCloseCallBack(closeCallBack); 
	    formView.showForm(para);
	  }
	  
	  /**
	   * Opens the urge-reminder dialog for a process instance. The method loads the execution,
	   * then calls taskReminders with action "query" and an empty LocaleString. If the result
	   * carries a non-empty "message", that text is shown as a plain message and no dialog opens.
	   * A null or empty result map does nothing at all, with no feedback.
	   */
	  @KSMethod
	  public static void openTaskReminderView(IFormView formView, Long proInstanceId) {
	    if (formView == null)
	      return; 
	    if (WfUtils.isEmpty(proInstanceId)) {
	      formView.showTipNotification(ResManager.loadKDString("参数错误", "WorkFlowFormServiceHelper_1", "bos-wf-formplugin", new Object[0]));
	      return;
	    } 
	    WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
	    // The process instance id is looked up as a "wf_execution" entity; a null result is
	    // reported as data possibly processed by someone else.
	    ExecutionEntity e = (ExecutionEntity)wfService.getRepositoryService().findEntityById(proInstanceId, "wf_execution");
	    if (e == null) {
	      formView.showTipNotification(ResManager.loadKDString("当前这条数据可能被其他人处理。", "WorkFlowFormServiceHelper_7", "bos-wf-formplugin", new Object[0]));
	      return;
	    } 
	    TaskService taskService = wfService.getTaskService();
	    Map<String, Object> returnInfo = taskService.taskReminders(proInstanceId, new LocaleString(""), "query");
	    if (null != returnInfo && 0 != returnInfo.size()) {
	      Object message = returnInfo.get("message");
	      if (!WfUtils.isEmptyString(message)) {
	        formView.showMessage(message.toString());
	      } else {
	        Map<String, Object> customParams = new HashMap<>();
	        customParams.put("executionId", proInstanceId);
	        // This branch expects the result to carry "allUserName", because toString is called on
	        // it directly.
	        customParams.put("allUserName", returnInfo.get("allUserName").toString());
	        FormShowParameter para = new FormShowParameter();
	        para.getOpenStyle().setShowType(ShowType.Modal);
	        para.setFormId("wf_taskreminder");
	        para.setCaption(String.format(ResManager.loadKDString("消息%s", "WorkFlowFormServiceHelper_8", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getUrgeName()));
	        para.setCustomParams(customParams);
	        para.setHasRight(true);
	        formView.showForm(para);
	      } 
	    } 
	  }
	  
	  /**
	   * Opens the circulation dialog for one task. Only the id is validated here; the task's
	   * existence and suspension are not checked, unlike in the coordinate helper.
	   */
	  @KSMethod
	  public static void openTaskCirculateView(IFormView formView, Long taskId, CloseCallBack closeCallBack) {
	    if (formView == null)
	      return; 
	    if (WfUtils.isEmpty(taskId)) {
	      formView.showTipNotification(ResManager.loadKDString("参数错误", "WorkFlowFormServiceHelper_1", "bos-wf-formplugin", new Object[0]));
	      return;
	    } 
	    Map<String, Object> customParams = new HashMap<>();
	    customParams.put("taskid", taskId);
	    FormShowParameter para = new FormShowParameter();
	    para.getOpenStyle().setShowType(ShowType.Modal);
	    para.setFormId("wf_taskcirculation");
	    // Reuses the shared "任务%s" resource with the configured circulation name in place of the
	    // coordinate name.
	    para.setCaption(String.format(ResManager.loadKDString("任务%s", "WorkFlowFormServiceHelper_6", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCirculationName()));
	    para.setCustomParams(customParams);
	    if (!ObjectUtils.isEmpty(closeCallBack)) {
	      para.setCloseCallBack(closeCallBack);
	    }
	    formView.showForm(para);
	  }
	  
	  /**
	   * Opens the participant-change dialog for the given tasks. Each task is checked through
	   * isTaskExist in list order. The first task found handled stops the method right after its
	   * tip, so no dialog opens and any ids already collected are dropped.
	   */
	  @KSMethod
	  public static void openUpdateTaskParticipantView(IFormView formView, List<Long> taskIds, CloseCallBack closeCallBack) {
	    if (formView == null) {
	      return;
	    } 
	    if (CollectionUtils.isEmpty(taskIds)) {
	      formView.showTipNotification(ResManager.loadKDString("参数错误", "WorkFlowFormServiceHelper_1", "bos-wf-formplugin", new Object[0]));
	      return;
	    } 
	    FormShowParameter parameter = new FormShowParameter();
	    parameter.getOpenStyle().setShowType(ShowType.Modal);
	    parameter.setFormId("wf_transfertask");
	    parameter.setCustomParam("currentNode", "");
	    StringBuilder taskIdStr = new StringBuilder();
	    StringBuilder userIdStr = new StringBuilder();
	    String currentNode = "";
	    for (Long taskId : taskIds) {
	      if (!isTaskExist(String.valueOf(taskId), formView))
	        return; 
	      // Each id is followed by a comma, so tasks 11 and 12 give "11,12,".
	      taskIdStr.append(String.valueOf(taskId)).append(',');
	      // Participants and the current node are loaded only when exactly one task is given. With
	      // several tasks, userId stays "" and currentNode stays "".
	      if (taskIds.size() == 1) {
	        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
	        List<IdentityLinkEntity> identityLinkEntities = wfService.getRuntimeService().getIdentityLinksByTaskId(taskId);
	        for (IdentityLinkEntity identityLinkEntity : identityLinkEntities) {
	          // Only identity links whose type is "participant" contribute user ids; other link
	          // types are skipped.
	          if ("participant".equals(identityLinkEntity.getType())) {
	            Long user = identityLinkEntity.getUserId();
	            userIdStr.append(String.valueOf(user)).append(',');
	          } 
	        } 
	        TaskEntity taskEntity = (TaskEntity)wfService.getRepositoryService().findEntityById(taskId, "wf_task");
	        // The task entity's category becomes the "currentNode" value sent to the dialog.
	        currentNode = taskEntity.getCategory();
	      } 
	    } 
	    parameter.setCustomParam("entrance", null);
	    parameter.setCustomParam("taskId", taskIdStr);
	    parameter.setCustomParam("userId", userIdStr.toString());
	    parameter.setCustomParam("currentNode", currentNode);
	    if (!ObjectUtils.isEmpty(closeCallBack)) {
	      parameter.setCloseCallBack(closeCallBack);
	    }
	    formView.showForm(parameter);
	  }
	  
	  /**
	   * Returns true only when the repository reports no handled state for the task. Any non-null
	   * TaskHandleState, whatever its value, counts as handled: the method shows the "task
	   * handled" tip and returns false, so the caller only needs to stop.
	   */
	  private static boolean isTaskExist(String taskId, IFormView view) {
	    WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
	    TaskHandleState state = wfService.getRepositoryService().isTaskHandled(taskId);
	    if (state != null) {
	      view.showTipNotification(ResManager.loadKDString("任务已处理。", "WorkFlowFormServiceHelper_9", "bos-wf-formplugin", new Object[0]));
	      return false;
	    } 
	    return true;
	  }
	  
	  /**
	   * Opens the add-sign dialog for a task given as a string id. The id is parsed by getLong and
	   * then checked by validateApi with "addsignView". If the returned string is a known
	   * EngineAPIExceptionEnum code, its description is shown and nothing opens. The dialog
	   * receives the original string id, not the parsed Long.
	   */
	  @KSMethod
	  public static void openAddSignView(String id, IFormView formView, CloseCallBack closeCallBack) {
	    if (formView == null)
	      return; 
	    Long taskId = getLong(id, formView);
	    if (taskId == null)
	      return;
	    ManagementService workflowService = ServiceFactory.getService(WorkflowService.class).getManagementService();
	    String validate = workflowService.validateApi(taskId, "addsignView");
	    if (EngineAPIExceptionEnum.isExistCode(validate)) {
	      formView.showTipNotification(EngineAPIExceptionEnum.getDescByCode(validate));
	      return;
	    } 
	    FormShowParameter parameter = new FormShowParameter();
	    parameter.getOpenStyle().setShowType(ShowType.Modal);
	    parameter.setFormId("wf_addsignpage");
	    parameter.setCustomParam("taskid", id);
	    // The callback is passed as given, without the emptiness check the list-based helpers use.
	    parameter.setCloseCallBack(closeCallBack);
	    formView.showForm(parameter);
	  }
	  
	  /**
	   * Does the same as the three-argument overload and also forwards the node properties map as
	   * "customNodeProp". The validation steps are repeated here rather than delegated, so a
	   * change to one overload has to be copied to the other.
	   */
	  @KSMethod
	  public static void openAddSignView(String id, IFormView formView, CloseCallBack closeCallBack, Map<String, Object> customNodeProp) {
	    if (formView == null)
	      return; 
	    Long taskId = getLong(id, formView);
	    if (taskId == null)
	      return;
	    ManagementService workflowService = ServiceFactory.getService(WorkflowService.class).getManagementService();
	    String validate = workflowService.validateApi(taskId, "addsignView");
	    if (EngineAPIExceptionEnum.isExistCode(validate)) {
	      formView.showTipNotification(EngineAPIExceptionEnum.getDescByCode(validate));
	      return;
	    } 
	    FormShowParameter parameter = new FormShowParameter();
	    parameter.getOpenStyle().setShowType(ShowType.Modal);
	    parameter.setFormId("wf_addsignpage");
	    parameter.setCustomParam("taskid", id);
	    parameter.setCustomParam("customNodeProp", customNodeProp);
	    parameter.setCloseCallBack(closeCallBack);
	    formView.showForm(parameter);
	  }
	  
	  /**
	   * Opens the abandon-option dialog for a process instance after validateApi accepts the
	   * "abort" action. The dialog receives the execution id, the permission key "wfexecution" and
	   * the "api" marker.
	   */
	  @KSMethod
	  public static void openProcessAbortView(String id, IFormView formView, CloseCallBack closeCallBack) {
	    if (formView == null)
	      return; 
	    Long processInstanceId = getLong(id, formView);
	    if (processInstanceId == null)
	      return; 
	    ManagementService workflowService = ServiceFactory.getService(WorkflowService.class).getManagementService();
	    RuntimeService runtimeService = ServiceFactory.getService(WorkflowService.class).getRuntimeService();
	    String validate = workflowService.validateApi(processInstanceId, "abort");
	    if (EngineAPIExceptionEnum.isExistCode(validate)) {
	      formView.showTipNotification(EngineAPIExceptionEnum.getDescByCode(validate));
	      return;
	    } 
	    FormShowParameter parameter = new FormShowParameter();
	    parameter.setFormId("wf_adminabandon_option");
	    parameter.setCustomParam("permission", "wfexecution");
	    parameter.getOpenStyle().setShowType(ShowType.Modal);
	    parameter.setCustomParam("executionId", processInstanceId);
	    parameter.setCustomParam("api", "api");
	    List<Long> processInstanceIds = new ArrayList<>(1);
	    processInstanceIds.add(processInstanceId);
	    // Asks the runtime which of the given ids carry a subprocess tag. A non-empty answer means
	    // this instance does, and "showAbandonSubProcFlex" is set to true; otherwise that
	    // parameter is left unset.
	    List<Long> procInstIdsWithSubProcTag = runtimeService.getProcessInstanceIdsWithSubProcTag(processInstanceIds);
	    if (!procInstIdsWithSubProcTag.isEmpty())
	      parameter.setCustomParam("showAbandonSubProcFlex", Boolean.TRUE); 
	    parameter.setCloseCallBack(closeCallBack);
	    formView.showForm(parameter);
	  }
	  
	  /**
	   * Opens the skip-node dialog for a process instance after validateApi accepts "jumpView". It
	   * sends the same permission and "api" parameters as the abort helper.
	   */
	  @KSMethod
	  public static void openSkipView(String id, IFormView formView, CloseCallBack closeCallBack) {
	    if (formView == null) {
	      return;
	    }
	    Long processInstanceId = getLong(id, formView);
	    if (processInstanceId == null) {
	      return;
	    }
	    ManagementService workflowService = ServiceFactory.getService(WorkflowService.class).getManagementService();
	    String validate = workflowService.validateApi(processInstanceId, "jumpView");
	    if (EngineAPIExceptionEnum.isExistCode(validate)) {
	      formView.showTipNotification(EngineAPIExceptionEnum.getDescByCode(validate));
	      return;
	    } 
	    FormShowParameter parameter = new FormShowParameter();
	    parameter.getOpenStyle().setShowType(ShowType.Modal);
	    // The caption comes from a resource key under another plugin's prefix, so renaming that
	    // key affects this caption.
	    parameter.setCaption(ResManager.loadKDString("工作流可选节点", "ProcessInstancePluginUtil_23", "bos-wf-formplugin", new Object[0]));
	    parameter.setFormId("wf_skipnode");
	    parameter.setCustomParam("permission", "wfexecution");
	    parameter.setCustomParam("executionId", processInstanceId);
	    parameter.setCustomParam("api", "api");
	    parameter.setCloseCallBack(closeCallBack);
	    formView.showForm(parameter);
	  }
	  
	  /**
	   * Parses a decimal id string. For example, "123" gives 123L, while "abc" or null makes
	   * Long.valueOf throw; the catch then shows the parameter-error tip and returns null. A
	   * parsed value that WfUtils.isEmpty treats as empty gets the same tip and null. Callers stop
	   * on null without showing anything more, because the tip is already on screen.
	   */
	  private static Long getLong(String id, IFormView view) {
	    Long processInstanceId = null;
	    try {
	      processInstanceId = Long.valueOf(id);
	      if (WfUtils.isEmpty(processInstanceId)) {
	        view.showTipNotification(
	            ResManager.loadKDString("参数错误", "WorkFlowFormServiceHelper_1", "bos-wf-formplugin", new Object[0]));
	        processInstanceId = null;
	      } 
	    } catch (Exception e) {
	      view.showTipNotification(ResManager.loadKDString("参数错误", "WorkFlowFormServiceHelper_1", "bos-wf-formplugin", new Object[0]));
	      processInstanceId = null;
	    } 
	    return processInstanceId;
	  }

	@KSMethod
	public static void viewFlowchartWithProcInstId(String pageId, OpenStyle style, Long procInstId) {
		// Delegates directly to WorkflowFormService and does no argument checks of its own.
		WorkflowFormService.create()
				.viewFlowchartWithProcInstId(pageId, style, procInstId);
	}

	@KSMethod
	public static void changeFlowChart(IFormView view, Long processInstanceId) {
		// The permission check comes first. Without permission on the process instance, only a tip
		// is shown and ChangeFlowChartComponent is never built.
		ViewFlowChartPermComponent permComponent = new ViewFlowChartPermComponent(view);
		if (!permComponent.processInstanceHasPerm(processInstanceId)) {
			String tips = ResManager.loadKDString("没有查看对应流程图的权限", "WorkflowViewFlowchartPlugin_13",
					"bos-wf-formplugin");
			view.showTipNotification(tips);
			return;
		}
		ChangeFlowChartComponent changeComponent = new ChangeFlowChartComponent(view, processInstanceId);
		changeComponent.changeFlowChart();
	}

	/**
	 * 打开消息中心列表界面
	 * 
	 * @param pageId           页面id
	 * @param showType         showType值 标识需要固定参数显示数据的基本条件 toHandle=待办 handled=已办 toApply=待我申请
	 *                         applyed=我已申请 delegateToHandle=代办 delegateHandled=已办 transferToHandle:转办待办
	 *                         transferHandled：转办已办；消息类：activity、message、warning、notice、alarm或自定义消息类型
	 * @param filterConditions 筛选条件 key :schemeId,对应列表方案Id；key:resoureId,对应消息Id
	 */
	@KSMethod
	public static void openMessageCenterList(String pageId, String showType, Map<String, String> filterConditions) {
		// Blank arguments throw instead of showing a tip, because no view has been resolved yet to
		// show a notification on.
		if (WfUtils.isEmpty(showType) || WfUtils.isEmpty(pageId)) {
			throw new WFIllegalArgumentException(
					ResManager.loadKDString("存在参数为空，请检查入参的：pageId、showType", "WorkFlowFormServiceHelper_12",
							"bos-wf-formplugin"));
		}
		// The page id has to name a view in the current session; an unknown id throws rather than
		// failing silently.
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view == null) {
			throw new WFIllegalArgumentException(
					ResManager.loadKDString("pageID错误。", "WorkFlowFormServiceHelper_13", "bos-wf-formplugin"));
		}
		Map<String, Object> map = new HashMap<>();
		map.put("view", view);
		map.put("appmainnumber", "wf_msg_center");
		// The app name shown comes from the metadata cache entry for "wftask".
		map.put("appname", AppMetadataCache.getAppInfo("wftask").getName());
		Map<String, Object> customparameters = new HashMap<>(2);
		// 任务类showType的tabType写入1，消息类或自定义消息类型写入2，其他类型提示后返回
		if ("toHandle".equals(showType) || "handled".equals(showType) || "toApply".equals(showType)
				|| "applyed".equals(showType) || "delegateToHandle".equals(showType)
				|| "transferToHandle".equals(showType) || "transferHandled".equals(showType)
				|| "delegateHandled".equals(showType)) {
			// The eight task kinds map to tabType 1. The five built-in message kinds, and any type
			// that MessageUtils recognises as a custom message type, map to 2. Anything else shows
			// a tip and returns before the app opens.
			customparameters.put("tabType", 1);
		} else if ("activity".equals(showType) || "message".equals(showType) || "warning".equals(showType)
				|| "notice".equals(showType) || "alarm".equals(showType)) {
			customparameters.put("tabType", 2);
		} else if (MessageUtils.isCustomMsgType(showType)) {
			customparameters.put("tabType", 2);
		} else {
			view.showTipNotification(
					ResManager.loadKDString("页签类型不属于task/message，请检查", "WorkFlowFormServiceHelper_10", "bos-wf-formplugin"));
			return;
		}
		// The page key is built from showType and an optional scheme. For example, "toHandle" with
		// schemeId "s1" gives "toHandle-api-s1"; without a scheme it is "toHandle-api".
		String openpage = showType + "-api";
		if (filterConditions != null && filterConditions.containsKey("schemeId")) {
			customparameters.put("filterSchemeId", (filterConditions.get("schemeId")));
			openpage += "-" + filterConditions.get("schemeId");
		}
		customparameters.put("openPage", openpage);
		// 将showType转换为详情界面中需选中的类型
		customparameters.put("billFormId", getType(showType));
		// The key is read as spelled, "resoureId", and is used only when its value is non-empty.
		if (filterConditions != null && filterConditions.containsKey("resoureId")
				&& WfUtils.isNotEmpty((filterConditions.get("resoureId")))) {
			// Long.parseLong is not guarded here, so a non-numeric id throws NumberFormatException
			// out of this method.
			customparameters.put("messageId", Long.parseLong(filterConditions.get("resoureId")));
		}
		map.put("customparameters", customparameters);
		// The assembled map carries the view, the app main number, the app name and the custom
		// parameters into OpenPageUtils.openApp.
		OpenPageUtils.openApp("wftask", "0011", map, view);
	}

	@KSMethod
	public static void openTaskAndMessageDetails(String pageId, String showType, Long resourceId) {
		// Opens the detail page for one task or message. The accepted kinds are narrower than in
		// openMessageCenterList: only "toHandle" and "handled" count as tasks, and custom message
		// types are rejected with a tip.
		if (WfUtils.isEmpty(resourceId) || WfUtils.isEmpty(pageId) || WfUtils.isEmpty(showType)) {
			throw new WFIllegalArgumentException(
					ResManager.loadKDString("存在参数为空，请检查入参的：pageId、tabType、resourceId",
							"WorkFlowFormServiceHelper_14", "bos-wf-formplugin"));
		}
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view == null) {
			throw new WFIllegalArgumentException(
					ResManager.loadKDString("pageID错误。", "WorkFlowFormServiceHelper_13", "bos-wf-formplugin"));
		}
		Map<String, Object> customparameters = new HashMap<>(2);
		// 如果传进来的showType是任务类，那么tabType写入1，如果传进来的showType是消息类，那么tabType写入2
		if ("toHandle".equals(showType) || "handled".equals(showType)) {
			customparameters.put("tabType", 1);
		} else if ("activity".equals(showType) || "message".equals(showType) || "warning".equals(showType)
				|| "notice".equals(showType) || "alarm".equals(showType)) {
			customparameters.put("tabType", 2);
		} else {
			view.showTipNotification(
					ResManager.loadKDString("showType不属于任务和消息分类，请检查", "WorkFlowFormServiceHelper_15", "bos-wf-formplugin"));
			return;
		}
		// No scheme part is added here, so the key is always showType plus "-api", for example
		// "notice-api".
		String openpage = showType + "-api";
		customparameters.put("openPage", openpage);
		// 将showType转换为详情界面中需选中的类型
		customparameters.put("billFormId", getType(showType));
		customparameters.put("messageId", resourceId);
		Map<String, Object> map = new HashMap<>();
		map.put("view", view);
		map.put("appmainnumber", "wf_msg_center");
		map.put("appname", AppMetadataCache.getAppInfo("wftask").getName());
		map.put("customparameters", customparameters);
		OpenPageUtils.openApp("wftask", "0012", map, view);
	}

	/**
	 * Maps a showType to the form id selected on the detail page. For example, "handled" gives
	 * "wf_hitaskinst"; both transfer kinds give "transfer" and both delegate kinds give
	 * "delegate". Any other value, including message kinds such as "notice", is returned unchanged
	 * as the form id.
	 */
	private static String getType(String showType) {
		switch (showType) {
		case "toHandle":
			return "wf_task";
		case "handled":
			return "wf_hitaskinst";
		case "toApply":
			return "wf_execution_tc";
		case "applyed":
			return "wf_hiprocinst";
		case "transferToHandle":
			return "transfer";
		case "transferHandled":
			return "transfer";
		case "delegateToHandle":
			return "delegate";
		case "delegateHandled":
			return "delegate";
		default:
			return showType;
		}
	}

	/**
	 * 查看消息卡片对应单据详情接口
	 * 
	 * @param pageId     当前页面id
	 * @param showType   任务类型名称：toHandle（待办）、handled（已办）、toApply（待我申请）、
	 *                   applyed（我已申请）、delegateToHandle（代办）、delegateHandled（已办）、transferToHandle:转办待办
	 *                   transferHandled：转办已办
	 * @param resourceId 消息Id
	 *                   注意：参数需为必填，否则抛出WFIllegalArgumentException
	 */
	@KSMethod
	public static void viewBillDetails(String pageId, String showType, Long resourceId) {
		// Accepts only the eight task kinds and sends message kinds back with a tip. The page key
		// gains a "-api-viewBill" suffix: "applyed" becomes "applyed-api-viewBill", with
		// billFormId "wf_hiprocinst" from getType.
		if (WfUtils.isEmpty(resourceId) || WfUtils.isEmpty(pageId) || WfUtils.isEmpty(showType)) {
			throw new WFIllegalArgumentException(
					ResManager.loadKDString("存在参数为空，请检查入参的：pageId、tabType、resourceId",
							"WorkFlowFormServiceHelper_14", "bos-wf-formplugin"));
		}
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view == null) {
			throw new WFIllegalArgumentException(
					ResManager.loadKDString("pageID错误。", "WorkFlowFormServiceHelper_13", "bos-wf-formplugin"));
		}
		Map<String, Object> customparameters = new HashMap<>(2);
		if ("toHandle".equals(showType) || "handled".equals(showType) || "toApply".equals(showType)
				|| "applyed".equals(showType) || "delegateToHandle".equals(showType)
				|| "transferToHandle".equals(showType) || "transferHandled".equals(showType)
				|| "delegateHandled".equals(showType)) {
			customparameters.put("tabType", 1);
		} else {
			view.showTipNotification(
					ResManager.loadKDString("showType不属于任务和消息分类，请检查", "WorkFlowFormServiceHelper_11", "bos-wf-formplugin"));
			return;
		}
		String openpage = showType + "-api-viewBill";
		customparameters.put("openPage", openpage);
		customparameters.put("billFormId", getType(showType));
		customparameters.put("messageId", resourceId);
		Map<String, Object> map = new HashMap<>();
		map.put("view", view);
		map.put("appmainnumber", "wf_msg_center");
		map.put("appname", AppMetadataCache.getAppInfo("wftask").getName());
		map.put("customparameters", customparameters);
		OpenPageUtils.openApp("wftask", "0012", map, view);
	}
}
