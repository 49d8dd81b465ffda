package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.bpmn.model.AdvAppScheme;
import kd.bos.workflow.bpmn.model.AdvAppSchemeModel;
import kd.bos.workflow.bpmn.model.AllowNextPersonSetting;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * Approval page plugin that also listens for signature callbacks. Most state is read from and
 * written to the page cache.
 */
public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {

    /**
     * Lazily filled from the page cache "decisionOptionList". Null or empty means it is read
     * again.
     */
    protected List<DecisionOption> decisionOptionList = null;

    /**
     * 设置缓存：当方案生效时，设置方案编号集合
     *
     * @param task           任务
     * @param cacheMapObject 待放入缓存的内容
     */
    private void setPageCacheForAdvAppScheme(AuditTask task, Map<String, String> cacheMapObject) {
        if (null != task) {
            AdvAppSchemeModel advAppSchemeModel = task.getAdvAppSchemeModel();
            // Scheme numbers are cached only when the model says its schemes apply on match.
            if (null != advAppSchemeModel && advAppSchemeModel.isAdvAppSchemeWhenMatch()) {
                List<AdvAppScheme> advAppSchemes = advAppSchemeModel.getAdvAppSchemes();
                if (null != advAppSchemes && !advAppSchemes.isEmpty()) {
                    StringBuilder advAppSchemeSb = new StringBuilder();
                    for (AdvAppScheme advAppScheme : advAppSchemes) {
                        if (null != advAppScheme) {
                            // Numbers are comma-joined and the trailing comma is cut. For example,
                            // schemes A1 and B2 give "A1,B2". Null schemes are skipped, and if
                            // every scheme is null, nothing is cached.
                            advAppSchemeSb.append(advAppScheme.getSchemeNumber()).append(",");
                        }
                    }
                    if (null != advAppSchemeSb && WfUtils.isNotEmptyString(advAppSchemeSb)) {
                        cacheMapObject.put("schemeNumber", advAppSchemeSb.substring(0, advAppSchemeSb.length() - 1));
                    }
                }
                // Analysis schemes are joined the same way but cached under their own key,
                // independent of the first list.
                List<AdvAppScheme> scAnalSchemes = advAppSchemeModel.getScAnalSchemes();
                if (null != scAnalSchemes && !scAnalSchemes.isEmpty()) {
                    StringBuilder scAnalSchemeSb = new StringBuilder();
                    for (AdvAppScheme advAppScheme : scAnalSchemes) {
                        if (null != advAppScheme) {
                            scAnalSchemeSb.append(advAppScheme.getSchemeNumber()).append(",");
                        }
                    }
                    if (null != scAnalSchemeSb && WfUtils.isNotEmptyString(scAnalSchemeSb)) {
                        cacheMapObject.put("scAnalSchemeNumber", scAnalSchemeSb.substring(0, scAnalSchemeSb.length() - 1));
                    }
                }
            }
        }
    }

    /**
     * 返回过滤后的可驳回节点：只保留流程实例中已流经的节点；
     * 一个都没有时，返回一条提示设置可驳回节点的记录
     *
     * @param list   可驳回节点集合，每个map包括 nextNodeText、nextNodeValue 等字段
     * @param procId 流程实例id
     * @return 过滤后的可驳回节点集合
     */
    protected List<Map<String, Object>> filterUnFlowThrough(List<Map<String, Object>> list, Long procId) {
        // Cross-tenant pages get the input list back unfiltered, and "rejectNode" is not written.
        String isCrossTenant = getPageCache().get("isCrossTenant");
        if ("true".equals(isCrossTenant)) {
            return list;
        }
        List<Map<String, Object>> nodeList = new ArrayList<Map<String, Object>>();
        // Filtering runs only when the configuration ignores nodes not passed through. Otherwise a
        // new list holding the same maps is returned, and a null input gives an empty list.
        if (list != null && !list.isEmpty() && WfConfigurationUtil.isIgnoreNoThroughNode()) {
            // A lone entry without a node value is the prompt row this method itself builds when
            // nothing matches, so it is returned unchanged rather than filtered again.
            if (list.size() == 1 && list.get(0).get("nextNodeValue") == null) {
                return list;
            }
            Map<String, Object> data = null;
            // The first entry decides which instance's history is searched for every entry. If it
            // rejects to the parent process, the parent's instance id replaces procId.
            String processInstId = getProcessInstanceIdByNextNodeMap(list.get(0), procId);
            if (WfUtils.isNotEmpty(processInstId)) {
                procId = Long.parseLong(processInstId);
            }
            List<HistoricActivityInstanceEntity> entities =
                    getHistoryService().getHistoricActivityByProcessInstanceId(procId);
            int len = list.size();
            // An entry is kept when its node id appears as an activity id in that history. List
            // order is kept, and the break stops a node from being added twice.
            for (int i = 0; i < len; i++) {
                data = list.get(i);
                String nextNodeId = (String) data.get("nextNodeValue");
                int length = entities.size();
                for (int j = 0; j < length; j++) {
                    if (nextNodeId.equals(entities.get(j).getActivityId())) {
                        nodeList.add(data);
                        break;
                    }
                }
            }
            // When no node has been passed through, the result is a single placeholder row with a
            // null node value and a prompt to set rejectable nodes.
            if (nodeList.isEmpty()) {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("nextNodeValue", null);
                map.put("nextDealPersonValueSb", "");
                map.put("nextNodeType", null);
                map.put("nextDealPersonText", "");
                map.put("isEndEvent", false);
                map.put("nextNodeText", ResManager.loadKDString("请设置“可驳回节点”。",
                        "ApprovalPluginNew_50", "bos-wf-formplugin"));
                map.put("avatar", "");
                nodeList.add(map);
            }

            // Only the filtering path stores the result as the "rejectNode" show parameter and
            // caches the show parameter.
            getView().getFormShowParameter().getCustomParams().put("rejectNode", nodeList);
            getView().cacheFormShowParameter();
        } else if (list != null) {
            nodeList.addAll(list);
        }
        return nodeList;
    }

    /**
     * @param nextNodeRejectMap 驳回节点集合返回结果map
     * @param processInstanceId 本流程实例id
     * @return
     */
    protected String getProcessInstanceIdByNextNodeMap(final Map<String, Object> nextNodeRejectMap,
            final Object processInstanceId) {
        if (nextNodeRejectMap != null) {
            Object isRejectToParentProcess = nextNodeRejectMap.get("isRejectToParentProcess");
            Object parentProcessInstanceId = nextNodeRejectMap.get("parentProcessInstanceId");
            // The parent id is used only when the flag is Boolean.TRUE and the parent id is
            // present. Otherwise the given id is used, or the page cache "processInstanceId" when
            // none is given.
            if (Boolean.TRUE.equals(isRejectToParentProcess) && parentProcessInstanceId != null) {
                return String.valueOf(parentProcessInstanceId);
            }
        }
        return processInstanceId == null ? getPageCache().get("processInstanceId") : String.valueOf(processInstanceId);
    }

    private boolean allowNoneParticipant(String taskdefinitionkey) {
        Long processDefinitionId = WfUtils.normalizeId(getPageCache().get("processDefinitionId"));
        Long processInstanceId = WfUtils.normalizeId(getPageCache().get("processInstanceId"));
        UserTask nextUserTaskEle =
                ParticipantRangeUtil.getFlowElement(processDefinitionId, processInstanceId, taskdefinitionkey, null);
        // A missing element or participant model means empty participants are not allowed.
        if (null != nextUserTaskEle) {
            ParticipatantModel participant = nextUserTaskEle.getParticipant();
            if (null != participant) {
                return participant.isAllowNoneParticipant();
            }
        }
        return false;
    }

    // 判断是否需要允许指派,返回true，则允许指派，返回false时，则不允许指派
    protected boolean isAllowNextPerson(AllowNextPersonSettingModel allowNextPersonSettingModel,
            boolean isParticipantEmpty) {
        // A way already in the page cache wins over the model. With way "empty", assignment is
        // allowed only when the participant list is empty. With no cached way and no model,
        // assignment is refused. A model without a setting allows it.
        boolean isAllowNextPerson = true;
        String way = getPageCache().get("allowNextPersonWayAssign");
        if (WfUtils.isNotEmpty(way)) {
            if (!isParticipantEmpty && "empty".equals(way)) {
                isAllowNextPerson = false;
            }
        } else if (null != allowNextPersonSettingModel) {
            AllowNextPersonSetting allowNextPersonSetting = allowNextPersonSettingModel.getAllowNextPersonSetting();
            if (null != allowNextPersonSetting) {
                way = allowNextPersonSetting.getAllowNextPersonWayAssign();
                // The way read from the model is cached so later calls skip the model.
                getPageCache().put("allowNextPersonWayAssign", way);
                if (!isParticipantEmpty && "empty".equals(way)) {
                    isAllowNextPerson = false;
                }
            }
        } else {
            isAllowNextPerson = false;
        }
        return isAllowNextPerson;
    }

    /**
     * 通过审批项的编号，获取审批项的名称
     *
     * @param auditNumber 审批项的编号
     * @return
     */
    private Object getAuditNameByNumber(String auditNumber) {
        // The cached "decisionList" holds maps from decision number to name. The first map with a
        // matching key wins. A null number, or no match, gives null.
        Map<String, Object> decisionsInfoMap = (Map<String, Object>) SerializationUtils
                .fromJsonString(getPageCache().get("decisionsInfoMap"), Map.class);
        List<Map<String, Object>> items = (List<Map<String, Object>>) decisionsInfoMap.get("decisionList");
        if (WfUtils.isNotEmptyForCollection(items)) {
            for (Map<String, Object> map : items) {
                if (null != map) {
                    Set<Map.Entry<String, Object>> entrySet = map.entrySet();
                    if (null != entrySet) {
                        Iterator<Map.Entry<String, Object>> ite = entrySet.iterator();
                        if (null != ite) {
                            while (ite.hasNext()) {
                                Map.Entry<String, Object> entry = ite.next();
                                if (null != entry && null != auditNumber && auditNumber.equals(entry.getKey())) {
                                    return entry.getValue();
                                }
                            }
                        }

                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取颜色缓存cacheMap的值
     *
     * @param colorKey     颜色标识名
     * @param defaultColor 默认颜色
     * @param cacheMap     值集合
     */
    protected void getCacheMapForColor(String colorKey, String defaultColor, Map<String, String> cacheMap) {
        // Only fills the default when the page cache has no value for this key, so existing
        // colours are never overwritten. The caller must still put cacheMap into the page cache.
        if (WfUtils.isEmpty(getPageCache().get(colorKey))) {
            cacheMap.put(colorKey, defaultColor);
        }
    }

    protected void setPageCacheForPersonRange(String taskdefinitionkey) {
        if (null != taskdefinitionkey) {
            Map<String, String> cacheMap = new HashMap<String, String>();
            // 缓存「允许指派」节点选择页面标识，避免重复计算
            String loadPageCacheForPersonRange = getPageCache().get("loadPageCacheForPersonRange" + taskdefinitionkey);
            cacheMap.put("currenttaskdefinitionkey", taskdefinitionkey);
            if (WfUtils.isEmpty(loadPageCacheForPersonRange) || !Boolean.parseBoolean(loadPageCacheForPersonRange)) {
                // processDefinitionId, processInstanceId and taskid must be numeric strings in the
                // page cache, or Long.parseLong throws.
                Long processDefinitionId = Long.parseLong(getPageCache().get("processDefinitionId"));
                Long processInstanceId = Long.parseLong(getPageCache().get("processInstanceId"));
                UserTask element =
                        ParticipantRangeUtil.getFlowElement(processDefinitionId, processInstanceId, taskdefinitionkey, null);
                VariableScope taskExecution =
                        getTaskService().getTaskExecutionById(Long.parseLong(getPageCache().get("taskid")));
                if (null != taskExecution) {
                    cacheMap.putAll(ParticipantRangeUtil.setPageCacheForAllowNextPerson(element, taskExecution,
                            taskdefinitionkey, getPageCache().get("businesskey")));
                }
                // The flag is set even when no task execution was found, so the range is not
                // computed again for this key.
                cacheMap.put("loadPageCacheForPersonRange" + taskdefinitionkey, "true");
            }
            getPageCache().put(cacheMap);
        }
    }

    // 合并返回的人员列表与缓存中允许指派的人员列表
    protected void setPageCacheForAllPersonList(List<Object> returnList) {
        // The key comes from setPageCacheForPersonRange, which must run first. Returned persons
        // come before the allowed list, and duplicates are kept.
        String taskdefinitionkey = getPageCache().get("currenttaskdefinitionkey");
        List<Long> allowList = (List<Long>) WfUtils.transferToTypeValueFromStringValue(
                getPageCache().get("btnAllowNextPerson_allow_list" + taskdefinitionkey), List.class);
        List<Object> newAllowList = new ArrayList<>();
        if (returnList != null) {
            newAllowList.addAll(returnList);
        }
        if (allowList != null) {
            newAllowList.addAll(allowList);
        }
        // The merged list goes under a separate "_new" key, so the allowed list itself is left as
        // it was.
        getPageCache().put("btnAllowNextPerson_allow_list_new" + taskdefinitionkey,
                SerializationUtils.toJsonString(newAllowList));
    }

    // 获取工具栏名称，未传入时使用默认值
    public String getMToolbarName(IFormView view, String defaultMtoolbarap) {
        String mToolbarName = (String) view.getFormShowParameter().getCustomParam("mToolBarButtonsName");
        if (WfUtils.isEmpty(mToolbarName)) {
            mToolbarName = defaultMtoolbarap;
        }
        return mToolbarName;
    }

    /**
     * 如果缓存中已有签名成功的标识，则不需要check待办
     *
     * @return
     */
    public boolean needCheck() {
        // Any value under "signSucess" counts as signed and turns the check off.
        String singSucess = getPageCache().get("signSucess");
        return null == singSucess;
    }

    public String getTaskNotExistInfo(String taskNotExistReason) {
        return ApprovalPluginUtil.getTaskNotExistInfo(taskNotExistReason);
    }

    // ################################################################################################################################################################################
    // 签名
    // ################################################################################################################################################################################
    public void signCallback(SignCallbackEvent evt) {
    }

    protected BeforeSubmitCustomEvent getExtraVariablesBeforeSubmit(Map<String, Object> variables,
            DecisionOption decisionOption, String scene) {
        // The custom event is fired through the plugin proxy so other plugins can handle it. The
        // caller reads what they set from the returned event.
        BeforeSubmitCustomEvent args =
                new BeforeSubmitCustomEvent(getView(), "keyForAppointBeforeSubmit", "beforeSubmitCustomEvent", null,
                        variables, scene, decisionOption, getAuditTaskElements(), getTaskHandleContext());
        FormViewPluginProxy proxy = (FormViewPluginProxy) getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        return args;
    }

    /**
     * 返回当前点击的审批项对象
     * 
     * @param key 审批项编号
     * @return 当前点击的审批项对象
     */
    protected DecisionOption getClickDecisionOption(String key) {
        DecisionOption decisionOption = null;
        // The list is fetched on every call. Numbers match ignoring case, the first match wins,
        // and null is returned when none matches.
        decisionOptionList = getDecisionOptionList();
        if (decisionOptionList != null && decisionOptionList.size() > 0) {
            // 按审批项编号匹配
            for (DecisionOption decisionOptionOne : decisionOptionList) {
                if (key.equalsIgnoreCase(decisionOptionOne.getNumber())) {
                    decisionOption = decisionOptionOne;
                    break;
                }
            }
        }
        return decisionOption;
    }

    /**
     * 获取审批类型
     *
     * @param auditKey 以 "_and_" 分隔的标识，第三段为审批类型
     * @return
     */
    protected String getAuditType(String auditKey) {
        String auditType = "";
        if (WfUtils.isNotEmpty(auditKey)) {
            // For example, "a_and_b_and_c" gives "c". Keys with fewer than three parts give "".
            String[] parts = auditKey.split("_and_");
            if (WfUtils.isNotEmptyForArrays(parts) && parts.length > 2) {
                auditType = parts[2];
            }
        }
        return auditType;
    }

    /**
     * 获取审批项列表
     * 
     * @return
     */
    protected List<DecisionOption> getDecisionOptionList() {
        // Once the list is non-empty, later changes to the cached JSON are not picked up.
        if (decisionOptionList == null || decisionOptionList.isEmpty()) {
            String decisionOptions = this.getPageCache().get("decisionOptionList");
            if (WfUtils.isNotEmpty(decisionOptions)) {
                decisionOptionList =
                        (List<DecisionOption>) SerializationUtils.fromJsonStringToList(decisionOptions, DecisionOption.class);
            }
        }
        return decisionOptionList;
    }

    /**
     * 默认工具栏
     * 
     * @return
     */
    protected Map<String, String> getApprovalDefaultSetting() {
        // Keys are button identifiers whose names setPageCacheForApprovalSetting may override from
        // extensions.
        Map<String, String> map = new HashMap<String, String>(17);
        map.put("discussname", ResManager.loadKDString("讨论", "ApprovalPageMobPlugin_18", "bos-wf-formplugin"));
        map.put("btnwithdrawname", ResManager.loadKDString("撤回任务", "ApprovalPageMobPlugin_12", "bos-wf-formplugin"));
        map.put("btnwithdrawprocessname",
                ResManager.loadKDString("撤销流程", "ApprovalPageMobPlugin_41", "bos-wf-formplugin"));
        map.put("btnviewflowchartname", WFMultiLangConstants.getFlowChartName());
        map.put("btnprecomputator", WFMultiLangConstants.getPreComputatorName());
        map.put("btnallapprovalrecord", WFMultiLangConstants.getAllApprovalRecordName());
        map.put("btnremindername", WfConfigurationUtil.getUrgeName());
        map.put("mbaritem_coordinatename",
                String.format(
                        ResManager.loadKDString("%s处理", "ApprovalPageMobPlugin_10", "bos-wf-formplugin"),
                        WfConfigurationUtil.getCoordinateName()));
        map.put("btntransfername", WfConfigurationUtil.getTransferName());
        map.put("btncirculationname", WfConfigurationUtil.getCirculationName());
        map.put("btncoordinatename", WfConfigurationUtil.getCoordinateName());
        map.put("btncoordinatetransfername", WFMultiLangConstants.getCoTransferName());
        map.put("btncoordinatetransfername", WFMultiLangConstants.getCoTransferName());
        map.put("btnaddsignname", WFMultiLangConstants.getTitleAddSign());
        map.put("groupdiscussname", WFMultiLangConstants.getGroupDiscussName());
        map.put("reviewdiscussname", WFMultiLangConstants.getReviewDiscussName());
        map.put("mbaritem_approvalname", ResManager.loadKDString("同意", "ApprovalPageMobPlugin_7", "bos-wf-formplugin"));
        return map;
    }

    /**
     * 保存默认工具栏配置，缓存中有扩展的按钮名称时覆盖默认名称
     * 
     * @param originalMap 原始map，key为按钮唯一标识，value为默认按钮名称
     */
    protected void setPageCacheForApprovalSetting(Map<String, String> originalMap) {
        if (null != originalMap && !originalMap.isEmpty() && null != getPageCache()) {
            Map<String, Object> extMap = new HashMap<String, Object>();
            String extCacheValue = getPageCache().get("approvalbuttonnamecachekey");
            if (null != extCacheValue && !extCacheValue.isEmpty()) {
                try {
                    // If the extension JSON fails to parse, the error is logged and the defaults
                    // are cached unchanged.
                    extMap = (Map<String, Object>) SerializationUtils.fromJsonString(extCacheValue, Map.class);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
            if (extMap.isEmpty()) {
                getPageCache().put(originalMap);
                return;
            }
            // originalMap is changed in place. Extension keys it lacks are ignored, and its keys
            // missing from the extension keep their default names.
            Iterator<Map.Entry<String, String>> ite = originalMap.entrySet().iterator();
            Map.Entry<String, String> entry = null;
            String entryKey = null;
            Object extMapValue = null;
            ILocaleString localString = null;
            while (ite.hasNext()) {
                entry = ite.next();
                if (null == entry) {
                    continue;
                }
                entryKey = entry.getKey();
                if (!extMap.containsKey(entryKey)) {
                    continue;
                }
                extMapValue = extMap.get(entryKey);
                // A String value is used as is. A Map is read as a multi-language value and used
                // only when its locale value is non-empty. Other types leave the default.
                if (extMapValue instanceof String) {
                    entry.setValue(extMapValue.toString());
                } else if (extMapValue instanceof Map) {
                    localString = WfMultiLangUtils.getMultiLangValue((Map) extMapValue);
                    if (null != localString && !WfUtils.isEmpty(localString.getLocaleValue())) {
                        entry.setValue(localString.getLocaleValue());
                    }
                }
            }
            getPageCache().put(originalMap);
            return;
        }
    }

    /**
     * 流程实例处于激活状态，且不是自动化测试、未结束、不是业务流时，才展示预计算
     *
     * @return canShowPreComputerBtn
     */
    protected boolean canShowPreComputerBtn() {
        // No instance id means no button.
        boolean result = false;
        String processInstanceId = getPageCache().get("processInstanceId");
        if (WfUtils.isEmpty(processInstanceId)) {
            return result;
        }
        // 取实例
        Long procInstId = Long.parseLong(processInstanceId);
        // Only an active runtime instance turns the result on. A missing runtime instance leaves
        // it off.
        ExecutionEntity entity = getRuntimeService().getProcessInstance(procInstId);
        // 判断实例是否挂起,挂起不显示
        if (entity != null
                && ManagementConstants.ACTIVE.getStateCode().equalsIgnoreCase(entity.getSuspensionState())) {
            // 非挂起
            result = true;
        }
        // 判断流程是否结束
        HistoricProcessInstanceEntity hisProInst = (HistoricProcessInstanceEntity) getRepositoryService()
                .findEntityById(procInstId, "wf_hiprocinst");
        // 自动化测试、终止或业务流，不显示
        if (isAutoTest(hisProInst) || isTerminate(hisProInst)
                || ProcessType.BizFlow.name().equals(getWorkFlowType(hisProInst))) {
            result = false;
        }
        return result;
    }

    /**
     * 是否是自动化测试
     *
     * @param procInstEntity
     * @return
     */
    private boolean isAutoTest(HistoricProcessInstanceEntity procInstEntity) {
        if (procInstEntity == null) {
            return false;
        }
        // A non-empty testing plan id marks an automated test run.
        return WfUtils.isNotEmpty(procInstEntity.getTestingPlanId());
    }

    /**
     * 是否是终止
     *
     * @param procInstEntity
     * @return
     */
    private boolean isTerminate(HistoricProcessInstanceEntity procInstEntity) {
        if (procInstEntity == null) {
            return false;
        }
        // Any end time counts as terminated, whatever the reason the instance ended.
        return procInstEntity.getEndTime() != null;
    }

    /**
     * 获取流程类型
     *
     * @param procInstEntity
     * @return
     */
    private String getWorkFlowType(HistoricProcessInstanceEntity procInstEntity) {
        if (procInstEntity == null) {
            return null;
        }
        return procInstEntity.getProcessType();
    }

    public void releaseURLCommand() {
        sendURLCommand(null);
    }

}
