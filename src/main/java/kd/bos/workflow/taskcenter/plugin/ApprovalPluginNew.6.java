package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.mservice.form.FormService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntity;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

@SuppressWarnings({"unchecked"})
public class ApprovalPluginNew extends AbstractWorkflowPlugin implements
        SignCallbackLisenter {

	private Boolean doBillOperation(String billPageId, String operation, Map<String, String> variable) {
        try {
            // On the mobile form model the bill operation is not invoked and success is reported.
            if (isMobileFormModel()) {
                return true;
            }
            Object result = invokeBillOperation(billPageId, operation, variable, false);
            // Only the exact string "true" selects validation-only handling, which also skips the
            // operation log below.
            boolean onlyValidate = String.valueOf(true).equals(variable.get("onlyvalidate"));
            if (onlyValidate) {
                return ApprovalPluginUtil.getResultForBillOperationOnlyValidate(result, operation, this.getView(), this.getClass().getTypeName());
            }
            WfUtils.addOpLog("wf_task", "executeBusinessLogic",
                    new MultiLangEnumBridge("执行业务操作", "ApprovalPluginNew_17", "bos-wf-formplugin"),
                    new MultiLangEnumBridge("操作成功。", "ApprovalPluginNew_81", "bos-wf-formplugin"));
            return ApprovalPluginUtil.getResultForBillOperation(result, operation, this.getView(), this.getClass().getTypeName());
        } catch (Exception e) {
            throw e;
        }

    }
	private Object invokeBillOperation(String billPageId, String operation, Map<String, String> variable, boolean ignorewarnScene) {
		String appId = this.getView().getServiceAppId(billPageId);
		logger.info("ApprovalPluginNew invokeBillOperation :   " + operation + "_" + appId);
		// A non-empty caller map is reused and modified in place. Only an empty one is replaced.
		if (WfUtils.isEmptyForMap(variable)) {
			variable = new HashMap<>();
		}
		variable.put("entitynumber", this.getPageCache().get("entitynumber"));
		variable.put("businesskey", this.getPageCache().get("businesskey"));
		variable.put("isPCShow", this.getPageCache().get("isPCShow"));
		variable.put("ignoreAssignPerson", "true");
		variable.put("WF", "TRUE");
		variable.put("needlog", String.valueOf(true));
		variable.put("ishasright", String.valueOf(Boolean.TRUE));
		variable.put("cancle_standard_caSign", String.valueOf(true));
		variable.put("cancle_standard_caVerify", String.valueOf(true));
		// ignorewarn is always cleared first, so a value in the caller's map never passes through.
		// It is restored only from the page cache entry for this operation, and only outside the
		// ignore-warning scene.
		variable.remove("ignorewarn");
		if(!ignorewarnScene) {
			variable.put("skipCheckDataPermission", String.valueOf(Boolean.TRUE));
			String ignorewarnStr = this.getPageCache().get("confirmCallBackIdForValidator"+operation);
			if (null != ignorewarnStr) {
				variable.put("ignorewarn",ignorewarnStr);
			}
		}
		Object result = DispatchServiceHelper.invokeBOSService(appId, FormService.class.getSimpleName(),
						"invokeOperationFromService", new Object[] {billPageId, operation, variable });
		return result;
	}

    private void sendActionResultForBillOperation(Object result, String billPageId) {
        // Only map results can carry client actions, so anything else is ignored.
        if (!(result instanceof Map)) {
            return;
        }
        try {
            Map<String, Object> map = (Map<String, Object>) result;
            List<Object> actionResult = (List<Object>) map.get("actionResult");
            // Actions are forwarded to the bill page only when the list is non-empty.
            if (actionResult != null && actionResult.size() > 0) {
                HashMap arg = new HashMap();
                arg.put("pageId", billPageId);
                arg.put("actions", actionResult);
                ((IClientViewProxy) this.getView().getService(IClientViewProxy.class)).addAction(
                        "sendDynamicFormAction", arg);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取提交的数据
     */
    private Map<String, Object> getSubmitData(JSONObject arg) {
        // 构造提交参数
        Map<String, Object> variables = new HashMap<>(2);
        // 节点处理人
        String nextDealPerson = null;
        String[] nextDealPersons = null;
        //参与人
        String nextDealPersonNumber = null;
        //参与人数量
        int personNum = 0;
        String nodeId = null;
        String userIds = null;
        // 动态参与人
        Map<String, String> dynParticipantMap = null;
        List<Map<String, String>> nextNodeDealPersonList = new ArrayList<>();
        //审批意见
        ILocaleString auditMessage = (ILocaleString) arg.get("textAreaValue");
        //审批选项
        String checkedValue = arg.getString("checkedValue");
        //下一节点编码
        String nextNodeNumber = arg.getString("nextNodeNumber");
        //是否订阅签署
        boolean subscribeSign = arg.getBoolean("subscribeSign");
        // checkedValue holds "_and_"-separated segments. Segment 1 is the audit number and segment
        // 2 the audit type, and the literal text "null" becomes a Java null. For example,
        // "x_and_n1_and_reject" gives auditNumber "n1" and auditType "reject". Fewer than three
        // segments throws ArrayIndexOutOfBoundsException.
        String auditType = checkedValue.split("_and_")[2].equals("null") ? null : checkedValue.split("_and_")[2];
        Object denyConfirm = arg.get("denyConfirm");
        // 是否强制填写审批意见
        Object mustInputObj = arg.get("mustInputForApprovalMsg");
        // mustInputForApprovalMsg must be present, since it is unboxed directly. Either a null
        // message or one with an empty locale value fails.
        if((boolean)mustInputObj && (null == auditMessage  || (null != auditMessage && WfUtils.isEmpty(WfUtils.getLocaleValue(auditMessage))))) {
            variables.put("error", ResManager.loadKDString("请按要求填写“审批意见”。", "ApprovalPluginNew_19", "bos-wf-formplugin"));
            return variables;
        }
        //签章数据
        String auditSignature = arg.getString("signature");
        // 判断是否需要强制签署
        String signatureError = SignatureUtils.checkForceSignature(this.getPageCache(), auditSignature);
        // A forced-signature failure stops here, before any participant handling.
        if(WfUtils.isNotEmptyString(signatureError)) {
            variables.put("error", signatureError);
            return variables;
        }
        // The zh_CN value placed in the result is never null.
        if (null == auditMessage.getLocaleValue_zh_CN()) {
            auditMessage.setLocaleValue_zh_CN("");
        }
        // 各节点指定的参与人
        Map<String, List<String>> nodeInfo = new LinkedHashMap<>();
        // 分支判断是否是轻移动端 默认是pc端
        Boolean isPCShow = true;
        if (arg.get("isPCShow") != null) {
            isPCShow = Boolean.valueOf((String) arg.get("isPCShow"));
        }
        String auditNumber = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
        List<Map<String, Object>> dataItems = new ArrayList<>();
        // 校验指定参与人
        long cuttentTime = System.currentTimeMillis();
        // 作废时，无nextDealPersons
        if (!"terminate".equals(auditType)) {
            String argForDataItems = arg.getString("dataItems");
            // A missing, "[]" or "{}" dataItems argument makes the panel rows be rebuilt. This
            // happens only for the two known page plugins; for any other plugin the list stays
            // empty.
            if ((argForDataItems == null || ("[]").equals(argForDataItems) || ("{}").equals(argForDataItems))) {
                // 重新获取审批面板数据
                if (this instanceof ApprovalPagePluginNew) {
                    dataItems = ((ApprovalPagePluginNew) this).buildDateItem();
                } else if (this instanceof ApprovalDealPageMobilePluginNew) {
                    dataItems = ((ApprovalDealPageMobilePluginNew) this).buildDateItem();
                }
            }
            if (WfUtils.isNotEmpty(argForDataItems) || !dataItems.isEmpty()) {
                // Parses the argument only when the rows were not rebuilt, so rebuilt rows win.
                if (dataItems.isEmpty()){
                    dataItems = SerializationUtils.fromJsonString(arg.getString("dataItems"), List.class);
                }
                if (dataItems.size() != 0) {
                    StringBuilder validAllowNextPersonTips = new StringBuilder();
                    StringBuilder checkParticipantEmpty = new StringBuilder();
                    StringBuilder checkParticipantSingle = new StringBuilder();
                    String nextNodeType = null;
                    boolean isPersonNotExist = true;
                    for (Map<String, Object> data : dataItems) {
                        // Reset for every row. Only a row with a usable person list clears it.
                        isPersonNotExist = true;
                        if (!WfUtils.isEmptyString(data.get("nextDealPersonValue"))) {
                            nextDealPerson = data.get("nextDealPersonValue").toString();
                            nextDealPersons = nextDealPerson.split("、");
                            personNum = nextDealPersons.length;
                            // Splitting a value made only of "、" yields an empty array, so such an
                            // item is skipped here and still reaches the participant check below.
                            if (0 != personNum) {
                                nextDealPersonNumber = nextDealPerson.split("_and_")[0];
                                Object emptyParticipant = data.get("isemptyparticipant");
                                boolean isEmptyParticipant = false;
                                if (emptyParticipant instanceof String) {
                                    isEmptyParticipant = Boolean.parseBoolean((String) emptyParticipant);
                                } else {
                                    isEmptyParticipant = emptyParticipant != null ? (boolean) emptyParticipant : false;
                                }
                                // A node flagged as needing a participant but with none chosen is
                                // collected for the error and skipped, so it never reaches the
                                // allow-empty check below.
                                if (isEmptyParticipant && (0 == nextDealPersonNumber.length() || "、".equalsIgnoreCase(nextDealPersonNumber))) {
                                    String nextNodeName = (String) data.get("nextNodeText");
                                    if (null != nextNodeName && checkParticipantEmpty.length() > 0) {
                                        checkParticipantEmpty.append('、');
                                        checkParticipantEmpty.append(nextNodeName);
                                    } else {
                                        if (null != nextNodeName) {
                                            checkParticipantEmpty.append(nextNodeName);
                                        }
                                    }
                                    continue;
                                } else {
                                    if (0 < nextDealPersonNumber.length() && !"、".equalsIgnoreCase(nextDealPersonNumber)) {
                                        isPersonNotExist = false;
                                        dynParticipantMap = new HashMap<>();
                                        // Drops the last character and turns "、" separators into
                                        // commas. For example, "u1、u2、_and_node1" gives a number
                                        // part of "u1、u2、" and userIds "u1,u2".
                                        userIds = nextDealPersonNumber.substring(0, nextDealPersonNumber.length() - 1).replaceAll("、", ",");
                                        String[] userArray = userIds.split(",");
                                        Object singlePersonAssign = data.get("issinglepersonassign");
                                        boolean isSinglePersonAssign = false;
                                        if (singlePersonAssign instanceof String) {
                                            isSinglePersonAssign = Boolean.parseBoolean((String) singlePersonAssign);
                                        } else {
                                            isSinglePersonAssign = null != singlePersonAssign ? (boolean) singlePersonAssign : false;
                                        }
                                        // A single-person node given more than one user is
                                        // collected for its own error and skipped.
                                        if (isSinglePersonAssign && userArray.length > 1) {
                                            String nextNodeName = (String) data.get("nextNodeText");
                                            if (null != nextNodeName && checkParticipantSingle.length() > 0) {
                                                checkParticipantSingle.append('、');
                                                checkParticipantSingle.append(nextNodeName);
                                            } else {
                                                if (null != nextNodeName) {
                                                    checkParticipantSingle.append(nextNodeName);
                                                }
                                            }
                                            continue;
                                        }
                                        nodeId = nextDealPerson.split("_and_")[1];
                                        // A repeated nodeId overwrites the earlier users in
                                        // nodeInfo, but nextNodeDealPersonList keeps one entry per
                                        // item.
                                        nodeInfo.put(nodeId, Arrays.asList(userArray));
                                        dynParticipantMap.put("nodeId", nodeId);
                                        dynParticipantMap.put("userIds", userIds);
                                        nextNodeDealPersonList.add(dynParticipantMap);
                                    }
                                }
                            }
                        }
                        // A row still without persons is checked only when the user has not
                        // already confirmed, i.e. denyConfirm is absent.
                        if (isPersonNotExist && denyConfirm == null) {
                            nextNodeType = (String) data.get("nextNodeType");
                            if (WfUtils.isAuditTypeNode(nextNodeType)) {
                                String way = this.getPageCache().get("allowNextPersonWayAssign");
                                if (!allowNoneParticipant((String) data.get("nextNodeValue"))) {
                                    // The "empty" strategy fails at once, naming only the first
                                    // offending node.
                                    if ("empty".equals(way)) {
                                        String format = String.format(
                                                ResManager.loadKDString("请为“%s”节点指定参与人。", "ApprovalParticipantChoosePlugin_5", "bos-wf-formplugin"),
                                                data.get("nextNodeText"));
                                        variables.put("error", format);
                                        return variables;
                                    }
                                    String isSubmitWhenNoNextNode = this.getPageCache().get("isSubmitWhenNoNextPerson");
                                    // With submit-without-next-person enabled, the node is not
                                    // added to the confirmation tips.
                                    if (!WfUtils.isEmpty(isSubmitWhenNoNextNode) && Boolean.parseBoolean(isSubmitWhenNoNextNode)) {
                                        continue;
                                    }
                                    // Each name is followed by "、". The trailing one is cut off
                                    // when the tip is built.
                                    validAllowNextPersonTips.append(data.get("nextNodeText")).append("、");
                                }
                            }
                        }
                    }
                    logger.debug("getSubmitData participant verify cost:"
                            + (System.currentTimeMillis() - cuttentTime) + "ms");
                    // Empty-participant errors are reported before single-person errors. Both stop
                    // the submit, while the confirmation tip below does not.
                    if (checkParticipantEmpty.length() > 0) {
                        variables.put("error",
                                String.format(ResManager.loadKDString("请为“%s”节点指定参与人。", "ApprovalParticipantChoosePlugin_5", "bos-wf-formplugin"),
                                        StringUtils.strip(checkParticipantEmpty.toString(), "[]")));
                        return variables;
                    }
                    if (checkParticipantSingle.length() > 0) {
                        variables.put("error",
                                ResManager.loadKDString("“{0}”节点的指定参与人控制策略为“参与人只能选择一个人”，请为该节点指定一位参与人。", "ApprovalParticipantChoosePlugin_17",
                                        "bos-wf-formplugin", StringUtils.strip(checkParticipantSingle.toString(), "\"\"")));
                        return variables;
                    }
                    Boolean ignoreNextNode = WfConfigurationUtil.ignoreNextNode("ignorenextnode");
                    // The tip is only added to the result, and the rest of the map is still built.
                    if (!ignoreNextNode && WfUtils.isNotEmpty(validAllowNextPersonTips.toString())) {
                        String tips = String.format(ResManager.loadKDString("“%s”参与人为空，是否确定提交？", "ApprovalPluginNew_22", "bos-wf-formplugin"),
                                validAllowNextPersonTips.substring(0, validAllowNextPersonTips.length() - 1));
                        variables.put("confirmTips", tips);
                    }
                }
            }
        }
        if (WfUtils.isNotEmptyForCollection(nextNodeDealPersonList)) {
            variables.put("nextnodedealperson", SerializationUtils.toJsonString(nextNodeDealPersonList));
        }
        String taskDefinitionKey = this.getPageCache().get("taskdefinitionkey");
        Map<String, Map<String, List<String>>> dynParticipant = new HashMap<>();
        String participantVariable = this.getPageCache().get("participantvariable");
        // Participants are attached only for non-approve decisions, or when originalDatas or
        // participantvariable is cached. participantvariable takes precedence over the nodes
        // chosen in the panel.
        if (!"approve".equals(auditType) || WfUtils.isNotEmpty(this.getPageCache().get("originalDatas")) ||
                StringUtils.isNotBlank(participantVariable)) {
            Map<String, List<String>> selectRowInfo = null;
            if (StringUtils.isNotBlank(participantVariable)) {
                selectRowInfo = SerializationUtils.fromJsonString(participantVariable, Map.class);
                dynParticipant.put(taskDefinitionKey, selectRowInfo);
            } else {
                // Without participantvariable, the panel choices are used only on the light mobile
                // page or for reject and forceReject.
                if (!isPCShow && nodeInfo.size() > 0) {
                    dynParticipant.put(taskDefinitionKey, nodeInfo);
                } else if (nodeInfo.size() > 0 && ("forceReject".equals(auditType) || "reject".equals(auditType))) {
                    dynParticipant.put(taskDefinitionKey, nodeInfo);
                }
            }
        }
        // 驳回并指定了参与人时按驳回参与人提交，否则按指定参与人提交
        if (("reject".equals(auditType) || "forceReject".equals(auditType)) && WfUtils.isNotEmpty(nextNodeNumber)
                && CollectionUtil.isNotEmpty(nextNodeDealPersonList)) {
            variables.put(nextNodeNumber.toLowerCase() + "rejectParticipant", SerializationUtils.toJsonString(nextNodeDealPersonList));
        } else if (0 != dynParticipant.size()) {
            variables.put(taskDefinitionKey.toLowerCase() + "assignparticipant", SerializationUtils.toJsonString(dynParticipant));
        }

        // 审批标识名称
        variables.put("auditNumber", auditNumber);
        variables.put("auditName", getAuditNameByNumber(auditNumber));
        //审批类型
        variables.put("auditType", auditType);
        //审批意见
        variables.put("auditMessage", auditMessage);
        //签章信息
        auditSignature = SignatureUtils.getSignatureByCache(this.getPageCache(), auditSignature);
        if(WfUtils.isNotEmptyString(auditSignature)) {
            variables.put("signature", auditSignature);
        }
        //附件信息
        cuttentTime = System.currentTimeMillis();
        List<HistoricAttachmentEntity> procAttachInfos = getAttachmentInfos("process_attachment");
        // A null attachment list makes the whole method return null rather than a map, so callers
        // must handle null as well as an "error" entry.
        if (null == procAttachInfos) {
            return null;
        }
        logger.debug("getSubmitData getAttachmentInfos verify cost:{}ms,nextDealPerson:{}", (System.currentTimeMillis() - cuttentTime), nextDealPerson);
        if (WfUtils.isNotEmptyForCollection(procAttachInfos)) {
            variables.put("procAttachInfos", SerializationUtils.toJsonString(procAttachInfos));
        }
        // 是否订阅签署
        if (subscribeSign){
            variables.put("subscribeSign", subscribeSign);
        }

        // 驳回信息
        if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
            variables.put("nextNodeId", nextNodeNumber);
            variables.put("dynType", "dynReject");
            AuditTask auditTask = (AuditTask) getAuditTaskElements();
            // && binds tighter than ||. This block runs for any reject, or for a forceReject on a
            // YunzhijiaTask.
            if (auditTask != null
                    && ("reject".equals(auditType) || (Object) auditTask instanceof YunzhijiaTask
                    && "forceReject".equals(auditType))) {
                variables.put("allowRejectAndGoBack", String.valueOf(auditTask.isAllowRejectAndGoBack()));
                variables.put("rejectBackToNode", String.valueOf(getModel().getValue("rejectbacktonode")));
            }
        } else if ("terminate".equals(auditType)) {
            variables.put("dynType", "auditAbort");
        }
        // 保存敏感字段信息
        String senstiveFieldInfoStr = this.getPageCache().get("sensitivefieldinfo");
        if (StringUtils.isNotBlank(senstiveFieldInfoStr)) {
            Map<String, Object> sensitiveFieldInfoMap = SerializationUtils.fromJsonString(senstiveFieldInfoStr, Map.class);
            Map<String, Object> params = (Map<String, Object>) sensitiveFieldInfoMap.get("params");
            // The changkey value itself becomes the variable name, and the whole cached JSON is
            // stored under it.
            if (params != null && params.get("changkey") != null) {
                variables.put((String) params.get("changkey"), senstiveFieldInfoStr);
            }
        }
        // 提交时刻节点备注覆盖审批意见
        String nodeSubmitRemark = this.getPageCache().get("wf_nodeSubmitRemark");
        // The node remark replaces the approval message. Its cache entry is removed even when
        // parsing gives null, so it applies at most once.
        if (WfUtils.isNotEmpty(nodeSubmitRemark)) {
            ILocaleString remarkLocale = SerializationUtils.fromJsonString(nodeSubmitRemark, LocaleString.class);
            if (remarkLocale != null) {
                variables.put("auditMessage", remarkLocale);
            }
            // 覆盖完毕删除服务端缓存信息
            this.getPageCache().remove("wf_nodeSubmitRemark");
        }
        return variables;
    }

    // Returns false when either the task or its setting model is missing.
    protected boolean AllowNextPersonSettingStatus(AuditTask elements) {
        if (elements == null)
            return false;
        AllowNextPersonSettingModel allowNextPersonSettingModel = elements.getAllowNextPersonSettingModel();
        if (allowNextPersonSettingModel == null)
            return false;
        return allowNextPersonSettingModel.isAllowNextPersonWhenMatch();
    }

}
