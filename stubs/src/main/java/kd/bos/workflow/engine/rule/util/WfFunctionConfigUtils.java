// Stand-in for the host platform: plain members as the plugins call them. The functions are the rows of
// the in-memory store's wf_function entity (number, name, groupid, description, seq, descname, returntype).
package kd.bos.workflow.engine.rule.util;

@SuppressWarnings("unchecked")
public class WfFunctionConfigUtils {
    public static <R>R buildFuncExpressionProp(kd.bos.workflow.engine.rule.expression.property.ExpressionProperty p0) {
        return null;
    }
    public static <R>R getCollectionFuncGroupName() {
        return (R) new kd.bos.dataentity.entity.LocaleString("Collection");
    }
    public static <R>R getCustomFuncGroupName() {
        return (R) new kd.bos.dataentity.entity.LocaleString("Custom");
    }
    public static <R>R getDateFuncGroupName() {
        return (R) new kd.bos.dataentity.entity.LocaleString("Date");
    }
    public static String getDescNameByFuncNumber(String p0) {
        kd.bos.dataentity.entity.DynamicObject row = function(p0);
        return row == null ? null : row.getString("descname");
    }
    public static <R>R getEnumFuncGroupName() {
        return (R) new kd.bos.dataentity.entity.LocaleString("Enum");
    }
    /** Every stored function, whatever the current property. */
    public static <R>R getFuncPropsByCurProp(kd.bos.workflow.engine.rule.expression.property.ExpressionProperty p0, java.util.Map<String,String> p1) {
        java.util.List<kd.bos.workflow.engine.rule.expression.property.ExpressionProperty> props = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_function", null)) {
            kd.bos.workflow.engine.rule.expression.property.ExpressionProperty prop = new kd.bos.workflow.engine.rule.expression.property.ExpressionProperty();
            prop.setNumber(row.getString("number"));
            prop.setName(row.getString("name"));
            prop.setGroupId(row.getString("groupid"));
            prop.setDescription(row.getString("description"));
            prop.setOrder(row.getInt("seq"));
            props.add(prop);
        }
        return (R) props;
    }
    public static String getReturnValTypeByFuncNumber(String p0) {
        kd.bos.dataentity.entity.DynamicObject row = function(p0);
        return row == null ? null : row.getString("returntype");
    }
    public static String getSubjectSuffixByFuncNumber(String p0) {
        return null;
    }
    public static <R>R setFuncPropValues(kd.bos.workflow.engine.rule.expression.property.ExpressionProperty p0, kd.bos.workflow.engine.rule.expression.property.ExpressionProperty p1) {
        return null;
    }
    private static kd.bos.dataentity.entity.DynamicObject function(String number) {
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_function", null)) {
            if (java.util.Objects.equals(number, row.getString("number"))) {
                return row;
            }
        }
        return null;
    }
}
