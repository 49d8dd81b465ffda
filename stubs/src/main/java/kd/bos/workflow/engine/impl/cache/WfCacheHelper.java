// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cache;

public class WfCacheHelper {
    public static <R>R addClickTimeMillis(String p0) {
        return null;
    }
    public static String checkClickRateLimit(String p0, int p1, long p2, long p3, String p4) {
        return null;
    }
    private static volatile Long aiModelId;
    private static volatile String aiModelPageId;
    public static Long getAIModelId() {
        return aiModelId;
    }
    public static String getAIModelPageId() {
        return aiModelPageId;
    }
    // Stand-in state: the admin-data upgrade flag.
    private static String adminUpdateCache;
    @SuppressWarnings("unchecked")
    public static <R>R getAdminUpdateCache() {
        return (R) adminUpdateCache;
    }
    /** The user's batch reminders of today (incrementBatchRemindCount raises it). */
    @SuppressWarnings("unchecked")
    public static <R>R getBatchRemindCount(String p0) {
        return (R) BATCH_REMINDS.getOrDefault(p0 + "|" + java.time.LocalDate.now(), 0);
    }
    public static <R>R getBatchTransferCache(String p0) {
        return null;
    }
    /** The messages copied last (putCopyMessageModel). */
    @SuppressWarnings("unchecked")
    public static <R>R getCopyMessageModel() {
        return (R) copyMessageModel;
    }
    @SuppressWarnings("unchecked")
    public static <R>R getSession(String p0) {
        return (R) SESSIONS.get(p0);
    }
    public static <R>R getStencilConfigTime(Object p0) {
        return null;
    }
    public static <R>R incrementBatchRemindCount(String p0) {
        BATCH_REMINDS.merge(p0 + "|" + java.time.LocalDate.now(), 1, Integer::sum);
        return null;
    }
    private static final java.util.Map<String, Integer> BATCH_REMINDS = new java.util.concurrent.ConcurrentHashMap<>();
    public static void putAIModelId(Long p0) {
        aiModelId = p0;
    }
    public static void putAIModelPageId(String p0) {
        aiModelPageId = p0;
    }
    public static <R>R putAdminUpdateCache(String p0) {
        adminUpdateCache = p0;
        return null;
    }
    public static <R>R putBatchTransferCache(Object p0, Object p1) {
        return null;
    }
    public static <R>R putBusinessField(String p0, String p1) {
        return null;
    }
    public static <R>R putCopyMessageModel(String p0) {
        copyMessageModel = p0;
        return null;
    }
    private static String copyMessageModel;
    public static <R>R putSession(String p0, String p1) {
        SESSIONS.put(p0, p1);
        return null;
    }
    public static <R>R putStencilConfigTime(String p0, String p1) {
        return null;
    }
    public static <R>R removeAdminUpdateCache() {
        adminUpdateCache = null;
        return null;
    }
    public static <R>R removeAllExtExpressionProps() {
        return null;
    }
    public static <R>R removeBatchTransferCache(String p0) {
        return null;
    }
    public static <R>R removeSession(String p0) {
        SESSIONS.remove(p0);
        return null;
    }
    private static final java.util.Map<String, String> ROLE_OLD_EXPORT = new java.util.concurrent.ConcurrentHashMap<>();
    public static void putWorkflowRoleOldExport(String userId) {
        ROLE_OLD_EXPORT.put(userId, "true");
    }
    public static String getWorkflowRoleOldExport(String userId) {
        return ROLE_OLD_EXPORT.get(userId);
    }
    public static void removeWorkflowRoleOldExport(String userId) {
        ROLE_OLD_EXPORT.remove(userId);
    }
    private static final java.util.Map<String, String> SESSIONS = new java.util.concurrent.ConcurrentHashMap<>();
}
