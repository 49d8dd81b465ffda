package kd.bos.workflow.component;

public class WfCondition extends kd.bos.form.control.Control {
    public <R>R SetValue(java.util.List<java.util.Map<String,Object>> p0) {
        return null;
    }
    public <R>R getValue() {
        return null;
    }
    public <R>R setEntityIdAndFilters(Object p0, boolean p1, Object p2, String p3) {
        return null;
    }
    public <R>R setEntityIdAndFilters(String p0, boolean p1, Object p2) {
        return null;
    }
    public <R>R setFilterColumns(java.util.List<java.util.Map<String,Object>> p0) {
        return null;
    }
}
