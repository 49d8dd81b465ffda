// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class BpmnModelUtil {
    public static <R>R getActivityNameMultiKey(String p0) {
        return null;
    }
    public static <R>R getDecisionNameMultiKey(String p0, String p1) {
        return null;
    }
    public static <R>R getFirstUserTask(kd.bos.workflow.bpmn.model.Process p0) {
        return null;
    }
    public static <R>R getFollowNodes(kd.bos.workflow.bpmn.model.BpmnModel p0, String p1) {
        return null;
    }
    public static <R>R getJumpNodes(kd.bos.workflow.bpmn.model.BpmnModel p0, String p1) {
        return null;
    }
    public static <R>R getMultiLangDatas(Object p0) {
        return null;
    }
    public static <R>R getMultiLangDatasBySchemeId(Long p0) {
        return null;
    }
    public static <R>R getMultiLangFieldValue(com.alibaba.fastjson.JSONObject p0, String p1, String p2) {
        return null;
    }
    public static <R>R getMultiLangFieldValueFromResource(kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity p0, String p1, String p2) {
        return null;
    }
    public static <R>R getNodeJSON(com.alibaba.fastjson.JSONObject p0, String p1) {
        return null;
    }
    public static <R>R getPreviousNodes(Object p0, String p1) {
        return null;
    }
    public static kd.bos.dataentity.metadata.IDataEntityProperty getProperty(Object p0, String p1) {
        return null;
    }
    public static <R>R getRejectNodes(kd.bos.workflow.bpmn.model.BpmnModel p0, String p1) {
        return null;
    }
    public static <R>R getSimplePropertyValue(java.util.Map<String,Object> p0, String p1) {
        return null;
    }
    public static <R>R getYunzhijiaThroughRules(kd.bos.workflow.bpmn.model.YunzhijiaTask p0, Long p1) {
        return null;
    }
    public static boolean hasProperty(Object p0, String p1) {
        return false;
    }
    public static <R>R instanceofAuditTask(String p0) {
        return null;
    }
    public static <R>R instanceofAutoTask(String p0) {
        return null;
    }
    public static <R>R instanceofBillTask(String p0) {
        return null;
    }
    public static <R>R instanceofSSCApprover(String p0) {
        return null;
    }
    public static <R>R instanceofSSCImageUpload(String p0) {
        return null;
    }
    public static <R>R instanceofUserTask(String p0) {
        return null;
    }
    public static <R>R instanceofUserTaskExcludeSSCApprove(String p0) {
        return null;
    }
    public static <R>R instanceofUserTaskOnly(String p0) {
        return null;
    }
    public static <R>R instanceofYunzhijiaTask(String p0) {
        return null;
    }
    public static boolean isFirstNodeByModel(kd.bos.workflow.bpmn.model.FlowNode p0) {
        return false;
    }
    public static <R>R releasePublishOrImportProcessMutexLock(String p0, String p1) {
        return null;
    }
    public static <R>R requirePublishOrImportProcessMutexLock(String p0, String p1) {
        return null;
    }
    public static <R>R setProperty(java.util.Map<String,Object> p0, String p1, Object p2) {
        return null;
    }
    public static kd.bos.dataentity.entity.ILocaleString getMultiLangFieldValue(Long p0, String p1, String p2) {
        return new kd.bos.dataentity.entity.LocaleString(p2);
    }
}
