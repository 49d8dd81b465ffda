package kd.bos.workflow.aimodeling.plan;

public class ExecutionPlan {
    public ExecutionPlan() {
    }
    public ExecutionPlan(String p0, java.util.List<kd.bos.workflow.aimodeling.plan.PlanStep> p1) {
    }
    public <R>R advanceToNextStep() {
        return null;
    }
    public <R>R collectAllExpectedFunctions() {
        return null;
    }
    public <R>R getCurrentStep() {
        return null;
    }
    public <R>R getGoal() {
        return null;
    }
    public <R>R getPlanId() {
        return null;
    }
    public kd.bos.bill.OperationStatus getStatus() {
        return null;
    }
    public <R>R getSteps() {
        return null;
    }
    public <R>R getTotalSteps() {
        return null;
    }
    public boolean isAllDone() {
        return false;
    }
    public boolean isTerminal() {
        return false;
    }
    public <R>R setStatus(Object p0) {
        return null;
    }
}
