/*
 * Process-level settings bean with the following fields: the process name, the bill it is bound to
 * (code, id and name), and the process type. It also holds two optional switches, a list of bill
 * exception operations and the process execution listeners. Only the two Boolean switches carry
 * FunctionParameter annotations; the rest are plain properties. Every accessor reads or writes its
 * field directly, so lists are stored and returned by reference and nothing is validated.
 */
package kd.bos.workflow.aimodeling.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;

/**
 * 流程级别配置。Boolean 标志为 null 表示不修改。
 */
public class AIProcess implements Serializable {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * billCode, billId and billName are three independent strings. Setting one neither fills nor
     * checks the others, so a caller must keep all three referring to the same bill.
     */
    private String billCode;

    private String billId;

    private String billName;

    /**
     * Free text. No set of allowed values is enforced here.
     */
    private String processType;

    /**
     * Boxed, so it has three states. Writing if (getAutoAuditWhenSamePerson()) throws
     * NullPointerException when the value is null; compare with Boolean.TRUE instead.
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIProcess_autoAuditWhenSamePerson)
    private Boolean autoAuditWhenSamePerson;

    /**
     * Same three-state rule as autoAuditWhenSamePerson. Boolean.TRUE.equals(getAllowWithdraw()) is
     * false for both FALSE and null, so code that must tell those apart checks for null first.
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIProcess_allowWithdraw)
    private Boolean allowWithdraw;

    /**
     * May be null, and it keeps whatever order the caller gives.
     */
    private List<AIBillExceptionOp> billExceptions;

    /**
     * Process-wide listeners, held separately from the per-node AIFlowNode.listeners.
     */
    private List<AIListener> executionListeners;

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
     * @return the billCode
     */
    public String getBillCode() {
        return this.billCode;
    }

    /**
     * @param billCode the billCode to set
     */
    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    /**
     * @return the billId
     */
    public String getBillId() {
        return this.billId;
    }

    /**
     * @param billId the billId to set
     */
    public void setBillId(String billId) {
        this.billId = billId;
    }

    /**
     * @return the billName
     */
    public String getBillName() {
        return this.billName;
    }

    /**
     * @param billName the billName to set
     */
    public void setBillName(String billName) {
        this.billName = billName;
    }

    /**
     * @return the processType
     */
    public String getProcessType() {
        return this.processType;
    }

    /**
     * @param processType the processType to set
     */
    public void setProcessType(String processType) {
        this.processType = processType;
    }

    /**
     * @return the autoAuditWhenSamePerson
     */
    public Boolean getAutoAuditWhenSamePerson() {
        return this.autoAuditWhenSamePerson;
    }

    /**
     * @param autoAuditWhenSamePerson the autoAuditWhenSamePerson to set
     */
    public void setAutoAuditWhenSamePerson(Boolean autoAuditWhenSamePerson) {
        this.autoAuditWhenSamePerson = autoAuditWhenSamePerson;
    }

    /**
     * @return the allowWithdraw
     */
    public Boolean getAllowWithdraw() {
        return this.allowWithdraw;
    }

    /**
     * @param allowWithdraw the allowWithdraw to set
     */
    public void setAllowWithdraw(Boolean allowWithdraw) {
        this.allowWithdraw = allowWithdraw;
    }

    /**
     * @return the billExceptions
     */
    public List<AIBillExceptionOp> getBillExceptions() {
        return this.billExceptions;
    }

    /**
     * @param billExceptions the billExceptions to set
     */
    public void setBillExceptions(List<AIBillExceptionOp> billExceptions) {
        this.billExceptions = billExceptions;
    }

    /**
     * @return the executionListeners
     */
    public List<AIListener> getExecutionListeners() {
        return this.executionListeners;
    }

    /**
     * @param executionListeners the executionListeners to set
     */
    public void setExecutionListeners(List<AIListener> executionListeners) {
        this.executionListeners = executionListeners;
    }

}
