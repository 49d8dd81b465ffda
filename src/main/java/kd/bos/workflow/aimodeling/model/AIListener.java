package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * One listener binding. event says when it fires, and the comment lists only "end". implType says
 * how impl is read: class, expression or bean. None of the values is checked here.
 */
public class AIListener implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    private String event; // [end]

    private String implType; // classImpl/expression/beanImpl

    private String impl;

    private String operation;

    /**
     * @return the event
     */
    public String getEvent() {
        return this.event;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * @return the implType
     */
    public String getImplType() {
        return this.implType;
    }

    /**
     * @param implType the implType to set
     */
    public void setImplType(String implType) {
        this.implType = implType;
    }

    /**
     * @return the impl
     */
    public String getImpl() {
        return this.impl;
    }

    /**
     * @param impl the impl to set
     */
    public void setImpl(String impl) {
        this.impl = impl;
    }

    /**
     * @return the operation
     */
    public String getOperation() {
        return this.operation;
    }

    /**
     * @param operation the operation to set
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

}
