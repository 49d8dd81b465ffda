// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.calculator;

public class RoleDimension {
    private String entityNumber;
    private String index;
    private Object name;
    public RoleDimension() {
    }
    public RoleDimension(String p0, String p1) {
        this.entityNumber = p0;
        this.index = p1;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    public void setEntityNumber(String p0) {
        this.entityNumber = p0;
    }
    public String getIndex() {
        return index;
    }
    public void setIndex(String p0) {
        this.index = p0;
    }
    @SuppressWarnings("unchecked")
    public <R>R getName() {
        return (R) name;
    }
    public void setName(Object p0) {
        this.name = p0;
    }
}
