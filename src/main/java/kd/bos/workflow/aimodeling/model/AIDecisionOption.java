/*
 * Serializable bean for one approval decision option: a name, a default flag, an auditType string
 * and a list of node ids named rejectNodeIds. The accessors only read or write fields.
 */
package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 审批决策项
 */
public class AIDecisionOption implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Primitive boolean, false unless set. Nothing here stops several options in one list from all
     * being marked default.
     */
    private boolean defaultDecision;

    private String auditType;

    /**
     * Null unless set. Holds node id strings exactly as given, with no check that those nodes
     * exist.
     */
    private List<String> rejectNodeIds;

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the defaultDecision
     */
    public boolean isDefaultDecision() {
        return this.defaultDecision;
    }

    /**
     * @param defaultDecision the defaultDecision to set
     */
    public void setDefaultDecision(boolean defaultDecision) {
        this.defaultDecision = defaultDecision;
    }

    /**
     * @return the auditType
     */
    public String getAuditType() {
        return this.auditType;
    }

    /**
     * @param auditType the auditType to set
     */
    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    /**
     * @return the rejectNodeIds
     */
    public List<String> getRejectNodeIds() {
        return this.rejectNodeIds;
    }

    /**
     * @param rejectNodeIds the rejectNodeIds to set
     */
    public void setRejectNodeIds(List<String> rejectNodeIds) {
        this.rejectNodeIds = rejectNodeIds;
    }

}
