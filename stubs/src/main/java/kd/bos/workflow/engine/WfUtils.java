// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfUtils {
    public static kd.bos.db.DBRoute WFS = kd.bos.db.DBRoute.workflow;
    public static <R>R addOpLog(String p0, String p1, kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge p2, kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge p3, Object... p4) {
        return null;
    }
    public static <R>R buildTrdBillShowPageURL(String p0, String p1) {
        return null;
    }
    public static <R>R buildTrdBillShowPageURL(String p0, String p1, String p2) {
        return null;
    }
    public static String checkPath(String p0) {
        return p0;
    }
    public static boolean exist(String p0, Object p1) {
        return kd.bos.servicehelper.QueryServiceHelper.exists(p0, p1);
    }
    /** The entity's operations as given: the stand-in host hides none of them. */
    @SuppressWarnings("unchecked")
    public static <R>R filterEntityOperations(kd.bos.metadata.entity.EntityMetadata p0, java.util.List<kd.bos.metadata.entity.operation.Operation> p1) {
        return (R) p1;
    }
    /** The bill p0 (its business key) of the entity p1: its row of the store, or null. */
    @SuppressWarnings("unchecked")
    public static <R>R findBusinessObject(String p0, String p1) {
        return p0 == null || p1 == null ? null : (R) kd.bos.stub.store.MemoryStore.findById(p1, p0);
    }
    /** The name of the bos_user row of the store with the id (null without one). */
    public static kd.bos.dataentity.entity.ILocaleString findUserName(Object p0) {
        kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", p0);
        return user == null || user.get("name") == null ? null : new kd.bos.dataentity.entity.LocaleString(user.getString("name"));
    }
    /** A duration in milliseconds as hours with two decimals ("1.50小时"). */
    @SuppressWarnings("unchecked")
    public static <R>R formatTime(long p0) {
        return (R) (String.format(java.util.Locale.ROOT, "%.2f", p0 / 3.6E06) + "小时");
    }
    /** The address of a user's picture (the stand-in serves pictures at their own path); without one the default person picture. */
    @SuppressWarnings("unchecked")
    public static <R>R getAbsAvatarPath(Object p0) {
        String path = p0 == null ? "" : p0.toString();
        return (R) (path.isEmpty() ? "/images/pc/emotion/default_person_82_82.png" : path);
    }
    /** The picture's address: the stand-in serves pictures at their own path; without one the default picture. */
    public static <R>R getAbsAvatarPathDefault(String p0) {
        return getAbsAvatarPath(p0);
    }
    public static <R>R getAppIdForEntity(String p0) {
        return null;
    }
    public static <R>R getApplicationIdByBillId(String p0) {
        return null;
    }
    /** The bill's key p0 as the entity p1 keeps it: the text as given. */
    @SuppressWarnings("unchecked")
    public static <R>R getBusinessKeyFromEntityType(String p0, String p1) {
        return (R) p0;
    }
    public static <R>R getCacheMapForFilter(java.util.Map<String,String> p0) {
        return null;
    }
    /** The current user's id. */
    @SuppressWarnings("unchecked")
    public static <R>R getCurrentUser() {
        return (R) Long.valueOf(kd.bos.context.RequestContext.get().getUserId());
    }
    public static kd.bos.dataentity.entity.ILocaleString getEntityName(String p0, String p1) {
        return new kd.bos.dataentity.entity.LocaleString(p0);
    }
    /** The entity's name: the name of its bos_entityobject row (id: the entity number), else the entity number as getEntityName gives it. */
    public static kd.bos.dataentity.entity.ILocaleString getEntityNameProperty(String p0, String p1) {
        kd.bos.dataentity.entity.DynamicObject row = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0);
        return row == null ? getEntityName(p0, p1) : new kd.bos.dataentity.entity.LocaleString(row.getString("name"));
    }
    public static String getExceptionStacktrace(Object p0) {
        if (!(p0 instanceof Throwable)) {
            return p0 == null ? null : p0.toString();
        }
        java.io.StringWriter out = new java.io.StringWriter();
        ((Throwable) p0).printStackTrace(new java.io.PrintWriter(out));
        return out.toString();
    }
    public static <R>R getFinalInfo(String p0, java.util.List p1, Object p2) {
        return null;
    }
    public static <R>R getFullPachForStaticResource(String p0) {
        return null;
    }
    /** The form id of the host's home page; the stand-in host has none of its own, so no page opened here is it. */
    @SuppressWarnings("unchecked")
    public static <R>R getHomePage() {
        return (R) "homepage";
    }
    public static String getLocaleValue(kd.bos.dataentity.entity.ILocaleString p0) {
        return p0 == null ? null : p0.getLocaleValue();
    }
    public static Long getLongValueFromObj(Object p0) {
        return normalizeId(p0);
    }
    public static <R>R getLongsFromObjs(java.util.List<Object> p0) {
        return null;
    }
    public static <R>R getMultiLangValue(String p0) {
        return null;
    }
    public static kd.bos.dataentity.entity.ILocaleString getOperationLocaleName(String p0, String p1) {
        return new kd.bos.dataentity.entity.LocaleString(p1);
    }
    /** The name of operation p1 of entity p0 (its bos_entityobject row's operations), null without it. */
    public static <R>R getOperationName(String p0, String p1) {
        java.util.Map<String, Object> op = kd.bos.entity.EntityMetadataCache.getDataEntityOperate(p0, p1);
        return op == null || op.get("name") == null ? null : (R) String.valueOf(op.get("name"));
    }
    /** The form id of the PC main console (the home page); the launcher opens none. */
    @SuppressWarnings("unchecked")
    public static <R>R getPcMainConsole() {
        return (R) "pc_main_console";
    }
    public static kd.bos.dataentity.entity.LocaleString getPromptWordLocaleString(String p0, String p1, String p2) {
        return new kd.bos.dataentity.entity.LocaleString(p0);
    }
    /** "?,?,...,?" with p0 marks. */
    @SuppressWarnings("unchecked")
    public static <R>R getQuestionMarkList(int p0) {
        return (R) String.join(",", java.util.Collections.nCopies(p0, "?"));
    }
    public static kd.bos.lang.Lang[] getSupportLangs() {
        return kd.bos.lang.Lang.values();
    }
    public static <R>R getSymbolByLanguage(String p0) {
        return null;
    }
    public static <R>R getUserInfo(java.util.Map<Long,java.util.Map<String,String>> p0, Object p1, Object p2, boolean p3) {
        return null;
    }
    /** The names of the users (bos_user rows) with the ids, joined with commas. */
    @SuppressWarnings("unchecked")
    public static <R>R getUsersName(Object p0) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object id : (java.util.Collection<?>) p0) {
            kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", id);
            if (user != null) {
                names.add(user.getString("name"));
            }
        }
        return (R) String.join(",", names);
    }
    public static kd.bos.workflow.service.WorkflowService getWfService() {
        return kd.bos.workflow.service.impl.ServiceFactory.getService(kd.bos.workflow.service.WorkflowService.class);
    }
    public static <R>R idToString(Object p0) {
        return null;
    }
    /** Whether the AI modeling is enabled (setting workflow.config.aiEnable, false by default). */
    public static boolean isAIEnabled() {
        return Boolean.parseBoolean(kd.bos.stub.launcher.Settings.get("workflow.config.aiEnable", "false"));
    }
    /** Whether the node type is an approval node (AuditTask or YunzhijiaTask). */
    public static boolean isAuditTypeNode(String p0) {
        return "AuditTask".equalsIgnoreCase(p0) || "YunzhijiaTask".equalsIgnoreCase(p0);
    }
    public static boolean isEmpty(Object p0) {
        if (p0 == null) {
            return true;
        }
        if (p0 instanceof CharSequence) {
            return ((CharSequence) p0).toString().trim().isEmpty();
        }
        if (p0 instanceof java.util.Collection) {
            return ((java.util.Collection<?>) p0).isEmpty();
        }
        if (p0 instanceof java.util.Map) {
            return ((java.util.Map<?, ?>) p0).isEmpty();
        }
        if (p0.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(p0) == 0;
        }
        return false;
    }
    public static boolean isEmptyForArrays(Object p0) {
        return isEmpty(p0);
    }
    public static boolean isEmptyForCollection(Object p0) {
        return isEmpty(p0);
    }
    public static boolean isEmptyForMap(java.util.Map<?, ?> p0) {
        return p0 == null || p0.isEmpty();
    }
    public static boolean isEmptyString(Object p0) {
        return isEmpty(p0);
    }
    /** Whether the value is a JSON object or text holding one. */
    public static boolean isJSONObject(Object p0) {
        if (p0 instanceof java.util.Map) {
            return true;
        }
        if (!(p0 instanceof String) || !((String) p0).trim().startsWith("{")) {
            return false;
        }
        try {
            return com.alibaba.fastjson.JSON.parse((String) p0) instanceof java.util.Map;
        } catch (RuntimeException e) {
            return false;
        }
    }
    public static boolean isNotEmpty(Object p0) {
        return !isEmpty(p0);
    }
    public static boolean isNotEmptyForArrays(Object p0) {
        return !isEmpty(p0);
    }
    public static boolean isNotEmptyForCollection(Object p0) {
        return !isEmpty(p0);
    }
    public static boolean isNotEmptyForMap(Object p0) {
        return !isEmpty(p0);
    }
    public static boolean isNotEmptyString(Object p0) {
        return !isEmpty(p0);
    }
    public static boolean isNotNullObject(Object p0) {
        return p0 != null;
    }
    public static boolean isNullObject(Object p0) {
        return p0 == null;
    }
    public static boolean isSyncRun() {
        return false;
    }
    public static boolean isTileMenuModel() {
        return false;
    }
    /** The items of a collection (or array) joined with the separator; null gives null. */
    public static String listToString(Object p0, String p1) {
        if (p0 instanceof Object[]) {
            p0 = java.util.Arrays.asList((Object[]) p0);
        }
        if (!(p0 instanceof java.util.Collection)) {
            return p0 == null ? null : p0.toString();
        }
        java.util.StringJoiner joined = new java.util.StringJoiner(p1 == null ? "" : p1);
        for (Object item : (java.util.Collection<?>) p0) {
            joined.add(String.valueOf(item));
        }
        return joined.toString();
    }
    public static <R>R mapFilter(java.util.Map<String,Object> p0) {
        return null;
    }
    public static <R>R mapToString(Object p0) {
        return null;
    }
    public static Long normalizeId(Object p0) {
        if (p0 instanceof Number) {
            return ((Number) p0).longValue();
        }
        if (p0 == null || !p0.toString().trim().matches("-?\\d+")) {
            return null;
        }
        return Long.valueOf(p0.toString().trim());
    }
    public static java.util.Date now() {
        return new java.util.Date();
    }
    /** The date as text in the user's zone (the stand-in's default zone), yyyy-MM-dd HH:mm:ss; none without one. */
    @SuppressWarnings("unchecked")
    public static <R>R parseToUserZoneDateString(Object p0) {
        return p0 instanceof java.util.Date ? (R) new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) p0) : null;
    }
    public static <R>R stringListToLongArray(java.util.List<String> p0) {
        return null;
    }
    public static <R>R stringToCollection(String p0, String p1) {
        return null;
    }
    public static <R>R stringToStringCollection(String p0, String p1) {
        return null;
    }
    public static <R>R subStringForMax(String p0, int p1) {
        return null;
    }
    /** The text cut to at most p1 characters, ending at a whole item of those split by p2. */
    @SuppressWarnings("unchecked")
    public static <R>R subStringForMaxBySplit(String p0, int p1, String p2) {
        if (p0 == null || p0.length() <= p1) {
            return (R) p0;
        }
        int end = p0.lastIndexOf(p2, p1);
        return (R) (end < 0 ? p0.substring(0, p1) : p0.substring(0, end));
    }
    public static <R>R transferToTypeValueFromStringValue(Object p0, Class<java.util.List> p1) {
        return null;
    }
    public static <R>R validateBusinessId(String p0) {
        return null;
    }
    public static void addOpLogByAppId(String p0, String p1, String p2, String p3, kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge p4, Object... p5) {
    }
    public static void addOpLog(String p0, String p1, Object p2, Object p3, Object... p4) {
    }
    public static void addOpLogByAppId(String p0, String p1, String p2, Object p3, Object p4, Object... p5) {
    }
    public static void addOpLogByAppIdWithStatus(String p0, String p1, String p2, Object p3, Object p4, Object... p5) {
    }
    public static void addOpLogByAppType(String p0, String p1, String p2, Object p3, Object p4, Object... p5) {
    }
    public static void addOpLogWithStatus(String p0, String p1, String p2, String p3, Object p4, Object p5, Object... p6) {
    }
}
