package kd.bos.workflow.design.util;

public class ExpireOperationUtil {
    public static kd.bos.workflow.bpmn.model.ExpireOperation getExpireOperation(Object p0, String p1, String p2) {
        return null;
    }
}
