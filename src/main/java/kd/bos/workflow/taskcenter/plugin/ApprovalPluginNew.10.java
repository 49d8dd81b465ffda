package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * <p>
 *     审批意见对话框新框架实现
 * </p>
 */
public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter{


    TaskHandleContext context = null;

    /**
     *
     * 提取流程相关信息
     * @param processInstanceId 流程实例id
     * @return 业务申请人信息
     */
    public Map<String, Object> getBizApplierInfo(Long processInstanceId) {
        RuntimeService runtimeService = getRuntimeService();
        Map<String, Object>  bizApplierInfo = runtimeService.findBizApplierInfoByProcessInstanceId(processInstanceId);
        return bizApplierInfo;
    }

    /**
     * 预创建页面
     *
     * @param e
     */
    public void setPreOpenForm(PreOpenFormEventArgs e, Boolean isPCShow) {
        FormShowParameter parameter = (FormShowParameter) e.getSource();
        Map<String, Object> customParams = parameter.getCustomParams();

        if (WfUtils.isEmptyForMap(customParams)) {
            customParams = new HashMap<String, Object>();
        }
        Object pCaption = customParams.get("pCaption");
        Object entityNumber=customParams.get("entityNumber");
        Object control=customParams.get("control");
        // This local shadows the context field, which is not changed here.
        TaskHandleContext context=null;
        String caption = null;
        // The task is loaded only when entityNumber, control or pCaption is missing. When all
        // three are given, no lookup happens and pCaption becomes the caption below.
        if (WfUtils.isEmptyString(entityNumber)||WfUtils.isEmptyString(control)||WfUtils.isEmptyString(pCaption)) {
            // queryScene and taskHandleContext are present only during the call that reads them
            // and are removed right after. This keeps them out of the parameters passed to the
            // opened form.
            customParams.put("queryScene", "getCaptain");
            context = getTaskInfo(customParams);
            customParams.remove("queryScene");
            if (WfUtils.isEmptyString(pCaption)) {
                customParams.put("taskHandleContext", context);
                ILocaleString captain = getCaptainForInitial(customParams,isPCShow);
                caption = WfUtils.getLocaleValue(captain);
                customParams.remove("taskHandleContext");
            } else {
                caption = pCaption.toString();
            }
            parameter.setCaption(caption);
            // Without a task the method returns here. The caption is set, but the task fields are
            // not copied and the "wf" app id default below is not applied.
            if(context == null || context.getTask() == null)
                return;
            TaskInfo taskInfo=context.getTask();
            customParams.put("entityNumber", taskInfo.getEntityNumber());
            customParams.put("control", taskInfo.getControl());
            customParams.put("processDefinitionId", taskInfo.getProcessDefinitionId());
            customParams.put("processInstanceId", taskInfo.getProcessInstanceId());
            customParams.put("category", taskInfo.getCategory());
            customParams.put("taskdefinitionkey", taskInfo.getTaskDefinitionKey());
        }
        // This covers a computed caption that came back empty, falling back to pCaption or "".
        if(WfUtils.isEmpty(caption)){
            caption = WfUtils.isNotEmptyString(pCaption)?pCaption.toString():"";
            parameter.setCaption(caption);
        }
        if(parameter.getAppId()==null){
        	parameter.setAppId("wf");
        }

    }


    /**
     *  流程参与人面板是否显示
     */
    public void setTaskDealPanelDetail() {
        // A missing cache value parses as false, so the panel is hidden by default.
        Boolean showTaskDealPanel = Boolean.parseBoolean(this.getPageCache().get("showTaskDealPanel"));
        this.getView().setVisible(showTaskDealPanel,"flexpanelap3");
        // The transfer button's visibility is set only when the panel is shown.
        if(showTaskDealPanel)
            this.getView().setVisible(Boolean.parseBoolean(this.getPageCache().get("btntransfer")), "btntransfer");

    }

    /**
     * 移动端提交审批数据
     *
     * @param view
     * @param approvalMsg
     */
    public void showSubmitDataForMob(IFormView view, ILocaleString approvalMsg) {

        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        // decision, isBackToBackVote and isYunzhijiaTask must be present in the custom parameters;
        // a missing one throws NullPointerException.
        String checkedValue = params.get("decision").toString();
        String isPCShow = (String) params.get("isPCShow");
        //保存上下文数据
        this.getPageCache().put("taskid", (String) (params.get("taskid")));
        this.getPageCache().put("executionid", (String) (params.get("executionid")));
        this.getPageCache().put("businesskey", (String) (params.get("businesskey")));
        this.getPageCache().put("isPCShow", isPCShow);
        Object realFormKey=params.get("realFormKey");
        if(null!=realFormKey)
        {
        	this.getPageCache().put("realFormKey", realFormKey.toString());
        }
        boolean subscribeSign = false;
        Boolean isBackToBackVote = Boolean.parseBoolean(params.get("isBackToBackVote").toString());
        Boolean isYunzhijiaTask = Boolean.parseBoolean(params.get("isYunzhijiaTask").toString());
        String nodeType = isYunzhijiaTask ? "YunzhijiaTask":"AuditTask";
        // Returns when the helper has shown a form for changed sensitive fields; submission
        // continues only otherwise.
        if (ApprovalPluginUtil.senstiveFieldChangeShowForm(this.getView(), this, this.getTaskService(),getAuditType(checkedValue),"mob",nodeType))
            return;
  		// Any non-empty billLoadingNotEnded value blocks submission with a three-second tip.
  		String billLoadingNotEnded = this.getPageCache().get("billLoadingNotEnded");
  		if(WfUtils.isNotEmpty(billLoadingNotEnded)){
  			this.getView().showTipNotification(ResManager.loadKDString("当前页面未加载结束，请稍后提交。", "ApprovalPagePluginNew_39", "bos-wf-formplugin", new Object[0]), 3000);
  			return;
  		}
        JSONObject arg = showSubmitApprovalData(approvalMsg, subscribeSign, view.getPageId(), checkedValue,this.getPageCache().get("dataItems"));
        
        arg.put("isPCShow", isPCShow);
        //设置留言是否为必填参数
        arg.put("mustInputForApprovalMsg", ApprovalPluginUtil.isMustInputForApprovalMsg(this.getView(), "textareafield_msg"));
        //数据处理提交
        Boolean isSubmitSuccess = submitData(arg);
        // The mobile success page appears only when submitData reports success.
        if (isSubmitSuccess) {
            String preTitle = ResManager.loadKDString("操作", "ApprovalPluginNew_29", "bos-wf-formplugin", new Object[0]);
            //显示移动端提交成功页面
            ApprovalPluginUtil.showApprovalMobSuccessPage(preTitle, null, view);
        }
    }
    /*
     * 放入到缓存中
     */
    protected void setPageCacheData(Map<String, Object> params){
    	// Only non-null parameters are stored, converted with toString, under the same key they
    	// have in the parameters. Keys are case-sensitive, so "entitynumber" here is not the
    	// "entityNumber" set in setPreOpenForm. 15 is only the initial map size.
    	Map<String, String> cacheMap = new HashMap<String, String>(15);
        Object billPageId = params.get("billPageId");
        if(null!=billPageId)
        {
            cacheMap.put("billPageId", billPageId.toString());
        }
        Object realFormKey=params.get("realFormKey");
        if(null!=realFormKey)
        {
            cacheMap.put("realFormKey", realFormKey.toString());
        }
        Object processdefinitionid = params.get("processDefinitionId");
        if(null!=processdefinitionid)
        {
            cacheMap.put("processDefinitionId", processdefinitionid.toString());
        }
        Object processinstanceid = params.get("processInstanceId");
        if(null!=processinstanceid)
        {
            cacheMap.put("processInstanceId", processinstanceid.toString());
        }
        Object taskdefinitionkey = params.get("taskdefinitionkey");
        if(null!=taskdefinitionkey)
        {
            cacheMap.put("taskdefinitionkey", taskdefinitionkey.toString());
        }
        Object taskId = params.get("taskid");
        if(null!=taskId)
        {
            cacheMap.put("taskid", taskId.toString());
        }
        Object userIds = params.get("user_ids");
        if(null!=userIds)
        {
            cacheMap.put("user_ids", userIds.toString());
        }
        Object taskSubmitOperation = params.get("validateOperation");//将即将执行的按钮标志存入到缓存中
        if(null!=taskSubmitOperation)
        {
            cacheMap.put("validateOperation", taskSubmitOperation.toString());
        }
        Object taskDefinitionKey = params.get("currenttaskdefinitionkey");//将当前节点任务标志存入到缓存中
        if(null!=taskDefinitionKey)
        {
            cacheMap.put("currenttaskdefinitionkey", taskDefinitionKey.toString());
        }
        Object blackList = params.get("btnAllowNextPerson_blackList_list");
        if(null!=blackList)
        {
        	cacheMap.put("btnAllowNextPerson_blackList_list", blackList.toString());
        }
        Object allowAnyone = params.get("btnAllowNextPerson_allowAnyOne");
        if(null!=allowAnyone)
        {
        	cacheMap.put("btnAllowNextPerson_allowAnyOne", allowAnyone.toString());
        }
        Object allowList = params.get("btnAllowNextPerson_allow_list");
        if(null!=allowList)
        {
        	cacheMap.put("btnAllowNextPerson_allow_list", allowList.toString());
        }
        Object allowListRequired = params.get("btnAllowNextPerson_allow_required_list");
        if(null!=allowListRequired)
        {
        	cacheMap.put("btnAllowNextPerson_allow_required_list", allowListRequired.toString());
        }
        Object allowListExist = params.get("btnAllowNextPerson_allow_list_exist");
        if(null!=allowListExist)
        {
        	cacheMap.put("btnAllowNextPerson_allow_list_exist", allowListExist.toString());
        }
        Object suspenState = params.get("SUSPENSIONSTATE");//流程的中止状态
        if (suspenState != null) {
        	cacheMap.put("SUSPENSIONSTATE", suspenState.toString());
        }
        Object activeState = params.get("ACTIVESTATE");//流程的生效状态
        if (activeState != null) {
        	cacheMap.put("ACTIVESTATE", activeState.toString());
        }
        Object billNo = params.get("BILLNO");
        if (billNo != null) {
        	cacheMap.put("BILLNO", billNo.toString());
        }
        Object entityNumber = params.get("entitynumber");
        if (entityNumber != null) {
        	cacheMap.put("entitynumber", entityNumber.toString());
        }
        Object decisionsInfoMap = params.get("decisionsInfoMap");
        if (decisionsInfoMap != null) {
        	cacheMap.put("decisionsInfoMap", decisionsInfoMap.toString());
        }
        Object businesskey = params.get("businesskey");
        if (businesskey != null) {
        	cacheMap.put("businesskey", businesskey.toString());
        }
        Object auditNumber = params.get("auditNumber");
        if (auditNumber != null)
        {
        	cacheMap.put("auditNumber", auditNumber.toString());
        }
        Object auditType = params.get("auditType");
        if (auditType != null)
        {
        	cacheMap.put("auditType", auditType.toString());
        }
        // All values go into the cache in one put, and nothing is written when no parameter was
        // present.
        if(WfUtils.isNotEmptyForMap(cacheMap))
        {
        	this.getPageCache().put(cacheMap);
        }
    }
    
    
    /**
     * 获取选择的处理人信息列表(下一步骤人信息，需要剔除黑名单里面的人员)
     * 
     * @param entryEntityName 分录标识
     * @param textFieldName    下一步骤人字段标识
     * @param blackList 黑名单
     * @return List<Long>
     */
    private List<Object> getCurrentSelectedPersonValue(String entryEntityName, String textFieldName, List blackList){
        List<Object> selectedPersonValueForCurrentFinal = new ArrayList<>();
        List<Object> selectedPersonValueForCurrent = null;
        // Returns null when no row is selected or the id part is empty. Otherwise it returns Long
        // ids with blacklisted ones removed, e.g. [101, 102] with blacklist [102] gives [101].
        DynamicObject object = getSelectRowData(entryEntityName);
        if (null != object) {

            String nextNodeValue = object.get(textFieldName).toString();
            /**
             * 初始化当前选择的值
             */
            String nextDealPersonNumber = nextNodeValue.split("_and_")[0];

            // An empty id part leads to the null return below, not an empty list. Every id must
            // parse as a Long, or NumberFormatException is thrown.
            if (WfUtils.isNotEmpty(nextDealPersonNumber)) {
                String[] selectedPersonValues = nextDealPersonNumber.split("、");
                Object[] params = Arrays.copyOf(selectedPersonValues, selectedPersonValues.length);
                selectedPersonValueForCurrent = Arrays.asList(params);
                // The cached list is the selection before blacklist filtering, kept as strings.
                this.getPageCache().put("selectedPersonValueForCurrent",SerializationUtils.toJsonString(selectedPersonValueForCurrent));//得到作为参照对象的最原始的任务的人员
                //如果不存在黑名单，所有的对象都是当选参与人
      
                if (WfUtils.isEmptyForCollection(blackList) && null != selectedPersonValueForCurrent) {
                	for (String value : selectedPersonValues) {
                		if (null != value) {
                			selectedPersonValueForCurrentFinal.add(Long.valueOf(value));
                		}
                	}
                }
                else
                {
                	Long personL = null;
                	boolean exist = false;
                	for (String person : selectedPersonValues) {
                		exist = false;
                		personL = Long.valueOf(person);
                		//判断预选参与人在参与人的黑名单的情况
                		for (Object bl : blackList) {
                			// Entries are compared as Long values, so a blacklist entry of "102"
                			// or 102 both remove person 102. Null entries never match.
                			exist = (null != bl) ? Long.valueOf(bl.toString()).equals(personL) : false;
                			if (exist) {
                				break;
                			}
                		}
                		if (!exist)
                		{
                			selectedPersonValueForCurrentFinal.add(personL); //根据黑名单进行一次处理
                		}
                	}
                	
                }
                return selectedPersonValueForCurrentFinal;
            }
        }
        return null;
    }
    
    
    /**
     * 获取选择的处理人信息列表(综合获取当前选择的下一步参与人，以及必选参与人并集的处理)
     * 
     * @param entryEntityName 分录标识
     * @param textFieldName    下一步骤人字段标识
     * @return List<Long>
     */
    public List<Object> getSelectedPersonValues(String entryEntityName, String textFieldName) {
    	List<Object> selectedPersonValuesForFinal = new ArrayList<>();
    	String taskdefinitionkey = this.getPageCache().get("currenttaskdefinitionkey");//获取任务代码
        //获取当前节点的黑名单
    	List blackList = (List)WfUtils.transferToTypeValueFromStringValue(this.getPageCache().get("btnAllowNextPerson_blackList_list" + taskdefinitionkey), List.class);//加上任务后缀
        //获取当前选择的人员（已剔除黑名单）
    	List<Object> selectedPersonValueForCurrent = getCurrentSelectedPersonValue(entryEntityName, textFieldName, blackList);
        if(WfUtils.isNotEmptyForCollection(selectedPersonValueForCurrent))
        {
        	selectedPersonValuesForFinal.addAll(selectedPersonValueForCurrent);
        }
        //获取当前节点的必选参与人，与当前选择的人员取并集
        List requiredPerson = (List)WfUtils.transferToTypeValueFromStringValue(this.getPageCache().get("btnAllowNextPerson_allow_required_list" + taskdefinitionkey), List.class);//加上任务后缀
        List<Object> selectedPersonValueForRequired = ParticipantRangeUtil.getRequiredSelectedPersonValues(blackList, taskdefinitionkey, requiredPerson);
        if (WfUtils.isNotEmptyForCollection(selectedPersonValueForRequired)) {
        	// This is written only when there is at least one required person, so otherwise a
        	// value stored earlier under this key is left in place.
        	this.getPageCache().put("selectedPersonValueForRequired" + taskdefinitionkey, SerializationUtils.toJsonString(selectedPersonValueForRequired));
            selectedPersonValuesForFinal.addAll(selectedPersonValueForRequired);
        }

        // distinct keeps the order of first occurrence: current selection first, then required
        // persons. Selected [101, 102] and required [102, 103] give [101, 102, 103].
        return selectedPersonValuesForFinal.stream().distinct().collect(Collectors.toList());
    }
    
    /**
     * 获取修改参与人的提示语
     * 
     * @param returnDataList 返回的人员数据
     * @return 提示语，无提示时为空字符串
     */
    public String getTipsForModifyPerson(List<Map<String, Object>> returnDataList) {
        String tips = "";
        int requiredNum = 0;  
        String taskdefinitionkey = this.getPageCache().get("currenttaskdefinitionkey");//获取任务代码
        
        String isShowRequiredPerson = this.getPageCache().get("isShowRequiredPerson" + taskdefinitionkey);
        if (WfUtils.isNotEmpty(isShowRequiredPerson) && Boolean.parseBoolean(isShowRequiredPerson)){
        	List requiredPerson = (List)WfUtils.transferToTypeValueFromStringValue(this.getPageCache().get("btnAllowNextPerson_allow_required_list" + taskdefinitionkey), List.class);//加上任务后缀
        	// requiredNum counts required ids found in returnDataList, compared as strings. Each
        	// returned entry needs a non-null returnDataUserId. A required user listed twice is
        	// counted twice.
        	if(null != requiredPerson && 0 != requiredPerson.size()){
        		for(Object value : requiredPerson){
        			for(Map<String,Object> map : returnDataList){
        				if (value.toString().equals(map.get("returnDataUserId").toString())){
        					requiredNum++;
        				}
        			}
        		}
        		//说明有必选参与人被删除了
        		ArrayList<String> names = new ArrayList<>(requiredNum);
        		// Any mismatch with the required count triggers the tip, and the tip names all
        		// required persons, not just removed ones. Required [5, 7] with only 5 returned
        		// gives a count of 1, so both names are listed.
        		if(requiredNum != requiredPerson.size()){
        			Map<String, Object> userInfo = null;
        			for(Object value : requiredPerson){
        				// Required ids are cast to Integer, so the parsed list must hold Integer
        				// values.
        				userInfo = UserServiceHelper.getUserInfoByID(((Integer) value).longValue());
        				names.add(userInfo.get("name") + "");
                	}
        			String join = Joiner.on(",").join(names);
                    // The resource text has one %s, which is filled with the comma-joined names.
                    tips = ResManager.loadKDString("“%s”为必选人员，不可删除，请重新选择。", "ApprovalPluginNew_31", "bos-wf-formplugin", new Object[0]);
                    tips = String.format(tips, join);
        		}
        	}
        }
        return tips;
    	
    }
    
    public List<QFilter> getFilterForPlugin() {
        return null;
    }

    /**
     * 隐藏云之家
     *
     * @return 是否隐藏
     */
    protected boolean isHideYzj() {
        boolean isShowByURL = Boolean.parseBoolean(this.getPageCache().get("isShowByURL"));
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // A page opened by URL outside wf_msg_center is hidden unless apptype, opentype or fromyzj
        // shows it was opened from yunzhijia.
        if (isShowByURL && !"wf_msg_center".equals(this.getView().getFormShowParameter().getParentFormId())) {
            Object appType = customParams.get("apptype");
            String appTypeStr = appType instanceof String ? (String) appType : "";
            if (StringUtils.isEmpty(appTypeStr)) {
                Object opentype = customParams.get("opentype");
                /**
                 * 若opentype==100,是在云之家打开的审批页面
                 */
                if (opentype != null && StringUtils.equals((String) opentype, "100")) {
                    return false;
                }
            }
            // The three apptype values are matched without regard to case.
            boolean isFromYzj = StringUtils.equalsIgnoreCase("yunzhijiaup", appTypeStr)
                    || StringUtils.equalsIgnoreCase("yunzhijiaeco", appTypeStr)
                    || StringUtils.equalsIgnoreCase("yunzhijia", appTypeStr);
            if (appType != null && isFromYzj) {
                return Boolean.FALSE;
            }

            Object fromYzj = customParams.get("fromyzj");
            // The page is hidden when fromyzj is missing or empty or does not parse as true.
            return WfUtils.isEmptyString(fromYzj) || !Boolean.parseBoolean(fromYzj.toString());
        } else {
            logger.debug("last,isShowByURL={}", isShowByURL);
            // In this case the page is hidden only for apptype "dd" or "wxqyh", when isFromWeLink
            // holds, or for a custom integration channel.
            return isFromDingDing() || isFromWxqyh()|| isFromWeLink() || isFromCustomIntegration();
        }
    }

    protected boolean isFromDingDing() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        return isFromDingDing(customParams);
    }


    protected boolean isFromDingDing(Map<String, Object> customParams){
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object  appType = customParams.get("apptype");
            // True only for apptype exactly "dd". An empty or null map gives false.
            return WfUtils.isNotEmptyString(appType) && "dd".equals(appType);
        }
        return false;
    }

    private boolean isFromCustomIntegration() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        return isFromCustomIntegration(customParams);
    }

    private boolean isFromCustomIntegration(Map<String, Object> customParams) {
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object appType = customParams.get("apptype");
            if (appType instanceof String) {
                MsgChannelInfo msgChannel = MsgServiceCache.getMsgChannel((String) appType);
                if (msgChannel != null) {
                    // An apptype with no registered channel, or one that is not a String, counts
                    // as not custom integration.
                    return StringUtils.equals(msgChannel.getCategory(), "customIntegration");
                }
            }
        }
        return false;
    }

    protected MsgChannelInfo getMsgChannelInfo() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String apptype = customParams.get("apptype") instanceof String ? String.valueOf(customParams.get("apptype")) : "";
        return MsgServiceCache.getMsgChannel(apptype);
    }

    /**
     * 判断是否显示当前页面
     * @return
     *  true - 显示当前页面不关闭 false - 关闭当前页面
     */
    public boolean isShowPageForView() {
        // closeType "closeWin" always closes the page, whatever the other checks return.
        if (isExpectValueFromParams("closeType", "closeWin")) {
            return false;
        }
        return showViewAfterDoOperation() || isFromWeLink() || isFromDynApply();
    }

    public boolean isShowPageForSubmit() {
        // The page stays open after submit only when three conditions hold: closeWin is not
        // requested, the global close-after-submit setting is off, and the page was opened with
        // type "dynApply".
        boolean closePageAfterSubmitTask = WfConfigurationUtil.getClosePageAfterSubmitTask();
        if (!isExpectValueFromParams("closeType", "closeWin") && !closePageAfterSubmitTask) {
            return isFromDynApply();
        }
        return false;
    }

    private boolean isFromDynApply() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object type = customParams.get("type");
            return WfUtils.isNotEmptyString(type) && "dynApply".equals(type);
        }
        return false;
    }

    public boolean isFromWxqyh() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object  appType = customParams.get("apptype");
            return WfUtils.isNotEmptyString(appType) && "wxqyh".equals(appType);
        }
        return false;
    }

}
