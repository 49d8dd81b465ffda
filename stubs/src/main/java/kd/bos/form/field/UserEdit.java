// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class UserEdit extends kd.bos.form.field.BasedataEdit {
    public void addBeforeF7SelectListener(kd.bos.form.field.events.BeforeF7SelectListener p0) {
    }
    public <R>R setMustInput(boolean p0) {
        return null;
    }
    public <R>R setShowFrequent(boolean p0) {
        return null;
    }
    public <R>R setUserF7MultipleSelect(boolean p0) {
        return null;
    }
    public <R>R showDataSelect() {
        return null;
    }
    public void addDataSelectEventListener(java.util.function.Consumer<kd.bos.form.field.events.DataSelectEvent> p0) {
    }
}
