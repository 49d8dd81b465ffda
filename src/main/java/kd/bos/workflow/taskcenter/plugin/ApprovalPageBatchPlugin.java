/*
 * Runs a dialog that approves or rejects a batch of workflow tasks with one shared opinion. It can
 * let listeners veto a suspected repeat submission, and it verifies or adds digital signatures
 * when the tasks' entity needs them. It then completes the tasks, either synchronously or through
 * a background batch dispatcher when the batch is too large. Control flows click →
 * submitDataForBatch → doSumbit → optional signCallback → submitDataAndReturn → submitData, and
 * ends in returnDataToParent or, for dispatched batches, closedCallBack. State that must survive
 * between these requests lives in the page cache under pendingSignInfoForBatch, signInfoForBatch,
 * failList and totalCount.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ca.SignService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ca.SignScheme;
import kd.bos.form.ClientCallback;
import kd.bos.form.ClientMethodResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.SignOperateCallback;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.ca.SignServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.quantitysum.LocalVariables;
import kd.bos.workflow.monitor.plugin.task.BatchTaskDispatcher;
import kd.bos.workflow.service.WfJobThreadTruck;
import kd.bos.workflow.taskcenter.plugin.entity.SignInfoForBatch;
import kd.bos.workflow.taskcenter.plugin.util.SignServiceUtil;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeBatchSubmitCustomEventArgs;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeBatchSubmitCustomEventArgsClosedCallBack;

public class ApprovalPageBatchPlugin extends AbstractWorkflowPlugin implements RowClickEventListener, SignCallbackLisenter {

	private static Log logger = LogFactory.getLog(ApprovalPageBatchPlugin.class);
	/**
	 * Model field holding the approval opinion as a multi-language value; it is prefilled on open
	 * and read again at submit time.
	 */
	private static final String MSG_APPROVAL = "msg_approval";

	private static final String BTNCANCEL = "btncancel";
	private static final String BTNOK = "btnok";

	public static final String TASKIDS = "taskids";
	public static final String FORMID = "wf_approvalpage_batch";
	/**
	 * Show-parameter key for the operation; "approve" selects the approve prefill, and any other
	 * value selects the reject text. The value is also passed to the task service and echoed to
	 * the parent.
	 */
	public static final String BATCHOPTYPE = "batchoptype";
	/**
	 * Result flag that is true only when returnFailMsg stops a batch whose signed tasks span
	 * several entities.
	 */
	private static final String IS_MULTI_BILL_WITH_DATA_SIGN = "isMultiBillWithDataSign";

	/**
	 * Batch collected on the latest OK click or restored on a resumed submission; signCallback
	 * does not use it and rebuilds its own copy from the page cache.
	 */
	private SignInfoForBatch signInfoForBatch;

	@Override
	public void initialize() {
		this.addClickListeners(BTNCANCEL, BTNOK);
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		String opType = (String)this.getView().getFormShowParameter().getCustomParam(BATCHOPTYPE);
		if ("approve".equals(opType)) {
			this.getModel().setValue(MSG_APPROVAL, WFMultiLangConstants.getApproveMsgTip());
		} else {
			this.getModel().setValue(MSG_APPROVAL, ResManager.loadKDString("驳回", "ApprovalPageBatchPlugin_0", "bos-wf-formplugin", new Object[0]));	
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
			case BTNOK : {
				submitDataForBatch();
				break;
			}
			case BTNCANCEL : {
				// Clears the changed flag before closing, so the prefilled opinion is not treated
				// as an unsaved edit.
				this.getModel().setDataChanged(false);
				this.getView().close();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		// This resumes a submission paused by the repeat check, using the batch that
		// submitDataForBatch stored in the page cache.
		if (e instanceof BeforeBatchSubmitCustomEventArgsClosedCallBack &&
				((BeforeBatchSubmitCustomEventArgsClosedCallBack)e).isDoSubmitTask()) {
			// Restores the batch cached when a listener cancelled at the repeat check, and
			// resubmits its no-sign task ids without collecting them again from the view.
			signInfoForBatch = SerializationUtils.fromJsonString(this.getPageCache().get("pendingSignInfoForBatch"), SignInfoForBatch.class);
			List<Long> noSignTaskIds = signInfoForBatch.getNoSignTaskIds();
			doSumbit(signInfoForBatch, noSignTaskIds);
		}
	}

	private void submitDataForBatch() {
		ILocaleString msg = (ILocaleString) this.getModel().getValue(MSG_APPROVAL);
		// An empty opinion stops here, before anything is collected or cached.
		if (WfUtils.isEmpty(msg)) {
			this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“审批意见”。", "ApprovalPageBatchPlugin_04", "bos-wf-formplugin", new Object[0]));
			return;
		}

		signInfoForBatch = SignServiceUtil.collectionData(this.getView());
		List<Long> noSignTaskIds = signInfoForBatch.getNoSignTaskIds();
		// The repeat check runs only when the configuration enables it, and it looks only at
		// displayed tasks among the no-sign ids.
		if (WfConfigurationUtil.getSuspectRepeatWorkFlowCtrl()) {
			QFilter[] filters = new QFilter[] { new QFilter("id", "in", noSignTaskIds),
					new QFilter("display", "=", true) };
			DynamicObjectCollection tasks = QueryServiceHelper.query("wf_task", "entitynumber,businesskey", filters);
			if (null != tasks && tasks.size() > 0) {
					// Groups business keys by entity; for example, tasks (e1,k1), (e1,k2), (e2,k3)
					// give {e1:[k1,k2], e2:[k3]}.
					Map<String, List<Object>> entityInfos = new HashMap<String, List<Object>>();
					for (DynamicObject task : tasks) {
						if (null == task) {
							continue;
						}
						String entityNumber = task.getString("entitynumber");
						List<Object> businessKeys = entityInfos.get(entityNumber);
						if (null == businessKeys) {
							businessKeys = new ArrayList<Object>();
							entityInfos.put(entityNumber, businessKeys);
						}
						businessKeys.add(task.getString("businesskey"));
					}
					// Listeners receive the grouping and may cancel the event; a cancel suspends
					// the submission instead of failing it.
					BeforeBatchSubmitCustomEventArgs args = new BeforeBatchSubmitCustomEventArgs(this.getView(),
							"pagecacheKeyForBatchSubmit", "pagecacheKeyForBatchSubmit", null, entityInfos);
					FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
					proxy.fireCustomEvent(args);
					if (args.isCancel()) {
						// Saves the batch so customEvent can finish it later; until then nothing
						// is submitted and the dialog stays open.
						this.getPageCache().put("pendingSignInfoForBatch", SerializationUtils.toJsonString(signInfoForBatch));
						return;
					}
			}
		}
		doSumbit(signInfoForBatch, noSignTaskIds);
	}

	private void doSumbit(SignInfoForBatch signInfoForBatch, List<Long> noSignTaskIds) {
		// Task-to-bill-number mapping used to build per-bill failure messages on the
		// missing-scheme path.
		Map<String, String> taskId2BillNo = signInfoForBatch.getTaskId2BillNo();

		List<String> failList = new ArrayList<>();

		// Signed tasks from different entities cannot share one scheme, so nothing is submitted
		// and every task counts as failed.
		if (!signInfoForBatch.isSignForSameEntity()) {
			logger.debug("ApprovalPageBatchPlugin.submitDataForBatch signForSameEntity is false.");
			returnFailMsg(signInfoForBatch.getEntityNames(), failList);
			return;
		}

		// When no task needs signing, the no-sign ids are submitted directly.
		if (signInfoForBatch.isNoSignTask()) {
			logger.debug("ApprovalPageBatchPlugin.submitDataForBatch noSignTask is true.");
			submitDataAndReturn(noSignTaskIds, taskId2BillNo, failList, null);
			return;
		}

		SignScheme signScheme = SignService.getSignScheme(signInfoForBatch.getEntityNumber());
		// Without a scheme the no-sign tasks are still submitted, and each mapped bill gets a
		// formatted failure line.
		if (null == signScheme) {
			logger.debug("ApprovalPageBatchPlugin.submitDataForBatch signScheme is null.");
			String formatErrMsg = ResManager.loadKDString("[%1$s]没有签名方案，不能验证或添加数字签名。", "ApprovalPageBatchPlugin_02", "bos-wf-formplugin", new Object[0]);
			submitDataAndReturn(noSignTaskIds, taskId2BillNo, failList, formatErrMsg);
			return;
		}

		// Verification and signing append their failures to failList, which is carried through to
		// the result.
		SignServiceUtil.verifySignsForBatch(signInfoForBatch, failList);
		SignOperateCallback signOperateCallback = new SignOperateCallback(this.getView(), this, null, ClientCallback.SignClientType.Secondry, "signForApproval");
		// True means signing continues on the client and signCallback will submit, so this path
		// must not submit as well.
		boolean submitDataInSignCallBack = SignServiceUtil.signForBatch(signInfoForBatch, signScheme, signOperateCallback, failList, this.getView());
		if (submitDataInSignCallBack) {// 通过signCallback回调来完成后续逻辑，提交任务
			return;
		}
		// Signing finished synchronously, so the batch's full task id list is submitted.
		noSignTaskIds = signInfoForBatch.getTaskIds();

		logger.debug("ApprovalPageBatchPlugin.submitDataForBatch noSignTaskIds: " + noSignTaskIds);
		submitDataAndReturn(noSignTaskIds, taskId2BillNo, failList, null);
	}

	private void submitDataAndReturn(List<Long> taskIdsNormal, Map<String, String> mappingForBusABill, List<String> failList, String formatErrMsg) {
		String submitDataResult = submitData(taskIdsNormal);
		// A dispatched batch leaves the dialog open; its outcome arrives through closedCallBack.
		if ("dispatchBatchTask".equals(submitDataResult)) {// 分发任务
			return;
		}

		// Only the missing-scheme path passes a message format.
		if (null != formatErrMsg) {
			logger.debug("ApprovalPageBatchPlugin.submitDataAndReturn formatErrMsg :" + formatErrMsg);
			packageFailList(mappingForBusABill, failList, formatErrMsg);
		}
		logger.debug("ApprovalPageBatchPlugin.submitDataAndReturn failList :" + failList);
		returnDataToParent(submitDataResult, failList, false);
	}

	private void returnFailMsg(List<String> entityNames, List<String> failList) {
		// Entity names are joined with "、"; for example, ["A","B"] becomes "A、B" inside the
		// message.
		failList.add(String.format(ResManager.loadKDString("数字签名单据：%s。", "ApprovalPageBatchPlugin_06", "bos-wf-formplugin", new Object[0]),
				String.join("、", entityNames)));

		logger.debug("ApprovalPageBatchPlugin.returnFailMsg failList :" + failList);
		// A null result makes the success count 0, so the failed count equals totalCount.
		returnDataToParent(null, failList, true);
	}

	@Override
	public void signCallback(SignCallbackEvent evt) {
		SignServiceUtil.showLoading(getView(), "", false);

		// Batch and failure list come from the page cache because the field is set only in
		// submitDataForBatch and customEvent.
		String signInfoForBatchStr = this.getPageCache().get("signInfoForBatch");
		logger.debug("ApprovalPageBatchPlugin.signCallback signInfoForBatchStr: " + signInfoForBatchStr);
		SignInfoForBatch signInfoForBatch = SerializationUtils.fromJsonString(signInfoForBatchStr, SignInfoForBatch.class);

		logger.debug("ApprovalPageBatchPlugin.signCallback signInfoForBatch : " + signInfoForBatch.getEntityNumber() + ";noSignTaskIds: "
				+ signInfoForBatch.getNoSignTaskIds() + ";signTask: " + signInfoForBatch.getSignTask() + ";verifySignTask: "
				+ signInfoForBatch.getVerifySignTask() + ";businessAndBillnoMapping: " + signInfoForBatch.getBusinessAndBillnoMapping()
				+ ";signForSameEntity: " + signInfoForBatch.isSignForSameEntity());
		String failListStr = this.getPageCache().get("failList");
		logger.debug("ApprovalPageBatchPlugin.signCallback failListStr: " + failListStr);
		List<String> failList = (List<String>)SerializationUtils.fromJsonString(failListStr, List.class);
		logger.debug("ApprovalPageBatchPlugin.signCallback failList: " + failList);

		List<Long> taskIds = null;
		Map<String, String> businessAndBillnoMapping = signInfoForBatch.getBusinessAndBillnoMapping();
		ClientMethodResult ret = evt.getResult();
		logger.debug("ApprovalPageBatchPlugin.signCallback() ret.getSuccess(): " + ret.getSuccess());
		// A failed client signature drops the failed tasks from the batch, and the remaining tasks
		// are still submitted.
		if (!ret.getSuccess()) {
			signInfoForBatch.removeTaskForSignFailed(failList);
			taskIds = signInfoForBatch.getTaskIds();
			submitDataAndReturn(taskIds, businessAndBillnoMapping, failList, null);
			return;
		}
		
		try {
			logger.debug("ApprovalPageBatchPlugin.signCallback() save signInfo begin.");
			@SuppressWarnings("rawtypes")
			Map<Object, Object> signTextsMap = (Map)ret.getResult();
			String clearTextStr = evt.getClearText();
			@SuppressWarnings("rawtypes")
			Map<Object, Object> clearTextMap = SerializationUtils.fromJsonString(clearTextStr, Map.class);
			logger.debug("ApprovalPageBatchPlugin.signCallback() save signInfo begin entityNumber: " + signInfoForBatch.getEntityNumber()
					+ ";signTextsMap: " + signTextsMap + ";clearTextMap: " + clearTextMap);
			// Signatures and clear texts are saved under the batch's entity number before its
			// tasks are submitted.
			SignServiceHelper.saveSignMessage(signInfoForBatch.getEntityNumber(), signTextsMap, clearTextMap);
			taskIds = signInfoForBatch.getTaskIds();
			logger.debug("ApprovalPageBatchPlugin.signCallback() save signInfo end.");
		} catch (Exception e) {
      logger.warn("ApprovalPageBatchPlugin.signCallback() save signInfo exception: " + WfUtils.getExceptionStacktrace(e));
			signInfoForBatch.removeTaskForSignFailed(failList);
			taskIds = signInfoForBatch.getTaskIds();
			logger.warn(WfUtils.getExceptionStacktrace(e));
		}

		// Both the successful-save path and the save-exception path submit here.
		submitDataAndReturn(taskIds, businessAndBillnoMapping, failList, null);
	}

	private void packageFailList(Map<String, String> mappingForBusABill, List<String> failList, String formatErrMsg) {
		// Each non-null bill number fills the format's %1$s slot and produces one failure line;
		// null values are skipped.
		Collection<String> values = mappingForBusABill.values();
		for (String v : values) {
			if (null == v) {
				continue;
			}

			failList.add(String.format(formatErrMsg, v));
		}
	}

	private void returnDataToParent(String submitDataResult, List<String> failList, boolean isMultiBillWithDataSign) {
		JSONObject jsonObject = new JSONObject();
		// totalCount must already be in the page cache; Integer.parseInt throws if it is missing
		// or not numeric.
		int totalCount = Integer.parseInt(this.getPageCache().get("totalCount"));
		int successCount = 0;
		int failedCount = 0;
		List<String> failListForSubmitData = new ArrayList<String>(0);
		// A null result means nothing reached the task service, so both counts stay 0.
		if (null != submitDataResult) {
			jsonObject = (JSONObject)JSON.parse(submitDataResult);
			successCount = jsonObject.getIntValue("successCount");
			failedCount = jsonObject.getIntValue("failedCount");

			// Server failure messages are read only when the server reports failures; local ones
			// are appended after them.
			if (failedCount > 0) {
				JSONArray failListJSON = jsonObject.getJSONArray("failList");
				failListForSubmitData = failListJSON.stream().map(item -> item.toString()).collect(Collectors.toList());
			}
		}
		if (!failList.isEmpty()) {
			failListForSubmitData.addAll(failList);
		}

		jsonObject.put("successCount", successCount);
		// The failed count is recomputed from the total, so tasks never submitted also count. For
		// example, a total of 10 with 7 successes gives 3, even if the server reported 1.
		jsonObject.put("failedCount", totalCount - successCount);
		jsonObject.put("failList", failListForSubmitData);
		jsonObject.put("opType", this.getView().getFormShowParameter().getCustomParam(BATCHOPTYPE));
		jsonObject.put(IS_MULTI_BILL_WITH_DATA_SIGN, isMultiBillWithDataSign);

		this.getView().returnDataToParent(jsonObject.toJSONString());
		this.getView().close();
	}

	private String submitData(List<Long> taskIds) {
		// A null or empty list returns null, which returnDataToParent treats as no submission.
		if (null == taskIds || taskIds.isEmpty()) {
			return null;
		}
		// Builds "1,2,3," and the trailing comma is cut off before use.
		StringBuilder taskIdsStr = new StringBuilder();
		for (Long taskId : taskIds) {
			taskIdsStr.append(taskId).append(",");
		}
		logger.debug("ApprovalPageBatchPlugin.submitData(List<Long>) taskIdsStr: " + taskIdsStr);
		
		LocalVariables.putLocalVariables(true, "tohandle", "handled");
		String opType = (String)this.getView().getFormShowParameter().getCustomParam(BATCHOPTYPE);
		// Operation type is sent both as batchOpType and auditType, along with the opinion.
		Map<String, Object> variables = new HashMap<String, Object>();
		ILocaleString msg = (ILocaleString) this.getModel().getValue(MSG_APPROVAL);
		variables.put("batchOpType", opType);
		variables.put("auditType", opType);
		variables.put("auditMessage", msg);

		boolean syncCompensation = isSyncCompensation();

		// With sync compensation the lower of the two limits applies; for example, limits of 500
		// and 100 give 100, so 150 tasks are dispatched.
		int maxCount = WfConfigurationUtil.getMaxBatchDealCount();
		if (syncCompensation) {
			maxCount = Math.min(maxCount, WfConfigurationUtil.getMaxSyncCompleteTaskCount().intValue());
		}
		if (taskIds.size() > maxCount) {
			// Dispatched batches get an operation log entry listing the ids without the trailing
			// comma.
			WfUtils.addOpLog("wf_task", "submit", 
					new MultiLangEnumBridge("提交审批任务", "BatchCompleteTask_4", "bos-wf-engine"), //operationName 操作名称
					new MultiLangEnumBridge("taskIds：%s", "BatchCompleteTask_15", "bos-wf-engine"), //operationDesc 操作描述
					new Object[]{taskIdsStr.substring(0, taskIdsStr.length() - 1)});	
			
			dispatchBatchTask(taskIds, msg, opType);
			return "dispatchBatchTask";
		}

		// The thread flag is set only around the synchronous completion and removed in finally, so
		// it does not carry over to later work on the same thread.
		if (syncCompensation) {
			WfJobThreadTruck.put("forceSyncCompensation", Boolean.TRUE);
		}
		try {
			// Returns a JSON string with successCount, failedCount and failList, which
			// returnDataToParent parses.
			return getTaskService().updateBillAndCompleteForBatch(taskIdsStr.substring(0, taskIdsStr.lastIndexOf(",")), msg, variables);
		} finally {
			if (syncCompensation) {
				WfJobThreadTruck.remove("forceSyncCompensation");
			}
		}
	}

	protected boolean isSyncCompensation() {
		// True only when the parameter's string form is exactly "true", so both Boolean.TRUE and
		// the string "true" match.
		Object param = getView().getFormShowParameter().getCustomParam("syncCompensation");
		return (param != null) && (Boolean.TRUE.toString().equals(param.toString()));
	}

	private void dispatchBatchTask(List<Long> taskIds, ILocaleString msg, String opType) {
		BatchTaskDispatcher.BatchTaskConfig config = new BatchTaskDispatcher.BatchTaskConfig();
		config.setTotalSize(taskIds.size());
		config.setCaption(ResManager.loadKDString("批量处理任务", "ApprovalPageBatchPlugin_5", "bos-wf-formplugin", new Object[0]));
		config.setTaskClassName("kd.bos.workflow.taskcenter.plugin.data.BatchHandleDataTask");
		config.setClickClassName("kd.bos.workflow.taskcenter.plugin.data.BatchHandleDataTaskClik");
		// The action id "dispatchBatchTask" routes the dispatcher's close back to closedCallBack.
		config.setCloseCallBack(new CloseCallBack(this, "dispatchBatchTask"));
		config.setCanStop(false);

		Map<String, Object> params = new HashMap<String, Object>();
		// Same parameters as the synchronous path, except the ids are passed as a list instead of
		// a joined string.
		params.put("ids", taskIds);
		params.put("batchOpType", opType);
		params.put("auditType", opType);
		params.put("auditMessage", msg);
		config.setParams(params);

		BatchTaskDispatcher.dispatchGenericTask(this.getView(), config);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String actionId = e.getActionId();
		switch (actionId) {
			case "dispatchBatchTask" : {
				returnDataToParentForBatch(e.getReturnData());
				break;
			}
			default:
				break;
		}
	}

	/**
	 * No return data, or taskend equal to "false", sends only {"dispatchBatchTask":"true"}.
	 * Otherwise the errorList string nested in taskinfo.data is returned as is. If either level is
	 * empty, nothing is returned and the dialog stays open.
	 */
	private void returnDataToParentForBatch(Object actionReturnDate) {
		JSONObject jObject = new JSONObject();
		if (null == actionReturnDate) {
			jObject.put("dispatchBatchTask", "true");
			this.getView().returnDataToParent(jObject.toJSONString());
			this.getView().close();
			return;
		}

		@SuppressWarnings("unchecked")
    Map<String, Object> retMap = (Map<String, Object>)actionReturnDate;
		if (null == retMap) {
			return;
		}
		
		Object taskEnd = retMap.get("taskend");
		if ("false".equals(taskEnd)) {
			jObject.put("dispatchBatchTask", "true");
			this.getView().returnDataToParent(jObject.toJSONString());
			this.getView().close();
			return;
		}
		
		Object taskInfo = retMap.get("taskinfo");
		if (WfUtils.isNotEmptyString(taskInfo)) {
			// taskinfo is JSON whose "data" member is itself a JSON string holding errorList.
			JSONObject jsonObject = (JSONObject)JSON.parse(taskInfo.toString());
			String data = jsonObject.getString("data");
			if (WfUtils.isNotEmpty(data)) {
				JSONObject retStr = (JSONObject)JSON.parse(data);
				String errorList = retStr.getString("errorList");

				this.getView().returnDataToParent(errorList);
				this.getView().close();
			}
		}
	}
}
