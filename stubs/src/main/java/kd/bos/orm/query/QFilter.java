// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm.query;

public class QFilter {
    private String property;
    private String cp;
    private Object value;
    private final java.util.List<Object[]> nests = new java.util.ArrayList<>();
    public QFilter() {
    }
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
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
        nests.add(new Object[] {"and", p0});
        return this;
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
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
    public Object getValue() {
        return value;
    }
    public QFilter or(kd.bos.orm.query.QFilter p0) {
        nests.add(new Object[] {"or", p0});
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
        public <R>R getFilter() {
            return null;
        }
        public boolean isAnd() {
            return false;
        }
    }
    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }
    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }
}
