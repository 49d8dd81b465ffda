// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.rule.util;

public class ExpressionPropUtils {
    public static <R>R getCustomPropsByType(String p0, String p1) {
        return null;
    }
    /** With an entity number: the bill root "model" (named after the entity); otherwise none. */
    @SuppressWarnings("unchecked")
    public static <R>R getDefaultProps(java.util.Map<String,Object> p0, Object p1) {
        java.util.List<kd.bos.workflow.engine.rule.expression.property.ExpressionProperty> props = new java.util.ArrayList<>();
        Object entityNumber = p0 == null ? null : p0.get("entityNumber");
        if (entityNumber != null) {
            props.add(prop("model", String.valueOf(entityNumber), "model", "model"));
        }
        return (R) props;
    }
    /** The stored functions (wf_function rows). */
    public static <R>R getFunctionProps() {
        return WfFunctionConfigUtils.getFuncPropsByCurProp(null, null);
    }
    /**
     * Below the root "model": the fields of the entity the plugin's page was opened for (parameter entityNumber),
     * from the entity metadata stand-in, each with its type as control type and the compare group of that type, then the entity's
     * stored expression extensions; fields have none.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getNextProps(kd.bos.workflow.engine.rule.expression.property.ExpressionProperty p0, Object p1, Object p2) {
        java.util.List<kd.bos.workflow.engine.rule.expression.property.ExpressionProperty> props = new java.util.ArrayList<>();
        if (p0 != null && "model".equals(p0.getExpression()) && p1 instanceof kd.bos.form.plugin.AbstractFormPlugin) {
            Object entityNumber = ((kd.bos.form.plugin.AbstractFormPlugin) p1).getView().getFormShowParameter().getCustomParam("entityNumber");
            kd.bos.entity.MainEntityType type = kd.bos.entity.EntityMetadataCache.getDataEntityType(entityNumber == null ? null : String.valueOf(entityNumber));
            if (type != null) {
                for (String key : type.getFields().keySet()) {
                    kd.bos.workflow.engine.rule.expression.property.ExpressionProperty field = prop(key, key, "model." + key, key);
                    setFieldType(field, type, key);
                    props.add(field);
                }
            }
            // The entity's expression extensions (wf_expressionext rows), their path their "mc_" number.
            for (kd.bos.dataentity.entity.DynamicObject ext : kd.bos.stub.store.MemoryStore.find("wf_expressionext",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("entitynumber", "=", entityNumber == null ? null : String.valueOf(entityNumber))})) {
                kd.bos.workflow.engine.rule.expression.property.ExpressionProperty prop = prop(ext.getString("number"),
                    String.valueOf(ext.get("name")), "model." + ext.getString("number"), ext.getString("number"));
                prop.setControlType(ext.getString("controltype"));
                prop.setComparetype(ext.getString("comparetype"));
                prop.setHasquotes(ext.getBoolean("hasquotes"));
                props.add(prop);
            }
        }
        return (R) props;
    }
    /**
     * A decimal field (an amount) is a number, any other a text; its compare group is the one the module gives the type; a value
     * compared with a text is quoted, with a number not.
     */
    private static void setFieldType(kd.bos.workflow.engine.rule.expression.property.ExpressionProperty prop, kd.bos.entity.MainEntityType type, String key) {
        String fieldType = type != null && type.getFields().get(key) instanceof kd.bos.entity.property.DecimalProp ? "number" : "text";
        prop.setControlType(fieldType);
        prop.setComparetype(kd.bos.workflow.design.util.ConditionalRuleUtil.getCompareGroupIdByType(fieldType));
        prop.setHasquotes(!"number".equals(fieldType));
    }
    private static kd.bos.workflow.engine.rule.expression.property.ExpressionProperty prop(String number, String name, String expression, String path) {
        kd.bos.workflow.engine.rule.expression.property.ExpressionProperty prop = new kd.bos.workflow.engine.rule.expression.property.ExpressionProperty();
        prop.setNumber(number);
        prop.setName(name);
        prop.setExpression(expression);
        prop.setPath(path);
        return prop;
    }
    /**
     * A bill field expression "{$0.field$}" (or "{$field$}"): a text property (text compare group) named after the field; "model.field": the field of
     * the entity the parameters name (entityNumber), typed as getNextProps types it.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getPropByExpression(String p0, Object p1, Object p2, java.util.Map<String,Object> p3) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\{\\$(?:\\d+\\.)?([^$]+)\\$\\}|model\\.(.+)").matcher(p0 == null ? "" : p0);
        if (!matcher.matches()) {
            return null;
        }
        if (matcher.group(1) == null) {
            // A field of the model: the property's name and number are the field.
            kd.bos.workflow.engine.rule.expression.property.ExpressionProperty field = new kd.bos.workflow.engine.rule.expression.property.ExpressionProperty();
            field.setName(matcher.group(2));
            field.setNumber(matcher.group(2));
            field.setExpression(p0);
            Object entityNumber = p3 == null ? null : p3.get("entityNumber");
            setFieldType(field, kd.bos.entity.EntityMetadataCache.getDataEntityType(entityNumber == null ? null : String.valueOf(entityNumber)), matcher.group(2));
            return (R) field;
        }
        kd.bos.workflow.engine.rule.expression.property.ExpressionProperty prop = new kd.bos.workflow.engine.rule.expression.property.ExpressionProperty();
        prop.setName(matcher.group(1));
        prop.setExpression(p0);
        setFieldType(prop, null, matcher.group(1));
        return (R) prop;
    }
    public static <R>R getPropByExpression(String p0, Object p1) {
        return null;
    }
    public static boolean isExpressionDateType(String p0) {
        return false;
    }
    public static boolean isExpressionValue(String p0) {
        return false;
    }
}
