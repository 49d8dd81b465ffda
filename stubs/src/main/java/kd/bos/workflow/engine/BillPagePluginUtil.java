// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class BillPagePluginUtil {
    /**
     * The bill's mobile pages: the mobile forms (bos_formmeta rows of a Mobile... modeltype) built on the bill (their entityid
     * the node's bill p3), by number with their name; selected the node's mobile page p2, else the first.
     */
    public static <R>R getBillPagesForMob(String p0, String p1, Object p2, String p3, String p4, String p5, Object p6) {
        java.util.Map<String, Object> pages = new java.util.HashMap<>();
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : p3 == null ? java.util.List.<kd.bos.dataentity.entity.DynamicObject>of()
            : kd.bos.stub.store.MemoryStore.find("bos_formmeta", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("entityid", "=", p3)})) {
            if (String.valueOf(row.get("modeltype")).startsWith("Mobile")) {
                java.util.Map<String, Object> page = new java.util.HashMap<>();
                page.put("id", row.getString("number"));
                page.put("name", formName(row.getString("number")));
                items.add(page);
            }
        }
        Object first = items.isEmpty() ? null : ((java.util.Map<?, ?>) items.get(0)).get("id");
        pages.put("selectedvalue", p2 != null && !"".equals(p2) ? p2 : first);
        pages.put("dataitems", items);
        return (R) pages;
    }
    /** The bill's PC pages: its own form with its name, selected. */
    public static <R>R getBillPagesForPC(Object p0, String p1) {
        java.util.Map<String, Object> pages = new java.util.HashMap<>();
        java.util.List<Object> items = new java.util.ArrayList<>();
        if (p1 != null) {
            java.util.Map<String, Object> page = new java.util.HashMap<>();
            page.put("id", p1);
            page.put("name", formName(p1));
            items.add(page);
        }
        pages.put("selectedvalue", p1);
        pages.put("dataitems", items);
        return (R) pages;
    }
    /** The form's name: that of its bos_formmeta row, else of its entity's bos_entityobject row, else its number. */
    private static String formName(String number) {
        for (String entity : new String[] {"bos_formmeta", "bos_entityobject"}) {
            for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find(entity,
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", number)})) {
                Object name = row.get("name");
                String text = name instanceof kd.bos.dataentity.entity.ILocaleString
                    ? ((kd.bos.dataentity.entity.ILocaleString) name).getLocaleValue() : (String) name;
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return number;
    }
    /**
     * The bill page attribute page's parameters, as that page reads them: its page type and the node's page
     * (form key under formKey or, mobile, mobilFormKey; its name; the bill; whether fields may be modified) in
     * "context", the selected settings in "value".
     */
    @SuppressWarnings("unchecked")
    public static <R>R getParamstersForBillPageAttrCfg(String p0, String p1, Object p2, Object p3, kd.bos.form.FormShowParameter p4, Boolean p5, boolean p6, Object p7) {
        com.alibaba.fastjson.JSONObject nodeProperties = new com.alibaba.fastjson.JSONObject();
        nodeProperties.put(p6 ? "mobilFormKey" : "formKey", p2);
        nodeProperties.put("formKeyText", p3 == null ? null : p3.toString());
        nodeProperties.put("entityName", p0);
        nodeProperties.put("entityNumber", p1);
        nodeProperties.put("billSetting.fieldModified", p5);
        com.alibaba.fastjson.JSONObject context = new com.alibaba.fastjson.JSONObject();
        context.put("openPageType", p6 ? "mobile" : "pc");
        context.put("nodeProperties", nodeProperties);
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("context", context);
        params.put("value", p7);
        return (R) params;
    }
    /** The operation picker's parameters: the arguments it was given, by the names the picker reads (its bill also in the context's node properties). */
    public static <R>R getParamstersOperation(Object p0, Object p1, kd.bos.form.FormShowParameter p2, Boolean p3, String p4) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("formKey", p0);
        params.put("entityId", p1);
        params.put("selchexkbox", p3);
        params.put("selectValues", p4);
        // the operation dialog reads the node's bill from the context's node properties
        java.util.Map<String, Object> node = new java.util.HashMap<>();
        node.put("formKey", p0);
        node.put("entityId", p1);
        params.put("context", java.util.Map.of("nodeProperties", node));
        return (R) params;
    }
    /** Whether the form exists: a bos_formmeta row with that number. */
    public static boolean isExistForFormId(String p0) {
        return p0 != null && !kd.bos.stub.store.MemoryStore.find("bos_formmeta",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", p0)}).isEmpty();
    }
    /** The values under the key of the picked operation (a map) or operations (maps), joined with commas. */
    @SuppressWarnings("unchecked")
    public static <R>R getOperationInfosFromReturnValues(Object p0, String p1) {
        if (p0 instanceof java.util.Map) {
            Object v = ((java.util.Map<?, ?>) p0).get(p1);
            return (R) (v == null ? null : v.toString());
        }
        if (!(p0 instanceof java.util.Collection)) {
            return null;
        }
        java.util.StringJoiner joined = new java.util.StringJoiner(",");
        for (Object item : (java.util.Collection<?>) p0) {
            if (item instanceof java.util.Map && ((java.util.Map<?, ?>) item).get(p1) != null) {
                joined.add(((java.util.Map<?, ?>) item).get(p1).toString());
            }
        }
        return (R) joined.toString();
    }
}
