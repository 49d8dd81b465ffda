// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.filter;

public class FilterContainer extends kd.bos.form.control.Control {
    public <R>R addAfterSearchClickListener(Object p0) {
        return null;
    }
    public <R>R addBeforeF7SelectListener(Object p0) {
        return null;
    }
    public <R>R clearFast() {
        return null;
    }
}
