// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

/**
 * Each getter here, nested classes included, returns null.
 */
public class SearchClickEvent {
    public FilterModel getFilterModel() {
        return null;
    }
    public java.util.Map<String, Object> getFilterValues() {
        return null;
    }
    public static class FilterModel {
        public FilterObject getFilterObject() {
            return null;
        }
    }
    public static class FilterObject {
        public FilterResult getFilterResult() {
            return null;
        }
    }
    public static class FilterResult {
        public kd.bos.orm.query.QFilter getQFilter() {
            return null;
        }
    }
}
