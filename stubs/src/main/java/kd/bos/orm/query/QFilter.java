// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm.query;

public class QFilter {
    private String property;
    private String cp;
    private Object value;
    private final java.util.List<QFilterNest> nests = new java.util.ArrayList<>();
    public QFilter() {
    }
    public QFilter(String p0, String p1, Object p2) {
        this.property = p0;
        this.cp = p1;
        this.value = p2;
    }
    public QFilter __setCP(String p0) {
        this.cp = p0;
        return this;
    }
    public QFilter __setProperty(String p0) {
        this.property = p0;
        return this;
    }
    public QFilter __setValue(Object p0) {
        this.value = p0;
        return this;
    }
    public QFilter and(kd.bos.orm.query.QFilter p0) {
        nests.add(new QFilterNest(p0, true));
        return this;
    }
    public static QFilter fromSerializedString(String p0) {
        return null;
    }
    public String getCP() {
        return cp;
    }
    public java.util.List<QFilterNest> getNests(boolean p0) {
        return nests;
    }
    public Object getOriginValue() {
        return value;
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
    public QFilter[] recombine() {
        return new QFilter[] { this };
    }
    public QFilter[] toArray() {
        return new QFilter[] { this };
    }
    public String toSerializedString() {
        return null;
    }
    public static class QFilterNest {
        private final QFilter filter;
        private final boolean and;
        public QFilterNest(QFilter p0, boolean p1) {
            this.filter = p0;
            this.and = p1;
        }
        public QFilter getFilter() {
            return filter;
        }
        public boolean isAnd() {
            return and;
        }
    }
}
