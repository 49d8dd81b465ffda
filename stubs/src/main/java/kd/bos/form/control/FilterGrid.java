// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class FilterGrid extends kd.bos.form.control.Control {
    public <R>R SetValue(kd.bos.entity.filter.FilterCondition p0) {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public FilterGridState getFilterGridState() {
        return null;
    }
    public java.util.List<java.util.Map<String, Object>> getPostData() {
        return null;
    }
    public <R>R setEntityNumber(String p0) {
        return null;
    }
    public <R>R setFilterFieldKeys(Object p0) {
        return null;
    }
    public static class FilterGridState {
        public kd.bos.entity.filter.FilterCondition getFilterCondition() {
            return null;
        }
    }
}
