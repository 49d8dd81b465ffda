/*
 * One node in a tree of process instances. fromEntity fills the instance, root instance and super
 * execution ids from an execution entity. The caller fills superInstanceId afterwards and links
 * nodes by adding to children.
 */
package kd.bos.workflow.monitor.plugin.task;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;

/**
 * 批量放弃时的一个流程实例节点：所属根实例、上级执行、上级实例及下级子流程实例。
 */
public class SubTree {

    private Long instanceId;
    private Long rooInstanceId;
    private Long superExecutionId;
    private Long superInstanceId;
    /**
     * Starts as an empty mutable list, and getChildren returns this same list, so adding to the
     * returned list changes the tree.
     */
    private List<SubTree> children = new ArrayList<>();

    public static SubTree fromEntity(ExecutionEntity entity) {
        SubTree tree = new SubTree();
        tree.instanceId = entity.getId();
        tree.rooInstanceId = entity.getRootProcessInstanceId();
        tree.superExecutionId = entity.getSuperExecutionId();
        return tree;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public Long getRooInstanceId() {
        return rooInstanceId;
    }

    public Long getSuperExecutionId() {
        return superExecutionId;
    }

    public Long getSuperInstanceId() {
        return superInstanceId;
    }

    public void setSuperInstanceId(Long superInstanceId) {
        this.superInstanceId = superInstanceId;
    }

    public List<SubTree> getChildren() {
        return children;
    }
}
