/*
 * Lets a user set the participants of a user-task node in one or more running process instances,
 * stored as "dynamic resources". On creation, several instance ids switch the form to batch mode:
 * it caches the id list and hides the node combo. A single id fills the combo with that instance's
 * user tasks and caches the instance's dynamic resources per activity. It then preselects the node
 * of a matching child execution and loads its participants. On confirm it checks permission,
 * emptiness and a configured size limit, saves in batch or for one node, writes an operation log,
 * notifies the parent view and closes.
 */
package kd.bos.workflow.runtime.plugin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.SaveOrUpdateDynResourceCmd;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.DynamicResourceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.DynamicResourceEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

public class WfDynModifyUserPlugin extends AbstractWorkflowPlugin {
	private Log logger = LogFactory.getLog(this.getClass());
	
	/**
	 * Field keys: NODES is the combo whose values are activity ids, and PARTICIPANT is the
	 * multi-user field whose rows reference users through FBASEDATAID.
	 */
	public static final String NODES = "nodes";
	public static final String PARTICIPANT = "participant";

	public static final String BTN_CANCEL = "cancelbtn";
	public static final String BTN_CONFIRM = "confirmbtn";
	
	/**
	 * Page-cache keys shared between creation, node changes and confirm. Besides these, the raw
	 * keys "procInstId" and "procDefId" are written on creation and read back with Long.valueOf
	 * when a new resource is built.
	 */
	public final static String CACHE_PROCESSNAME = "processName";
	public final static String CACHE_RESOURCE = "resource";
	public final static String CACHE_PROINSTIDS = "proinstIds";

	public static final String FBASEDATAID = "fbasedataid";
	public static final String ID = "id";
	public static final String PROCESSINSTANCEID = "processInstanceId";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 给确认按钮加上点击事件监听
		this.addClickListeners(BTN_CONFIRM);
		// Registering the picker filter here attaches it to the participant field before the user
		// can open the picker.
		showUsersAddCustomParam();
	}
	
	/**
	 * Before the user picker opens, limits its list to users that are enabled and not forbidden
	 * and passes externalUserType=all. The cast assumes the picker's show parameter is a list
	 * parameter.
	 */
	private void showUsersAddCustomParam() {
		BasedataEdit bosUserF7 = (BasedataEdit)this.getControl(PARTICIPANT);
		bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
			ListFilterParameter listFilterParameter = new ListFilterParameter();
			QFilter qFilter = new QFilter("enable", "=", true);
			QFilter qFilter1 = new QFilter("isforbidden", "=", false);
			QFilter qFilter2 = qFilter.and(qFilter1);
			listFilterParameter.setFilter(qFilter2);
			((ListShowParameter)parameter).setListFilterParameter(listFilterParameter);
			parameter.setCustomParam("externalUserType","all");
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterCreateNewData(EventObject eo) {
		// The "procInstId" custom parameter is read as a list of Long ids. More than one entry
		// stores the list under CACHE_PROINSTIDS, and click then takes the batch branch because
		// that key is non-empty.
		List<Long> procInstIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("procInstId");
		if (procInstIds.size() > 1) {
			this.getPageCache().put(CACHE_PROINSTIDS, SerializationUtils.toJsonString(procInstIds));
			this.getView().setVisible(false, NODES);
		} else {
			Long procInstId = procInstIds.get(0);
			// A single empty id, or one with no running instance, ends here with a tip and leaves
			// "procInstId" uncached.
			if (WfUtils.isEmpty(procInstId)
					|| this.getRuntimeService().getProcessInstance(procInstId) == null) {

				this.getView().showTipNotification(ResManager.loadKDString("流程实例不存在或已结束。",
						"WfDynModifyUserPlugin_1", "bos-wf-formplugin"));
				return;
			}
			// Stored as a string so saveOrUpdateSingleResource can rebuild it with Long.valueOf.
			this.getPageCache().put("procInstId", String.valueOf(procInstId));
			ExecutionEntity execution = null;	
			List<ExecutionEntity> executions = this.getRuntimeService().getChildExecutionsByProcessInstanceId(procInstId);
			if (executions != null && !executions.isEmpty()) {
				StringBuilder activityIds = new StringBuilder();
				
				// 获取节点 ActivityId/name 填充combo
				BpmnModel bpmnModel = this.getRepositoryService().getBpmnModel(null, procInstId);
				Process process = bpmnModel.getMainProcess();
				List<FlowElement> elements = process.getFlowElementList();
				List<ComboItem> comboItems = new ArrayList<>();
				for (FlowElement e : elements) {
					if (e instanceof UserTask && !e.getType().equals("SSCApprove")) {
						UserTask u = (UserTask) e;
						ComboItem comboItem = new ComboItem();
						String activityId = u.getId();
						String multiKey = BpmnModelUtil.getActivityNameMultiKey(activityId);						
						// The caption comes from the instance's multi-language value for the
						// activity-name key, with the task's own name passed in the same call.
						LocaleString caption = (LocaleString) BpmnModelUtil.getMultiLangFieldValue(procInstId,multiKey,u.getName());	
						comboItem.setCaption(caption);
						comboItem.setValue(activityId);
						comboItems.add(comboItem);
						activityIds.append(activityId).append(",");
					}
				}

				((ComboEdit) this.getControl(NODES)).setComboItems(comboItems);
				
				// 提取resource中的参与人 存放该实例所有节点的参与人信息
				cacheResource (procInstId);
				
				for (ExecutionEntity exec : executions) {
					// Takes the first non-null, non-scope execution whose activity id occurs in
					// the joined id string, tested with contains.
					if (null != exec && !exec.isScope() && activityIds.toString().contains(exec.getActivityId())) {
						execution = exec;
						break;
					}
				}
				if (execution == null) {
					this.getView()
							.showErrorNotification(ResManager.loadKDString("未找到合适的流程实例。", "WfDynModifyUserPlugin_2", "bos-wf-formplugin"));
					return;
				}
				// The definition id is needed later when saving creates a brand-new resource for
				// this instance.
				this.getPageCache().put("procDefId",String.valueOf(execution.getProcessDefinitionId()));
				// 显示当前参与人
				this.getModel().setValue(NODES, execution.getActivityId());
				// Called directly after setting the combo so the participant field shows the
				// current node's stored participants.
				setParticipantControlValue(execution.getActivityId());
				return;
			}
			// Reached when the instance has no child executions.
			this.getView().showErrorNotification(ResManager.loadKDString("未找到合适的流程实例。", "WfDynModifyUserPlugin_2",
					"bos-wf-formplugin"));
		}
		
	}
	
	/**
	 * Returns the first participant model of the activity's user task inside its cached dynamic
	 * resource. It returns null when the cache is empty or has no entry for the activity, when the
	 * content is empty, when the task or its participant list is missing or empty, or when the
	 * JSON cannot be read.
	 */
	private ParticipantModelEntityImpl getParticipant(String activityId) {	
		if (WfUtils.isEmpty(this.getPageCache().get(CACHE_RESOURCE))) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Map<String,String> resourceMap = (Map<String,String>)SerializationUtils.fromJsonString(this.getPageCache().get(CACHE_RESOURCE), Map.class);
		if (WfUtils.isNotEmpty(resourceMap.get(activityId))) {
			MainEntityType entityType = EntityMetadataCache.getDataEntityType("wf_dynamicresource");
			DynamicResourceEntity resource = new DynamicResourceEntityImpl((DynamicObject) DataEntitySerializer.deSerializerFromString(resourceMap.get(activityId), entityType));
			String modelJson = resource.getContent().getLocaleValue();
			if (WfUtils.isNotEmpty(modelJson)) {
				BpmnModel sbpmnModel = null;
				try {
					JsonNode jsonNode = new ObjectMapper().readTree(modelJson);
					BpmnJsonConverter converter = new BpmnJsonConverter();
					sbpmnModel = converter.convertToBpmnModel(jsonNode);
					UserTask userTask = (UserTask) (sbpmnModel.getMainProcess().getFlowElement(activityId));
					List<ParticipantModelEntityImpl> participants = null;
					if (userTask == null || userTask.getParticipant() == null
							|| (participants = userTask.getParticipant().getParticipant()) == null
							|| participants.isEmpty()) {
						return null;
					}
					return userTask.getParticipant().getParticipant().get(0);
					
				} catch (IOException ie) {
					logger.error(ie.getMessage(), ie);
					return null;
				}
				
				
			}
		}
		return null;
	}
	/**
	 * Builds the activity-to-resource map for one instance. Add-sign-before, add-sign-after and
	 * freeflow resources are skipped. Each remaining resource's content is parsed as BPMN JSON,
	 * and every user task in it that has participants maps to the whole serialized resource. A
	 * resource whose JSON fails to parse is logged and ignored.
	 */
	private void cacheResource (Long procInstId) {
		List<DynamicResourceEntity> resource = this.getRuntimeService().getDynamicResourceByProcessInstanceId(procInstId);
		Map<String,String> resourceMap = new HashMap<>();
		BpmnModel bpmnModel = null;
		JsonNode jsonNode = null;
		ObjectMapper mapper = new ObjectMapper();		
		BpmnJsonConverter converter = new BpmnJsonConverter();
		for (DynamicResourceEntity i : resource) {
			String type = i.getType();
			if ("addsignafter".equals(type)
					|| "addsignbefore".equals(type)
					|| "freeflow".equals(type)){
				continue;
			}
			String modelJson = i.getContent().getLocaleValue();
			try {
				jsonNode = mapper.readTree(modelJson);
				bpmnModel = converter.convertToBpmnModel(jsonNode);				
				List<FlowElement> fes = bpmnModel.getMainProcess().getFlowElementList();
				for  (FlowElement f : fes) {
					String activityId = f.getId();
					if (!(f instanceof UserTask)) {
						continue;
					}
					UserTask userTask = (UserTask) f;
					if (userTask == null || userTask.getParticipant() == null
							|| (userTask.getParticipant().getParticipant()) == null
							|| userTask.getParticipant().getParticipant().isEmpty()) {
						continue;
					}
					// One resource can be stored under several activity ids. A later resource
					// naming the same activity overwrites the earlier entry.
					resourceMap.put(activityId, DataEntitySerializer.serializerToString(i.getDynamicObject(), false, true));
				}

			}catch (IOException ie) {
				logger.error(ie.getMessage(), ie);
			}

		}
		// The map is always written, so an instance with no qualifying resources caches an empty
		// map.
		this.getPageCache().put(CACHE_RESOURCE, SerializationUtils.toJsonString(resourceMap));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		// Only node changes reload participants. A cleared combo yields a null id, which
		// setParticipantControlValue ignores, so the participant field keeps its value.
		if (propertyName.equals(NODES)) {
			Object nodeValue = this.getModel().getValue(propertyName);
			String activityId = nodeValue == null ? null : nodeValue.toString();
			setParticipantControlValue(activityId);
		}
	}
	
	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		if (BTN_CONFIRM.equals(ctrl.getKey())) {			
			String appId = "a479ec06000000ac";
			String entityNum = "wf_execution";
			// Forms opened from the bpm app check the permission on that app and on the tree
			// entity instead of the defaults.
			if ("bpm".equalsIgnoreCase(this.getView().getFormShowParameter().getAppId())) {
				appId = "194JD185SVFC";
				entityNum = "wf_execution_tree";
			}
			// The current user must hold this specific permission item before any input is
			// validated or saved.
			if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), appId,
					entityNum, "018KF2ZNSR7J")) {

				this.getView().showTipNotification(ResManager.loadKDString("您没有“流程实例”的“设置挂起参与人”权限。",
						"ProcessInstancePluginUtil_18", "bos-wf-formplugin"));
				return;
			}
			
			DynamicObjectCollection user = (DynamicObjectCollection) getModel().getValue(PARTICIPANT);
			if (user == null || user.isEmpty()) {

				this.getView().showTipNotification(ResManager.loadKDString("参与人不能为空。",
						"WfDynModifyUserPlugin_3", "bos-wf-formplugin"), 3000);
				return;
			}
			// The upper bound comes from configuration. With a limit of 20, a selection of 21
			// users is rejected.
			int personMaxSize = WfConfigurationUtil.getConfigChoosePersonSize();
			if(user.size() > personMaxSize){

				this.getView().showTipNotification(String.format(ResManager.loadKDString("当前指定“参与人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。", "WfDynModifyUserPlugin_9", "bos-wf-formplugin"), personMaxSize));
				return;
			}
			// 批量保存
			if(WfUtils.isNotEmpty(this.getPageCache().get(CACHE_PROINSTIDS))){
				// Batch save sends the comma-joined user ids with no resource and no single
				// instance id, for all cached instances.
				List<Long> proInstIds = SerializationUtils.fromJsonStringToList(this.getPageCache().get(CACHE_PROINSTIDS), Long.class);
				getRuntimeService().saveOrUpdateDynResource(null, null, proInstIds, getPkValues(user).toString());
			}else{			
				Object nodeValue = this.getModel().getValue(NODES);
				String activityId = nodeValue == null ? null : nodeValue.toString();
				// Single mode needs a node, because the resource is looked up and created per
				// activity.
				if (WfUtils.isEmpty(activityId)) {

					this.getView().showTipNotification(ResManager.loadKDString("请按要求选择“节点”。",
							"WfDynModifyUserPlugin_7", "bos-wf-formplugin"), 3000);
					return;
				}
				// 单流程保存
				saveOrUpdateSingleResource(user,activityId);
			}

			// Logging and the parent notice happen only after a save branch returns normally.
			// Early returns inside saveOrUpdateSingleResource still reach this point.
			addLog(user);
			String parentPageId = this.getView().getFormShowParameter().getParentPageId();
			IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
			if (parentView != null) {
				parentView.showSuccessNotification(
						ResManager.loadKDString("设置成功。", "WfDynModifyUserPlugin_8", "bos-wf-formplugin"));
				// Sends the parent view's pending actions, including its success notice, back with
				// this response.
				this.getView().sendFormAction(parentView);
			}

			this.getView().close();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void addLog(DynamicObjectCollection newUser){
		List<Long> procInstIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("procInstId");
		String procInstIdsStr = String.valueOf(procInstIds);
		String activityId = (String) getModel().getValue(NODES);
		StringBuilder names = new StringBuilder();
		StringBuilder userIds = new StringBuilder();
		for(int i=0; i< newUser.size(); i++){
			DynamicObject user = newUser.get(i);
			if(i< newUser.size() -1 ){
				names.append(user.getDynamicObject(FBASEDATAID).getString("name")).append(',');
				userIds.append(user.getDynamicObject(FBASEDATAID).getLong(ID)).append(',');
			}else{
				names.append(user.getDynamicObject(FBASEDATAID).getString("name"));
				userIds.append(user.getDynamicObject(FBASEDATAID).getLong(ID));
			}
		}
		// The log entry is recorded against wf_execution with fixed operation and result texts.
		WfUtils.addOpLog("wf_execution", "dynModifyUser", new MultiLangEnumBridge("动态修改参与人", "WfDynModifyUserPlugin_4", "bos-wf-formplugin")
		, new MultiLangEnumBridge("操作成功。", "WfDynModifyUserPlugin_5", "bos-wf-formplugin")
		
										);
	}
	/**
	 * Writes the chosen user ids into the dynamic resource for one activity. If the cache holds a
	 * resource whose model has participants for that task, the first participant's value is
	 * replaced. Otherwise a user task is built from the instance model and either placed in a new
	 * single-process model or appended to the cached resource's model. The resource is then saved
	 * through the runtime service.
	 */
	private void saveOrUpdateSingleResource(DynamicObjectCollection users, String activityId) {
		boolean isUpdate = false;
		DynamicResourceEntity resource = null;
		BpmnModel sbpmnModel = null;
		UserTask userTask = null;

		@SuppressWarnings("unchecked")
		Map<String, String> resourceMap = (Map<String, String>) SerializationUtils
				.fromJsonString(this.getPageCache().get(CACHE_RESOURCE), Map.class);

		if (WfUtils.isNotEmpty(resourceMap.get(activityId))) {
			MainEntityType entityType = EntityMetadataCache.getDataEntityType("wf_dynamicresource");
			resource = new DynamicResourceEntityImpl(
					(DynamicObject) DataEntitySerializer.deSerializerFromString(resourceMap.get(activityId), entityType));

			// Reloads the stored entity by id, so the edit starts from the persisted content
			// rather than the cached snapshot.
			resource = (DynamicResourceEntity) getRepositoryService().findEntityById(resource.getId(),
					"wf_dynamicresource");

			String content = resource.getContent().getLocaleValue();
			try {
				JsonNode jsonNode = new ObjectMapper().readTree(content);
				BpmnJsonConverter converter = new BpmnJsonConverter();
				sbpmnModel = converter.convertToBpmnModel(jsonNode);
				userTask = (UserTask) (sbpmnModel.getMainProcess().getFlowElement(activityId));
				List<ParticipantModelEntityImpl> participants = null;
				if (userTask == null || userTask.getParticipant() == null
						|| (participants = userTask.getParticipant().getParticipant()) == null
						|| participants.isEmpty()) {
				} else {
					StringBuffer sb = getPkValues(users);
					participants.get(0).setValue(sb.toString());
					content = GraphCodecUtils.convertBpmnModelToJSON(sbpmnModel);
					resource.setContent(new LocaleString(content));
					isUpdate = true;
				}

			} catch (IOException ie) {
				logger.error(ie.getMessage(), ie);
				// A content parse failure shows a tip and saves nothing.
				this.getView().showTipNotification(ResManager.loadKDString("转换异常！", "WfDynModifyUserPlugin_6",
						"bos-wf-formplugin"));
				return;
			}
		}
		// This branch runs when no cached resource exists for the activity, or when the cached
		// model has no participants for it. In the second case resource and sbpmnModel are already
		// set.
		if (!isUpdate) {
			BpmnModel newBpmnModel = this.getRepositoryService().getBpmnModel(null,
					Long.valueOf(getPageCache().get("procInstId"))).clone();
			if (resource == null) {
				resource = new DynamicResourceEntityImpl();
				// A process numbered "P01" gives the name "dyn.P01.bpmn20.json". The type
				// "dynParticipant" marks it as a participant resource.
				resource.setName("dyn." + newBpmnModel.getMainProcess().getNumber() + ".bpmn20.json");
				resource.setProcessDefineId(Long.valueOf(this.getPageCache().get("procDefId")));
				resource.setProcessInstanceId(Long.valueOf(this.getPageCache().get("procInstId")));
				resource.setActivityId(activityId);
				resource.setType("dynParticipant");
			}

			if (userTask == null) {
				DynamicObjectCollection userObj = (DynamicObjectCollection) this.getModel()
						.getValue(WfDynModifyUserPlugin.PARTICIPANT);
				// The new task takes its participants from the form's current PARTICIPANT value,
				// as a comma-joined id string.
				userTask = SaveOrUpdateDynResourceCmd.createUserTask(activityId, newBpmnModel,
						getPkValues(userObj).toString());
			}

			if (sbpmnModel == null) {
				sbpmnModel = new BpmnModel();
				Process dynProcess = new Process();
				sbpmnModel.addProcess(dynProcess);
				if (null != newBpmnModel.getLocationMap()) {
					// The node's position is copied only when the instance model carries a
					// location map.
					sbpmnModel.addGraphicInfo(activityId,
							newBpmnModel.getLocationMap().get(activityId));
				}

				dynProcess.addFlowElement(userTask);
				String content = GraphCodecUtils.convertBpmnModelToJSON(sbpmnModel);
				resource.setContent(new LocaleString(content));

			} else {
				List<FlowElement> flowElements = sbpmnModel.getMainProcess().getFlowElementList();
				// The new task is appended to the cached resource's existing flow elements, so the
				// other tasks in that resource are kept.
				flowElements.add(userTask);
				sbpmnModel.getMainProcess().setFlowElementList(flowElements);
				String content = GraphCodecUtils.convertBpmnModelToJSON(sbpmnModel);
				resource.setContent(new LocaleString(content));
			}
		}

		if (null != resource) {
			getRuntimeService().saveOrUpdateDynResource(resource.getProcessInstanceId(), resource, null, null);
		}
	}
	
	/**
	 * Joins each row's referenced user id with commas and no trailing comma. Ids 101 and 102 give
	 * "101,102", and an empty collection gives an empty buffer.
	 */
	private StringBuffer getPkValues(DynamicObjectCollection users){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < users.size(); i++) {
			DynamicObject user = users.get(i);
			if (i < users.size() - 1) {
				sb.append(user.getDynamicObject(FBASEDATAID).getLong(ID)).append(',');
			} else {
				sb.append(user.getDynamicObject(FBASEDATAID).getLong(ID));
			}
		}
		return sb;
	}
	/**
	 * Shows the stored participants for an activity. The comma list "101,102" is split and parsed
	 * into [101, 102] and set on the multi-user field. When there is no participant or no value,
	 * the field is cleared, while an empty activity id returns without touching the field.
	 */
	private void setParticipantControlValue(String activityId) {
		if (WfUtils.isEmpty(activityId)) {
			return;
		}
		
		ParticipantModelEntityImpl p = getParticipant(activityId);
		if (null != p && null != p.getValue()) {
			String[] pkValueStrs = p.getValue().split(",");
			int pkValueStrsLength = pkValueStrs.length;
			if(0 != pkValueStrsLength){
				List<Long> pkValues = new ArrayList<>(pkValueStrsLength);
				for (String pkValue : pkValueStrs) {
					// Each piece must be a numeric id for Long.valueOf to accept it.
					pkValues.add(Long.valueOf(pkValue));
				}
			
				this.getModel().setValue(PARTICIPANT, pkValues.toArray());
				return;
			}
		}
		
		this.getModel().setValue(PARTICIPANT, null);
	}
}
