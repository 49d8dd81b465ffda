// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.rule.expression.property;

public class ExpressionProperty extends kd.bos.workflow.engine.rule.expression.property.IExpressionProperty {
    public <R>R getCompareTypes() {
        return null;
    }
    public <R>R getComparetype() {
        return null;
    }
    public <R>R getControlType() {
        return null;
    }
    public <R>R getDescription() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public <R>R getEntryPath() {
        return null;
    }
    public <R>R getExpression() {
        return null;
    }
    public String getFullName() {
        return null;
    }
    public <R>R getGroupId() {
        return null;
    }
    public <R>R getItems() {
        return null;
    }
    public <R>R getMultiPropKey() {
        return null;
    }
    public String getName() {
        return null;
    }
    public Integer getOrder() {
        return null;
    }
    public String getPath() {
        return null;
    }
    public String getPrefix() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R getValuetype() {
        return null;
    }
    public boolean isHasquotes() {
        return false;
    }
    public <R>R setComparetype(String p0) {
        return null;
    }
    public <R>R setControlType(String p0) {
        return null;
    }
    public <R>R setExpression(String p0) {
        return null;
    }
    public <R>R setFullName(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
    public <R>R setValuetype(String p0) {
        return null;
    }
}
