// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm.query;

public class QFilter {
    public QFilter() {
    }
    private String property;
    private String cp;
    private Object value;
    public QFilter(String p0, String p1, Object p2) {
        this.property = p0;
        this.cp = p1;
        this.value = p2;
    }
    public <R>R __setCP(String p0) {
        return null;
    }
    public <R>R __setProperty(String p0) {
        return null;
    }
    public <R>R __setValue(Object p0) {
        return null;
    }
    public <R>R and(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    public static <R>R fromSerializedString(String p0) {
        return null;
    }
    public String getCP() {
        return cp;
    }
    public <R>R getNests(boolean p0) {
        return null;
    }
    public <R>R getOriginValue() {
        return null;
    }
    public String getProperty() {
        return property;
    }
    public Object getValue() {
        return value;
    }
    public <R>R or(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    public <R>R recombine() {
        return null;
    }
    public <R>R toArray() {
        return null;
    }
    public <R>R toSerializedString() {
        return null;
    }
    public static class QFilterNest {
        public <R>R getFilter() {
            return null;
        }
        public boolean isAnd() {
            return false;
        }
    }
}
