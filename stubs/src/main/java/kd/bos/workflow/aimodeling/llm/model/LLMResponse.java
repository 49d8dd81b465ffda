// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.aimodeling.llm.model;

public class LLMResponse {
    public static Object Choice;
    public static Object FunctionCall;
    public static Object Message;
    public static Object ToolCall;
    public static <R>R builder() {
        return null;
    }
    public <R>R getChoices() {
        return null;
    }
    public <R>R getContent() {
        return null;
    }
    public <R>R getReasoningContent() {
        return null;
    }
    public <R>R getToolCallsList() {
        return null;
    }
    public boolean hasToolCalls() {
        return false;
    }
    public boolean isFinished() {
        return false;
    }
    public static class FunctionCall {
    }
    public static class LLMResponseBuilder {
        public <R>R build() {
            return null;
        }
        public <R>R model(String p0) {
            return null;
        }
    }
    public static class Message {
    }
    public static class ToolCall {
    }
}
