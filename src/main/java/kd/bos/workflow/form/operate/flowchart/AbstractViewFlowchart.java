/*
 * Opens the workflow flowchart for a business document from a bill form, a list, or a process
 * instance id. The showFlowchart entry gets the document key from the preset billId, the single
 * selected list row or the bill model. It injects archive and separate-storage routing, then hands
 * off to a processor whose setClientParam hook reports whether an instance was found. When none is
 * found, showFlowchartForm may predict a definition by running submit addressing on the loaded
 * bill. The job helpers turn the newest addressing job into a tip, which subclasses store with
 * setTip before showFlowchartForm reads it.
 */
package kd.bos.workflow.form.operate.flowchart;

import java.util.List;
import java.util.Optional;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.engine.EntityNumberConstant;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.jobexecutor.JobDAO;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum;
import kd.bos.workflow.engine.impl.persistence.separatestorage.SeparateStorageUtil;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.form.operate.util.OperateForWorkflowUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.service.separatestorage.SeparateStorageFormService;

public class AbstractViewFlowchart implements IViewFlowchart {

	private static Log log = LogFactory.getLog(AbstractViewFlowchart.class);

	/**
	 * Window in seconds during which a fresh addressing job counts as still addressing; it is
	 * compared as TIME_OUT_SECOND * 1000 = 30000 ms against the job's age.
	 */
	protected static final long TIME_OUT_SECOND = 30L;

	protected WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);

	/**
	 * Newest address-process-event row from wf_job, cached by getMessageFromWFJob once found, so
	 * later calls on the same instance reuse it; subclasses test it for null to learn whether such
	 * a job exists.
	 */
	protected DynamicObject wfJob;

	/**
	 * Running address job loaded through JobDAO, cached by getMessageFromBizJob the same way as
	 * wfJob.
	 */
	protected JobEntity bizJobEntity;

	/** 业务对象单据ID */
	protected Object billId;
	/** 业务对象实体 **/
	protected String entityName;
	/** 主键字段 **/
	protected String billIdField;

	/**
	 * When non-empty, showFlowchartForm shows this instead of its default no-process messages.
	 */
	private String tip; //在列表寻址成功或者流程业务未发起流程，需要提示信息

	@Override
	public void showFlowchart(IFormView view) {
		showFlowchart(view, null);
	}

	@Override
	public void showFlowchart(IFormView view, OpenStyle style) {
		showFlowchart(view, style, null);
	}

	@Override
	public void showFlowchart(IFormView view, OpenStyle style, Long procDefId) {
		// A preset billId takes priority over anything the view holds. Only entityName is copied
		// into the new processor, while billIdField is read from this instance below.
		Object billId = getBillId();
		AbstractViewFlowchart processor = new BusinessViewFlowchart();
		processor.setEntityName(entityName);
		// 单据携带ID，表单上调用
		if (billId != null) {
			// 更新存档路由ID
			infuseArchiveRouteKey(billId, view);
			processor.showFlowchartForm(view, billId, style, procDefId);
		} else if (view instanceof IListView) {
			IListView listView = (IListView) view;
			ListSelectedRowCollection rows = listView.getSelectedRows();
			int size = OperateForWorkflowUtil.getSelectedRowSize(rows);
			// Exactly one row must be selected; any other count is reported and nothing opens.
			if (size == 1) {
				ListShowParameter showParameter = (ListShowParameter) listView.getFormShowParameter();
				String formId = showParameter.getBillFormId();
				// A task-center processor registered for the list's bill form replaces the
				// business one; a null result keeps the business processor.
				AbstractViewFlowchart tcProcessor = TaskCenterViewFlowchart.getViewFlowchartProcessor(formId);
				if (tcProcessor != null) {
					processor = tcProcessor;
				}
				Object businessKey = rows.get(0).getPrimaryKeyValue();
				infuseArchiveRouteKey(businessKey, listView);
				// Separate-storage routing is injected only on this list path, checked against the
				// configured entityName, while the id lookup below uses the real entity number.
				infuseSeparateStorageKey(listView, entityName, businessKey);
				String realEntityName = EntityNumberConstant.getRealEntityNumber(entityName);
				processor.showFlowchartForm(listView,
						OperateForWorkflowUtil.getRealBillId(businessKey, realEntityName, billIdField), style,
						procDefId);
			} else {
				StandardTips.view(view).selectMultiRow(size);
			}
		} else if (view instanceof IBillView) {
			IBillView billView = (IBillView) view;
			IBillModel billModel = (IBillModel) view.getModel();
			Object billPkId = billModel.getPKValue();
			log.debug(String.format("单据端查看流程图，PkValue:[%s]", billPkId));
			infuseArchiveRouteKey(billPkId, billView);
			processor.showFlowchartForm(billView,
					OperateForWorkflowUtil.getRealBillId(billModel.getPKValue(), entityName, billIdField), style,
					procDefId);
		} else {
			// A view that is neither a list nor a bill, with no preset billId, cannot supply a
			// key, so an error is raised.
			throw new WFException(WFErrorCode.viewFlowchartBillIdError(), view);
		}
	}

	/**
	 * 通过流程实例id查看流程图
	 * 
	 * @param view
	 * @param style
	 * @param procInstId
	 */
	@Override
	public void viewFlowchartWithProcInstId(IFormView view, OpenStyle style, Long procInstId) {
		infuseArchiveRouteKey(procInstId, view);
		FormShowParameter parameter = new FormShowParameter();
		// 设置存档分库路由ID
		ArchiveFormService.create().setArchiveRouteInfo(view, parameter);
		parameter.setClientParam("procInstId", String.valueOf(procInstId));
		parameter.setCustomParam("procInstId", String.valueOf(procInstId));
		parameter.setCustomParam("isFromMobile", isFromMobile(view));
		Object apptype = view.getFormShowParameter().getCustomParam("apptype");
		if (WfUtils.isNotEmptyString(apptype)) {
			parameter.setCustomParam("apptype", apptype);
		}
		// Existence is checked against the historic instance table; a missing id adds a tip naming
		// it before the chart form is opened.
		if (!QueryServiceHelper.exists("wf_hiprocinst", procInstId)) {
			view.showTipNotification(String.format(
					ResManager.loadKDString("根据流程实例id[%s]未找到流程，无法查看流程图。", "AbstractViewFlowchart_10",
							"bos-wf-formplugin"),
					procInstId));
		}
		ViewFlowchartUtil.showFlowchart(view, parameter, style);
	}

	private void infuseArchiveRouteKey(Long procInstId, IFormView view) {
	}

	// 更新存档路由ID
	private void infuseArchiveRouteKey(Object businessKey, IFormView view) {
		// 存档通过流程实例找路由
		ArchiveRouteIndexCondition condition = new ArchiveRouteIndexCondition("businessKey",
				String.valueOf(businessKey));
		// 设置存档分库路由信息
		ArchiveFormService.create().injectArchiveRouteInfo(view, "wf_hiprocinst", condition);
	}

	// 更新分隔存储路由ID
	private void infuseSeparateStorageKey(IFormView view, String entityNumber, Object businessKey) {
		// Routing is injected only for entities configured for separate storage; others keep the
		// default route.
		if (SeparateStorageUtil.isSupportSeparateStorage(entityNumber)) {
			// 设置分隔存储分库路由
			SeparateStorageFormService.create().injectSeparateStorageKey(view, entityNumber, businessKey);
		}
	}

	/**
	 * Builds the chart form parameter and opens it. If setClientParam returns true, the processor
	 * has already filled in an instance and the form opens at once. False leads to the no-instance
	 * path, which stops with a tip on mobile and elsewhere may predict a definition.
	 */
	private void showFlowchartForm(IFormView view, Object id, OpenStyle style, Long procDefId) {
		/* 判断是否已经提交过流程 */
		FormShowParameter parameter = new FormShowParameter();
		// 设置存档分库路由ID
		ArchiveFormService.create().setArchiveRouteInfo(view, parameter);
		// 设置分隔存储分库路由ID
		SeparateStorageFormService.create().setSeparateStorageKey(parameter);
		// The base hook always returns true; subclasses return false when no instance was found
		// and may set a tip on the way.
		boolean ret = setClientParam(parameter, String.valueOf(id));
		/*
		 * 若表单打开参数有procInstId，需要传到插件，此场景为：
		 * 工作流任务赫、代办、处理完的情况下，历史单据查看业务流程图需要传流程实例id过去
		 */
		if (view.getFormShowParameter().getCustomParam("procInstId") != null) {
			// A procInstId passed to the current view is forwarded as a client param in string
			// form, whatever its type.
			Object procInstIdObj = view.getFormShowParameter().getCustomParam("procInstId");
			if (procInstIdObj instanceof Long) {
				parameter.setClientParam("procInstId", String.valueOf(procInstIdObj));
			} else if (procInstIdObj instanceof String) {
				parameter.setClientParam("procInstId", (String) procInstIdObj);
			} else {
				parameter.setClientParam("procInstId", String.valueOf(procInstIdObj));
			}
		}
		Object apptype = view.getFormShowParameter().getCustomParam("apptype");
		if (WfUtils.isNotEmptyString(apptype)) {
			parameter.setCustomParam("apptype", apptype);
		}
		boolean isFromMobile = isFromMobile(view);
		if (!ret) {
			if (isFromMobile) {
				view.showTipNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图。", "AbstractViewFlowchart_9",
						"bos-wf-formplugin"));
				return;
			}
			DynamicObject billObj = null;
			try {
				// Prediction runs only when no definition was supplied and configuration allows
				// viewing the chart before submit; otherwise procDefId stays as given and is
				// checked below.
				if (WfUtils.isEmpty(procDefId) && WfConfigurationUtil.canViewChartWithoutSubmit()) {
					if (view instanceof IListView) {
						IListView listView = (IListView) view;
						ListSelectedRowCollection rows = listView.getSelectedRows();
						// A concrete entityName wins; an empty value or "all" falls back to the
						// list's own entity id.
						String entityNumber = StringUtils.isNotEmpty(entityName) && !"all".equals(entityName) ? entityName
								: listView.getListModel().getEntityId();
						if (SeparateStorageUtil.isSupportSeparateStorage(entityNumber)) {
							entityNumber = EntityNumberConstant.getRealEntityNumber(entityNumber);
						}
						Object businessKey = null;
						// The id already resolved by the caller is preferred over the first
						// selected row.
						if (id != null) {
							businessKey = id;
						} else {
							businessKey = rows.get(0).getPrimaryKeyValue();
						}
						// A key that no longer exists stops here with a refresh tip instead of
						// reaching loadSingle.
						if (!WfUtils.exist(entityNumber, businessKey)) {
							view.showTipNotification(
									ResManager.loadKDString("未找到相关任务，任务可能已经被处理，请刷新后重试。",
											"AbstractViewFlowchart_4", "bos-wf-formplugin"),
									3000);
							return;
						}
						billObj = BusinessDataServiceHelper.loadSingle(businessKey, entityNumber);
					} else if (view instanceof IBillView) {
						// With a concrete entity the bill is reloaded by id, so a deleted or
						// unsaved bill raises the not-exist message. Otherwise the form's
						// in-memory data entity is used.
						if (id != null && entityName != null && !"all".equals(entityName)) {
							billObj = loadSingleNotExistThrowException(id, entityName);
						} else {
							billObj = view.getModel().getDataEntity();
						}
					} else {
						// Other views load only when both id and a concrete entity are known;
						// otherwise billObj stays null and no prediction is made.
						if (id != null && entityName != null && !"all".equals(entityName)) {
							billObj = loadSingleNotExistThrowException(id, entityName);
						}
					}
					if (billObj != null) {
						// Runs submit addressing to find which definition the bill would start;
						// failures come back as null.
						procDefId = getProcDefIdByAddressProcess(billObj);
						if (procDefId == null) {
							// A tip set by the processor, such as an addressing-job status, takes
							// precedence over the generic no-match message.
							if (WfUtils.isNotEmpty(getTip())) {
								view.showTipNotification(getTip());
								return;
							}
							view.showTipNotification(ResManager.loadKDString("该单据没有匹配的流程，请检查启动条件。",
									"AbstractViewFlowchart_6", "bos-wf-formplugin"));
							return;
						} else {
							// The business-flow refusal is checked only when the parameter holds
							// no procInstId custom value.
							if (WfUtils.isEmpty((String) parameter.getCustomParam("procInstId"))) {
								DynamicObject procdef = BusinessDataServiceHelper.loadSingle(procDefId,
										"wf_processdefinition");
								if (procdef != null
										&& ProcessType.BizFlow.name().equals(procdef.getString("type"))) {
									view.showTipNotification(
											ResManager.loadKDString("业务流不支持流程预测。", "AbstractViewFlowchart_5",
													"bos-wf-formplugin"));
									return;
								}
							}
						}
					}
				}
			} catch (KDException e) {
				// One trailing period is dropped before the message is inserted, e.g. "Bill
				// missing." becomes "Bill missing"; the length check keeps charAt off an empty
				// string.
				String msg = e.getLocalizedMessage();
				if (msg != null && msg.length() > 0) {
					if ('.' == msg.charAt(msg.length() - 1)) {
						msg = msg.substring(0, msg.length() - 1);
					}
				}
				view.showTipNotification(
						String.format(ResManager.loadKDString("查看流程图失败。原因：%s", "AbstractViewFlowchart_8",
								"bos-wf-formplugin"), msg),
						3000);
				return;
			}
			// Zero counts as missing too, so a caller-supplied procDefId of 0 ends with the
			// not-in-process tip.
			if (procDefId == null || procDefId == 0L) {
				if (WfUtils.isEmpty(getTip())) {
					view.showTipNotification(ResManager.loadKDString("单据不在流程中，无法查看流程图。",
							"AbstractViewFlowchart_3", "bos-wf-formplugin"));
				} else {
					view.showTipNotification(getTip());
				}
				return;
			}
			// The predicted or supplied definition id is passed instead of an instance id.
			parameter.setClientParam("procDefId", String.valueOf(procDefId));
			parameter.setCustomParam("procDefId", String.valueOf(procDefId));
			// Bill details are added only when a bill was loaded for prediction; a caller-supplied
			// procDefId leaves them out.
			if (billObj != null) {
				parameter.setCustomParam("entityname", billObj.getDataEntityType().getName());
				Object pkValue = billObj.getPkValue();
				parameter.setCustomParam("billno", pkValue);
				String parentPageId = view.getPageId();
				parameter.setCustomParam("parentViewId", parentPageId);
			}
			ViewFlowchartUtil.showFlowchart(view, parameter, style);
			return;
		}
		// Instance path: only the mobile flag is added here, since setClientParam has already
		// filled in the instance data.
		parameter.setCustomParam("isFromMobile", isFromMobile);
		ViewFlowchartUtil.showFlowchart(view, parameter, style);
	}

	/**
	 * Replaces any KDException from loadSingle with a localized not-exist message, which the catch
	 * in showFlowchartForm shows as the failure reason.
	 */
	private DynamicObject loadSingleNotExistThrowException(Object billId, String entityName) throws KDException {
		DynamicObject billObj = null;
		try {
			billObj = BusinessDataServiceHelper.loadSingle(billId, entityName);
		} catch (KDException e) {
			throw new KDException(ResManager.loadKDString("该单据在系统中不存在，可能已经被删除或未保存。",
					"AbstractViewFlowchart_11", "bos-wf-formplugin"));
		}
		return billObj;
	}

	/**
	 * Hook for subclasses to put instance data into the parameter; returning true opens the chart
	 * directly.
	 */
	protected boolean setClientParam(FormShowParameter parameter, String value) {
		return true;
	}

	protected String getTip() {
		return tip;
	}

	protected void setTip(String tip) {
		this.tip = tip;
	}

	public Object getBillId() {
		return billId;
	}

	public void setBillId(Object billId) {
		this.billId = billId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getBillIdField() {
		return billIdField;
	}

	public void setBillIdField(String billIdField) {
		this.billIdField = billIdField;
	}

	/**
	 * Describes the newest MQ addressing job for a business key, checked in order. An errored job
	 * gives ERROR formatted with the key, and an exception starting with the no-suitable-process
	 * text gives FAIL. A job at most 30 s old gives ADDRESSING, an older job still in CREATED
	 * state gives CHECK_MQ, and anything else gives null.
	 */
	protected String getMessageFromWFJob(String value) {
		// Only a found row is cached in wfJob; a miss leaves it null, so the next call queries
		// again.
		if (wfJob == null) {
			QFilter filter0 = new QFilter("businessKey", "=", value);
			// 查询MQ寻址事件
			QFilter filter2 = new QFilter("jobHandlerType", "=", "address-process-event");
			QFilter[] filters = new QFilter[] { filter0, filter2 };
			String selectFields = String.format("%s,%s,%s,%s", "state", "businessKey", "exceptionMessage",
					"createDate");
			// Sorted by createDate descending with a limit of 1, so only the newest job is read.
			DynamicObjectCollection wfJobs = QueryServiceHelper.query("wf_job", selectFields, filters,
					"createDate desc", 1);
			if (WfUtils.isEmptyForCollection(wfJobs)) {
				return null;
			}
			Optional<DynamicObject> wfAddressJob = wfJobs.stream().findFirst();
			if (!wfAddressJob.isPresent()) {
				return null;
			}
			wfJob = wfAddressJob.get();
		}
		if (JobStateEnum.ERRORED.getNumber().equals(wfJob.getString("state"))) {
			String desc = ViewFlowChatStatus.ERROR.getDesc();
			return String.format(desc, wfJob.getString("businessKey"));
		}

		// 寻址异常，未找到匹配的流程
		if (WfUtils.isNotEmpty(wfJob.getString("exceptionMessage"))) {
			if (wfJob.getString("exceptionMessage").startsWith("no suitable process is found for")) {
				return ViewFlowChatStatus.FAIL.getDesc();
			}
		}
		long time = wfJob.getDate("createDate").getTime();
		long now = System.currentTimeMillis();
		// 如果小于等于30s，则认为是MQ寻址中
		if ((now - time) <= TIME_OUT_SECOND * 1000) {
			return ViewFlowChatStatus.ADDRESSING.getDesc();
		}
		// 如果大于30s，则认为是MQ寻址异常
		if (JobStateEnum.CREATED.getNumber().equals(wfJob.getString("state"))) {
			return ViewFlowChatStatus.CHECK_MQ.getDesc();
		}
		return null;
	}

	/**
	 * Reports running address jobs kept in the business entity's database. A job at most 30 s old
	 * gives ADDRESSING, an older one CHECK_MQ, and no such job gives null.
	 */
	protected String getMessageFromBizJob(String entityName, String value) {
		if (bizJobEntity == null) {
			// "all" skips the metadata lookup and keeps the default route key "wfs"; otherwise the
			// entity's own route key is used.
			MainEntityType entityType = "all".equals(entityName) ? null : EntityMetadataCache.getDataEntityType(entityName);
			String dbRouteKey = "wfs";
			if (entityType != null) {
				dbRouteKey = entityType.getDBRouteKey();
			}
			JobDAO jobDao = (JobDAO) TypesContainer.getOrRegisterSingletonInstance(JobDAO.class.getName());
			List<JobEntity> bizJobEntities = jobDao.findRunningAddressJobByBusinessKey(value, dbRouteKey);
			// 只看地址Job,其他Job的状态会产生错误判断
			Optional<JobEntity> bizAddressJob = bizJobEntities.stream()
					.filter(item -> "address-process-event".equals(item.getJobHandlerType())).findFirst();
			if (!bizAddressJob.isPresent()) {
				return null;
			}
			bizJobEntity = bizAddressJob.get();
		}

		long time = bizJobEntity.getCreateDate().getTime();
		long now = System.currentTimeMillis();
		// 如果小于等于30s，则认为是MQ寻址中
		if ((now - time) <= TIME_OUT_SECOND * 1000) {
			return ViewFlowChatStatus.ADDRESSING.getDesc();
		}
		// 如果大于30s，则认为是MQ寻址异常
		return ViewFlowChatStatus.CHECK_MQ.getDesc();
	}

	/**
	 * Mobile is judged by the form's model type, case-insensitively: mobilebase, mobilebill,
	 * mobileform or mobilelist.
	 */
	private boolean isFromMobile(IFormView view) {
		boolean result = false;
		String modelType = view.getFormShowParameter().getFormConfig().getModelType();
		if (("mobilebase".equalsIgnoreCase(modelType)) || ("mobilebill".equalsIgnoreCase(modelType))
				|| ("mobileform".equalsIgnoreCase(modelType)) || ("mobilelist".equalsIgnoreCase(modelType))) {
			result = true;
		}
		return result;
	}

	/**
	 * Asks the task service which definition a submit of this bill would start. Any exception is
	 * logged at debug level and turned into null, which callers treat as no matching process.
	 */
	private Long getProcDefIdByAddressProcess(DynamicObject billObj) {
		Long procDefId = null;
		try {
			procDefId = wfService.getTaskService().addressProcess("submit", billObj);
		} catch (Exception e) {
			log.debug(String.format("单据未进入流程查看流程图，流程寻址异常，PkValue:[%s]", billObj.getPkValue()));
		}
		return procDefId;
	}
}
