// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class FilterGrid extends kd.bos.form.control.Control {
    public <R>R SetValue(kd.bos.entity.filter.FilterCondition p0) {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public <R>R getFilterGridState() {
        return null;
    }
    public <R>R getPostData() {
        return null;
    }
    public <R>R setEntityNumber(String p0) {
        return null;
    }
    public <R>R setFilterFieldKeys(Object p0) {
        return null;
    }
}
