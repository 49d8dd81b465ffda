/*
 * Handles one designer chat request and streams the AI reply to an SSE subscriber. pub parses the
 * JSON request and turns attached temp files into content parts: images become base64 data URLs,
 * known text types are inlined, and anything else is uploaded for a URL. It then resolves the
 * designer view by pageId, picks a model and system prompt, and runs a BpmnAgent over the page's
 * BpmnModel while relaying each streamed chunk. If the agent asks for a refresh, the IDE plugin is
 * notified and a refresh command is sent; a context-usage message and stream completion follow in
 * every case.
 */
package kd.bos.workflow.aimodeling.action;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.httpsse.service.rx.SSEPublisher;
import kd.bos.httpsse.service.rx.SSESubscriber;
import kd.bos.mvc.SessionManager;
import kd.bos.workflow.aimodeling.FlowContextExtractor;
import kd.bos.workflow.aimodeling.agent.AgentRequest;
import kd.bos.workflow.aimodeling.agent.AgentResponse;
import kd.bos.workflow.aimodeling.agent.BpmnAgent;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;
import kd.bos.workflow.aimodeling.function.impl.CreateFlowFunction;
import kd.bos.workflow.aimodeling.llm.client.GLM46VClient;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.session.SessionContext;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.component.WorkflowDesigner;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.WorkflowDesignerIDEPlugin;

/**
 * 工作流设计器 SSE 发布者
 * 用于接收前端请求并通过 SSE 流式返回 AI 处理结果
 */
public class WfDesignerSSEPublisher implements SSEPublisher<String> {

    /**
     * Lower-case extensions with their leading dot, compared by matchExtension against the
     * substring from the last dot.
     */
    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(
            Arrays.asList(".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp", ".svg"));

    private static final Set<String> TEXT_EXTENSIONS = new HashSet<>(
            Arrays.asList(".txt", ".md", ".csv", ".json", ".xml", ".log",
                    ".py", ".java", ".html", ".htm"));

    /**
     * 推送消息到 SSE 订阅者
     * @param data JSON格式的请求数据
     * @param subscriber SSE订阅者
     */
    @Override
    public void pub(String data, SSESubscriber<? super String> subscriber) {
        // The same manager is later marked as a request thread and supplies the view for pageId.
        SessionManager sm = SessionManager.getCurrent();

        Map<String, Object> messageMap = SerializationUtils.fromJsonString(data, Map.class);
        String message = (String) messageMap.get("message");
        String pageId = (String) messageMap.get("pageId");
        @SuppressWarnings("unchecked")
        List<String> filePaths = (List<String>) messageMap.get("filePaths");
        @SuppressWarnings("unchecked")
        List<String> fileNames = (List<String>) messageMap.get("fileNames");
        // 获取前端传递的模型选择
        String model = (String) messageMap.get("model");

        List<LLMRequest.ContentPart> contentParts = new ArrayList<>(8);
        Exception uploadError = null;

        // 处理文件：遍历 filePaths，按扩展名分类处理
        if (filePaths != null && !filePaths.isEmpty()) {
            TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            for (int idx = 0; idx < filePaths.size(); idx++) {
                String filePath = filePaths.get(idx);
                // The display name falls back to the last path segment when fileNames is shorter
                // than filePaths or holds null at this index; e.g. key "tmp/a/plan.PNG" with no
                // names gives "plan.PNG", which counts as an image because matching lower-cases
                // it.
                String originalName = (fileNames != null && idx < fileNames.size() && fileNames.get(idx) != null)
                        ? fileNames.get(idx) : extractFileName(filePath);
                // Image extensions are tested before text ones; a name matching neither set,
                // including one with no dot, goes to upload.
                if (isImageFile(originalName)) {
                    String imageBase64 = readTempFileAsBase64(tempFileCache, filePath);
                    if (imageBase64 != null) {
                        // The data URL carries the png media type whatever the image extension
                        // was.
                        String imageDataUrl = "data:image/png;base64," + imageBase64;
                        contentParts.add(LLMRequest.ContentPart.builder()
                                .type("image_url")
                                .data(new HashMap<String, Object>() {{
                                    put("url", imageDataUrl);
                                }})
                                .build());
                    }
                } else if (isTextFile(originalName)) {
                    // Text is decoded as UTF-8 and prefixed with a localized header formatted with
                    // the display name.
                    byte[] textBytes = readTempFileAsBytes(tempFileCache, filePath);
                    if (textBytes != null) {
                        String textContent = new String(textBytes, StandardCharsets.UTF_8);
                        contentParts.add(LLMRequest.ContentPart.builder()
                                .type("text")
                                .text(String.format(ResManager.loadKDString("【文件：%s】\n", "WfDesignerSSEPublisher_1", "bos-wf-formplugin", new Object[0]), originalName) + textContent)
                                .build());
                    }
                } else {
                    // 其他类型：通过 uploadFile 上传文件，获取文件 URL
                    byte[] bytes = readTempFileAsBytes(tempFileCache, filePath);
                    // In all three branches a file whose bytes can't be read is skipped, because
                    // the read helpers return null on any failure.
                    if (bytes != null) {
                        String name = originalName;
                        String fileUrl;
                        try {
                            BpmnAgentFactory factory = BpmnAgentFactory.getInstance();
                            // Uploads use the client registered under the vision-model key, the
                            // same key that is forced as provider below whenever files are
                            // present.
                            GLM46VClient client = (GLM46VClient) factory.getLlmClientFactory().getClient("glm-4.6v");
                            fileUrl = client.uploadFile(name, bytes);
                        } catch (Exception e) {
                            // The first upload failure stops the loop. The error is rethrown
                            // inside the try below, so the agent never runs and the error message
                            // is streamed as plain text.
                            uploadError = e;
                            break;
                        }
                        contentParts.add(LLMRequest.ContentPart.builder()
                                .type("file_url")
                                .data(new HashMap<String, Object>() {{
                                    put("url", fileUrl);
                                }})
                                .build());
                    }
                }
            }
        }

        // 构建文本消息
        if (StringUtils.isNotBlank(message)) {
            // The typed message is added after all file parts, so it comes last; a blank message
            // adds no part.
            contentParts.add(LLMRequest.ContentPart.builder()
                    .type("text")
                    .text(message)
                    .build());
        }

        // Declared outside the try so the finally block can count its length; it stays null if a
        // failure comes before it is built.
        String systemPrompt = null;

        try {
            if (uploadError != null) {
                throw uploadError;
            }
            sm.setRequestThread(true);
            IFormView formView = sm.getView(pageId);
            // The page must hold a control keyed "workflowdesigner"; its graph model supplies both
            // the BpmnModel the agent edits and the flow context for the prompt.
            WorkflowDesigner designer = (WorkflowDesigner) formView.getControl("workflowdesigner");
            GraphModel graphModel = designer.getGraphModel();
            // 获取 BpmnModel
            BpmnModel bpmnModel = graphModel.getBpmnModel();
            // 创建 AI 代理
            BpmnAgentFactory factory = BpmnAgentFactory.getInstance();

            // 选择模型：优先使用前端指定的模型
            String modelProvider;
            // Files override any requested model: e.g. model "x" with one file yields the vision
            // key, "x" with no files yields "x", and a blank model with no files yields "glm".
            boolean hasFiles = filePaths != null && !filePaths.isEmpty();
            if (hasFiles) {
                // 有文件时强制使用视觉模型
                modelProvider = "glm-4.6v";
            } else if (StringUtils.isNotBlank(model)) {
                // 使用前端指定的模型
                modelProvider = model;
            } else {
                // 默认使用 glm
                modelProvider = "glm";
            }

            // 构建 system prompt
            if (hasFiles) {
                // With files, the photo-to-flow prompt is used alone and no current flow context
                // is added.
                systemPrompt = factory.getPhotoToFlowPrompt();
            } else {
                String basePrompt = factory.getDefaultSystemPrompt();
                String flowContext = FlowContextExtractor.extract(graphModel);
                systemPrompt = buildSystemPrompt(basePrompt, flowContext);
            }

            BpmnAgent agent;
            // Only the file path gives the agent a tool list, holding a single CreateFlowFunction;
            // the other path uses the factory's one-argument create.
            if (hasFiles) {
                agent = factory.create(
                    systemPrompt,
                    Collections.singletonList(new CreateFlowFunction())
                );
            } else {
                agent = factory.create(systemPrompt);
            }

            // 创建请求
            AgentRequest agentRequest = AgentRequest.builder()
                    .setSessionId(formView.getPageId())
                    .setUserMessage(message)
                    .setModelProvider(modelProvider)
                    .setBpmnModel(bpmnModel)
                    .setUserContentParts(contentParts.isEmpty() ? null : contentParts)
                    .build();

            // 流式处理并返回结果
            AgentResponse response = agent.streamUserRequest(
                agentRequest,
                content -> {
                    // reasoning、tool_gen、tool_name 消息原样发送，tool_args 消息不发送，其余包装成 JSON
                    if (!content.startsWith("{\"reasoning\":") &&
                        !content.startsWith("{\"tool_gen\":") &&
                        !content.startsWith("{\"tool_name\":")) {
                        // Prefix checks are literal startsWith, so "{"tool_args":{...}}" is
                        // dropped while "Hello" is sent as {"message":"Hello"}; JSON with a space
                        // after the brace counts as plain text and is wrapped.
                        if (!content.startsWith("{\"tool_args\":")) {
                            // 包装成 JSON 确保前端能正确解析
                            Map<String, Object> chunk = new HashMap<>(4);
                            chunk.put("message", content);
                            subscriber.onNext(SerializationUtils.toJsonString(chunk));
                        }
                    } else {
                        subscriber.onNext(content);
                    }
                },
                msg -> {
                    // 直接转发给前端
                    subscriber.onNext(msg);
                }
            );

            // 如果响应包含用户请求消息，推送给前端
            if ("request_user".equals(response.getFinishReason()) && StringUtils.isNotBlank(response.getMessage())) {
                // Sent only when the agent stops with finish reason request_user and has non-blank
                // text for the user.
                Map<String, Object> requestUserMsg = new HashMap<>(4);
                requestUserMsg.put("type", "request_user");
                requestUserMsg.put("message", response.getMessage());
                subscriber.onNext(SerializationUtils.toJsonString(requestUserMsg));
            }

            if (response.isRefreshCtr()) {
                // Runs only after streaming has ended: the IDE plugin receives the request's
                // model, then the client is told to invoke refreshControl.
                FormViewPluginProxy proxy = formView.getService(FormViewPluginProxy.class);
                WorkflowDesignerIDEPlugin idePlugin = (WorkflowDesignerIDEPlugin) proxy.getPlugin(WorkflowDesignerIDEPlugin.class.getName());
                idePlugin.afterModeing(agentRequest.getBpmnModel());
                Map<String, Object> result = new HashMap<>(4);
                result.put("status", true);
                result.put("action", "invoke");
                result.put("actionName", "refreshControl");
                subscriber.onNext(SerializationUtils.toJsonString(result));
            }
        } catch (Exception e) {
            // 错误时也返回纯文本
            subscriber.onNext(e.getMessage());
        } finally {
            // 无论成功还是异常，都发送上下文使用信息
            long contextCharCount = 0;
            long estimatedTokens = 0;
            // The reported ceiling is a fixed 128000, not read from the chosen model.
            long totalTokens = 128000;
            // Any failure while counting is swallowed, so the usage message and onComplete still
            // go out; estimatedTokens then stays 0.
            try {
                if (systemPrompt != null) {
                    contextCharCount += systemPrompt.length();
                }
                // Session history is looked up by the request's pageId; only message text and text
                // parts are counted, so image and file parts add nothing.
                SessionContext finalCtx = BpmnAgentFactory.getInstance()
                        .getSessionManager().getSession(pageId);
                if (finalCtx != null) {
                    List<LLMRequest.Message> history = finalCtx.getMessageHistory();
                    if (history != null) {
                        for (LLMRequest.Message msg : history) {
                            if (msg.getContent() != null) {
                                contextCharCount += msg.getContent().length();
                            }
                            if (msg.getContentParts() != null) {
                                for (LLMRequest.ContentPart part : msg.getContentParts()) {
                                    if (part.getText() != null) {
                                        contextCharCount += part.getText().length();
                                    }
                                }
                            }
                        }
                    }
                }
                // One token per three characters, at least one when any text exists: 10 chars
                // gives 3, 2 chars gives 1, 0 chars gives 0.
                estimatedTokens = contextCharCount > 0 ? Math.max(1, contextCharCount / 3) : 0;
            } catch (Exception ignored) {
            }

            Map<String, Object> contextUsageMsg = new HashMap<>(4);
            contextUsageMsg.put("context_usage", true);
            contextUsageMsg.put("used", estimatedTokens);
            contextUsageMsg.put("total", totalTokens);
            contextUsageMsg.put("charCount", contextCharCount);
            subscriber.onNext(SerializationUtils.toJsonString(contextUsageMsg));

            // 完成流
            subscriber.onComplete();
        }
    }

    /**
     * 构建系统提示词
     */
    private String buildSystemPrompt(String basePrompt, String projectContext) {
        // Joins the two parts with no separator. A null or empty part is left out, so if both are
        // missing the result is an empty string.
        StringBuilder sb = new StringBuilder();
        if (basePrompt != null && !basePrompt.isEmpty()) {
            sb.append(basePrompt);
        }

        if (projectContext != null && !projectContext.isEmpty()) {
            sb.append(projectContext);
        }

        return sb.toString();
    }

    /**
     * 从 TempFileCache 读取文件内容并返回 Base64
     */
    private String readTempFileAsBase64(TempFileCache tempFileCache, String fileKey) {
        // Null from the byte reader passes straight through, so callers see missing and unreadable
        // files the same way.
        byte[] fileData = readTempFileAsBytes(tempFileCache, fileKey);
        if (fileData == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(fileData);
    }

    /**
     * 从 TempFileCache 读取文件内容并返回字节数组
     */
    private byte[] readTempFileAsBytes(TempFileCache tempFileCache, String fileKey) {
        // try-with-resources closes the stream on every path, and any exception while opening or
        // reading becomes null instead of propagating into pub.
        try (InputStream inputStream = tempFileCache.getInputStream(fileKey)) {
            if (inputStream == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in 4 KB chunks until read returns -1, so the whole file is buffered in memory
            // whatever its size.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isImageFile(String fileName) {
        return matchExtension(fileName, IMAGE_EXTENSIONS);
    }

    private boolean isTextFile(String fileName) {
        return matchExtension(fileName, TEXT_EXTENSIONS);
    }

    private boolean matchExtension(String fileName, Set<String> extensions) {
        if (fileName == null) {
            return false;
        }
        String lower = fileName.toLowerCase();
        // Only the last dot counts: "a.tar.gz" tests ".gz", and "notes." tests ".", which matches
        // neither set.
        int dotIndex = lower.lastIndexOf('.');
        if (dotIndex < 0) {
            return false;
        }
        return extensions.contains(lower.substring(dotIndex));
    }

    private String extractFileName(String fileKey) {
        if (fileKey == null) {
            return "file";
        }
        // Takes whichever separator appears later, so both slash styles work; e.g. "dir\sub/x.txt"
        // gives "x.txt", and a key with no separator is returned whole.
        int lastSlash = Math.max(fileKey.lastIndexOf('/'), fileKey.lastIndexOf('\\'));
        return lastSlash >= 0 ? fileKey.substring(lastSlash + 1) : fileKey;
    }
}
