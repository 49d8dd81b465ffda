/*
 * Event argument through which listeners add their own query filters when people are picked; the
 * list is held by reference and can also be replaced whole.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.List;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.orm.query.QFilter;

/**
 * 选择人员时，允许客户自己追加过滤条件
 */
public class AddPersonFiltersCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = 1L;

    private List<QFilter> qFilters;

    public AddPersonFiltersCustomEvent(Object source, String key, String eventName, String eventArgs, List<QFilter> qFilters) {
        super(source, key, eventName, eventArgs);
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
