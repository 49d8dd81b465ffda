/*
 * Controls the tiled page where an approver picks participants for the next workflow nodes,
 * storing the picks in the page cache per decision option. The appoint button opens a picker;
 * closedCallBack turns the returned user lists into display text on the next-node entry rows and
 * keeps only picks that differ from the system defaults. Those kept picks are stored as JSON under
 * DECISIONPARTICIPANT, keyed by the decision-option number taken from the radio group.
 * participantvariable mirrors the entry for the selected option. Switching the radio option swaps
 * participantvariable and recomputes button visibility, and the reset button drops custom picks
 * and rebuilds the rows from cached node data.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.task.Task;
import kd.bos.workflow.taskcenter.plugin.udlayout.bus.WFApprovalPageUDTiFullBUS;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.NextNodeVo;

/**
 * 指定下一节点的参与人页面-平铺
 */
public class TileAppointNextNodeParticipantPlugin extends AbstractAppointNextNodeParticipantPlugin {

	private static final long serialVersionUID = 202226983543953065L;
    public static final String APPOINTNEXTPARTICIPANT = "appointnextparticipant";
	private static final String SELECTEDUSER = "selecteduser";
	private static final String ENTRYENTITY_NEXTNODE = "entryentity_nextnode";
	private static final String DEFAULTUSER = "defaultuser";
	protected static final String RADIOGROUPFIELD = "designradiogroupfield";
	private static final String DECISIONPARTICIPANT = "decisionparticipant";
	private static final String CLICK_RESET = "reset";
	
	/**
	 * Hidden whenever the cached show status is true, so its visibility is the inverse of that
	 * flag.
	 */
	public static final String CLICK_SHOW_NEXT_NODE_USER =  "show_next_node_user"; //下一节点处理人的显示控件
	

	@Override
	public void registerListener(EventObject e) {
		// 指定下一节点参与人
		this.addClickListeners(APPOINTNEXTPARTICIPANT, CLICK_RESET);
	}

	/**
	 * 页面加载方法
	 */
	@Override
	public void afterCreatNewDataForApprovalCustomEvent(AfterCreatNewDataForApprovalCustomEvent e) {
		// Runs the base loading first so cache entries and allowSwitch set there exist before this
		// method reads them.
		super.afterCreatNewDataForApprovalCustomEvent(e);
		// 当前节点是否允许选择下一节点参与人
		if (e.getFlowElement() != null && WfUtils.isAuditTypeNode(e.getFlowElement().getType())) {
			String currDecisionOptionStr = this.getPageCache().get("currDecisionOption");
			// With no current decision option cached, neither button's visibility is touched.
			if (WfUtils.isEmpty(currDecisionOptionStr)) {
				return;
			}
			DecisionOption currDecisionOption = SerializationUtils.fromJsonString(currDecisionOptionStr,
					DecisionOption.class);
			allowSwitch = isShowAppointNextNodePage(e.getFlowElement(), currDecisionOption);

            FlowElement flowElement = e.getFlowElement();
            boolean isLineReject = (flowElement instanceof AuditTask) && !((AuditTask) flowElement).isDynamicReject();
            // Non-dynamic (linear) reject on an AuditTask always hides the appoint button; the
            // show_next_node_user control is then left as it was.
            if ("reject".equals(currDecisionOption.getAuditType()) && isLineReject) {
            	//线性的退回直接不显示【指定下一节点的参与人】
            	this.getView().setVisible(Boolean.FALSE, APPOINTNEXTPARTICIPANT);
            } else {
            	this.getView().setVisible(allowSwitch, APPOINTNEXTPARTICIPANT);
            	// 根据缓存的显示状态控制下一节点处理人的显示
            	boolean showStatus = WFApprovalPageUDTiFullBUS.getShowStatus(this.getPageCache());
            	this.getView().setVisible(!showStatus, CLICK_SHOW_NEXT_NODE_USER);
            }
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void click(EventObject evt) {
		// Both buttons require the wf_participant operation; without it clicks do nothing.
		if (!canDoOperation("wf_participant", false)) {
			return;
		}
		String key = ((Control) evt.getSource()).getKey();
		// 指定下一节点参与人
		if (APPOINTNEXTPARTICIPANT.equals(key)) {
			String currDecisionOptionStr = getPageCache().get("currDecisionOption");
			if (WfUtils.isEmpty(currDecisionOptionStr)) {
				return;
			}
			DecisionOption currDecisionOption = SerializationUtils.fromJsonString(currDecisionOptionStr,
					DecisionOption.class);
			showAppointNextNode(currDecisionOption);
		} else if (CLICK_RESET.equals(key)) {
			// defaultUserInfo is only cached once a picker result has been handled, so reset has
			// no effect before the first pick.
			if (this.getPageCache().get("defaultUserInfo") == null) {
				return;
			}
			List<NextNodeVo> nextNodeVos = WFApprovalPageUDTiFullBUS.getNextNodeVos(this.getPageCache());
			List<Map<String, String>> collect = new ArrayList<>(16);
			for (NextNodeVo nextNodeVo : nextNodeVos) {
				collect.add(nextNodeVo.toMap());
			}
			// The caches are cleared before the rows are rewritten so that later pickers and
			// submits fall back to the defaults.
			this.resetCache();
			ApprovalPageUDUtil.setEntryEntityForNextnode(collect, this.getModel());
			this.getView().setVisible(false, CLICK_RESET);
		}
	}

	/**
	 * 指定下一节点参与人
	 * 
	 * @param currDecisionOption
	 */
	private void showAppointNextNode(DecisionOption currDecisionOption) {
		// 显示选人页面
		showChoosePage(currDecisionOption);
	}

	@Override
	protected void setParticipantVariable(ListShowParameter para) {
		super.setParticipantVariable(para);
		String decisionParticipantCache = this.getPageCache().get(DECISIONPARTICIPANT);
		Map<String, String> returnParticipantMap = new HashMap<>();
		// With no stored picks the map stays empty, and the plain participantvariable cache value
		// is sent.
		if (decisionParticipantCache != null) {
			returnParticipantMap = SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
		}
		String participantVariable = this.getPageCache().get("participantvariable");
		String auditNum = (String) this.getModel().getValue(RADIOGROUPFIELD);
		String returnParticipant = null;
		// The pick saved for the currently selected decision option takes precedence over the
		// participantvariable set by the base class.
		if (returnParticipantMap != null && returnParticipantMap.get(auditNum) != null) {
			returnParticipant = returnParticipantMap.get(auditNum);
			para.setCustomParam("participantvariable", returnParticipant);
			return;
		}
		para.setCustomParam("participantvariable", participantVariable);
	}

	private void resetCache() {
		// Stores null values rather than removing the keys; readers treat both the same through
		// their null checks.
		this.getPageCache().put(DECISIONPARTICIPANT, null);
		this.getPageCache().put("participantvariable", null);
	}


	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if (e.getReturnData() == null) {
			return;
		}
		// Only the person picker's callback is handled, and a list-style row collection is ignored
		// because a map of user ids is expected.
		if (!"returnPersonCallBack".equals(e.getActionId())) {
			return;
		}
		if (e.getReturnData() instanceof ListSelectedRowCollection) {
			return;
		}
		List<Map<String, String>> nextNodeIdAndTextList = new ArrayList<>(16);
		Map<String, Map<String, List<String>>> returnInfo = (Map<String, Map<String, List<String>>>) e
				.getReturnData();
		Map<String, List<String>> selectRowInfo = returnInfo.get(SELECTEDUSER);
		// Cached before the empty check, so an empty pick still replaces the previous
		// selectRowInfo.
		getPageCache().put("selectRowInfo", SerializationUtils.toJsonString(selectRowInfo));
		BpmnModel bpmnModel = this.getBpmnModel(Long.valueOf(getPageCache().get("processDefinitionId")),
				Long.valueOf(getPageCache().get("processInstanceId")));
		if (selectRowInfo.isEmpty()) {
			return;
		}

		String nextNodeIdString = this.getPageCache().get("nextNodeIds");
		ObjectMapper JSON = new ObjectMapper();
		List<String> nextNodeIdList;
		try {
			// A missing or malformed nextNodeIds value yields an empty list, which skips every
			// selected node below and builds no row text.
			if (nextNodeIdString == null) {
				nextNodeIdList = new ArrayList<>(0);
			} else {
				nextNodeIdList = JSON.readValue(nextNodeIdString, new TypeReference<List<String>>() {
				});
			}
		} catch (JsonProcessingException ignore) {
			nextNodeIdList = new ArrayList<>(0);
		}

		// 添加选择的内容
		Iterator<Map.Entry<String, List<String>>> iterator = selectRowInfo.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<String>> selectRowInfoMap = iterator.next();

			// Nodes returned by the picker but not among the current next nodes are ignored.
			if (!nextNodeIdList.contains(selectRowInfoMap.getKey())) {
				continue;
			}

			Map<String, String> nextNodeIdAndTextMap = new HashMap<>(2);

			StringBuilder nextNodeTextSB = new StringBuilder();
			List<String> value = selectRowInfoMap.getValue();
			String key = selectRowInfoMap.getKey();
			FlowElement flowElement = bpmnModel.getFlowElement(key);
			nextNodeTextSB.append(flowElement.getName()).append("：");
			// Every selected node id must resolve to a UserTask in the BPMN model, or the cast
			// fails.
			UserTask nextNode = (UserTask) flowElement;
			ParticipatantModel participant = nextNode.getParticipant();
			String displayInfoStr = null;
			if (participant != null) {
				displayInfoStr = participant.getDisplayInfo();
			}
			VariableScope execution = this.getTaskService()
					.getTaskExecutionById(Long.parseLong(getPageCache().get("taskId")));
			// Execution and task are fetched again for each node; both use the current task id
			// from the cache.
			Task task = this.getTaskService().getTask(Long.parseLong(getPageCache().get("taskId")));
			ILocaleString displayInfo = new LocaleString();
			// Without display info configured, an empty LocaleString is passed and getNextNodeText
			// has only the users to work from.
			if (WfUtils.isNotEmpty(displayInfoStr)) {
				displayInfo = BpmnModelUtil.getMultiLangFieldValue(task.getProcessInstanceId(),
						String.format("%s.participant.displayInfo", task.getTaskDefinitionKey()), displayInfoStr);
			}
			List<Long> userIdList = new LinkedList<>();
			for (String valueString : value) {
				userIdList.add(Long.valueOf(valueString));
			}
			// 处理节点描述信息
			nextNodeTextSB = nextNodeTextSB.append(this.getNextNodeText(displayInfo, execution, userIdList));
			// 到达节点显示
			String nextNodeText = nextNodeTextSB.toString();
			// Drops the last character of the built text and appends " ; "; for example
			// "Audit：Alice," becomes "Audit：Alice ; ".
			nextNodeText = nextNodeText.substring(0, nextNodeTextSB.length() - 1) + " ; ";
			nextNodeIdAndTextMap.put("nextNodeText", nextNodeText);
			nextNodeIdAndTextMap.put("nextNodId", selectRowInfoMap.getKey());
			nextNodeIdAndTextList.add(nextNodeIdAndTextMap);
		}

		// 判断当前选择的节点参与人是否是系统默认参与人
		if (selectRowInfo != null && selectRowInfo.size() > 0) {
			//最终用户信息
			Map<String, List<String>> finalUserInfo = new LinkedHashMap<>();
			//下一节点的默认参与人
			Map<String, List<String>> defaultUserInfo = returnInfo.get(DEFAULTUSER);
			getPageCache().put("defaultUserInfo", SerializationUtils.toJsonString(defaultUserInfo));
			for (Map.Entry<String, List<String>> finalNode : selectRowInfo.entrySet()) {
				String finalNodekey = finalNode.getKey();
				List<String> tempUserList = finalNode.getValue();
				// A pick is kept when its node has no default, or when it differs from the
				// default. Example: default [1,2] with pick [2,1] is kept because List.equals
				// checks order. Pick [1,2] is dropped as identical. Two empty lists are kept.
				if (defaultUserInfo != null && defaultUserInfo.get(finalNodekey) != null) {
					List<String> defaultUserList = defaultUserInfo.get(finalNodekey);
					if (defaultUserList != null && (defaultUserList.size() != tempUserList.size()
							|| !tempUserList.containsAll(defaultUserList)
							|| !defaultUserList.equals(tempUserList)
							|| defaultUserList.isEmpty() && tempUserList.isEmpty())) {
						finalUserInfo.put(finalNodekey, tempUserList);
					}
				} else {
					finalUserInfo.put(finalNodekey, tempUserList);
				}
			}
			String decisionParticipantCache = this.getPageCache().get(DECISIONPARTICIPANT);
			Map<String, String> returnParticipantMap = new HashMap<>();
			if (decisionParticipantCache != null) {
				returnParticipantMap = SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
			}
			String auditNumber = (String) this.getModel().getValue(RADIOGROUPFIELD);
			// Non-empty custom picks show reset and are saved under the current decision number;
			// otherwise that option's entry and participantvariable are removed so the defaults
			// apply.
			if (finalUserInfo.size() > 0) {
				this.getView().setVisible(Boolean.TRUE, CLICK_RESET);
				String participantCache = SerializationUtils.toJsonString(finalUserInfo);
				returnParticipantMap.put(auditNumber, participantCache);
				this.getPageCache().put(DECISIONPARTICIPANT, SerializationUtils.toJsonString(returnParticipantMap));
				this.getPageCache().put("participantvariable", participantCache);
			} else {
				this.getView().setVisible(Boolean.FALSE, CLICK_RESET);
				if (returnParticipantMap.get(auditNumber) != null) {
					returnParticipantMap.remove(auditNumber);
					this.getPageCache().put(DECISIONPARTICIPANT, SerializationUtils.toJsonString(returnParticipantMap));
				}
				this.getPageCache().remove("participantvariable");
			}

		}
		if (!nextNodeIdAndTextList.isEmpty()) {
			this.setEntryEntityForNextnode(nextNodeIdAndTextList);
			String auditNumber = (String) this.getModel().getValue(RADIOGROUPFIELD);
			// The row text is also cached under the decision number itself as the key.
			this.getPageCache().put(auditNumber, SerializationUtils.toJsonString(nextNodeIdAndTextList));
		}
		// Set even when no row changed, marking that the picker has been used on this page.
		this.getPageCache().put("WF_NEXT_STEP_NODES_PERSON_SELECT", "true");
	}

	/**
	 * 按节点ID把选人结果文本写到下一节点分录
	 * 
	 * @param nextNodeIdAndTextList
	 */
	private void setEntryEntityForNextnode(List<Map<String, String>> nextNodeIdAndTextList) {
		if (nextNodeIdAndTextList.isEmpty()) {
			return;
		}
		EntryGrid nextNodeEntryEntity = this.getControl(ENTRYENTITY_NEXTNODE);
		DynamicObject[] entryDatas = nextNodeEntryEntity.getEntryData().getDataEntitys();
		String nextNodeIdsStr = this.getPageCache().get("nextNodeIds");
		List<String> nextNodeIds = new ArrayList<>();
		if (WfUtils.isNotEmpty(nextNodeIdsStr)) {
			// An empty or absent nextNodeIds string leaves the list empty, so only exact row
			// matches are written.
			nextNodeIds = SerializationUtils.fromJsonString(nextNodeIdsStr, List.class);
		}
		for (Map<String, String> nextNodeIdAndTextMap : nextNodeIdAndTextList) {
			String nextNodId = nextNodeIdAndTextMap.get("nextNodId");
			String nextNodText = nextNodeIdAndTextMap.get("nextNodeText");
			for (int i = 0; i < entryDatas.length; i++) {
				// 根据节点Id为下一节点赋值
				if (entryDatas[i].getString("nextnodeidtext").equals(nextNodId)) {
					this.getModel().setValue("label_nextnode", nextNodText, i);
					// 加签时，下一节点集合中包含该节点也赋值
				} else if (this.getPageCache().get("addsign") != null && nextNodeIds.contains(nextNodId)) {
					this.getModel().setValue("label_nextnode", nextNodText, i);
				}
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		if (!canDoOperation("wf_participant", false)) {
			return;
		}
		IDataEntityProperty property = e.getProperty();// 字段属性
		String propName = property.getName();// 字段属性名称
		ChangeData[] changeData = e.getChangeSet();
		// Only the first change in the set is examined.
		Object newValue = changeData[0].getNewValue();// 变化后的新值
		if (RADIOGROUPFIELD.equals(propName) && newValue != null) {
			IPageCache pageCache = this.getPageCache();
			String decisionParticipantCache = this.getPageCache().get(DECISIONPARTICIPANT);
			Map<String, String> returnParticipantMap = new HashMap<>();
			if (decisionParticipantCache != null) {
				returnParticipantMap = SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
			}
			String auditNumber = newValue.toString();
			// The cached participantvariable follows the newly selected option: its stored pick if
			// any, otherwise removed.
			if (returnParticipantMap != null && returnParticipantMap.get(auditNumber) != null) {
				String returnParticipant = returnParticipantMap.get(auditNumber);
				this.getPageCache().put("participantvariable", returnParticipant);
			} else {
				this.getPageCache().remove("participantvariable");
			}
			Long processDefinitionId = Long.valueOf(pageCache.get("processDefinitionId"));
			Long processInstanceId = Long.valueOf(pageCache.get("processInstanceId"));
			String taskDefinitionKey = pageCache.get("taskDefinitionKey");
			FlowElement flowElement = this.getFlowElement(processDefinitionId, processInstanceId, taskDefinitionKey);

			String decisionOptions = getPageCache().get("decisionOptionList");
			List<DecisionOption> decisionOptionList = SerializationUtils.fromJsonStringToList(decisionOptions,
					DecisionOption.class);
			// If no option number matches the new value, an empty DecisionOption is used; its
			// audit type is not "reject", so visibility follows allowSwitch.
			DecisionOption curDecisionOption= new DecisionOption();
			for (DecisionOption decisionOptionOne : decisionOptionList) {
				if (String.valueOf(newValue).equals(decisionOptionOne.getNumber())) {
					curDecisionOption= decisionOptionOne;
					break;
				}
			}
			allowSwitch = isShowAppointNextNodePage(flowElement, curDecisionOption);
		
			boolean isLineReject = (flowElement instanceof AuditTask) && !((AuditTask) flowElement).isDynamicReject();
			if ("reject".equals(curDecisionOption.getAuditType()) && isLineReject) {
				this.getView().setVisible(Boolean.FALSE, APPOINTNEXTPARTICIPANT);
			}else {
				this.getView().setVisible(allowSwitch, APPOINTNEXTPARTICIPANT);
			}
		}
	}
	
    @Override
    protected IFormPlugin getPlugin() {
        // Returns this instance rather than resolving a plugin through the view's plugin proxy.
        return this;
    }

}
