/*
 * Tracks an ExecutionPlan's progress. It renders the plan and its current step into text snippets,
 * moves the current step through its statuses, and pushes each change as a JSON event through the
 * supplied sender. Every status method acts on whatever step the plan reports as current, so the
 * order of calls decides which step changes; markCurrentStepDone also asks the plan to advance.
 * Each function call is recorded in a set kept for the tracker's lifetime and in the current
 * step's hit flag, and shouldAdvanceCurrentStep reads both.
 */
package kd.bos.workflow.aimodeling.plan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PlanProgressTracker {
    private static final Log logger = LogFactory.getLog(PlanProgressTracker.class);
    private final ExecutionPlan plan;
    private final Consumer<String> rawSender;
    /**
     * Holds every function name passed to recordExpectedFunctionHit, across all steps. Nothing
     * here removes entries, so a call made during an earlier step can still satisfy a later step's
     * expectations.
     */
    private final Set<String> allCalledFunctions = new HashSet<>(32);

    public PlanProgressTracker(ExecutionPlan plan, Consumer<String> rawSender) {
        this.plan = plan;
        this.rawSender = rawSender;
    }

    /**
     * Returns empty text when there is no plan. Otherwise it builds a header with the goal, one
     * line per step marked by its status, and a focus block only when the current step is RUNNING.
     */
    public String buildPlanContextSnippet() {
        if (this.plan == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(ResManager.loadKDString("\n\n=== 当前执行计划 ===\n目标: %1$s\n步骤列表:\n", "PlanProgressTracker_1", "bos-wf-formplugin", new Object[0]), this.plan.getGoal()));
        List<PlanStep> steps = this.plan.getSteps();
        for (int i = 0; i < steps.size(); i++) {
            PlanStep step = steps.get(i);
            String prefix;
            String suffix = "";
            // Maps each status to a marker and a localized tag. PENDING, and any other value,
            // falls to the default: an empty box with no tag. With the default pattern, a DONE
            // step s1 titled Fetch renders as " [x] s1 Fetch (DONE)".
            switch (step.getStatus()) {
                case DONE:
                    prefix = " [x]";
                    suffix = ResManager.loadKDString(" (DONE)", "PlanProgressTracker_4", "bos-wf-formplugin", new Object[0]);
                    break;
                case RUNNING:
                    prefix = " [>]";
                    suffix = ResManager.loadKDString(" (当前)", "PlanProgressTracker_5", "bos-wf-formplugin", new Object[0]);
                    break;
                case FAILED:
                    prefix = " [!]";
                    suffix = ResManager.loadKDString(" (FAILED)", "PlanProgressTracker_6", "bos-wf-formplugin", new Object[0]);
                    break;
                case SKIPPED:
                    prefix = " [-]";
                    suffix = ResManager.loadKDString(" (SKIPPED)", "PlanProgressTracker_7", "bos-wf-formplugin", new Object[0]);
                    break;
                case WAITING_USER:
                    prefix = " [?]";
                    suffix = ResManager.loadKDString(" (等待用户)", "PlanProgressTracker_8", "bos-wf-formplugin", new Object[0]);
                    break;
                default:
                    prefix = " [ ]";
                    break;
            }
            sb.append(String.format(ResManager.loadKDString("%1$s %2$s %3$s%4$s\n", "PlanProgressTracker_9", "bos-wf-formplugin", new Object[0]), new Object[]{prefix, step.getId(), step.getTitle(), suffix}));
        }
        PlanStep current = this.plan.getCurrentStep();
        if (current != null && current.getStatus() == PlanStepStatus.RUNNING) {
            sb.append(String.format(ResManager.loadKDString("\n=== 当前聚焦 ===\n请优先完成 %1$s：%2$s\n要求：\n", "PlanProgressTracker_10", "bos-wf-formplugin", new Object[0]), current.getId(), current.getDescription()));
            // The expected list is formatted by List.toString, for example [a, b]. The line is
            // skipped when the list is null or empty.
            if (current.getExpectedFunctions() != null && !current.getExpectedFunctions().isEmpty()) {
                sb.append(String.format(ResManager.loadKDString("- 优先使用下列候选工具：%1$s\n", "PlanProgressTracker_13", "bos-wf-formplugin", new Object[0]), current.getExpectedFunctions()));
            }
            sb.append(ResManager.loadKDString("- 仅当当前步骤完全完成后才推进到下一步骤。\n- 所有步骤完成后，再给用户最终总结。\n", "PlanProgressTracker_14", "bos-wf-formplugin", new Object[0]));
        }
        return sb.toString();
    }

    /**
     * Builds a hint naming the current step and the function whose interrupted call should be
     * repeated with the user's latest reply. It returns empty text when no step is current and
     * leaves the step's status unchanged.
     */
    public String buildResumeSnippet(String lastInterruptedFunction) {
        PlanStep current = this.plan.getCurrentStep();
        if (current == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(ResManager.loadKDString("\n\n=== 恢复执行提示 ===\n上一轮你在执行 %1$s（%2$s）时调用了 %3$s 等待用户交互。\n用户已经完成交互，最新一条 user 消息是其反馈。请据此参数再次调用 %3$s 完成该步骤，然后继续后续步骤。\n", "PlanProgressTracker_16", "bos-wf-formplugin", new Object[0]), current.getId(), current.getTitle(), lastInterruptedFunction));
        return sb.toString();
    }

    public void markCurrentStepRunning() {
        PlanStep current = this.plan.getCurrentStep();
        // Only a PENDING step is promoted, so repeated calls send the start event once and never
        // overwrite WAITING_USER, FAILED or DONE.
        if (current != null && current.getStatus() == PlanStepStatus.PENDING) {
            current.setStatus(PlanStepStatus.RUNNING);
            this.plan.setStatus(PlanStatus.IN_PROGRESS);
            sendPlanStepStartEvent(current);
        }
    }

    public void markCurrentStepDone(String resultSummary) {
        PlanStep current = this.plan.getCurrentStep();
        // Any current status is overwritten with DONE. The summary is set and the done event sent
        // before advancing, so the event describes the finished step; completion is checked only
        // after the plan has moved on.
        if (current != null) {
            current.setStatus(PlanStepStatus.DONE);
            current.setResultSummary(resultSummary);
            sendPlanStepDoneEvent(current);
            this.plan.advanceToNextStep();
            if (this.plan.isAllDone()) {
                sendPlanCompletedEvent();
            }
        }
    }

    public void markCurrentStepWaitingUser(PendingInteraction interaction) {
        PlanStep current = this.plan.getCurrentStep();
        if (current != null) {
            current.setStatus(PlanStepStatus.WAITING_USER);
            current.setPendingInteraction(interaction);
            this.plan.setStatus(PlanStatus.WAITING_USER);
            sendPlanWaitingUserEvent(current);
        }
    }

    public void markCurrentStepFailed(String reason) {
        PlanStep current = this.plan.getCurrentStep();
        if (current != null) {
            // The failure reason is kept in the step's result summary and the whole plan is marked
            // FAILED. The plan is not advanced, so the failed step stays current.
            current.setStatus(PlanStepStatus.FAILED);
            current.setResultSummary(reason);
            this.plan.setStatus(PlanStatus.FAILED);
            sendPlanStepFailedEvent(current, reason);
        }
    }

    public void resumeCurrentStep() {
        PlanStep current = this.plan.getCurrentStep();
        // Only a WAITING_USER step resumes. Its pending interaction is cleared and, unlike the
        // other transitions, no event is sent.
        if (current != null && current.getStatus() == PlanStepStatus.WAITING_USER) {
            current.setStatus(PlanStepStatus.RUNNING);
            current.setPendingInteraction(null);
            this.plan.setStatus(PlanStatus.IN_PROGRESS);
        }
    }

    /**
     * The name goes into the lifetime set before the current step is checked, so the call is
     * remembered even when no step is current or the name matches none of the expected functions.
     */
    public void recordExpectedFunctionHit(String functionName) {
        this.allCalledFunctions.add(functionName);
        PlanStep current = this.plan.getCurrentStep();
        if (current != null && current.matchesExpectedFunction(functionName)) {
            current.setExpectedFunctionHit(true);
        }
    }

    /**
     * Returns true when the current step's flag is set, or when any of its expected functions is
     * already in the lifetime set; the second case also sets the flag so later checks return
     * early. For example, a step expecting [x] returns true at once if x was called during a
     * previous step. Returns false when no step is current.
     */
    public boolean shouldAdvanceCurrentStep() {
        PlanStep current = this.plan.getCurrentStep();
        if (current == null) {
            return false;
        }
        if (current.isExpectedFunctionHit()) {
            return true;
        }
        if (current.getExpectedFunctions() != null) {
            for (String fn : current.getExpectedFunctions()) {
                if (this.allCalledFunctions.contains(fn)) {
                    current.setExpectedFunctionHit(true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears only the flag; the lifetime set keeps its names. shouldAdvanceCurrentStep can
     * therefore set the flag again if an expected function was called earlier.
     */
    public void resetCurrentStepHit() {
        PlanStep current = this.plan.getCurrentStep();
        if (current != null) {
            current.setExpectedFunctionHit(false);
        }
    }

    private void sendPlanStepStartEvent(PlanStep step) {
        Map<String, Object> data = buildStepEventData(step);
        sendEvent("plan_step_start", data);
    }

    private void sendPlanStepDoneEvent(PlanStep step) {
        Map<String, Object> data = buildStepEventData(step);
        data.put("resultSummary", step.getResultSummary());
        sendEvent("plan_step_done", data);
    }

    private void sendPlanStepFailedEvent(PlanStep step, String reason) {
        Map<String, Object> data = buildStepEventData(step);
        data.put("reason", reason);
        sendEvent("plan_step_failed", data);
    }

    private void sendPlanWaitingUserEvent(PlanStep step) {
        Map<String, Object> data = buildStepEventData(step);
        if (step.getPendingInteraction() != null) {
            Map<String, Object> interaction = new HashMap<>(4);
            // The event carries only the interaction's function name, card type and prompt.
            interaction.put("functionName", step.getPendingInteraction().getFunctionName());
            interaction.put("cardType", step.getPendingInteraction().getCardType());
            interaction.put("prompt", step.getPendingInteraction().getPrompt());
            data.put("pendingInteraction", interaction);
        }
        sendEvent("plan_waiting_user", data);
    }

    /**
     * Sent when isAllDone reports true after a step finishes. It carries the plan id and step
     * count but no step fields.
     */
    private void sendPlanCompletedEvent() {
        Map<String, Object> data = new HashMap<>(4);
        data.put("totalSteps", this.plan.getTotalSteps());
        data.put("planId", this.plan.getPlanId());
        sendEvent("plan_completed", data);
    }

    private Map<String, Object> buildStepEventData(PlanStep step) {
        Map<String, Object> data = new HashMap<>(4);
        data.put("stepId", step.getId());
        data.put("title", step.getTitle());
        return data;
    }

    /**
     * Puts the type key first and then the data, so a data key named type would replace it; none
     * of the builders here use that key. Without a sender, events are dropped. Any serialization
     * or send failure is logged as a warning instead of thrown, so a state change never fails
     * because of its event.
     */
    private void sendEvent(String type, Map<String, Object> data) {
        if (this.rawSender == null) {
            return;
        }
        try {
            Map<String, Object> event = new HashMap<>(8);
            event.put("type", type);
            event.putAll(data);
            this.rawSender.accept(SerializationUtils.toJsonString(event));
        } catch (Exception e) {
            logger.warn("Failed to send plan event [" + type + "]: " + e.getMessage());
        }
    }
}
