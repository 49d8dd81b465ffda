// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.aimodeling.llm.model;

public class LLMRequest {
    public static Object ContentPart;
    public static Object FunctionCall;
    public static Object FunctionDefinition;
    public static Object Message;
    public static Object ToolCall;
    public static Object ToolDefinition;
    public static <R>R builder() {
        return null;
    }
    public <R>R getMessages() {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    public <R>R getReasoningEffort() {
        return null;
    }
    public <R>R getThinking() {
        return null;
    }
    public static class ContentPart {
        public <R>R getData() {
            return null;
        }
        public <R>R getText() {
            return null;
        }
        public <R>R getType() {
            return null;
        }
    }
    public static class FunctionCall {
    }
    public static class Message {
    }
    public static class Thinking {
        public Thinking() {
        }
        public Thinking(String p0) {
        }
    }
    public static class ToolCall {
    }
    public static class ToolDefinition {
        public <R>R getFunction() {
            return null;
        }
        public <R>R getType() {
            return null;
        }
    }
}
