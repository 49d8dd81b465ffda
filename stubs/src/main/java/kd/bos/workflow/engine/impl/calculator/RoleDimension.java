// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.calculator;

public class RoleDimension {
    public RoleDimension() {
    }
    public RoleDimension(String p0, String p1) {
    }
    public String getEntityNumber() {
        return null;
    }
    public String getIndex() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R setName(Object p0) {
        return null;
    }
}
