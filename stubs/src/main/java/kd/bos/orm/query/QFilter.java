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
    public QFilter and(kd.bos.orm.query.QFilter p0) {
        nests.add(new QFilterNest(p0, true));
        return this;
    }
    public static <R>R fromSerializedString(String p0) {
        return null;
    }
    public String getCP() {
        return cp;
    }
    public java.util.List<QFilterNest> getNests(boolean p0) {
        return nests;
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
    public QFilter or(kd.bos.orm.query.QFilter p0) {
        nests.add(new QFilterNest(p0, false));
        return this;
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
        private final QFilter filter;
        private final boolean and;
        public QFilterNest(QFilter filter, boolean and) {
            this.filter = filter;
            this.and = and;
        }
        public QFilter getFilter() {
            return filter;
        }
        public boolean isAnd() {
            return and;
        }
    }
    private final java.util.List<QFilterNest> nests = new java.util.ArrayList<>();
    public QFilter and(String p0, String p1, Object p2) {
        return and(new QFilter(p0, p1, p2));
    }
    public String getPropertyName() {
        return property;
    }
    public QFilter or(String p0, String p1, Object p2) {
        return or(new QFilter(p0, p1, p2));
    }
}
