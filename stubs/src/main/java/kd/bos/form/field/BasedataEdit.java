// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class BasedataEdit extends kd.bos.form.field.FieldEdit {
    /**
     * The listener is dropped here, so it never hears a selection, unlike the platform, which
     * registers it.
     */
    public <R>R addAfterF7SelectListener(Object p0) {
        return null;
    }
    public void addBasedataFuzzySearchListener(java.util.function.Consumer<kd.bos.form.field.events.BasedataFuzzySearchEvent> p0) {
    }
    public void addBeforeF7SelectListener(kd.bos.form.field.events.BeforeF7SelectListener p0) {
        beforeF7SelectListeners.add(p0);
    }
    public <R>R addBeforeF7ViewDetailListener(Object p0) {
        return null;
    }
    public <R>R addBeforeQuickAddNewListener(Object p0) {
        return null;
    }
    /**
     * The filters are dropped in this stub, unlike the platform's BasedataEdit, which applies them
     * to the list its F7 shows.
     */
    public <R>R setQFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return null;
    }
    private final java.util.List<kd.bos.form.field.events.BeforeF7SelectListener> beforeF7SelectListeners = new java.util.ArrayList<>();
    public java.util.List<kd.bos.form.field.events.BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }
    /**
     * The user presses the field's F7 button (console: invoke &lt;field&gt; showF7): the before-F7 listeners hear it, and
     * unless one cancels the list of the field's entity is shown with the filters they added.
     */
    public void showF7() {
        kd.bos.form.field.events.BeforeF7SelectEvent event = new kd.bos.form.field.events.BeforeF7SelectEvent();
        kd.bos.dataentity.metadata.IDataEntityProperty property = new kd.bos.dataentity.metadata.IDataEntityProperty();
        property.setName(key);
        event.setProperty(property);
        for (kd.bos.form.field.events.BeforeF7SelectListener l : new java.util.ArrayList<>(beforeF7SelectListeners)) {
            l.beforeF7Select(event);
        }
        if (event.isCancel()) {
            record("f7Cancelled");
            return;
        }
        record("showF7", event.getCustomQFilters(), event.getFormShowParameter().getCustomParams());
    }
}
