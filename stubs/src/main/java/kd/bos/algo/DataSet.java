// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.algo;

public class DataSet implements java.lang.Iterable<kd.bos.algo.Row>, java.util.Iterator<kd.bos.algo.Row>, AutoCloseable {
    public boolean hasNext() {
        return cursor < rows.size();
    }
    public kd.bos.algo.Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return rows.get(cursor++);
    }
    /**
     * Releases nothing here, whereas the platform's data set frees its underlying result on close.
     */
    public void close() {
    }
    private int cursor;
    private final java.util.List<kd.bos.algo.Row> rows;
    public DataSet() {
        this(new java.util.ArrayList<>());
    }
    public DataSet(java.util.List<kd.bos.algo.Row> p0) {
        this.rows = p0;
    }
    public java.util.Iterator<kd.bos.algo.Row> iterator() {
        return this;
    }
}
