// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class BasedataEdit extends kd.bos.form.control.Control {
    public <R>R addAfterF7SelectListener(Object p0) {
        return null;
    }
    public <R>R addBasedataFuzzySearchListener(Object p0) {
        return null;
    }
    private final java.util.List<kd.bos.form.field.events.BeforeF7SelectListener> beforeF7SelectListeners = new java.util.ArrayList<>();
    public void addBeforeF7SelectListener(kd.bos.form.field.events.BeforeF7SelectListener p0) {
        beforeF7SelectListeners.add(p0);
    }
    public java.util.List<kd.bos.form.field.events.BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }
    public <R>R addBeforeF7ViewDetailListener(kd.bos.workflow.design.plugin.PartRolePlugin p0) {
        return null;
    }
    public <R>R addBeforeQuickAddNewListener(kd.bos.workflow.design.proctpl.plugin.WorkflowProcTemplatePlugin p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setQFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return null;
    }
    public <R>R setView(kd.bos.form.IFormView p0) {
        return null;
    }
}
