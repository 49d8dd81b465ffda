/*
 * Shared static helpers for workflow design form plugins: they fill combo boxes, build the default
 * "notify on approval" message, load a BPMN model by model id and resolve localized decision text.
 * They also check date-range list filters, produce print download URLs, validate codes and pass
 * the showDateFormat custom parameter between views. getMessageNotifyInfoForJson builds on
 * getMessageNotifyInfo, which builds on getDefaultParticipants. The three print methods follow the
 * same order: capture the current language, switch the request to the print language, print,
 * restore the language in finally, then format PRINTURL. The only shared state is the logger and
 * the constants.
 */
package kd.bos.workflow.design.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.MessageSendModel;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class PluginUtil {

	private static Log logger = LogFactory.getLog(PluginUtil.class);

	public static final String CREATEDATE = "createdate";// 创建时间

	public static final String MODIFYDATE = "modifydate";// 反馈时间

	public static final String ENDTIME = "endtime";// 主题时间

	public static final String OLDPRINTTYPE = "A";// 老打印入口

	public static final String NEWPRINTTYPE = "B";// 新插件打印入口

	/**
	 * Placeholders are filled in order with the print task id, the first attachment's id and the
	 * account id, after the domain context URL is prefixed.
	 */
	public static final String PRINTURL = "/api/print/download.do?taskId=%s&attachId=%s&accountId=%s";

	public static boolean matchPattern(String patternStr, String value) {
		// The pattern is compiled on every call, and find() succeeds if the pattern occurs
		// anywhere in value, so callers must anchor it with ^ and $ to require a whole-string
		// match, as validateNumber does.
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(value);

		if (matcher.find())
			return true;

		return false;
	}

	// 设置下拉选项
	public static void setComboForControl(Map<String, Object> items, ComboEdit operation) {
		// Each map key becomes a caption and the value's toString becomes the stored value, in the
		// map's iteration order; the resulting list replaces the control's existing items.
		ComboItem comboItem = null;
		LocaleString localeString = null;
		Set<Map.Entry<String, Object>> entrySet = items.entrySet();
		List<ComboItem> comboItems = new ArrayList<>(entrySet.size());
		Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			comboItem = new ComboItem();
			localeString = new LocaleString();
			localeString.setLocaleValue(entry.getKey());
			comboItem.setCaption(localeString);
			comboItem.setValue(entry.getValue().toString());
			comboItems.add(comboItem);
		}
		operation.setComboItems(comboItems);
	}

	/**
	 * Builds a one-element list holding a relation-type participant that resolves to the process
	 * initiator; its property is derived from field, so field "outMsg" gives "outMsg.receiver",
	 * and its id comes from BpmnDiffUtil for "participant".
	 */
	private static List<ParticipantModelEntityImpl> getDefaultParticipants(String field) {
		List<ParticipantModelEntityImpl> defaultParticipants = new ArrayList<ParticipantModelEntityImpl>();
		ParticipantModelEntityImpl participantModel = new ParticipantModelEntityImpl();
		participantModel.setType("relation");
		participantModel.setValue(
				ResManager.loadKDString("流程-流程发起人本人", "PluginUtil_3", "bos-wf-formplugin", new Object[0]));
		participantModel.setDescription(
				ResManager.loadKDString("关系：流程-流程发起人本人", "PluginUtil_4", "bos-wf-formplugin", new Object[0]));
		participantModel.setPersonRelation("self");
		participantModel.setProperty(String.format("%s.receiver", field));
		participantModel.setReferencePerson("PROC_initiator");
		participantModel.setReportType("admin_org");
		participantModel
				.setId(Long.valueOf(BpmnDiffUtil.getListElementId("participant")));
		defaultParticipants.add(participantModel);
		return defaultParticipants;
	}

	public static List<MessageSendModel> getMessageNotifyInfo(String sendEvt, RepositoryService repositoryService,
			String field) {
		// Returns a single notify message whose content is the localized approval text, whose send
		// event is sendEvt or "Consent" when sendEvt is empty, and whose id and receiver property
		// both derive from field.
		List<MessageSendModel> messageSendModels = new ArrayList<MessageSendModel>();
		MessageSendModel messageSendModel = new MessageSendModel();
		LocaleString obj = ResManager.getLocaleString("审批通过", "PluginUtil_6", "bos-wf-formplugin");
		JSONObject object = new JSONObject(obj.size());
		// Each locale's value is copied into a JSON object keyed by locale, so the message content
		// carries every available language at once.
		for (Map.Entry<String, String> entry : obj.entrySet()) {
			object.put(entry.getKey(), entry.getValue());
		}
		messageSendModel.setContent(object.toJSONString());
		messageSendModel.setNotify(true);
		messageSendModel.setMessagetype("notify");
		messageSendModel.setSendevt(WfUtils.isEmpty(sendEvt) ? "Consent" : sendEvt);
		messageSendModel.setId(BpmnDiffUtil.getListElementId(field));
		messageSendModel.setReceiver(getDefaultParticipants(field));
		messageSendModels.add(messageSendModel);

		return messageSendModels;
	}

	public static JSONArray getMessageNotifyInfoForJson(RepositoryService repositoryService) {
		// Always uses the default send event and field "outMsg"; the models are serialized with
		// SerializationUtils and reparsed so callers receive a fastjson array.
		List<MessageSendModel> messageSendModels = getMessageNotifyInfo(null, repositoryService, "outMsg");
		String text = SerializationUtils.toJsonString(messageSendModels);
		return JSONArray.parseArray(text);
	}

	public static BpmnModel getBpmnModelByModelId(Long id, RepositoryService repositoryService) {
		// 通过modelId值查找流程模型
		ResourceEntity modelResource = repositoryService.getResourceByModelIdAndType(id, "graph_json");
		String json = null;
		// Short-circuiting means getData is only called and assigned when a resource exists; a
		// missing resource or empty data raises KDBizException naming the model id.
		if (modelResource == null || WfUtils.isEmpty(json = modelResource.getData())) {
			throw new KDBizException(
					String.format(ResManager.loadKDString("找不到流程模型ID=“%s”对应的资源。", "PluginUtil_7",
							"bos-wf-formplugin", new Object[0]), id));
		}

		BpmnModel bpmnModel = null;
		// A parse failure is logged and null is returned instead of throwing, so callers must
		// handle a null model.
		try {
			// 将json串转换为模型信息
			bpmnModel = DesignerModelUtil.getBpmnModel(json);
		} catch (Exception e) {
			logger.error(WfUtils.getExceptionStacktrace(e));
		}
		return bpmnModel;
	}

	/**
	 * 返回审批文本
	 */
	public static ILocaleString getAuditText(String auditNumber, Long processInstanceId, Long processDefinitionId,
			String nodeId) {
		// Finds the decision option on node nodeId whose number equals auditNumber, then returns
		// the instance's multilingual value stored under the key built from node and decision id,
		// with the option's own name as fallback; no options or no match gives an empty
		// LocaleString.
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		BpmnModel bpmnModel = wfService.getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);
		List<DecisionOption> decisionOptionsList = bpmnModel.getFlowElement(nodeId).getDecisionOptions();
		if (decisionOptionsList != null) {
			DecisionOption decisionOption = null;
			for (int i = 0; i < decisionOptionsList.size(); i++) {
				decisionOption = decisionOptionsList.get(i);
				if (auditNumber.equals(decisionOption.getNumber())) {
					String decisionId = decisionOption.getId();
					String multiKey = BpmnModelUtil.getDecisionNameMultiKey(nodeId, decisionId);
					// 获取多语字段内容
					ILocaleString auditText = BpmnModelUtil.getMultiLangFieldValue(processInstanceId, multiKey,
							decisionOption.getName());
					return auditText;
				}
			}
		}

		return new LocaleString("");
	}

	/**
	 * 对控件设置不可见
	 * 
	 * @param view 视图
	 * @param controlName 控件名
	 */
	public static void setControlInvisible(IFormView view, String controlName) {
		// A null view is ignored, and a view that has a parent (an embedded page) is left
		// unchanged, so only the top-level page hides the control.
		if (null != view && null == view.getParentView()) {
			// 当前页面是最上层的，执行不可见操作
			view.setVisible(Boolean.FALSE, new String[] {controlName});
		}
	}

	/***
	 * 所有日期控件共用，时间验证控件
	 * @param view
	 * @param qfilters
	 * @param property
	 * @return
	 */
	public static boolean check(IFormView view, List<QFilter> qfilters, String... property) {
		// The result is true unless a filter on one of the named properties spans more than three
		// months and one day; false is returned at once on the first such filter.
		boolean checkResult = true;

		if (qfilters == null || qfilters.isEmpty()) {
			return true;
		}
		// 判断是那个控件用的,获取控件id
		if (StringUtils.isNotBlank(property)) {
			// The property list must hold at least one name, and filters on other properties are
			// skipped.
			for (QFilter filter : qfilters) {
				// 判断属性名
				List<String> propertyList = Arrays.asList(property);
				String fieldName = filter.getProperty();
				if (propertyList.isEmpty() || !propertyList.contains(fieldName)) {
					continue;
				}
				
                // On a list view, if the first value of the field's control filter appears in
                // ignoreKeys, the whole check passes immediately without looking at dates.
                if(view instanceof IListView) {
                    ControlFilter fieldFilter = ((IListView) view).getControlFilters().getFilters().get(fieldName);
                    if (fieldFilter != null) {
                        List<Object> values = fieldFilter.getValue();
                        if (WfUtils.isNotEmptyForCollection(values)) {
                            Object value = values.get(0);
                            String ignoreKeys = "13,10,63,24,";
                            // Appending a comma makes the value match together with its delimiter
                            // in the comma-terminated list.
                            if (ignoreKeys.contains(value + ",")) {
                                return true;
                            }
                        }
                    }
                }
				
				String filterStr = filter.toString();
				List<QFilter.QFilterNest> qfilterNests = filter.getNests(true);

				// 非时间控件，不弹出
				if (qfilterNests == null || qfilterNests.isEmpty()) {
					continue;
				}

				String startTime = null;
				String endTime = null;

				// The text of the first quoted literal becomes the start time, and the second
				// quoted literal becomes the end time, so a filter rendered as "f >= 'X' and f <=
				// 'Y'" yields start X and end Y; both must match yyyy-MM-dd HH:mm:ss.
				filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
				startTime = filterStr.substring(0, filterStr.indexOf('\''));
				filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
				filterStr = filterStr.substring(filterStr.indexOf('\'') + 1);
				endTime = filterStr.substring(0, filterStr.indexOf('\''));

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					
					Date startDate = simpleDateFormat.parse(startTime);
					// 加一天
					Calendar cal = Calendar.getInstance();
					cal.setTime(startDate);
					// The limit is the start moved forward by one day and then by three months; an
					// end equal to or before that limit passes.
					cal.add(Calendar.DAY_OF_WEEK, 1); // 加一天
					cal.add(Calendar.MONTH, 3); // 加三个月

					startDate = cal.getTime();
					Date endDate = simpleDateFormat.parse(endTime);
					int compare = endDate.compareTo(startDate);
					if (compare <= 0) {
						checkResult = true;
					} else {
						checkResult = false;
						return checkResult;
					}
				} catch (ParseException px) {
					// An unparsable time logs the error and leaves the loop, so remaining filters
					// are not checked and the result so far is returned.
					logger.error(px);
					break;
				}
			}
		}
		return checkResult;
	}
	
	public static String openPrintUrl(String printType, PrintWork work,List<PrintJob> jobs, String printLang) {
	    
		String printUrl = "";
		PrtAttach prtAttach = new PrtAttach();
		String taskId = "";
		// The current language is captured before the switch so the finally block can restore it
		// even if printing throws.
		String lang = Lang.get().toString();
		RequestContext requestContext = RequestContext.get();
		requestContext.setLang(Lang.from(printLang));
		try {
		    // Type "A" prints the jobs through PrintServiceHelper and then fetches the attachment
		    // by task id; type "B" runs the PrintWork through BosPrintServiceHelper with the
		    // language and skipCheckPerm passed as extension parameters.
		    if(OLDPRINTTYPE.equals(printType)) {
                
                Map<String, Object> extParam = new HashMap<>();
                extParam.put("skipCheckPerm", "true");
                taskId = PrintServiceHelper.execPrint(null, printType, jobs, extParam);
                prtAttach = BosPrintServiceHelper.getPrtAttach(taskId);
            }
            else if (NEWPRINTTYPE.equals(printType)) {
                Map<String, Object> extParam = new HashMap<>();
                extParam.put("lang", printLang);
                extParam.put("skipCheckPerm", "true");
                work.setExtParam(extParam);
                prtAttach = BosPrintServiceHelper.execPrint(work);
                taskId = prtAttach.getTaskId();
            }
		} finally {
			RequestContext rc = RequestContext.get();
			rc.setLang(Lang.from(lang));
		}

		// The URL is built after the language is restored and only ever refers to the first
		// attachment detail.
		List<PrtAttach.AttachDetail> attachDetail = prtAttach.getAttachDetail();
		printUrl = UrlService.getDomainContextUrl() + PRINTURL;
		printUrl = String.format(printUrl, taskId, attachDetail.get(0).getAttachId(),
				RequestContext.get().getAccountId());
		
		return printUrl;
	}
	
	public static String openPrintOldUrl(List<PrintJob> jobs, String printLang) {
        
        String printUrl = "";
        
        // An empty job list returns an empty string without printing; otherwise the print type
        // comes from the first job.
        if (WfUtils.isEmptyForCollection(jobs)) {
            return printUrl;
        }
        
        String taskId = "";
        PrtAttach prtAttach = new PrtAttach();
        String lang = Lang.get().toString();
        RequestContext requestContext = RequestContext.get();
        requestContext.setLang(Lang.from(printLang));
        try {
            
            if (WfUtils.isNotEmptyForCollection(jobs)) {
                
                Map<String, Object> extParam = new HashMap<>();
                extParam.put("skipCheckPerm", "true");
                taskId = PrintServiceHelper.execPrint(null, jobs.get(0).getType(), jobs, extParam);
                prtAttach = BosPrintServiceHelper.getPrtAttach(taskId);
            }
        } finally {
            RequestContext rc = RequestContext.get();
            rc.setLang(Lang.from(lang));
        }

        List<PrtAttach.AttachDetail> attachDetail = prtAttach.getAttachDetail();
        printUrl = UrlService.getDomainContextUrl() + PRINTURL;
        printUrl = String.format(printUrl, taskId, attachDetail.get(0).getAttachId(),
                RequestContext.get().getAccountId());
        
        return printUrl;
    }
	
	public static String openPrintNewUrl(PrintWork work, String printLang) {
        
        String printUrl = "";
        
        // A null work returns an empty string; otherwise any extension parameters already on work
        // are replaced by the language and skipCheckPerm entries.
        if (work == null) {
            return printUrl;
        }
        
        PrtAttach prtAttach = new PrtAttach();
        String taskId = "";
        String lang = Lang.get().toString();
        RequestContext requestContext = RequestContext.get();
        requestContext.setLang(Lang.from(printLang));
        try {
            
            Map<String, Object> extParam = new HashMap<>();
            extParam.put("lang", printLang);
            extParam.put("skipCheckPerm", "true");
            work.setExtParam(extParam);
            prtAttach = BosPrintServiceHelper.execPrint(work);
            taskId = prtAttach.getTaskId();
        } finally {
            RequestContext rc = RequestContext.get();
            rc.setLang(Lang.from(lang));
        }

        List<PrtAttach.AttachDetail> attachDetail = prtAttach.getAttachDetail();
        printUrl = UrlService.getDomainContextUrl() + PRINTURL;
        printUrl = String.format(printUrl, taskId, attachDetail.get(0).getAttachId(),
                RequestContext.get().getAccountId());
        
        return printUrl;
    }
	
	public static boolean validateNumber(String number, IFormView view, BeforeDoOperationEventArgs args) {
		// The code must start with a letter and then contain only letters, digits or underscores,
		// so "a_1" passes while "1a" or "a-1" fails.
		if (PluginUtil.matchPattern("^[A-Za-z][A-Za-z0-9_]*$", number))
			return true;

		String result = ResManager.loadKDString("编码只能包含字母、数字、下划线，且必须以字母开头。", "PluginUtil_8",
				"bos-wf-formplugin", new Object[0]);
		// On failure the user is shown a tip and the pending operation is cancelled before false
		// is returned.
		view.showTipNotification(result);
		args.setCancel(true);
		return false;
	}

	/**
	 * 添加 showDateFormat 自定义参数
	 * 
	 * @param parameter
	 */
	public static void addShowDateFormatFunc(FormShowParameter parameter) {
		if (WfUtils.isNullObject(parameter)) {
			return;
		}

		parameter.setCustomParam("showDateFormat", true);
	}

	/**
	 * 添加 showDateFormat 自定义参数
	 * 
	 * @param content
	 */
	public static void addShowDateFormatFunc(Map<String, Object> content) {
		// An empty map is left untouched, so the flag is only added to a map that already has
		// entries.
		if (WfUtils.isEmptyForMap(content)) {
			return;
		}

		content.put("showDateFormat", true);
	}

	/**
	 * 传递 showDateFormat 自定义参数
	 * 
	 * @param view
	 * @param content
	 */
	public static void deliverShowDateFormatFunc(IFormView view, Map<String, Object> content) {
		if (WfUtils.isNullObject(view)) {
			return;
		}
		
		if (WfUtils.isNullObject(content)) {
			return;
		}
		
		FormShowParameter formShowParameter = view.getFormShowParameter();
		if (WfUtils.isNullObject(formShowParameter)) {
			return;
		}
		
		// The view's own showDateFormat value is copied as is, so null is stored when the view
		// never received the flag.
		Object showDateFormatParam = formShowParameter.getCustomParam("showDateFormat");
		content.put("showDateFormat", showDateFormatParam);
	}
	
	/**
	 * 传递 showDateFormat 自定义参数
	 * 
	 * @param view
	 * @param parameter
	 */
	public static void deliverShowDateFormatFunc(IFormView view, FormShowParameter parameter) {
		if (WfUtils.isNullObject(view)) {
			return;
		}

		if (WfUtils.isNullObject(parameter)) {
			return;
		}
		
		FormShowParameter formShowParameter = view.getFormShowParameter();
		if (WfUtils.isNullObject(formShowParameter)) {
			return;
		}
		
		// Copies the flag onto the new show parameter so a form opened from this view inherits the
		// same date-format setting.
		Object showDateFormatParam = formShowParameter.getCustomParam("showDateFormat");
		parameter.setCustomParam("showDateFormat", showDateFormatParam);
	}

}
