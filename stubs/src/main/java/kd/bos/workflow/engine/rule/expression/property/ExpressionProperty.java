// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.rule.expression.property;

@SuppressWarnings("unchecked")
public class ExpressionProperty extends kd.bos.workflow.engine.rule.expression.property.IExpressionProperty {
    private String name;
    private String fullName;
    private String controlType;
    private String type;
    private String comparetype;
    private String expression;
    private String valuetype;
    private String number;
    private String groupId;
    private String description;
    private Integer order;
    private String path;
    private boolean hasquotes;
    public <R>R getCompareTypes() {
        return null;
    }
    public <R>R getComparetype() {
        return (R) comparetype;
    }
    public <R>R getControlType() {
        return (R) controlType;
    }
    public <R>R getDescription() {
        return (R) description;
    }
    public String getEntityNumber() {
        return null;
    }
    public <R>R getEntryPath() {
        return null;
    }
    public <R>R getExpression() {
        return (R) expression;
    }
    public String getFullName() {
        return fullName;
    }
    public <R>R getGroupId() {
        return (R) groupId;
    }
    public <R>R getItems() {
        return null;
    }
    public <R>R getMultiPropKey() {
        return null;
    }
    public String getName() {
        return name;
    }
    public Integer getOrder() {
        return order;
    }
    public String getPath() {
        return path;
    }
    public String getPrefix() {
        return null;
    }
    public <R>R getType() {
        return (R) type;
    }
    public <R>R getValuetype() {
        return (R) valuetype;
    }
    /** Whether a value compared with the property is written quoted in an expression (a text, not a number). */
    public boolean isHasquotes() {
        return hasquotes;
    }
    /** Set by the field types, and when a property comes back from its JSON (the expression dialog returns it so). */
    public void setHasquotes(boolean p0) {
        this.hasquotes = p0;
    }
    public <R>R setComparetype(String p0) {
        this.comparetype = p0;
        return null;
    }
    public <R>R setControlType(String p0) {
        this.controlType = p0;
        return null;
    }
    public <R>R setExpression(String p0) {
        this.expression = p0;
        return null;
    }
    public <R>R setFullName(String p0) {
        this.fullName = p0;
        return null;
    }
    public <R>R setName(String p0) {
        this.name = p0;
        return null;
    }
    public <R>R setNumber(String p0) {
        this.number = p0;
        return null;
    }
    @Override
    public String getNumber() {
        return number;
    }
    public void setGroupId(String p0) {
        this.groupId = p0;
    }
    public void setDescription(String p0) {
        this.description = p0;
    }
    public void setOrder(Integer p0) {
        this.order = p0;
    }
    public <R>R setType(String p0) {
        this.type = p0;
        return null;
    }
    public <R>R setValuetype(String p0) {
        this.valuetype = p0;
        return null;
    }
    public void setPath(String p0) {
        this.path = p0;
    }
}
