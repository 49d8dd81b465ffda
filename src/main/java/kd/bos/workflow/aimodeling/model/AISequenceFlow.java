/*
 * Connection between two flow nodes, given by sourceRef and targetRef strings, with an optional
 * name, a default-flow flag and an optional AIConditionalRule. The fields are independent: setting
 * condition does not clear defaultFlow, nor the reverse. Nothing here checks that the refs name
 * existing nodes.
 */
package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;

import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;

/**
 * 连线定义
 */
public class AISequenceFlow implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    /**
     * Not marked required, so sourceRef and targetRef may be null on a flow built from partial
     * input.
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AISequenceFlow_sourceRef)
    private String sourceRef;

    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AISequenceFlow_targetRef)
    private String targetRef;

    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AISequenceFlow_name)
    private String name;

    /**
     * Boxed Boolean, so null, FALSE and TRUE are distinct. Read it with Boolean.TRUE.equals rather
     * than by unboxing.
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AISequenceFlow_defaultFlow)
    private Boolean defaultFlow;

    /**
     * Has no FunctionParameter annotation, unlike the four fields above. It is null when the flow
     * carries no condition.
     */
    private AIConditionalRule condition;

    /**
     * @return the sourceRef
     */
    public String getSourceRef() {
        return this.sourceRef;
    }

    /**
     * @param sourceRef the sourceRef to set
     */
    public void setSourceRef(String sourceRef) {
        this.sourceRef = sourceRef;
    }

    /**
     * @return the targetRef
     */
    public String getTargetRef() {
        return this.targetRef;
    }

    /**
     * @param targetRef the targetRef to set
     */
    public void setTargetRef(String targetRef) {
        this.targetRef = targetRef;
    }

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
     * @return the defaultFlow
     */
    public Boolean getDefaultFlow() {
        return this.defaultFlow;
    }

    /**
     * @param defaultFlow the defaultFlow to set
     */
    public void setDefaultFlow(Boolean defaultFlow) {
        this.defaultFlow = defaultFlow;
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
