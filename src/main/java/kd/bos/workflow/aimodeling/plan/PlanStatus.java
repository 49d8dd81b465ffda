/*
 * Lifecycle states of a whole plan, as opposed to its individual steps.
 */
package kd.bos.workflow.aimodeling.plan;

public enum PlanStatus {
    NOT_STARTED,
    IN_PROGRESS,
    WAITING_USER,
    COMPLETED,
    FAILED,
    CANCELED;
}
