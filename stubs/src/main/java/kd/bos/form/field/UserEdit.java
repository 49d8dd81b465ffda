// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class UserEdit extends kd.bos.form.field.BasedataEdit {
    /**
     * The listener is dropped here, so showF7 never calls it, unlike the platform, which registers
     * it.
     */
    public void addBeforeF7SelectListener(kd.bos.form.field.events.BeforeF7SelectListener p0) {
    }
    public <R>R setMustInput(boolean p0) {
        return super.setMustInput(p0);
    }
    public <R>R setShowFrequent(boolean p0) {
        return null;
    }
    public <R>R setUserF7MultipleSelect(boolean p0) {
        return null;
    }
    /**
     * Opens the user picker: a lookup list of bos_user (bos_moblistf7 on a mobile page, else bos_usertreelistf7),
     * which the data-select listeners set up (several users or one, the close callback).
     */
    public <R>R showDataSelect() {
        kd.bos.list.ListShowParameter parameter = new kd.bos.list.ListShowParameter();
        parameter.setFormId(view.getFormShowParameter() instanceof kd.bos.form.MobileFormShowParameter ? "bos_moblistf7" : "bos_usertreelistf7");
        parameter.setBillFormId("bos_user");
        parameter.setLookUp(true);
        kd.bos.form.field.events.DataSelectEvent event = new kd.bos.form.field.events.DataSelectEvent(this);
        event.setFormShowParameter(parameter);
        for (java.util.function.Consumer<kd.bos.form.field.events.DataSelectEvent> listener : dataSelectListeners) {
            listener.accept(event);
        }
        parameter.setMultiSelect(event.isMultiple());
        parameter.setCloseCallBack(event.getCloseCallBack());
        view.showForm(parameter);
        return null;
    }
    public void addDataSelectEventListener(java.util.function.Consumer<kd.bos.form.field.events.DataSelectEvent> p0) {
        dataSelectListeners.add(p0);
    }
    private final java.util.List<java.util.function.Consumer<kd.bos.form.field.events.DataSelectEvent>> dataSelectListeners = new java.util.ArrayList<>();
}
