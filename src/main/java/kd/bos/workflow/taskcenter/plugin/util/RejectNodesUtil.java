/*
 * Reorders the nodes a task can be rejected back to, so that nodes with the most recent approval
 * history come first. Each entry point collects activity ids from its input, fetches the
 * process-history comments for those ids through the workflow TaskService, and stores the time of
 * the first comment returned for each id under the approvalTime key. All three then call
 * sortRejectNodes, which reads only that key. orderedRejectNodesForUdLayout wraps SelectNodesModel
 * objects in maps and unwraps them after sorting. The fast variant sorts caller maps in place. The
 * mobile variant also writes a display text under nodeRecord.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class RejectNodesUtil {
	
	private static Log logger = LogFactory.getLog(RejectNodesUtil.class);
	
	/**
	 * Map keys shared with the maps callers pass in; approvalTime is written by every entry point
	 * and read by the comparator.
	 */
	private static final String NEXTNODEVALUE = "nextNodeValue";
	private static final String APPROVALTIME = "approvalTime";
	private static final String SELECTNODESMODEL = "selectNodesModel";
	private static final String ACTIVITYID = "activityId";
	private static final String NEXTNODETYPE = "nextNodeType";
	private static final String NEXTNODE = "nextNode";
	private static final String NEXTNODEID = "nextNodeId";
	

	/**
	 * 根据节点在流程历史中的最近办理时间排序驳回节点
	 * @param processInstanceId
	 * @param rejectOptions
	 * @return
	 */
	public static List<SelectNodesModel> orderedRejectNodesForUdLayout(Long processInstanceId, List<SelectNodesModel> rejectOptions) {
		
		// Empty input or a missing instance id returns null rather than an empty list, so callers
		// must handle null.
		if (rejectOptions == null || rejectOptions.size() <= 0 || processInstanceId == null) {
			return null;
		}
		
		List<Map<String, Object>> rejectNodes = new ArrayList<Map<String, Object>>(rejectOptions.size());
		// All option ids go into one batched history query instead of one query per node.
		List<String> activityIds = rejectOptions.stream().map(SelectNodesModel::getItemId).collect(Collectors.toList());
		Map<String, List<CommentEntity>> activityIdAndApprovalRecord = getHicommentByActivityIds(processInstanceId, activityIds);
		Map<String, Object> filterMap;
		String activityId;
		List<CommentEntity> approvalRecordChildren;
		for (SelectNodesModel selectNode : rejectOptions) {
			filterMap = new HashMap<String, Object>(6);
			activityId = selectNode.getItemId();
			filterMap.put(SELECTNODESMODEL, selectNode);
			approvalRecordChildren = activityIdAndApprovalRecord.get(activityId);
			// Options with no history record get no approvalTime key; the comparator puts them
			// after the nodes that have one.
			if (approvalRecordChildren != null && approvalRecordChildren.size() > 0) {
				// Only the first comment in each id's list supplies the sort time.
				filterMap.put(APPROVALTIME, approvalRecordChildren.get(0).getTime());
				filterMap.put(ACTIVITYID, activityId);
			}
			rejectNodes.add(filterMap);
		}
		sortRejectNodes(rejectNodes);

		// Order follows the sorted maps: options A (no history), B (10:00) and C (11:00) come back
		// as C, B, A.
		return reBuildSelectNodesModels(rejectNodes);
	}
	
	/**
	 * 根据节点在流程历史中的最近办理时间快速排序驳回节点
	 * @param processInstanceId
	 * @param rejectNodes
	 */
	public static void orderedRejectNodesForUdLayoutFast(Long processInstanceId, List<Map<String, Object>> rejectNodes) {
		
		// Nothing is returned; orderedRejectNodes reorders and annotates the caller's own list.
		if (rejectNodes == null || rejectNodes.size() <= 0 || processInstanceId == null) {
			return;
		}
		
		orderedRejectNodes(processInstanceId, rejectNodes);
	}
	
	
	/**
	 * 移动端: 根据节点在流程历史中的最近办理时间排序驳回节点(查询流程历史)
	 * 
	 * @param processInstanceId
	 * @param rejectNodes
	 * @param sdf
	 * @return
	 */
	public static List<Map<String, Object>> orderedRejectNodesForMobile(Long processInstanceId, List<Map<String, Object>> rejectNodes, SimpleDateFormat sdf) {
		if (rejectNodes == null || rejectNodes.size() <= 0 || processInstanceId == null) {
			return null;
		}
		List<Map<String, Object>> nextNodeMapList = new ArrayList<Map<String, Object>>(16);
		String activityId = null;
		Map<String, Object> data;
		Object nextNodeType = null;
		String approvalInfo = null;
		List<CommentEntity> approvalRecordChildren = null;

		List<String> activityIds = getActivityIdsForMob(rejectNodes);
		Map<String, List<CommentEntity>> activityIdAndApprovalRecord = getHicommentByActivityIds(processInstanceId, activityIds);
		for (Object nextNodeData : rejectNodes) {
			data = (Map<String, Object>) nextNodeData;
			// Reset for each node so that text from the previous node cannot carry over.
			approvalInfo = null;
			activityId = (String) data.get(NEXTNODEVALUE);
			if (WfUtils.isNotEmpty(activityId)) {
				approvalRecordChildren = activityIdAndApprovalRecord.get(activityId);
				// With history, the node gets the first record's time for sorting and text such as
				// the formatted time, a space, then the result name.
				if (approvalRecordChildren != null && approvalRecordChildren.size() > 0) {
					// put到Map中，后续做排序用
					data.put(APPROVALTIME, approvalRecordChildren.get(0).getTime());
					try {
						String approvalTimeStr = sdf.format(approvalRecordChildren.get(0).getTime());
						approvalInfo = approvalTimeStr + " " + approvalRecordChildren.get(0).getResultName();
					} catch (Exception e) {
						logger.warn("format approval time occurred exception:{}", e.getMessage());
						approvalInfo = approvalRecordChildren.get(0).getResultName();
					}
				} else {
					// Without history, auto tasks keep a null record; every other node, or one
					// with no type, gets the localized "no record" text.
					nextNodeType = data.get(NEXTNODETYPE);
					if (WfUtils.isEmptyString(nextNodeType) || !BpmnModelUtil.instanceofAutoTask(nextNodeType.toString())) {
						approvalInfo = ResManager.loadKDString("暂无记录信息。", "ApprovalPageRejectPlugin_1", "bos-wf-formplugin");
					}
				}
			}
			// Always written, even as null, so any earlier nodeRecord value on the map is
			// replaced; nodes with an empty nextNodeValue end up with null.
			data.put("nodeRecord", approvalInfo);
			nextNodeMapList.add(data);
		}

		// Sorts a new list that holds the same, now mutated, maps; the caller's list keeps its
		// original order.
		sortRejectNodes(nextNodeMapList);

		return nextNodeMapList;
	}


	/**
	 * 根据节点在流程历史中的最近办理时间排序驳回节点
	 * @param processInstanceId
	 * @param rejectNodes
	 */
	private static void orderedRejectNodes(Long processInstanceId, List<Map<String, Object>> rejectNodes) {
		
		TaskService taskService = getTaskService();
		List<String> activityIds = getActivityIds(rejectNodes);
		// If the query returns null or an empty map, no time is attached and the list keeps its
		// incoming order.
		final Map<String, List<CommentEntity>> activityIdAndApprovalRecord = taskService.getCommentsByActivityIds(processInstanceId, activityIds);
		if (activityIdAndApprovalRecord != null && activityIdAndApprovalRecord.size() > 0) {
			String activityId;
			List<CommentEntity> approvalRecordChildren;
			for (Map<String, Object> item : rejectNodes) {
				// The FlowElement under nextNode takes priority over nextNodeId; with neither
				// present, the lookup uses an empty id.
				activityId = "";
				FlowElement nextNodeFlowelement = (FlowElement) item.get(NEXTNODE);
				if (nextNodeFlowelement != null) {
					activityId = nextNodeFlowelement.getId();
				} else if (item.get(NEXTNODEID) != null) {
					activityId = (String) item.get(NEXTNODEID);
				}
				approvalRecordChildren = activityIdAndApprovalRecord.get(activityId);
				if (approvalRecordChildren != null && approvalRecordChildren.size() > 0) {
					item.put(APPROVALTIME, approvalRecordChildren.get(0).getTime());
					item.put(ACTIVITYID, activityId);
				}
			}
			sortRejectNodes(rejectNodes);
		}
	}
	
	
	/**
	 * 按活动id查询流程历史中的审批记录
	 * @param processInstanceId
	 * @param activityIds
	 * @return
	 */
	private static Map<String, List<CommentEntity>> getHicommentByActivityIds(Long processInstanceId, List<String> activityIds) {
		TaskService taskService = getTaskService();
		final Map<String, List<CommentEntity>> activityIdAndApprovalRecord = taskService.getCommentsByActivityIds(processInstanceId, activityIds);
		return activityIdAndApprovalRecord;
	}
	
	/**
	 * Maps without a model entry are dropped, so the result can be shorter than the input.
	 */
	private static List<SelectNodesModel> reBuildSelectNodesModels(List<Map<String, Object>> rejectNodes) {
		if (rejectNodes != null && rejectNodes.size() > 0) {
			List<SelectNodesModel> selectNodesModels = new ArrayList<>(rejectNodes.size());
			SelectNodesModel selectNodesModel;
			for (Map<String, Object> item : rejectNodes) {
				if (item.get(SELECTNODESMODEL) != null) {
					selectNodesModel = (SelectNodesModel) item.get(SELECTNODESMODEL);
					selectNodesModels.add(selectNodesModel);
				}
			}
			return selectNodesModels;
		}
		return null;
	}
	
	/**
	 * 根据节点的最近办理时间排序
	 * @param rejectNodes
	 */
	public static void sortRejectNodes(List<Map<String, Object>> rejectNodes) {
		
		if (rejectNodes == null || rejectNodes.isEmpty()) {
			return;
		}
		// 按最近办理时间降序排序
		Collections.sort(rejectNodes, new Comparator<Map<String, Object>>() {
			
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {

				Object approvalTime1 = o1.get(APPROVALTIME);
				Object approvalTime2 = o2.get(APPROVALTIME);
				if (approvalTime1 instanceof Date && approvalTime2 instanceof Date) {
					// The arguments are swapped to get descending order: 11:00 compared with 09:00
					// puts 11:00 first.
					return ((Date) approvalTime2).compareTo((Date) approvalTime1);
				} else if (approvalTime1 instanceof Date) {
					return -1;
				} else if (approvalTime2 instanceof Date) {
					return 1;
				} else {
					// 两者都不是时间，视为相等
					return 0;
				}
			}
		});
	}
	
	
	/**
	 * 得到活动id列表
	 * @param rejectNodes
	 * @return
	 */
	private static List<String> getActivityIds(List<Map<String, Object>> rejectNodes) {

		// Nodes with neither nextNode nor nextNodeId add no id, so this list can be shorter than
		// rejectNodes.
		List<String> activityIds = new ArrayList<>(rejectNodes.size());
		for (Map<String, Object> item : rejectNodes) {
			FlowElement nextNodeFlowelement = (FlowElement) item.get(NEXTNODE);
			if (nextNodeFlowelement != null) {
				activityIds.add(nextNodeFlowelement.getId());
			} else if (item.get(NEXTNODEID) != null) {
				activityIds.add((String) item.get(NEXTNODEID));
			}
		}
		return activityIds;
	}

	/**
	 * 得到活动id列表
	 * @param rejectNodes
	 * @return
	 */
	private static List<String> getActivityIdsForMob(List<Map<String, Object>> rejectNodes) {
		List<String> activityIds = new ArrayList<>(rejectNodes.size());
		for (Map<String, Object> item : rejectNodes) {
			// Every node adds its value, even a null one, so the list length always equals the
			// input size.
			activityIds.add((String) item.get(NEXTNODEVALUE));
		}
		return activityIds;
	}
	
	
	private static TaskService getTaskService() {
		// The service is looked up again on every call; nothing is cached.
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getTaskService();
	}
	
	
}
