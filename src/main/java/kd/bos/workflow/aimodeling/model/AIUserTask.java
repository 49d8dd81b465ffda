/*
 * Models a workflow user-task node as a mutable bean that extends AIFlowNode and sets its
 * inherited type tag to "UserTask" when constructed. It holds participant, bill, auto-audit,
 * decision, skip-condition and listener settings, along with page, entity, priority, calendar and
 * end-type strings. Each setting is read and written through a plain getter and setter pair, with
 * no validation or copying. Six boolean flags are annotated @FunctionParameter, each paired with a
 * FunctionEnum description key; the other settings carry no such annotation.
 */
package kd.bos.workflow.aimodeling.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;

public class AIUserTask extends AIFlowNode {
    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    protected String bizIdentifyKey;

    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIUserTask_allowTransfer)
    protected boolean allowTransfer;

    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIUserTask_allowCoordinate)
    protected boolean allowCoordinate;

    protected AIParticipantModel participant;

    protected AIBillSetting billSetting;

    protected AIAutoAudit autoAudit;

    /**
     * Starts as an empty list, so getDecisions returns a non-null list until setDecisions replaces
     * it; the 8 is only an initial capacity, not a limit.
     */
    protected List<AIDecisionOption> decisionOptions = new ArrayList<>(8);

    protected AIConditionalRule skipCondition;

    /**
     * Starts as an empty list with initial capacity 4, so callers can add listeners without first
     * calling setTaskListeners.
     */
    protected List<AIListener> taskListeners = new ArrayList<>(4);

    protected String processingPage;

    protected String processingMobilePage;

    protected String entityNumber;

    protected String entityName;

    protected String entityId;

    protected String priority;

    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIUserTask_hideTaskInCenter)
    protected boolean hideTaskInCenter;

    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIUserTask_backRejectedActivity)
    protected boolean backRejectedActivity;

    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIUserTask_compositeTasks)
    protected boolean compositeTasks;

    protected String entryMode;

    protected String businessCalendarName;

    protected String endType;

    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIUserTask_allowSendTodo)
    protected boolean allowSendTodo = true;

    /**
     * Assigns type after super() returns, so "UserTask" replaces whatever value the AIFlowNode
     * constructor left in that field.
     */
    public AIUserTask(){
        super();
        this.type = "UserTask";
    }

    public String getBizIdentifyKey() {
        return bizIdentifyKey;
    }

    public void setBizIdentifyKey(String bizIdentifyKey) {
        this.bizIdentifyKey = bizIdentifyKey;
    }

    public boolean isAllowTransfer() {
        return allowTransfer;
    }

    public void setAllowTransfer(boolean allowTransfer) {
        this.allowTransfer = allowTransfer;
    }

    public boolean isAllowCoordinate() {
        return allowCoordinate;
    }

    public void setAllowCoordinate(boolean allowCoordinate) {
        this.allowCoordinate = allowCoordinate;
    }

    public AIParticipantModel getParticipant() {
        return participant;
    }

    public void setParticipant(AIParticipantModel participant) {
        this.participant = participant;
    }

    public AIBillSetting getBillSetting() {
        return billSetting;
    }

    public void setBillSetting(AIBillSetting billSetting) {
        this.billSetting = billSetting;
    }

    public AIAutoAudit getAutoAudit() {
        return autoAudit;
    }

    public void setAutoAudit(AIAutoAudit autoAudit) {
        this.autoAudit = autoAudit;
    }

    /**
     * Exposes the decisionOptions field under the property name "decisions" and returns the live
     * list, so adding to the result changes this task's options directly.
     */
    public List<AIDecisionOption> getDecisions() {
        return decisionOptions;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show up here;
     * passing null makes getDecisions return null instead of an empty list.
     */
    public void setDecisions(List<AIDecisionOption> decisions) {
        this.decisionOptions = decisions;
    }

    public AIConditionalRule getSkipCondition() {
        return skipCondition;
    }

    public void setSkipCondition(AIConditionalRule skipCondition) {
        this.skipCondition = skipCondition;
    }

    /**
     * Returns the live listener list rather than a copy, so changes made through the result affect
     * this task.
     */
    public List<AIListener> getTaskListeners() {
        return taskListeners;
    }

    /**
     * Replaces the default empty list with the caller's reference; passing null leaves
     * getTaskListeners returning null.
     */
    public void setTaskListeners(List<AIListener> taskListeners) {
        this.taskListeners = taskListeners;
    }

    public String getProcessingPage() {
        return processingPage;
    }

    public void setProcessingPage(String processingPage) {
        this.processingPage = processingPage;
    }

    public String getProcessingMobilePage() {
        return processingMobilePage;
    }

    public void setProcessingMobilePage(String processingMobilePage) {
        this.processingMobilePage = processingMobilePage;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public boolean isHideTaskInCenter() {
        return hideTaskInCenter;
    }

    public void setHideTaskInCenter(boolean hideTaskInCenter) {
        this.hideTaskInCenter = hideTaskInCenter;
    }

    public boolean isBackRejectedActivity() {
        return backRejectedActivity;
    }

    public void setBackRejectedActivity(boolean backRejectedActivity) {
        this.backRejectedActivity = backRejectedActivity;
    }

    public boolean isCompositeTasks() {
        return compositeTasks;
    }

    public void setCompositeTasks(boolean compositeTasks) {
        this.compositeTasks = compositeTasks;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    public String getBusinessCalendarName() {
        return businessCalendarName;
    }

    public void setBusinessCalendarName(String businessCalendarName) {
        this.businessCalendarName = businessCalendarName;
    }

    public String getEndType() {
        return endType;
    }

    public void setEndType(String endType) {
        this.endType = endType;
    }

    public boolean isAllowSendTodo() {
        return allowSendTodo;
    }

    /**
     * Passing false here is the only way to clear the true default that allowSendTodo starts with.
     */
    public void setAllowSendTodo(boolean allowSendTodo) {
        this.allowSendTodo = allowSendTodo;
    }

}
