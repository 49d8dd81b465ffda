package kd.bos.workflow.aimodeling.model;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 子流程
 *
 */
public class AICallActivity extends AIFlowNode {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    /**
     * 实体名称
     */
    protected String entityName;
    /**
     * 实体标识
     */
    protected String entityId;
    protected String entityNumber;

    /**
     * The comment lists createInstance and startProcess; the value is stored unchecked.
     */
    protected String calledType; // 被调类型:流程/流程模型 [createInstance:流程实例,startProcess:流程]

    /**
     * 阻塞主流程-实例创建后;该字段在固定模型有效
     */
    protected boolean blockMainProcess = true;

    /**
     * The comment lists the codes Repet (sync) and Nowait (async); the value is stored unchecked.
     */
    protected String calledWay; // [同步:Repet,异步:Nowait]

    protected String callProcessName; // 子流程名称

    protected String callProcessNumber; // 子流程编码

    /**
     * A boxed Long, so null means no sub-process id has been set.
     */
    protected Long callProcessId; // 子流程ID

    protected String addressKey;

    protected String addressKeyName;

    protected boolean enableMultiInstance; // callactivity中模型多实例

    protected String calledElement; // 流程实例编码

    protected boolean inheritBusinessKey; // 是否继承起始实例业务Key

    protected boolean inheritVariables; // 是否获取本地流程

    protected String auditFlowId;

    /**
     * The type is set after super(), so it replaces whatever the parent assigned.
     */
    public AICallActivity() {
        super();
        this.type = "CallActivity";
    }

    /**
     * @return the entityName
     */
    public String getEntityName() {
        return this.entityName;
    }

    /**
     * @param entityName the entityName to set
     */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * @return the entityId
     */
    public String getEntityId() {
        return this.entityId;
    }

    /**
     * @param entityId the entityId to set
     */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /**
     * @return the entityNumber
     */
    public String getEntityNumber() {
        return this.entityNumber;
    }

    /**
     * @param entityNumber the entityNumber to set
     */
    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * @return the calledType
     */
    public String getCalledType() {
        return this.calledType;
    }

    /**
     * @param calledType the calledType to set
     */
    public void setCalledType(String calledType) {
        this.calledType = calledType;
    }

    /**
     * @return the blockMainProcess
     */
    public boolean isBlockMainProcess() {
        // A new instance returns true here, because this field starts true while every other flag
        // in the class starts false.
        return this.blockMainProcess;
    }

    /**
     * @param blockMainProcess the blockMainProcess to set
     */
    public void setBlockMainProcess(boolean blockMainProcess) {
        this.blockMainProcess = blockMainProcess;
    }

    /**
     * @return the calledWay
     */
    public String getCalledWay() {
        return this.calledWay;
    }

    /**
     * @param calledWay the calledWay to set
     */
    public void setCalledWay(String calledWay) {
        this.calledWay = calledWay;
    }

    /**
     * @return the callProcessName
     */
    public String getCallProcessName() {
        return this.callProcessName;
    }

    /**
     * @param callProcessName the callProcessName to set
     */
    public void setCallProcessName(String callProcessName) {
        this.callProcessName = callProcessName;
    }

    /**
     * @return the callProcessNumber
     */
    public String getCallProcessNumber() {
        return this.callProcessNumber;
    }

    /**
     * @param callProcessNumber the callProcessNumber to set
     */
    public void setCallProcessNumber(String callProcessNumber) {
        this.callProcessNumber = callProcessNumber;
    }

    /**
     * @return the callProcessId
     */
    public Long getCallProcessId() {
        return this.callProcessId;
    }

    /**
     * @param callProcessId the callProcessId to set
     */
    public void setCallProcessId(Long callProcessId) {
        this.callProcessId = callProcessId;
    }

    /**
     * @return the addressKey
     */
    public String getAddressKey() {
        return this.addressKey;
    }

    /**
     * @param addressKey the addressKey to set
     */
    public void setAddressKey(String addressKey) {
        this.addressKey = addressKey;
    }

    /**
     * @return the addressKeyName
     */
    public String getAddressKeyName() {
        return this.addressKeyName;
    }

    /**
     * @param addressKeyName the addressKeyName to set
     */
    public void setAddressKeyName(String addressKeyName) {
        this.addressKeyName = addressKeyName;
    }

    /**
     * @return the enableMultiInstance
     */
    public boolean isEnableMultiInstance() {
        return this.enableMultiInstance;
    }

    /**
     * @param enableMultiInstance the enableMultiInstance to set
     */
    public void setEnableMultiInstance(boolean enableMultiInstance) {
        this.enableMultiInstance = enableMultiInstance;
    }

    /**
     * @return the calledElement
     */
    public String getCalledElement() {
        return this.calledElement;
    }

    /**
     * @param calledElement the calledElement to set
     */
    public void setCalledElement(String calledElement) {
        this.calledElement = calledElement;
    }

    /**
     * @return the inheritBusinessKey
     */
    public boolean isInheritBusinessKey() {
        return this.inheritBusinessKey;
    }

    /**
     * @param inheritBusinessKey the inheritBusinessKey to set
     */
    public void setInheritBusinessKey(boolean inheritBusinessKey) {
        this.inheritBusinessKey = inheritBusinessKey;
    }

    /**
     * @return the inheritVariables
     */
    public boolean isInheritVariables() {
        return this.inheritVariables;
    }

    /**
     * @param inheritVariables the inheritVariables to set
     */
    public void setInheritVariables(boolean inheritVariables) {
        this.inheritVariables = inheritVariables;
    }

    /**
     * @return the auditFlowId
     */
    public String getAuditFlowId() {
        return this.auditFlowId;
    }

    /**
     * @param auditFlowId the auditFlowId to set
     */
    public void setAuditFlowId(String auditFlowId) {
        this.auditFlowId = auditFlowId;
    }

}
