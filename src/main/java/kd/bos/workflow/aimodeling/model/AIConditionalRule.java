/*
 * Describes a condition both as an expression string and as an ordered list of AIConditionalEntry
 * rows. It also carries the element id, property, type, plugin and show text that accompany them.
 * AIAutoAudit and AISequenceFlow each hold one as their condition. The fields are independent:
 * setting entries does not rebuild expression or showText, so a caller that changes one must keep
 * the others in step.
 */
package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 条件规则：条件表达式及其条件行
 */
public class AIConditionalRule implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    private String elementId;

    private String property;

    /**
     * A free string that is separate from AIFlowNode.type. No allowed values are checked here.
     */
    private String type;

    private String plugin;

    private String showText;

    private String expression;

    /**
     * List order is the row order. The list is stored and returned by reference, so adding to the
     * returned list changes this rule.
     */
    private List<AIConditionalEntry> entries;

    /**
     * @return the elementId
     */
    public String getElementId() {
        return this.elementId;
    }

    /**
     * @param elementId the elementId to set
     */
    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    /**
     * @return the property
     */
    public String getProperty() {
        return this.property;
    }

    /**
     * @param property the property to set
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the plugin
     */
    public String getPlugin() {
        return this.plugin;
    }

    /**
     * @param plugin the plugin to set
     */
    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    /**
     * @return the showText
     */
    public String getShowText() {
        return this.showText;
    }

    /**
     * @param showText the showText to set
     */
    public void setShowText(String showText) {
        this.showText = showText;
    }

    /**
     * @return the expression
     */
    public String getExpression() {
        return this.expression;
    }

    /**
     * @param expression the expression to set
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * @return the entries
     */
    public List<AIConditionalEntry> getEntries() {
        return this.entries;
    }

    /**
     * @param entries the entries to set
     */
    public void setEntries(List<AIConditionalEntry> entries) {
        this.entries = entries;
    }

}
