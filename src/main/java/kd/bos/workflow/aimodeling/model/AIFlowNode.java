/*
 * Base bean for the AI model's flow nodes. Each subclass, such as AIAutoTask, AIGateway or
 * AIWaitTask, only presets type in its constructor and may add one field of its own. The fields
 * are protected so subclass constructors can assign type directly rather than through the setter.
 */
package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;

/**
 * 流程节点定义的基类：节点类型、名称、执行监听与扩展属性。字段名与引擎 FlowNode 的同名字段对应，按名称反射复制。
 */
public class AIFlowNode implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    /**
     * Marked required, and every subclass constructor fills it, so a subclass node never starts
     * with a null type. An AIFlowNode created directly does start with null.
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIFlowElement_type)
    protected String type;

    @FunctionParameter
    protected String name;

    /**
     * Unlike the neighbouring fields, it carries no FunctionParameter annotation.
     */
    protected List<AIListener> listeners;

    /**
     * Values are untyped Objects, so whatever reads them must cast. The map is kept by reference
     * and is null until set.
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIFlowNode_extAttrs)
    protected Map<String, Object> extAttrs;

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
     * @return the listeners
     */
    public List<AIListener> getListeners() {
        return this.listeners;
    }

    /**
     * @param listeners the listeners to set
     */
    public void setListeners(List<AIListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * @return the extAttrs
     */
    public Map<String, Object> getExtAttrs() {
        return this.extAttrs;
    }

    /**
     * @param extAttrs the extAttrs to set
     */
    public void setExtAttrs(Map<String, Object> extAttrs) {
        this.extAttrs = extAttrs;
    }

}
