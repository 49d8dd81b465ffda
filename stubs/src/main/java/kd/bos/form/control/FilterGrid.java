// Stand-in for the host platform: plain members as the plugins call them (values set are given back).
package kd.bos.form.control;

public class FilterGrid extends kd.bos.form.control.Control {
    private String entityNumber;
    private Object filterFieldKeys;
    private kd.bos.entity.filter.FilterCondition value;

    public <R>R SetValue(kd.bos.entity.filter.FilterCondition p0) {
        this.value = p0;
        return null;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    /** The grid's state: the condition set on it (an empty condition when none was). */
    public FilterGridState getFilterGridState() {
        FilterGridState state = new FilterGridState();
        state.filterCondition = value != null ? value : new kd.bos.entity.filter.FilterCondition();
        return state;
    }
    /** The rows the client posts for the grid: one a filter row of the condition it holds (none without one). */
    @SuppressWarnings("unchecked")
    public java.util.List<java.util.Map<String, Object>> getPostData() {
        java.util.List<java.util.Map<String, Object>> rows = new java.util.ArrayList<>();
        for (Object row : getFilterGridState().getFilterCondition().getFilterRow()) {
            rows.add((java.util.Map<String, Object>) com.alibaba.fastjson.JSON.toJSON(row));
        }
        return rows;
    }
    public <R>R setEntityNumber(String p0) {
        this.entityNumber = p0;
        return null;
    }
    public <R>R setFilterFieldKeys(Object p0) {
        this.filterFieldKeys = p0;
        return null;
    }
    public Object getFilterFieldKeys() {
        return filterFieldKeys;
    }
    public static class FilterGridState {
        private kd.bos.entity.filter.FilterCondition filterCondition;

        public kd.bos.entity.filter.FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
