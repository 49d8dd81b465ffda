/*
 * Static helpers for the approval page. They fill the next-node entry rows, fetch the workflow
 * task and repository services through ServiceFactory, and look up a flow element in a process's
 * BPMN model. They also turn exceptions into user messages, build reject-target options from node
 * maps, and filter those options to nodes the process instance has already passed through. The
 * class holds no state, and each call works only on its arguments and the services it looks up.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.exception.WFBizException;
import kd.bos.workflow.exception.WFBizOperationException;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFObjectNotFoundException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class ApprovalPageUDUtil {

    private static final String ENTRYENTITY_NEXTNODE = "entryentity_nextnode";

    private static final String LABEL_NEXTNODE = "label_nextnode";

    public static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";

    /**
     * The throwing private constructor blocks instantiation, including through reflection.
     */
    private ApprovalPageUDUtil() {
        throw new IllegalStateException("kd.bos.workflow.taskcenter.plugin.udlayout.ApprovalPageUDUtil");
    }

    /**
     * 设置下步节点页签的值
     */
    public static void setEntryEntityForNextnode(List<Map<String, String>> nextNodeTextIdAndTextList, IDataModel model) {
        // Null or empty input returns early, so any rows already in the entry are left unchanged.
        if(nextNodeTextIdAndTextList == null || nextNodeTextIdAndTextList.isEmpty()) {
        	return;
        }
        // Clearing the entry and then creating exactly size() rows keeps row i aligned with list
        // element i.
        model.deleteEntryData(ENTRYENTITY_NEXTNODE);
        model.batchCreateNewEntryRow(ENTRYENTITY_NEXTNODE, nextNodeTextIdAndTextList.size());
        for (int i = 0; i < nextNodeTextIdAndTextList.size(); i++) {
            Map<String, String> nextNodeIdAndTextMap = nextNodeTextIdAndTextList.get(i);
            String nextNodId = nextNodeIdAndTextMap.get("nextNodId");
            String nextNodText = nextNodeIdAndTextMap.get("nextNodeText");
            model.setValue(LABEL_NEXTNODE, nextNodText, i);
            // A missing id leaves that row's id field unset, while its label is always written.
            // For example, [{nextNodId:"A", nextNodeText:"Review"}, {nextNodeText:"End"}] gives
            // row 0 the label Review with id A, and row 1 the label End with no id.
            if (!WfUtils.isEmpty(nextNodId)) {
                model.setValue("nextnodeidtext", nextNodId, i);
            }
        }

    }

    public static TaskService getTaskService() {
        kd.bos.workflow.service.WorkflowService wfService = ServiceFactory
                .getService(kd.bos.workflow.service.WorkflowService.class);
        return wfService.getTaskService();
    }

    public static RepositoryService getRepositoryService() {
        kd.bos.workflow.service.WorkflowService wfService = ServiceFactory
                .getService(kd.bos.workflow.service.WorkflowService.class);
        return wfService.getRepositoryService();
    }

    public static FlowElement getFlowElement(Long processDefinitionId, Long processInstanceId,
                                             String taskDefinitionKey) {
        BpmnModel model = getBpmnModel(processDefinitionId, processInstanceId);
        // A null model gives null here instead of failing on the lookup.
        return model == null ? null : model.getFlowElement(taskDefinitionKey);
    }

    public static BpmnModel getBpmnModel(Long processDefinitionId, Long processInstanceId) {
        kd.bos.workflow.service.WorkflowService wfService = ServiceFactory
                .getService(kd.bos.workflow.service.WorkflowService.class);
        return wfService.getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);

    }

    /**
     * The message depends on the exception type. WFObjectNotFoundException is checked first and
     * gets the localized "task already handled, cannot submit again" text, with otherInfo put in
     * place of %s.
     */
    public static String dealWithException(Exception e, String otherInfo) {
        String errorMessage = null;
        if (e instanceof WFObjectNotFoundException) {
            errorMessage = String.format(
                    ResManager.loadKDString("任务已处理，无法再次提交。%s", "ApprovalPluginNew_2", BOS_WF_FORMPLUGIN),
                    WfUtils.isNotEmpty(otherInfo) ? otherInfo : "");
        } else if (e instanceof WFBizOperationException || e instanceof WFBizException || e instanceof WFEngineException
                || e instanceof KDBizException) {
            // The message and otherInfo are joined with no separator. For example, "Locked." with
            // "(id 5)" becomes "Locked.(id 5)".
            errorMessage = e.getMessage() + (WfUtils.isNotEmpty(otherInfo) ? otherInfo : "");
        } else {
            // Any other exception, including a null e because instanceof is false for null, gives
            // the generic localized "system exception" text and drops the original message.
            errorMessage = ResManager.loadKDString("系统异常。", "ApprovalPluginNew_25", BOS_WF_FORMPLUGIN);
        }
        return errorMessage;
    }

    /**
     * Output keeps the input order. A map with neither key adds nothing.
     */
    public static List<SelectNodesModel> getRejectPreNode(List<Map<String, Object>> selectNodes) {
        List<SelectNodesModel> rejectOptions = new ArrayList<>();
        for (Map<String, Object> map : selectNodes) {
            // A FlowElement under "nextNode" wins over "nextNodeId". Its id and name become the
            // option.
            if (map.get("nextNode") != null) {
                FlowElement flowElement = (FlowElement) map.get("nextNode");
                SelectNodesModel selectNodesModel = new SelectNodesModel();
                selectNodesModel.setItemId(flowElement.getId());
                selectNodesModel.setName(flowElement.getName());
                rejectOptions.add(selectNodesModel);
            } else if (map.get("nextNodeId") != null) {
                SelectNodesModel selectNodesModel = new SelectNodesModel();
                selectNodesModel.setItemId((String) map.get("nextNodeId"));
                selectNodesModel
                        .setName(map.get("reason") == null ? " " : (String) map.get("reason"));
                rejectOptions.add(selectNodesModel);
            }
        }
        return rejectOptions;
    }

    public static List<SelectNodesModel> filterUnFlowThrough(List<SelectNodesModel> list, Long procId) {
        List<SelectNodesModel> nodeList = new ArrayList<>();
        // Null or empty input gives a new empty list.
        if (list == null || list.isEmpty()) {
            return nodeList;
        }
        // With the ignore setting off, every option is kept, copied into a new list.
        if (!WfConfigurationUtil.isIgnoreNoThroughNode()) {
            nodeList.addAll(list);
            return nodeList;
        } else {
            // A single option with no item id is returned as the same list object, with no history
            // lookup.
            if (list.size() == 1 && list.get(0).getItemId() == null) {
                return list;
            }
            WorkflowService wfService = ServiceFactory
                    .getService(kd.bos.workflow.service.WorkflowService.class);
            List<HistoricActivityInstanceEntity> entities = wfService.getHistoryService()
                    .getHistoricActivityByProcessInstanceId(procId);
            // An option is kept when its item id matches an activity id in the instance's history.
            // The break adds it at most once and keeps the input order. For example, options [A,
            // B, C] with history A, C, A give [A, C].
            for (SelectNodesModel selectNodesModel : list) {
                String nextNodeId = selectNodesModel.getItemId();
                for (HistoricActivityInstanceEntity historicActivityInstanceEntity : entities) {
                    if (nextNodeId.equals(historicActivityInstanceEntity.getActivityId())) {
                        nodeList.add(selectNodesModel);
                        break;
                    }
                }
            }
            return nodeList;
        }
    }

}
