package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * One exception operation. The comment on action limits it to OK or NG, but nothing here enforces
 * that.
 */
public class AIBillExceptionOp implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    private String oper;

    private String action; // [OK,NG]

    private String operName;

    /**
     * @return the oper
     */
    public String getOper() {
        return this.oper;
    }

    /**
     * @param oper the oper to set
     */
    public void setOper(String oper) {
        this.oper = oper;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return this.action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return the operName
     */
    public String getOperName() {
        return this.operName;
    }

    /**
     * @param operName the operName to set
     */
    public void setOperName(String operName) {
        this.operName = operName;
    }

}
