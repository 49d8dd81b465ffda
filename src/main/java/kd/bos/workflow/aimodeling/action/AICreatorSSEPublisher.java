/*
 * Runs one AI parse of a process description and streams its progress over Server-Sent Events. pub
 * reads the description from the JSON request and pushes three stage messages (analyzing,
 * calling_llm, completing) around a call to a creator agent. It forwards each streamed token as it
 * arrives, then sends one aiParseResult event carrying either the parsed basicInfo, nodes and
 * edges or a failure message. The stageSender and chunkHandler lambdas share the subscriber and
 * catch their own push errors, so a failed push is only logged. The subscriber is completed in a
 * finally block whether parsing succeeded, returned null or threw.
 */
package kd.bos.workflow.aimodeling.action;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.httpsse.service.rx.SSEPublisher;
import kd.bos.httpsse.service.rx.SSESubscriber;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;
import kd.bos.workflow.aimodeling.agent.BpmnCreatorAgent;

/**
 * AI 创建模式 SSE 发布者
 * <p>
 * 接收流程描述文本，调用 AI 解析后通过 SSE 推送结构化结果前端。 同时推送阶段进度消息，前端可用于展示"正在分析您的需求"等提示。
 */
public class AICreatorSSEPublisher implements SSEPublisher<String> {

    private static final Log logger = LogFactory.getLog(AICreatorSSEPublisher.class);

    @Override
    public void pub(String json, SSESubscriber<? super String> subscriber) {
        // The session manager is fetched before the try block and marked as a request thread
        // inside it.
        SessionManager sm = SessionManager.getCurrent();

        // The request body is read as a JSON object, and its description value is passed to the
        // agent as is.
        Map<String, Object> data = (Map<String, Object>)SerializationUtils.fromJsonString(json, Map.class);
        String description = (String)data.get("description");
        String pageId = (String)data.get("pageId");

        try {

            sm.setRequestThread(true);

            // 安全推送阶段进度
            Consumer<String> stageSender = stageJson -> {
                // Wraps onNext so that a failed push is logged as a warning instead of escaping
                // into pub.
                try {
                    subscriber.onNext(stageJson);
                } catch (Exception e) {
                    logger.warn(ResManager.loadKDString("AICreatorSSEPublisher: 推送进度异常",
                        "AICreatorSSEPublisher_6", "bos-wf-formplugin"), e);
                }
            };

            // 定义 token handler：将每个 token 作为 SSE 消息推送给前端
            Consumer<String> chunkHandler = token -> {
                try {
                    // Tokens that already start with a reasoning JSON object are forwarded
                    // untouched. Any other token is wrapped, so the token "abc" is sent as
                    // {"message":"abc"}.
                    if(token.startsWith("{\"reasoning\":")) {
                        subscriber.onNext(token);
                    } else {
                        Map<String, Object> chunk = new HashMap<>(4);
                        chunk.put("message", token);
                        subscriber.onNext(SerializationUtils.toJsonString(chunk));
                    }
                } catch (Exception e) {
                    logger.warn(
                        ResManager.loadKDString("AICreatorSSEPublisher: 推送 token 异常", "AICreatorSSEPublisher_7",
                            "bos-wf-formplugin"),
                        e);
                }
            };

            // 阶段 1：分析需求
            pushStage(stageSender, "analyzing",
                ResManager.loadKDString("正在理解您的需求...", "AICreatorSSEPublisher_1", "bos-wf-formplugin"));

            BpmnCreatorAgent agent = BpmnAgentFactory.getInstance().createCreatorAgent();

            // 阶段 2：调用 AI
            pushStage(stageSender, "calling_llm",
                ResManager.loadKDString("AI 正在分析流程结构...", "AICreatorSSEPublisher_2", "bos-wf-formplugin"));

            // The agent receives both handlers, so it can push tokens and its own stage messages
            // while this call runs.
            JSONObject creatorResult =
                agent.parseDescription(description, null, null,
                    chunkHandler, stageSender);

            // 阶段 3：解析结果，标记完成
            pushStage(stageSender, "completing",
                ResManager.loadKDString("正在生成最终结果...", "AICreatorSSEPublisher_3", "bos-wf-formplugin"));

            // The true argument makes fastjson keep insertion order, so eventName is serialized
            // first.
            JSONObject result = new JSONObject(true);
            result.put("eventName", "aiParseResult");

            // A null agent result is reported to the client as success false with a prompt to
            // rephrase, not as an exception.
            if (creatorResult != null) {
                result.put("success", true);
                result.put("basicInfo", creatorResult.getJSONObject("basicInfo"));
                result.put("nodes", creatorResult.getJSONArray("nodes"));
                result.put("edges", creatorResult.getJSONArray("edges"));
                logger.info(ResManager.loadKDString("AICreatorSSEPublisher: AI 解析成功",
                    "AICreatorSSEPublisher_8", "bos-wf-formplugin"));
            } else {
                result.put("success", false);
                result.put("message",
                    ResManager.loadKDString("AI 解析失败，请重新描述您的需求。", "AICreatorSSEPublisher_4", "bos-wf-formplugin"));
                logger.warn(ResManager.loadKDString("AICreatorSSEPublisher: AI 解析返回空结果",
                    "AICreatorSSEPublisher_9", "bos-wf-formplugin"));
            }

            // 安全推送最终结果
            stageSender.accept(result.toJSONString());

        } catch (Exception e) {
            // Reached when agent creation, parsing or result building throws; the client still
            // receives an aiParseResult event with success false. A failed push of the final
            // result does not land here, because stageSender already catches and logs it.
            logger.error(ResManager.loadKDString("AICreatorSSEPublisher: AI 解析异常",
                "AICreatorSSEPublisher_10", "bos-wf-formplugin"), e);
            try {
                JSONObject error = new JSONObject(true);
                error.put("eventName", "aiParseResult");
                error.put("success", false);
                error.put("message",
                    ResManager.loadKDString("解析过程中发生异常，请重试。", "AICreatorSSEPublisher_5", "bos-wf-formplugin"));
                // Sent directly rather than through stageSender, so a failure here falls to the
                // inner catch below.
                subscriber.onNext(error.toJSONString());
            } catch (Exception ex) {
                logger.error(ResManager.loadKDString("AICreatorSSEPublisher: 推送错误信息失败",
                    "AICreatorSSEPublisher_11", "bos-wf-formplugin"), ex);
            }
        } finally {
            // Runs on every path through the try, so the stream is closed even after an error
            // event has been sent.
            subscriber.onComplete();
        }
    }

    /**
     * 推送阶段进度消息到前端
     */
    private void pushStage(Consumer<String> sender, String stage, String message) {
        // The try also covers building the JSON, so a stage push cannot abort pub. For example,
        // pushStage(sender, "analyzing", msg) sends {"stage":"analyzing","message":msg}.
        try {
            JSONObject stageData = new JSONObject(true);
            stageData.put("stage", stage);
            stageData.put("message", message);
            sender.accept(stageData.toJSONString());
        } catch (Exception e) {
            logger.warn(ResManager.loadKDString("AICreatorSSEPublisher: 推送阶段进度异常",
                "AICreatorSSEPublisher_12", "bos-wf-formplugin"), e);
        }
    }
}
