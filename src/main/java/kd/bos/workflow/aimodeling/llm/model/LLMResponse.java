/*
 * Models a chat-completion response as serializable beans: a model name and a list of choices,
 * each with an index, a message and a finish reason. A message may carry content, reasoning text
 * and tool calls. The convenience methods follow choices to the first choice and then to its
 * message, and return null, false or an empty list wherever a link is missing. Every nested type
 * has a fluent builder that copies its fields into a new instance. The ToolCall and FunctionCall
 * types here are separate from the request's types of the same name.
 */
package kd.bos.workflow.aimodeling.llm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 大语言模型响应
 * The convenience getters read the first choice.
 */
public class LLMResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String model;
    /**
     * May be null or empty. The convenience methods never look past index 0.
     */
    private List<Choice> choices;

    public LLMResponse() {
    }

    public static LLMResponseBuilder builder() {
        return new LLMResponseBuilder();
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    /**
     * Checks for both null and empty, so a response with no choices gives null instead of
     * throwing.
     */
    private Choice firstChoice() {
        return choices != null && !choices.isEmpty() ? choices.get(0) : null;
    }

    /**
     * Null when there is no first choice or that choice has no message. Every convenience getter
     * below starts from this result.
     */
    private Message firstMessage() {
        Choice choice = firstChoice();
        return choice != null ? choice.getMessage() : null;
    }

    /**
     * Returns null for a missing choice, a missing message or missing content alike, so the return
     * value cannot tell these cases apart.
     */
    public String getContent() {
        Message message = firstMessage();
        return message != null ? message.getContent() : null;
    }

    /**
     * Follows the same null chain as getContent.
     */
    public String getReasoningContent() {
        Message message = firstMessage();
        return message != null ? message.getReasoningContent() : null;
    }

    /**
     * True only when the first choice's finish reason equals "stop" exactly and case-sensitively.
     * "STOP", null or any other reason gives false.
     */
    public boolean isFinished() {
        Choice choice = firstChoice();
        return choice != null && "stop".equals(choice.getFinishReason());
    }

    /**
     * Needs a first message whose tool call list is non-null and non-empty; an empty list counts
     * as no tool calls.
     */
    public boolean hasToolCalls() {
        Message message = firstMessage();
        return message != null && message.getToolCalls() != null && !message.getToolCalls().isEmpty();
    }

    public List<ToolCall> getToolCallsList() {
        // Returns the message's own list when it has entries, so editing it changes the response.
        // Otherwise it returns a new empty list and never null. Its elements are
        // LLMResponse.ToolCall, so reusing them in a request message means copying each field into
        // LLMRequest.ToolCall.
        return hasToolCalls() ? firstMessage().getToolCalls() : new ArrayList<>(0);
    }

    public static class LLMResponseBuilder {
        private String model;
        private List<Choice> choices;

        public LLMResponseBuilder model(String model) {
            this.model = model;
            return this;
        }

        public LLMResponseBuilder choices(List<Choice> choices) {
            this.choices = choices;
            return this;
        }

        /**
         * Assigns the choices list by reference, not as a copy.
         */
        public LLMResponse build() {
            LLMResponse response = new LLMResponse();
            response.setModel(model);
            response.setChoices(choices);
            return response;
        }
    }

    /**
     * 候选结果
     */
    public static class Choice implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Defaults to 0 here and in ChoiceBuilder, so an index that was never set cannot be told
         * apart from a real index of 0.
         */
        private int index;
        private Message message;
        /**
         * Read by isFinished, which recognises only the exact value "stop".
         */
        private String finishReason;

        public Choice() {
        }

        public static ChoiceBuilder builder() {
            return new ChoiceBuilder();
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public String getFinishReason() {
            return finishReason;
        }

        public void setFinishReason(String finishReason) {
            this.finishReason = finishReason;
        }

        public static class ChoiceBuilder {
            private int index;
            private Message message;
            private String finishReason;

            public ChoiceBuilder index(int index) {
                this.index = index;
                return this;
            }

            public ChoiceBuilder message(Message message) {
                this.message = message;
                return this;
            }

            public ChoiceBuilder finishReason(String finishReason) {
                this.finishReason = finishReason;
                return this;
            }

            public Choice build() {
                Choice choice = new Choice();
                choice.setIndex(index);
                choice.setMessage(message);
                choice.setFinishReason(finishReason);
                return choice;
            }
        }
    }

    /**
     * 响应消息
     */
    public static class Message implements Serializable {

        private static final long serialVersionUID = 1L;

        private String role;
        private String content;
        private String reasoningContent;
        /**
         * Null, empty or filled; hasToolCalls treats null and empty alike.
         */
        private List<ToolCall> toolCalls;

        public Message() {
        }

        public static MessageBuilder builder() {
            return new MessageBuilder();
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getReasoningContent() {
            return reasoningContent;
        }

        public void setReasoningContent(String reasoningContent) {
            this.reasoningContent = reasoningContent;
        }

        public List<ToolCall> getToolCalls() {
            return toolCalls;
        }

        public void setToolCalls(List<ToolCall> toolCalls) {
            this.toolCalls = toolCalls;
        }

        public static class MessageBuilder {
            private String role;
            private String content;
            private String reasoningContent;
            private List<ToolCall> toolCalls;

            public MessageBuilder role(String role) {
                this.role = role;
                return this;
            }

            public MessageBuilder content(String content) {
                this.content = content;
                return this;
            }

            public MessageBuilder reasoningContent(String reasoningContent) {
                this.reasoningContent = reasoningContent;
                return this;
            }

            public MessageBuilder toolCalls(List<ToolCall> toolCalls) {
                this.toolCalls = toolCalls;
                return this;
            }

            /**
             * Fills a new message through its setters; the toolCalls list is shared, not copied.
             */
            public Message build() {
                Message message = new Message();
                message.setRole(role);
                message.setContent(content);
                message.setReasoningContent(reasoningContent);
                message.setToolCalls(toolCalls);
                return message;
            }
        }
    }

    /**
     * 工具调用
     */
    public static class ToolCall implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String type;
        /**
         * Holds the called function's name and raw argument text. Null unless set.
         */
        private FunctionCall function;

        public ToolCall() {
        }

        public static ToolCallBuilder builder() {
            return new ToolCallBuilder();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public FunctionCall getFunction() {
            return function;
        }

        public void setFunction(FunctionCall function) {
            this.function = function;
        }

        /**
         * The builder stays usable after build(); each build() returns a new ToolCall.
         */
        public static class ToolCallBuilder {
            private String id;
            private String type;
            private FunctionCall function;

            public ToolCallBuilder id(String id) {
                this.id = id;
                return this;
            }

            public ToolCallBuilder type(String type) {
                this.type = type;
                return this;
            }

            public ToolCallBuilder function(FunctionCall function) {
                this.function = function;
                return this;
            }

            /**
             * Every ToolCall built from one builder shares the same FunctionCall object, so
             * changing it through one call changes all of them.
             */
            public ToolCall build() {
                ToolCall toolCall = new ToolCall();
                toolCall.setId(id);
                toolCall.setType(type);
                toolCall.setFunction(function);
                return toolCall;
            }
        }
    }

    /**
     * 函数调用
     */
    public static class FunctionCall implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        /**
         * Kept as raw text; nothing here parses it, so callers must handle malformed JSON
         * themselves.
         */
        private String arguments;

        public FunctionCall() {
        }

        public static FunctionCallBuilder builder() {
            return new FunctionCallBuilder();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getArguments() {
            return arguments;
        }

        public void setArguments(String arguments) {
            this.arguments = arguments;
        }

        public static class FunctionCallBuilder {
            private String name;
            private String arguments;

            public FunctionCallBuilder name(String name) {
                this.name = name;
                return this;
            }

            public FunctionCallBuilder arguments(String arguments) {
                this.arguments = arguments;
                return this;
            }

            /**
             * Unset values stay null.
             */
            public FunctionCall build() {
                FunctionCall functionCall = new FunctionCall();
                functionCall.setName(name);
                functionCall.setArguments(arguments);
                return functionCall;
            }
        }
    }
}
