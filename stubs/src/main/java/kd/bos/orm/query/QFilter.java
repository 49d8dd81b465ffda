// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm.query;

public class QFilter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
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
    public void __setCP(String p0) {
        this.cp = p0;
    }
    public void __setProperty(String p0) {
        this.property = p0;
    }
    public void __setValue(Object p0) {
        this.value = p0;
    }
    public QFilter and(kd.bos.orm.query.QFilter p0) {
        if (p0 != null) {
            nests.add(new QFilterNest(p0, true));
        }
        return this;
    }
    public QFilter and(String p0, String p1, Object p2) {
        return and(new QFilter(p0, p1, p2));
    }
    public QFilter or(kd.bos.orm.query.QFilter p0) {
        if (p0 != null) {
            nests.add(new QFilterNest(p0, false));
        }
        return this;
    }
    public QFilter or(String p0, String p1, Object p2) {
        return or(new QFilter(p0, p1, p2));
    }
    public static QFilter fromSerializedString(String p0) {
        return com.alibaba.fastjson.JSON.parseObject(p0, QFilter.class);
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
    public QFilter recombine() {
        return this;
    }
    public QFilter[] toArray() {
        return new QFilter[] {this};
    }
    public String toSerializedString() {
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ').append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : String.valueOf(value));
        for (QFilterNest nest : nests) {
            sb.append(nest.isAnd() ? " AND (" : " OR (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }
    public static class QFilterNest implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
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
