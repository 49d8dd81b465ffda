/*
 * Holds one conversation's state for a model-driven design session: an ordered message history, an
 * optional summary, the model provider, the current execution plan and the name of the last
 * interrupted function. Each add method appends a message with a fixed role and then refreshes
 * lastActiveTime. clearToolMessages, getSlidingWindowMessages and cleanHistoryAndAppendSummary
 * trim or copy that history. hasResumablePlan and needsNewPlan read only currentPlan. The no-arg
 * constructor and the setters let fastjson rebuild a context from its JSON string.
 */
package kd.bos.workflow.aimodeling.session;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.plan.ExecutionPlan;
import kd.bos.workflow.aimodeling.plan.PlanStatus;

public class SessionContext {

    private String sessionId;

    private LocalDateTime createTime;

    private LocalDateTime lastActiveTime;

    /**
     * Oldest message first, with roles "system", "user", "assistant" and "tool"; starts empty and
     * is replaced, not cleared, by cleanHistoryAndAppendSummary.
     */
    private List<LLMRequest.Message> messageHistory;

    /**
     * Kept apart from the history: cleanHistoryAndAppendSummary stores the text here and adds no
     * message for it.
     */
    private String summary;

    private String modelProvider;

    /**
     * The only input to hasResumablePlan and needsNewPlan.
     */
    private ExecutionPlan currentPlan;

    private String lastInterruptedFunction;

    /**
     * Generates a random UUID as the id. createTime and lastActiveTime come from two separate
     * now() calls, so they can differ slightly.
     */
    public SessionContext() {
        this.sessionId = UUID.randomUUID().toString();
        this.createTime = LocalDateTime.now();
        this.lastActiveTime = LocalDateTime.now();
        this.messageHistory = new ArrayList<>(16);
    }

    /**
     * The given id is stored unchecked, so null or empty ids are kept as passed.
     */
    public SessionContext(String sessionId) {
        this.sessionId = sessionId;
        this.createTime = LocalDateTime.now();
        this.lastActiveTime = LocalDateTime.now();
        this.messageHistory = new ArrayList<>(16);
    }

    public void addSystemMessage(String content) {
        messageHistory.add(new LLMRequest.Message("system", content, null, null, null, null));
        updateLastActiveTime();
    }

    public void addUserMessage(String content) {
        messageHistory.add(new LLMRequest.Message("user", content, null, null, null, null));
        updateLastActiveTime();
    }

    public void addUserMessage(String content, List<LLMRequest.ContentPart> contentParts) {
        messageHistory.add(new LLMRequest.Message("user", content, contentParts, null, null, null, null));
        updateLastActiveTime();
    }

    public void addAssistantMessage(String content) {
        messageHistory.add(new LLMRequest.Message("assistant", content, null, null, null, null));
        updateLastActiveTime();
    }

    /**
     * Reasoning text is attached through a setter after construction, because the constructor call
     * passes no argument for it.
     */
    public void addAssistantMessage(String content, String reasoningContent) {
        LLMRequest.Message msg = new LLMRequest.Message("assistant", content, null, null, null, null);
        msg.setReasoningContent(reasoningContent);
        messageHistory.add(msg);
        updateLastActiveTime();
    }

    public void addAssistantMessage(String content, List<LLMRequest.ToolCall> toolCalls) {
        messageHistory.add(new LLMRequest.Message("assistant", content, null, toolCalls, null, null));
        updateLastActiveTime();
    }

    public void addAssistantMessage(String content, List<LLMRequest.ToolCall> toolCalls, String reasoningContent) {
        LLMRequest.Message msg = new LLMRequest.Message("assistant", content, null, toolCalls, null, null);
        msg.setReasoningContent(reasoningContent);
        messageHistory.add(msg);
        updateLastActiveTime();
    }

    /**
     * The tool's output becomes the message content and is tagged with the call id and tool name.
     */
    public void addToolResultMessage(String toolCallId, String toolName, String result) {
        messageHistory.add(new LLMRequest.Message("tool", result, toolCallId, null, toolName, null));
        updateLastActiveTime();
    }

    /**
     * Drops every "tool" message and every assistant message with a non-empty toolCalls list, so
     * tool calls and their results go together. Assistant text with null or empty toolCalls stays.
     * Example: [user, assistant+calls, tool, assistant] becomes [user, assistant].
     */
    public void clearToolMessages() {
        messageHistory.removeIf(m -> "tool".equals(m.getRole())
                || ("assistant".equals(m.getRole()) && m.getToolCalls() != null && !m.getToolCalls().isEmpty()));
        updateLastActiveTime();
    }

    /**
     * Returns a copy of the last maxSize messages. Example: 10 messages and maxSize 4 give the
     * items at indices 6 to 9; 3 messages give all 3. A maxSize of 0 with a non-empty history
     * gives an empty list, and a negative maxSize makes subList throw IndexOutOfBoundsException.
     */
    public List<LLMRequest.Message> getSlidingWindowMessages(int maxSize) {
        if (messageHistory.size() <= maxSize) {
            return new ArrayList<>(messageHistory);
        }
        return new ArrayList<>(messageHistory.subList(messageHistory.size() - maxSize, messageHistory.size()));
    }

    /**
     * Keeps only the system messages, in their original order, in a new list. A list fetched
     * earlier through getMessageHistory therefore stops tracking this context.
     */
    public void cleanHistoryAndAppendSummary(String newSummary) {
        this.summary = newSummary;
        List<LLMRequest.Message> systemMessages = messageHistory.stream()
                .filter(m -> "system".equals(m.getRole()))
                .collect(Collectors.toList());
        this.messageHistory = new ArrayList<>(systemMessages);
        updateLastActiveTime();
    }

    /**
     * Called by every add method, clearToolMessages and cleanHistoryAndAppendSummary, but not by
     * setters or reads.
     */
    private void updateLastActiveTime() {
        this.lastActiveTime = LocalDateTime.now();
    }

    public String getSessionId() {
        return sessionId;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public LocalDateTime getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(LocalDateTime lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter the history and do not
     * touch lastActiveTime.
     */
    public List<LLMRequest.Message> getMessageHistory() {
        return messageHistory;
    }

    public void setMessageHistory(List<LLMRequest.Message> messageHistory) {
        this.messageHistory = messageHistory;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getModelProvider() {
        return modelProvider;
    }

    public void setModelProvider(String modelProvider) {
        this.modelProvider = modelProvider;
    }

    public ExecutionPlan getCurrentPlan() {
        return currentPlan;
    }

    public void setCurrentPlan(ExecutionPlan currentPlan) {
        this.currentPlan = currentPlan;
    }

    public String getLastInterruptedFunction() {
        return lastInterruptedFunction;
    }

    public void setLastInterruptedFunction(String lastInterruptedFunction) {
        this.lastInterruptedFunction = lastInterruptedFunction;
    }

    /**
     * True only while a plan exists and is WAITING_USER or IN_PROGRESS.
     */
    public boolean hasResumablePlan() {
        return currentPlan != null && (currentPlan.getStatus() == PlanStatus.WAITING_USER
                || currentPlan.getStatus() == PlanStatus.IN_PROGRESS);
    }

    /**
     * True when there is no plan or the plan reports itself terminal.
     */
    public boolean needsNewPlan() {
        return currentPlan == null || currentPlan.isTerminal();
    }

    /**
     * Compares six fields; currentPlan and lastInterruptedFunction are left out. Because
     * lastActiveTime is included, any add call makes the context unequal to an earlier copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SessionContext that = (SessionContext) o;
        return Objects.equals(sessionId, that.sessionId)
                && Objects.equals(createTime, that.createTime)
                && Objects.equals(lastActiveTime, that.lastActiveTime)
                && Objects.equals(messageHistory, that.messageHistory)
                && Objects.equals(summary, that.summary)
                && Objects.equals(modelProvider, that.modelProvider);
    }

    /**
     * Uses the same six fields as equals, so the hash changes whenever history or lastActiveTime
     * changes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(sessionId, createTime, lastActiveTime,
                messageHistory, summary, modelProvider);
    }

    /**
     * Prints the whole message history, so the output grows with the conversation.
     */
    @Override
    public String toString() {
        return "SessionContext{" +
                "sessionId='" + sessionId + '\'' +
                ", createTime=" + createTime +
                ", lastActiveTime=" + lastActiveTime +
                ", messageHistory=" + messageHistory +
                ", summary='" + summary + '\'' +
                ", modelProvider='" + modelProvider + '\'' +
                '}';
    }
}
