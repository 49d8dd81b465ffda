package kd.bos.workflow.taskcenter.plugin.validate;

public class BeforeAddSignAddUserCustomEvent {
    public BeforeAddSignAddUserCustomEvent() {
    }
    public BeforeAddSignAddUserCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, java.util.List<kd.bos.orm.query.QFilter> p4) {
    }
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return null;
    }
}
