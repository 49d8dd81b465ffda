/*
 * Plain mutable holder for one interaction awaiting the user: the function name, card type,
 * payload map and prompt text. Every field can be read and replaced freely, nothing is validated,
 * and the payload setter and constructor keep the given map reference.
 */
package kd.bos.workflow.aimodeling.plan;

import java.util.Map;

/**
 * 待用户确认的交互记录。
 */
public class PendingInteraction {

    /** 工具名 */
    private String functionName;

    /** 卡片类型 */
    private String cardType;

    /** 工具载荷 */
    private Map<String, Object> payload;

    /** 工具提示文本 */
    private String prompt;

    /**
     * Leaves every field null until the setters are called.
     */
    public PendingInteraction() {
    }

    public PendingInteraction(String functionName, String cardType, Map<String, Object> payload, String prompt) {
        this.functionName = functionName;
        this.cardType = cardType;
        this.payload = payload;
        this.prompt = prompt;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
