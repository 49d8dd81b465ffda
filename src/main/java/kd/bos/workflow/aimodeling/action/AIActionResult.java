package kd.bos.workflow.aimodeling.action;

public class AIActionResult {
    public static <R>R fail(String p0) {
        return null;
    }
    public <R>R getAddedNodeIds() {
        return null;
    }
    public <R>R getCardJson() {
        return null;
    }
    public String getMessage() {
        return null;
    }
    public boolean isNeedRefresh() {
        return false;
    }
    public boolean isSuccess() {
        return false;
    }
    public static <R>R ok(String p0) {
        return null;
    }
    public <R>R setAddedNodeIds(java.util.List<String> p0) {
        return null;
    }
    public <R>R setCardJson(Object p0) {
        return null;
    }
    public <R>R setMessage(String p0) {
        return null;
    }
    public <R>R setNeedRefresh(boolean p0) {
        return null;
    }
    public <R>R setRemovedNodeIds(java.util.List<String> p0) {
        return null;
    }
}
