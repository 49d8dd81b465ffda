// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm.query;

public class QFilter {
    public QFilter() {
    }
    public QFilter(String p0, String p1, Boolean p2) {
    }
    public QFilter(String p0, String p1, Character p2) {
    }
    public QFilter(String p0, String p1, Integer p2) {
    }
    public QFilter(String p0, String p1, Long p2) {
    }
    public QFilter(String p0, String p1, Long[] p2) {
    }
    public QFilter(String p0, String p1, Object p2) {
    }
    public QFilter(String p0, String p1, Object[] p2) {
    }
    public QFilter(String p0, String p1, String p2) {
    }
    public QFilter(String p0, String p1, String[] p2) {
    }
    public QFilter(String p0, String p1, boolean p2) {
    }
    public QFilter(String p0, String p1, char p2) {
    }
    public QFilter(String p0, String p1, int p2) {
    }
    public QFilter(String p0, String p1, java.util.HashSet<Long> p2) {
    }
    public QFilter(String p0, String p1, java.util.List<Long> p2) {
    }
    public QFilter(String p0, String p1, java.util.List<Object> p2) {
    }
    public QFilter(String p0, String p1, java.util.List<String> p2) {
    }
    public QFilter(String p0, String p1, java.util.Set p2) {
    }
    public QFilter(String p0, String p1, java.util.Set<Long> p2) {
    }
    public QFilter(String p0, String p1, java.util.Set<Object> p2) {
    }
    public QFilter(String p0, String p1, java.util.Set<String> p2) {
    }
    public QFilter(String p0, String p1, long p2) {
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
    public <R>R getCP() {
        return null;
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
    public <R>R getValue() {
        return null;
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
