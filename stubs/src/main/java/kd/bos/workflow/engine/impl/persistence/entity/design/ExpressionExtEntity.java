// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ExpressionExtEntity extends kd.bos.workflow.engine.impl.persistence.entity.Entity {
    public <R>R getComparetype() {
        return null;
    }
    public <R>R getControltype() {
        return null;
    }
    public <R>R getEntitynumber() {
        return null;
    }
    public <R>R getIsPreinsData() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public String getParseclass() {
        return null;
    }
    public <R>R getValuecomboitems() {
        return null;
    }
    public <R>R getValueentitynumber() {
        return null;
    }
    public <R>R getValuetype() {
        return null;
    }
    public <R>R setComparetype(String p0) {
        return null;
    }
    public <R>R setControltype(String p0) {
        return null;
    }
    public <R>R setEntitynumber(String p0) {
        return null;
    }
    public <R>R setHasquotes(boolean p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setParseclass(String p0) {
        return null;
    }
    public <R>R setValuecomboitems(String p0) {
        return null;
    }
    public <R>R setValueentitynumber(String p0) {
        return null;
    }
    public <R>R setValuetype(String p0) {
        return null;
    }
}
