// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.algo;

public class DataSet extends java.util.ArrayList<kd.bos.algo.Row> implements AutoCloseable {
    public void close() {
    }
    public boolean hasNext() {
        return false;
    }
    public <R>R next() {
        return null;
    }
}
