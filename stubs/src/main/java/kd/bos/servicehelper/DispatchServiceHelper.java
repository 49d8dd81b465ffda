// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class DispatchServiceHelper {
    /**
     * The form service's invokeOperationFromService (page id, operation, variables) runs the operation on the open page (as
     * the console's op; with no such page, on the bill the variables name) and gives its result serialized under
     * operationResult; other services answer nothing.
     */
    @SuppressWarnings("unchecked")
    public static <R>R invokeBOSService(String p0, String p1, String p2, Object[] p3) {
        if ("FormService".equals(p1) && "invokeOperationFromService".equals(p2)) {
            kd.bos.entity.operate.result.OperationResult result = kd.bos.stub.view.ConsoleFormView.operate((String) p3[0], (String) p3[1],
                (java.util.Map<String, String>) p3[2]);
            java.util.Map<String, Object> answer = new java.util.HashMap<>();
            answer.put("operationResult", result == null ? null : com.alibaba.fastjson.JSON.toJSONString(result));
            return (R) answer;
        }
        // Any other service or method gives null here, while the platform dispatches every call to
        // the named service.
        return null;
    }
}
