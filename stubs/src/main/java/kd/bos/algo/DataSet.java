// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.algo;

public class DataSet extends java.util.ArrayList<kd.bos.algo.Row> implements AutoCloseable {
    public boolean hasNext() {
        return cursor < size();
    }
    public kd.bos.algo.Row next() {
        return get(cursor++);
    }
    public void close() {
    }
    private int cursor;
}
