// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.filter;

public class SchemeFilterView {
    public <R>R getFilterColumns() {
        return null;
    }
}
