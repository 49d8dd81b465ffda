/*
 * Carries per-call state for a function's execute: a fixed session and request set once in the
 * constructor, plus a refresh flag, two string consumers and a creator result that start false or
 * null and are read and written through plain accessors.
 */
package kd.bos.workflow.aimodeling.function;

import com.alibaba.fastjson.JSONObject;

import java.util.function.Consumer;

import kd.bos.workflow.aimodeling.agent.AgentRequest;
import kd.bos.workflow.aimodeling.session.SessionContext;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 函数执行上下文
 */
public class ExecutionContext {

    /** 会话上下文 */
    private final SessionContext sessionContext;

    /** Agent 请求对象 */
    private final AgentRequest agentRequest;

    /** 是否刷新 CTR 数据 */
    private boolean refreshCtr;

    /** chunk 处理器 */
    private Consumer<String> chunkHandler;

    /** 原始数据发送函数 */
    private Consumer<String> rawSender;

    /** creator 返回的结果 */
    private JSONObject creatorResult;

    /**
     * Neither argument is checked for null; a null session only fails later in getSessionId.
     */
    public ExecutionContext(SessionContext sessionContext, AgentRequest agentRequest) {
        this.sessionContext = sessionContext;
        this.agentRequest = agentRequest;
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }

    /**
     * Throws NullPointerException when the session context is null.
     */
    public String getSessionId() {
        return sessionContext.getSessionId();
    }

    public AgentRequest getAgentRequest() {
        return agentRequest;
    }

    /**
     * Unlike getSessionId, a null request is tolerated and yields a null model.
     */
    public BpmnModel getBpmnModel() {
        return agentRequest != null ? agentRequest.getBpmnModel() : null;
    }

    public boolean isRefreshCtr() {
        return refreshCtr;
    }

    public void setRefreshCtr(boolean refreshCtr) {
        this.refreshCtr = refreshCtr;
    }

    /**
     * Returns null unless a handler was set earlier.
     */
    public Consumer<String> getChunkHandler() {
        return chunkHandler;
    }

    public void setChunkHandler(Consumer<String> chunkHandler) {
        this.chunkHandler = chunkHandler;
    }

    public Consumer<String> getRawSender() {
        return rawSender;
    }

    public void setRawSender(Consumer<String> rawSender) {
        this.rawSender = rawSender;
    }

    public JSONObject getCreatorResult() {
        return creatorResult;
    }

    public void setCreatorResult(JSONObject creatorResult) {
        this.creatorResult = creatorResult;
    }
}
