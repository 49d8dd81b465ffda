// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class UserEdit {
    public void addBeforeF7SelectListener(kd.bos.form.field.events.BeforeF7SelectListener p0) {
    }
    public <R>R addDataSelectEventListener(Object p0) {
        return null;
    }
    public <R>R setMustInput(boolean p0) {
        return null;
    }
    public <R>R setQFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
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
}
