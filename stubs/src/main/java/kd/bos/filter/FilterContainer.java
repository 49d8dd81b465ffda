// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.filter;

public class FilterContainer extends kd.bos.form.control.Control {
    public <R>R addAfterSearchClickListener(Object p0) {
        return null;
    }
    public void addBeforeF7SelectListener(kd.bos.form.field.events.BeforeFilterF7SelectListener p0) {
    }
    public <R>R clearFast() {
        return null;
    }
}
