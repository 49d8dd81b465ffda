/*
 * Holds one plan step: its identity and text, the functions expected to carry it out, its status,
 * a result summary and any interaction awaiting the user. It also keeps a hit flag that the
 * tracker sets when an expected function is called. The tracker changes these fields in place
 * through the setters.
 */
package kd.bos.workflow.aimodeling.plan;

import java.util.ArrayList;
import java.util.List;

public class PlanStep {
    private String id;
    private String title;
    private String description;
    private List<String> expectedFunctions;
    private PlanStepStatus status;
    private String resultSummary;
    private PendingInteraction pendingInteraction;
    /**
     * Marked transient, so Java serialization leaves it out. It starts false, and the tracker sets
     * it when an expected function is seen.
     */
    private transient boolean expectedFunctionHit;

    /**
     * Both constructors start a step as PENDING with a non-null expected list; the second uses a
     * new empty list when given null.
     */
    public PlanStep() {
        this.status = PlanStepStatus.PENDING;
        this.expectedFunctions = new ArrayList<>(4);
    }

    public PlanStep(String id, String title, String description, List<String> expectedFunctions) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.expectedFunctions = expectedFunctions != null ? expectedFunctions : new ArrayList<>(4);
        this.status = PlanStepStatus.PENDING;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getExpectedFunctions() {
        return this.expectedFunctions;
    }

    public void setExpectedFunctions(List<String> expectedFunctions) {
        this.expectedFunctions = expectedFunctions;
    }

    public PlanStepStatus getStatus() {
        return this.status;
    }

    public void setStatus(PlanStepStatus status) {
        this.status = status;
    }

    public String getResultSummary() {
        return this.resultSummary;
    }

    public void setResultSummary(String resultSummary) {
        this.resultSummary = resultSummary;
    }

    public PendingInteraction getPendingInteraction() {
        return this.pendingInteraction;
    }

    public void setPendingInteraction(PendingInteraction pendingInteraction) {
        this.pendingInteraction = pendingInteraction;
    }

    public boolean isExpectedFunctionHit() {
        return this.expectedFunctionHit;
    }

    public void setExpectedFunctionHit(boolean expectedFunctionHit) {
        this.expectedFunctionHit = expectedFunctionHit;
    }

    /**
     * Checks for null because setExpectedFunctions accepts null. The match uses equals, so names
     * differing only in case do not match.
     */
    public boolean matchesExpectedFunction(String functionName) {
        return this.expectedFunctions != null && this.expectedFunctions.contains(functionName);
    }

    /**
     * Joins summaries with "; ": appending "b" to "a" gives "a; b", while the first append just
     * stores the value.
     */
    public void appendResultSummary(String summary) {
        if (this.resultSummary == null) {
            this.resultSummary = summary;
        } else {
            this.resultSummary = this.resultSummary + "; " + summary;
        }
    }
}
