/*
 * Models a chat-completion request as plain serializable beans. The request holds a model name, an
 * ordered message list, optional tool definitions, a thinking switch and a reasoning-effort
 * string, and each nested type covers one part of that payload. Every type pairs setters with a
 * fluent builder whose build copies the collected values into a new instance. Builders keep list
 * and map references as given, so a request shares those collections with whoever built it. Fields
 * that are never set stay null.
 */
package kd.bos.workflow.aimodeling.llm.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 大语言模型请求
 * Nested types keep no-arg constructors and setters so fastjson can round-trip them.
 */
public class LLMRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String model;
    /**
     * Kept by reference, so appending to the caller's list after build also changes this request.
     */
    private List<Message> messages;
    /**
     * Stays null unless set; nothing here adds an empty list in its place.
     */
    private List<ToolDefinition> tools;
    /**
     * Null unless set; the nested Thinking carries only a type string.
     */
    private Thinking thinking;
    /**
     * Free-form string stored unchanged; nothing here checks its value.
     */
    private String reasoningEffort;

    /**
     * Leaves every field null. Filling them with setters or through the builder gives the same
     * object.
     */
    public LLMRequest() {
    }

    /**
     * Returns a new builder on each call, so two requests never share builder state.
     */
    public static LLMRequestBuilder builder() {
        return new LLMRequestBuilder();
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public List<ToolDefinition> getTools() {
        return tools;
    }

    public void setTools(List<ToolDefinition> tools) {
        this.tools = tools;
    }

    public Thinking getThinking() {
        return thinking;
    }

    public void setThinking(Thinking thinking) {
        this.thinking = thinking;
    }

    public String getReasoningEffort() {
        return reasoningEffort;
    }

    public void setReasoningEffort(String reasoningEffort) {
        this.reasoningEffort = reasoningEffort;
    }

    /**
     * Keeps values in its own fields and touches an LLMRequest only inside build. One builder can
     * therefore produce several requests, which all share any list or Thinking passed in.
     */
    public static class LLMRequestBuilder {
        private String model;
        private List<Message> messages;
        private List<ToolDefinition> tools;
        private Thinking thinking;
        private String reasoningEffort;

        public LLMRequestBuilder model(String model) {
            this.model = model;
            return this;
        }

        public LLMRequestBuilder messages(List<Message> messages) {
            this.messages = messages;
            return this;
        }

        public LLMRequestBuilder tools(List<ToolDefinition> tools) {
            this.tools = tools;
            return this;
        }

        public LLMRequestBuilder thinking(Thinking thinking) {
            this.thinking = thinking;
            return this;
        }

        public LLMRequestBuilder reasoningEffort(String reasoningEffort) {
            this.reasoningEffort = reasoningEffort;
            return this;
        }

        /**
         * Copies each collected field through the setters. Unset fields stay null, and lists and
         * the Thinking object are assigned by reference, not copied.
         */
        public LLMRequest build() {
            LLMRequest request = new LLMRequest();
            request.setModel(model);
            request.setMessages(messages);
            request.setTools(tools);
            request.setThinking(thinking);
            request.setReasoningEffort(reasoningEffort);
            return request;
        }
    }

    /**
     * 对话消息
     */
    public static class Message implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Stored as given; nothing here limits it to a fixed set of roles.
         */
        private String role;
        private String content;
        /**
         * Held next to the plain content string. Either, both or neither may be set, since nothing
         * here requires exactly one.
         */
        private List<ContentPart> contentParts;
        /**
         * Stored as given; nothing in this class ties it to a ToolCall id.
         */
        private String toolCallId;
        /**
         * Tool calls attached to this message, kept by reference like every list here.
         */
        private List<ToolCall> toolCalls;
        private String name;
        /**
         * Reasoning text carried with the message; null unless set.
         */
        private String reasoningContent;

        public Message() {
        }

        /**
         * Text-only form. It forwards to the full constructor with contentParts null, so its
         * arguments match the seven-argument form without the third slot.
         */
        public Message(String role, String content, String toolCallId, List<ToolCall> toolCalls,
                       String name, String reasoningContent) {
            this(role, content, null, toolCallId, toolCalls, name, reasoningContent);
        }

        /**
         * Used by MessageBuilder.build. Every argument is assigned directly, with no null checks
         * and no copying of the lists.
         */
        public Message(String role, String content, List<ContentPart> contentParts, String toolCallId,
                       List<ToolCall> toolCalls, String name, String reasoningContent) {
            this.role = role;
            this.content = content;
            this.contentParts = contentParts;
            this.toolCallId = toolCallId;
            this.toolCalls = toolCalls;
            this.name = name;
            this.reasoningContent = reasoningContent;
        }

        /**
         * Each call gives an independent builder.
         */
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

        public List<ContentPart> getContentParts() {
            return contentParts;
        }

        public void setContentParts(List<ContentPart> contentParts) {
            this.contentParts = contentParts;
        }

        public String getToolCallId() {
            return toolCallId;
        }

        public void setToolCallId(String toolCallId) {
            this.toolCallId = toolCallId;
        }

        public List<ToolCall> getToolCalls() {
            return toolCalls;
        }

        public void setToolCalls(List<ToolCall> toolCalls) {
            this.toolCalls = toolCalls;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getReasoningContent() {
            return reasoningContent;
        }

        public void setReasoningContent(String reasoningContent) {
            this.reasoningContent = reasoningContent;
        }

        /**
         * Unlike the other builders in this file, build goes through the seven-argument
         * constructor rather than setters, so a new field must be added to both that constructor
         * and this builder.
         */
        public static class MessageBuilder {
            private String role;
            private String content;
            private List<ContentPart> contentParts;
            private String toolCallId;
            private List<ToolCall> toolCalls;
            private String name;
            private String reasoningContent;

            public MessageBuilder role(String role) {
                this.role = role;
                return this;
            }

            public MessageBuilder content(String content) {
                this.content = content;
                return this;
            }

            public MessageBuilder contentParts(List<ContentPart> contentParts) {
                this.contentParts = contentParts;
                return this;
            }

            public MessageBuilder toolCallId(String toolCallId) {
                this.toolCallId = toolCallId;
                return this;
            }

            public MessageBuilder toolCalls(List<ToolCall> toolCalls) {
                this.toolCalls = toolCalls;
                return this;
            }

            public MessageBuilder name(String name) {
                this.name = name;
                return this;
            }

            public MessageBuilder reasoningContent(String reasoningContent) {
                this.reasoningContent = reasoningContent;
                return this;
            }

            public Message build() {
                // Arguments must stay in constructor order. toolCallId, name and reasoningContent
                // are all strings, so a swap would compile and silently mix them up.
                return new Message(role, content, contentParts, toolCallId, toolCalls, name, reasoningContent);
            }
        }
    }

    /**
     * 多模态内容片段（text / image_url / file_url）
     */
    public static class ContentPart implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The class comment names text, image_url and file_url, but any string is accepted and
         * nothing checks it.
         */
        private String type;
        /**
         * Stored whatever the type is; nothing ties it to the text kind.
         */
        private String text;
        /**
         * Free-form map kept by reference; its keys are not defined in this class.
         */
        private Map<String, Object> data;

        public ContentPart() {
        }

        public static ContentPartBuilder builder() {
            return new ContentPartBuilder();
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Map<String, Object> getData() {
            return data;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }

        public static class ContentPartBuilder {
            private String type;
            private String text;
            private Map<String, Object> data;

            public ContentPartBuilder type(String type) {
                this.type = type;
                return this;
            }

            public ContentPartBuilder text(String text) {
                this.text = text;
                return this;
            }

            public ContentPartBuilder data(Map<String, Object> data) {
                this.data = data;
                return this;
            }

            /**
             * Fills a new part through its setters and shares the data map rather than copying it.
             */
            public ContentPart build() {
                ContentPart part = new ContentPart();
                part.setType(type);
                part.setText(text);
                part.setData(data);
                return part;
            }
        }
    }

    /**
     * 助手消息中的工具调用
     */
    public static class ToolCall implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Stored as given; nothing here checks that ids are unique.
         */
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
             * Creates a new ToolCall each time. The FunctionCall passed in is shared, not copied,
             * by every ToolCall this builder produces.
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
     * 函数调用（名称与 JSON 参数）
     */
    public static class FunctionCall implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        /**
         * Kept as raw text. Nothing here parses or validates it, so malformed JSON passes through
         * until a consumer reads it.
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
             * Assigns name and arguments through the setters; unset values stay null.
             */
            public FunctionCall build() {
                FunctionCall functionCall = new FunctionCall();
                functionCall.setName(name);
                functionCall.setArguments(arguments);
                return functionCall;
            }
        }
    }

    /**
     * 工具定义
     */
    public static class ToolDefinition implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Tool kind string stored unchanged; nothing checks it.
         */
        private String type;
        /**
         * Holds the name, description and parameter schema of the offered function.
         */
        private FunctionDefinition function;

        public ToolDefinition() {
        }

        public static ToolDefinitionBuilder builder() {
            return new ToolDefinitionBuilder();
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public FunctionDefinition getFunction() {
            return function;
        }

        public void setFunction(FunctionDefinition function) {
            this.function = function;
        }

        public static class ToolDefinitionBuilder {
            private String type;
            private FunctionDefinition function;

            public ToolDefinitionBuilder type(String type) {
                this.type = type;
                return this;
            }

            public ToolDefinitionBuilder function(FunctionDefinition function) {
                this.function = function;
                return this;
            }

            /**
             * Copies type and the shared FunctionDefinition reference into a new definition.
             */
            public ToolDefinition build() {
                ToolDefinition definition = new ToolDefinition();
                definition.setType(type);
                definition.setFunction(function);
                return definition;
            }
        }
    }

    /**
     * 函数定义（名称、描述与 JSON Schema 参数）
     */
    public static class FunctionDefinition implements Serializable {

        private static final long serialVersionUID = 1L;

        private String name;
        /**
         * Free text stored unchanged.
         */
        private String description;
        /**
         * Parameter schema as a nested map stored by reference, so changes to the map after build
         * show in the request.
         */
        private Map<String, Object> parameters;

        public FunctionDefinition() {
        }

        public static FunctionDefinitionBuilder builder() {
            return new FunctionDefinitionBuilder();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Map<String, Object> getParameters() {
            return parameters;
        }

        public void setParameters(Map<String, Object> parameters) {
            this.parameters = parameters;
        }

        public static class FunctionDefinitionBuilder {
            private String name;
            private String description;
            private Map<String, Object> parameters;

            public FunctionDefinitionBuilder name(String name) {
                this.name = name;
                return this;
            }

            public FunctionDefinitionBuilder description(String description) {
                this.description = description;
                return this;
            }

            public FunctionDefinitionBuilder parameters(Map<String, Object> parameters) {
                this.parameters = parameters;
                return this;
            }

            /**
             * Fills a new definition through its setters; the parameters map is shared, not
             * copied.
             */
            public FunctionDefinition build() {
                FunctionDefinition definition = new FunctionDefinition();
                definition.setName(name);
                definition.setDescription(description);
                definition.setParameters(parameters);
                return definition;
            }
        }
    }

    /**
     * 深度思考开关（enabled / disabled）
     */
    public static class Thinking implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Only field of the switch; nothing limits it to the two values named in the class
         * comment.
         */
        private String type;

        public Thinking() {
        }

        /**
         * Sets type directly without checking the string.
         */
        public Thinking(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
