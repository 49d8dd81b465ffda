/*
 * Carries the outcome of one AI instruction: a success flag, a message, an optional card JSON
 * string, a refresh flag and lists of added and removed node ids. The ok and fail factories fill
 * only success and message, leaving cardJson and both id lists null and needRefresh false, so
 * callers set the rest afterwards and must handle null lists.
 */
package kd.bos.workflow.aimodeling.action;

import java.io.Serializable;
import java.util.List;

/**
 * AI 指令执行结果
 */
public class AIActionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 是否成功 */
    private boolean success;
    /** 结果说明（返回给大模型） */
    private String message;
    /** 卡片 JSON（原样推送给前端） */
    private String cardJson;
    /** 是否需要刷新设计器 */
    private boolean needRefresh;
    /** 新增节点 ID */
    private List<String> addedNodeIds;
    /** 删除节点 ID */
    private List<String> removedNodeIds;

    public AIActionResult() {
    }

    /**
     * Only success (true) and message are set; cardJson, needRefresh and both id lists keep their
     * defaults of null, false and null.
     */
    public static AIActionResult ok(String message) {
        AIActionResult result = new AIActionResult();
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }

    /**
     * Same as ok except success is false. A fail result can still be given a card or node ids
     * later through the setters.
     */
    public static AIActionResult fail(String message) {
        AIActionResult result = new AIActionResult();
        result.setSuccess(false);
        result.setMessage(message);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCardJson() {
        return cardJson;
    }

    public void setCardJson(String cardJson) {
        this.cardJson = cardJson;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Returns null unless a setter filled it, because neither factory creates a list.
     */
    public List<String> getAddedNodeIds() {
        return addedNodeIds;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getAddedNodeIds.
     */
    public void setAddedNodeIds(List<String> addedNodeIds) {
        this.addedNodeIds = addedNodeIds;
    }

    public List<String> getRemovedNodeIds() {
        return removedNodeIds;
    }

    public void setRemovedNodeIds(List<String> removedNodeIds) {
        this.removedNodeIds = removedNodeIds;
    }
}
