/*
 * Builds the map structures for participant cards and their buttons, and serializes a finished
 * card to JSON for sending. buildGuideCard produces a card with one button, and buildSelectionCard
 * assembles a card from sections and actions supplied by the caller. buildFormOpeningAction and
 * buildGuideAction each return a single action the caller can place in that actions list. sendCard
 * wraps any of these cards and hands the JSON string to a caller-supplied consumer. Every button
 * is a customEvent whose eventData carries nodeId and nodeName, and no method keeps state between
 * calls.
 */
package kd.bos.workflow.aimodeling.function.impl.participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * 组装参与人卡片 JSON。
 * <p>
 * 负责构建引导卡片（1级）、选择卡片（2级）和消息发送。
 * 不涉及任何业务逻辑判断（哪些参与人不存在、哪些需要选择等），这些由调用方向本类提供。
 * </p>
 */
public class CardBuilder {

    /**
     * 构建引导卡片（设置参与人按钮）。
     *
     * @param nodeId    节点ID
     * @param nodeName  节点名称
     * @param scenario  场景标识（可为 null）
     * @return 卡片数据 Map，可直接传给 sendCard
     */
    public static Map<String, Object> buildGuideCard(String nodeId, String nodeName, String scenario) {
        // LinkedHashMap keeps keys in the order they are put, so the card's fields iterate as
        // title, subtitle, scenario, layout, actions.
        Map<String, Object> card = new LinkedHashMap<>(4);
        card.put("title", ResManager.loadKDString("设置参与人", "CardBuilder_1", "bos-wf-formplugin", new Object[0]));
        // The subtitle is omitted for a null or empty node name, while eventData below still
        // records nodeName even when it is null.
        if (nodeName != null && !nodeName.isEmpty()) {
            card.put("subtitle", String.format(ResManager.loadKDString("节点：%s", "CardBuilder_2", "bos-wf-formplugin", new Object[0]), nodeName));
        }
        if (scenario != null && !scenario.isEmpty()) {
            card.put("scenario", scenario);
        }
        card.put("layout", "vertical");

        List<Map<String, Object>> actions = new ArrayList<>(4);
        Map<String, Object> action = new LinkedHashMap<>(4);
        action.put("label", ResManager.loadKDString("设置参与人", "CardBuilder_3", "bos-wf-formplugin", new Object[0]));
        action.put("actionType", "customEvent");
        // Clicking fires setParticipant, the same event name buildGuideAction uses, with the node
        // identifiers as payload.
        action.put("eventName", "setParticipant");

        Map<String, Object> eventData = new LinkedHashMap<>(4);
        eventData.put("nodeId", nodeId);
        eventData.put("nodeName", nodeName);
        action.put("eventData", eventData);

        actions.add(action);
        card.put("actions", actions);
        return card;
    }

    /**
     * 构建选择卡片（2级）。
     *
     * @param nodeId               节点ID
     * @param nodeName             节点名称
     * @param scenario             场景标识（可为 null）
     * @param sections             卡片选择区域列表
     * @param actions              卡片按钮列表
     * @param resolvedItems        已确定的项列表（传递给确定按钮事件数据）
     * @param pendingFollowUpItems 待补充信息项列表（传递给确定按钮事件数据）
     * @param notFoundMessages     参与人无法确定的消息列表（可为 null）
     * @return 卡片数据 Map，可直接传给 sendCard
     */
    public static Map<String, Object> buildSelectionCard(String nodeId, String nodeName, String scenario,
                                                          List<Map<String, Object>> sections,
                                                          List<Map<String, Object>> actions,
                                                          List<Map<String, Object>> resolvedItems,
                                                          List<Map<String, Object>> pendingFollowUpItems,
                                                          List<String> notFoundMessages) {
        Map<String, Object> card = new LinkedHashMap<>(4);
        // The title depends on whether any participants could not be determined; see
        // buildCardTitle.
        card.put("title", buildCardTitle(notFoundMessages));
        if (nodeName != null && !nodeName.isEmpty()) {
            card.put("subtitle", String.format(ResManager.loadKDString("节点：%s", "CardBuilder_2", "bos-wf-formplugin", new Object[0]), nodeName));
        }
        if (scenario != null && !scenario.isEmpty()) {
            card.put("scenario", scenario);
        }
        card.put("layout", "vertical");

        // Null and empty lists are treated alike, so neither key is written for them.
        boolean hasSections = sections != null && !sections.isEmpty();
        boolean hasActions = actions != null && !actions.isEmpty();

        if (hasSections) {
            card.put("selectable", true);
            card.put("sections", sections);
        }
        if (hasActions) {
            card.put("actions", actions);
        }

        // The confirm button is added only when the card has something to choose or click; a card
        // with neither carries only title, layout and the optional subtitle and scenario.
        if (hasSections || hasActions) {
            Map<String, Object> confirmAction = new LinkedHashMap<>(4);
            confirmAction.put("label", ResManager.loadKDString("确定", "CardBuilder_4", "bos-wf-formplugin", new Object[0]));
            confirmAction.put("actionType", "customEvent");
            confirmAction.put("eventName", "confirmSetParticipant");
            Map<String, Object> confirmEventData = new LinkedHashMap<>(4);
            confirmEventData.put("nodeId", nodeId);
            confirmEventData.put("nodeName", nodeName);
            // Resolved and pending lists are attached only when non-empty, so the confirm event
            // data has no such key rather than an empty array.
            if (resolvedItems != null && !resolvedItems.isEmpty()) {
                confirmEventData.put("resolvedItems", resolvedItems);
            }
            if (pendingFollowUpItems != null && !pendingFollowUpItems.isEmpty()) {
                confirmEventData.put("pendingFollowUpItems", pendingFollowUpItems);
            }
            confirmAction.put("eventData", confirmEventData);
            card.put("confirmAction", confirmAction);
        }

        return card;
    }

    /**
     * 构建打开组织过滤维度表单的卡片动作。
     */
    public static Map<String, Object> buildFormOpeningAction(String description,
                                                             String nodeId,
                                                             String nodeName,
                                                             String type,
                                                             String roleId,
                                                             String roleNumber,
                                                             String roleName) {
        // Every eventData key is written even when its value is null, and description becomes the
        // button label as given.
        Map<String, Object> action = new LinkedHashMap<>(4);
        action.put("label", description);
        action.put("actionType", "customEvent");
        action.put("eventName", "openOrgFilterDimensions");

        Map<String, Object> eventData = new LinkedHashMap<>(4);
        eventData.put("nodeId", nodeId);
        eventData.put("nodeName", nodeName);
        eventData.put("type", type);
        eventData.put("roleId", roleId);
        eventData.put("roleNumber", roleNumber);
        eventData.put("roleName", roleName);
        action.put("eventData", eventData);
        return action;
    }

    /**
     * 构建「手动设置其他参与人」按钮动作，点击后触发 setParticipant 事件。
     */
    public static Map<String, Object> buildGuideAction(String nodeId, String nodeName) {
        // Same event name and payload keys as the guide card's button, differing only in the label
        // text.
        Map<String, Object> action = new LinkedHashMap<>(4);
        action.put("label", ResManager.loadKDString("手动设置其他参与人", "CardBuilder_5", "bos-wf-formplugin", new Object[0]));
        action.put("actionType", "customEvent");
        action.put("eventName", "setParticipant");

        Map<String, Object> eventData = new LinkedHashMap<>(4);
        eventData.put("nodeId", nodeId);
        eventData.put("nodeName", nodeName);
        action.put("eventData", eventData);
        return action;
    }

    /**
     * 发送卡片消息。
     *
     * @param card      卡片数据 Map
     * @param rawSender 发送 raw JSON 消息的消费者
     */
    public static void sendCard(Map<String, Object> card, Consumer<String> rawSender) {
        // Without a sender nothing is serialized or sent, and no error is raised.
        if (rawSender == null) {
            return;
        }
        // The card is nested under a card key beside type set to card, giving
        // {"type":"card","card":{...}} once serialized.
        Map<String, Object> cardWrapper = new HashMap<>(4);
        cardWrapper.put("type", "card");
        cardWrapper.put("card", card);
        rawSender.accept(SerializationUtils.toJsonString(cardWrapper));
    }

    private static String buildCardTitle(List<String> notFoundMessages) {
        // With no messages the title is the plain confirmation prompt; otherwise the messages are
        // joined with a full-width semicolon and put into the longer prompt's single placeholder,
        // e.g. ["A", "B"] becomes A；B.
        if (notFoundMessages == null || notFoundMessages.isEmpty()) {
            return ResManager.loadKDString("以下参与人需要您确认：", "CardBuilder_6", "bos-wf-formplugin", new Object[0]);
        }
        return String.format(ResManager.loadKDString("以下参与人需要您确认：\n%s，请手动设置", "CardBuilder_7", "bos-wf-formplugin", new Object[0]), String.join("；", notFoundMessages));
    }
}
