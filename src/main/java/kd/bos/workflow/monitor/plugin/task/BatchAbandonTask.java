/*
 * Abandons up to 100 workflow process instances as a scheduled task. execute loads the instances
 * and groups them by root instance id. Within each group, an instance is linked under its nearest
 * ancestor from the same batch, found by walking superExecutionId links through the runtime
 * service. Each group is abandoned tree by tree, level by level from the heads down, collecting an
 * ErrorAbandonProcess per failure. Progress is reported per group, a stop request is checked
 * before each group, and the errors plus the input count go back as custom data.
 */
package kd.bos.workflow.monitor.plugin.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.DelegateExecution;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.pojo.ErrorAbandonProcess;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class BatchAbandonTask extends AbstractTask {
    private final ManagementService managementService = (ServiceFactory
            .getService(WorkflowService.class)).getManagementService();

    private final RuntimeService runtimeService = (ServiceFactory
            .getService(WorkflowService.class)).getRuntimeService();


    /**
     * key：流程实例Id，值：流程实例实体
     */
    private LinkedHashMap<Long, ExecutionEntity> map;

    /**
     * Abandon reason passed to every abandonProcessInstance call, built from the msg map in
     * params.
     */
    private LocaleString msg;

    /**
     * When true, instances whose root group holds a tagged instance are abandoned with dyn type
     * forceAbortAll.
     */
    private boolean abandonMainProcess;

    /**
     * Instance ids read from a JSON string in params; stays empty when that string is empty.
     */
    private List<Long> procInstIdsWithSubProcTag = new ArrayList<>();

    /**
     * Root ids of groups that hold a tagged instance, filled by subNodesGroupByRootId; a root
     * appears once per tagged instance.
     */
    private List<Long>  hasSubProcTagRootInstIds = new ArrayList<>();

    public void execute(RequestContext context, Map<String, Object> params) throws KDException {

        List<Long> proInstanceIds = (List<Long>) params.get("proInstanceIds");
        // A missing or empty id list, or one with more than 100 ids, ends the task with no
        // feedback.
        if (proInstanceIds == null || proInstanceIds.isEmpty() ||
                proInstanceIds.size() > 100) {
            return;
        }
        msg = LocaleString.fromMap((Map<String, String>) params.get("msg"));
        abandonMainProcess = Boolean.TRUE.equals(params.get("abandonMainProcess"));
        String idsWithSubProcTagStr = (String)params.get("procInstIdsWithSubProcTag");
        if(StringUtils.isNotEmpty(idsWithSubProcTagStr)){
            procInstIdsWithSubProcTag = (List<Long>) SerializationUtils.fromJsonString(idsWithSubProcTagStr, List.class);
        }
        List<ExecutionEntity> instances = runtimeService.findExecutionListByIds(proInstanceIds);
        // Collectors.toMap throws on a duplicate id. The resulting map is what abandonProcess
        // reads to describe a failed instance.
        Map<Long, ExecutionEntity> collect = instances.stream().collect(Collectors.toMap(DelegateExecution::getId, item -> item));
        map = new LinkedHashMap<>(collect);
        // Grouping must come after the tag list is set, because subNodesGroupByRootId reads
        // procInstIdsWithSubProcTag.
        LinkedHashMap<Long, List<SubTree>> treeGroupByRootId = buildTreeGroupByRootId(instances);

        List<ErrorAbandonProcess> result = new ArrayList<>();
        int size = treeGroupByRootId.values().size();
        int i = 0;
        for (List<SubTree> value : treeGroupByRootId.values()) {
            i++;
            String desc = String.format(ResManager.loadKDString("开始进行第  %1$s / %2$s 次循环", "BatchAbandonTask_1",
                    "bos-wf-formplugin", new Object[0]), i, size);
            // Percent is per group, not per instance: with 3 groups it reports 33, 66, then 100.
            feedbackProgress(100 *i / size, desc, null);
            // A stop returns before this group runs and sends no custom data, so errors from
            // earlier groups are not fed back.
            if (isStop()) {
                stop();
                return;
            }
            List<ErrorAbandonProcess> errorAbandonProcesses = abandonProcesses(value);
            result.addAll(errorAbandonProcesses);
        }
        // This local map shadows the field of the same name and only carries the feedback payload.
        HashMap<String, Object> map = new HashMap<>();
        map.put("errorAbandonProcesses", result);
        map.put("total", proInstanceIds.size());
        feedbackCustomdata(map);
    }

    public LinkedHashMap<Long, List<SubTree>> subNodesGroupByRootId(List<ExecutionEntity> instances) {
        List<SubTree> subNodes = instances.stream()
                .map(SubTree::fromEntity)
                .collect(Collectors.toList());
        //建立上级执行id与节点之间的映射
        LinkedHashMap<Long, SubTree> hasSuperInstanceMap = new LinkedHashMap<>();
        // Only nodes with a non-zero superExecutionId are keyed by it, so the parent executions
        // can be fetched in one batch query; nodes sharing a superExecutionId keep only the later
        // one.
        for (SubTree item : subNodes) {
            if (item.getSuperExecutionId() == null
                    || item.getSuperExecutionId().equals(0L)
            ) {
                continue;
            }
            hasSuperInstanceMap.put(item.getSuperExecutionId(), item);
        }

        //通过批量查询，获取上级执行中包含的信息
        List<ExecutionEntity> executionListByIds = runtimeService.findExecutionListByIds(new ArrayList<>(
                hasSuperInstanceMap.keySet()));
        //设置超实例
        for (ExecutionEntity item : executionListByIds) {
            // Each returned execution is matched back to its node by id, and that execution's
            // process instance becomes the node's super instance.
            SubTree subTree = hasSuperInstanceMap.get(item.getId());
            subTree.setSuperInstanceId(item.getProcessInstanceId());
        }

        //分组
        LinkedHashMap<Long, List<SubTree>> rootMap = new LinkedHashMap<>();
        for (SubTree item : subNodes) {
            Long rooInstanceId = item.getRooInstanceId();
            // Groups keep first-seen order because rootMap is a LinkedHashMap.
            if (rootMap.containsKey(rooInstanceId)) {
                rootMap.get(rooInstanceId).add(item);
            } else {
                ArrayList<SubTree> subTrees = Lists.newArrayList(item);
                rootMap.put(rooInstanceId, subTrees);
            }
            //记录带子流程标记的实例所属的根实例
            Long instanceId = item.getInstanceId();
            // A root is added once for each tagged instance in its group.
            if(procInstIdsWithSubProcTag.contains(instanceId)){
                hasSubProcTagRootInstIds.add(rooInstanceId);
            }
        }
        return rootMap;
    }

    public List<SubTree> buildTree(List<SubTree> nodes) {
        HashMap<Long, SubTree> map = new HashMap<>();
        List<SubTree> head = new ArrayList<>();
        for (SubTree node : nodes) {
            // Nodes are indexed by instance id, and a null id is removed so it cannot match as a
            // parent.
            map.put(node.getInstanceId(), node);
        }
        map.remove(null);
        for (SubTree node : nodes) {
            SubTree parent = null;
            Long superExecutionId = node.getSuperExecutionId();
            // Walks up one execution per query until an execution's process instance is in this
            // group, or the chain ends. For grandchild C whose parent B is not in the batch but
            // grandparent A is, C goes under A.
            while (superExecutionId != null) {
                List<Long> ids = new ArrayList<>(1);
                ids.add(superExecutionId);
                List<ExecutionEntity> executionListByIds = runtimeService.findExecutionListByIds(ids);
                if (!WfUtils.isNotEmptyForCollection(executionListByIds)) {
                    break;
                }
                ExecutionEntity superExecution = executionListByIds.get(0);
                Long superProcessInstId = superExecution.getProcessInstanceId();
                if (map.get(superProcessInstId) != null) {
                    parent = map.get(superProcessInstId);
                    break;
                }
                superExecutionId = superExecution.getSuperExecutionId();
            }
            // Nodes with no ancestor in the group become heads, so one group can yield several
            // trees.
            if (parent == null) {
                head.add(node);
            } else {
                parent.getChildren().add(node);
            }
        }
        return head;
    }


    public LinkedHashMap<Long, List<SubTree>> buildTreeGroupByRootId(List<ExecutionEntity> instances) {
        LinkedHashMap<Long, List<SubTree>> groupByinstances = subNodesGroupByRootId(instances);
        LinkedHashMap<Long, List<SubTree>> result = new LinkedHashMap<>();
        for (Map.Entry<Long, List<SubTree>> item : groupByinstances.entrySet()) {
            List<SubTree> subTrees = buildTree(item.getValue());
            result.put(item.getKey(), subTrees);
        }
        return result;
    }

    /**
     * 放弃一个或者多个子树
     */
    public List<ErrorAbandonProcess> abandonProcesses(List<SubTree> heads) {
        List<ErrorAbandonProcess> result = new ArrayList<>();
        for (SubTree item : heads) {
            List<ErrorAbandonProcess> errorAbandonProcesses = abandonOneProcessBySubTree(item);
            result.addAll(errorAbandonProcesses);
        }
        return result;
    }

    /**
     * 放弃一个子树
     */
    public List<ErrorAbandonProcess> abandonOneProcessBySubTree(SubTree tree) {
        // Breadth-first by level: deep counts levels, and each pass drains only the nodes queued
        // before it began.
        Queue<SubTree> nodes = new LinkedList<>();
        nodes.add(tree);
        List<ErrorAbandonProcess> result = new ArrayList<>();
        int deep = 0;
        while (!nodes.isEmpty()) {
            deep++;
            // More than five levels is reported as cyclic data; this returns that single error and
            // drops the errors collected so far.
            if (deep > 5) {
                ErrorAbandonProcess errorAbandonProcess = new ErrorAbandonProcess();
                errorAbandonProcess.setErrMsg("Cyclic data");
                return Lists.newArrayList(errorAbandonProcess);
            }
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                SubTree poll = nodes.poll();
                if (poll != null) {
                    Long rooInstanceId = poll.getRooInstanceId();
                    ErrorAbandonProcess errorAbandonProcess = null;
                    // forceAbortAll is used only when abandonMainProcess is set, the root id is
                    // non-empty and the root is in hasSubProcTagRootInstIds; every other case
                    // passes a null dyn type.
                    if(abandonMainProcess && WfUtils.isNotEmpty(rooInstanceId)){
                        if(hasSubProcTagRootInstIds.contains(rooInstanceId)){
                            errorAbandonProcess = abandonProcess(poll.getInstanceId(), "forceAbortAll");
                        }else{
                            errorAbandonProcess = abandonProcess(poll.getInstanceId());
                        }
                    }else{
                        errorAbandonProcess = abandonProcess(poll.getInstanceId());
                    }
                    // Children are queued, and the returned value kept, only when it is not equal
                    // to ErrorAbandonProcess.EMPTY; otherwise the nodes below this one are not
                    // visited.
                    if (!ErrorAbandonProcess.EMPTY.equals(errorAbandonProcess)) {
                        nodes.addAll(poll.getChildren());
                        result.add(errorAbandonProcess);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 放弃一个流程实例
     */
    public ErrorAbandonProcess abandonProcess(Long intanceId, String dynType) {
        // The entity is looked up first so its details can fill the error if the abandon call
        // throws.
        ExecutionEntity executionEntity = map.get(intanceId);
        ErrorAbandonProcess errorMsg = new ErrorAbandonProcess();
        try {
            // On success a fresh ErrorAbandonProcess with no fields set is returned; on failure it
            // carries the message, instance id, bill number, business key, name and bill name.
            managementService.abandonProcessInstance(intanceId, msg,dynType);
        } catch (Exception e) {
            errorMsg.setErrMsg(e.getMessage());
            errorMsg.setProcessInstanceId(intanceId);
            errorMsg.setBillNo(executionEntity.getBillNo());
            errorMsg.setBusinessKey(executionEntity.getBusinessKey());
            errorMsg.setName(executionEntity.getName());
            errorMsg.setEntraBillName(executionEntity.getEntraBillName());
        }
        return errorMsg;
    }
    public ErrorAbandonProcess abandonProcess(Long intanceId) {
        // Single-argument form passes a null dyn type.
        return abandonProcess(intanceId,null);
    }
}
