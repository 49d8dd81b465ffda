/*
 * Holds a node's automatic-approval settings as a plain serializable bean: an enabled switch, a
 * usePartAsAuditor switch, decision, opinion and handler strings, and an AIConditionalRule. Every
 * accessor only reads or writes its field, with no checks and no defaults beyond Java's own.
 */
package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 自动审批设置
 */
public class AIAutoAudit implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    /**
     * Primitive boolean, so it is false until set. Unlike AIProcess's boxed flags, it cannot
     * express "not given".
     */
    private boolean enabled;

    private boolean usePartAsAuditor;

    /**
     * Kept as free text. Nothing here checks the value, so any string or null is accepted.
     */
    private String decision;

    private String opinion;

    private String handler;

    /**
     * May be null. The getter returns the same AIConditionalRule instance that was set, so changes
     * made through it show up in this setting.
     */
    private AIConditionalRule condition;

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the usePartAsAuditor
     */
    public boolean isUsePartAsAuditor() {
        return this.usePartAsAuditor;
    }

    /**
     * @param usePartAsAuditor the usePartAsAuditor to set
     */
    public void setUsePartAsAuditor(boolean usePartAsAuditor) {
        this.usePartAsAuditor = usePartAsAuditor;
    }

    /**
     * @return the decision
     */
    public String getDecision() {
        return this.decision;
    }

    /**
     * @param decision the decision to set
     */
    public void setDecision(String decision) {
        this.decision = decision;
    }

    /**
     * @return the opinion
     */
    public String getOpinion() {
        return this.opinion;
    }

    /**
     * @param opinion the opinion to set
     */
    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    /**
     * @return the handler
     */
    public String getHandler() {
        return this.handler;
    }

    /**
     * @param handler the handler to set
     */
    public void setHandler(String handler) {
        this.handler = handler;
    }

    /**
     * @return the condition
     */
    public AIConditionalRule getCondition() {
        return this.condition;
    }

    /**
     * @param condition the condition to set
     */
    public void setCondition(AIConditionalRule condition) {
        this.condition = condition;
    }

}
