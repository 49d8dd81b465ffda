/*
 * Tracks progress through an ordered list of PlanStep objects using a single index and a
 * PlanStatus. Callers read getCurrentStep, do the work, then call advanceToNextStep. The index
 * only moves forward here, and moving past the last step sets status to COMPLETED. Derived getters
 * carry JSONField(serialize = false), so fastjson stores only the real fields and the derived
 * values are recomputed after the plan is read back.
 */
package kd.bos.workflow.aimodeling.plan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 执行计划：目标、有序步骤与当前步骤位置。
 * Kept as a bean so fastjson can store it inside SessionContext.
 */
public class ExecutionPlan implements Serializable {

    private static final long serialVersionUID = 1L;

    private String planId;
    private String goal;
    private List<PlanStep> steps;
    private int currentStepIndex;
    private PlanStatus status;

    /**
     * No-argument constructor used when fastjson rebuilds a plan. planId stays null until filled
     * from the stored JSON, unlike the other constructor, which makes a fresh random id.
     */
    public ExecutionPlan() {
        this.steps = new ArrayList<>(8);
        this.status = PlanStatus.NOT_STARTED;
    }

    public ExecutionPlan(String goal, List<PlanStep> steps) {
        this.planId = UUID.randomUUID().toString();
        this.goal = goal;
        // A null step list becomes an empty one. getTotalSteps is then 0, so isAllDone is already
        // true at index 0 while status stays NOT_STARTED.
        this.steps = steps != null ? steps : new ArrayList<>(8);
        this.currentStepIndex = 0;
        this.status = PlanStatus.NOT_STARTED;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public List<PlanStep> getSteps() {
        return steps;
    }

    /**
     * Replacing the steps does not reset currentStepIndex or status. For example, with 3 steps and
     * index 2, setting a 1-step list makes getCurrentStep return null.
     */
    public void setSteps(List<PlanStep> steps) {
        this.steps = steps;
    }

    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    public void setCurrentStepIndex(int currentStepIndex) {
        this.currentStepIndex = currentStepIndex;
    }

    public PlanStatus getStatus() {
        return status;
    }

    public void setStatus(PlanStatus status) {
        this.status = status;
    }

    @JSONField(serialize = false)
    public int getTotalSteps() {
        return steps != null ? steps.size() : 0;
    }

    /**
     * The step at the current index, or null once every step has been passed.
     */
    @JSONField(serialize = false)
    public PlanStep getCurrentStep() {
        // Guards the index in both directions, so a negative value set through setCurrentStepIndex
        // returns null rather than throwing.
        if (steps == null || currentStepIndex < 0 || currentStepIndex >= steps.size()) {
            return null;
        }
        return steps.get(currentStepIndex);
    }

    /**
     * Moves to the next step; passing the last one completes the plan.
     */
    public void advanceToNextStep() {
        // There is no upper bound, so calling this again after completion keeps raising the index
        // while status stays COMPLETED. With 2 steps, index 0 becomes 1 with status unchanged; the
        // next call makes it 2, which equals the total and marks COMPLETED.
        currentStepIndex++;
        if (isAllDone()) {
            status = PlanStatus.COMPLETED;
        }
    }

    @JSONField(serialize = false)
    public boolean isAllDone() {
        return currentStepIndex >= getTotalSteps();
    }

    @JSONField(serialize = false)
    public boolean isTerminal() {
        // NOT_STARTED and any other status count as non-terminal. Completion by index alone is
        // shown by isAllDone, even if status was changed afterwards.
        return status == PlanStatus.COMPLETED || status == PlanStatus.FAILED || status == PlanStatus.CANCELED;
    }

    /**
     * Every function name expected by any step, in step order, without duplicates.
     */
    public Collection<String> collectAllExpectedFunctions() {
        // LinkedHashSet drops repeats but keeps first-seen order. For example, steps expecting [a,
        // b] and [b, c] give a, b, c.
        Set<String> names = new LinkedHashSet<>(16);
        if (steps != null) {
            for (PlanStep step : steps) {
                // Steps whose function list is null are skipped. An empty result means no step
                // expects any function.
                if (step.getExpectedFunctions() != null) {
                    names.addAll(step.getExpectedFunctions());
                }
            }
        }
        return names;
    }
}
