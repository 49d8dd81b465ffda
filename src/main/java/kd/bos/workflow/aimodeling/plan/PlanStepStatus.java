/*
 * Per-step states, which the tracker renders as status markers.
 */
package kd.bos.workflow.aimodeling.plan;

public enum PlanStepStatus {
    PENDING,
    RUNNING,
    WAITING_USER,
    DONE,
    FAILED,
    SKIPPED;
}
