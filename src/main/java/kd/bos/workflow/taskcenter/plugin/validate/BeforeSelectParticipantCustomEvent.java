/*
 * Event arguments used when participants are being selected, letting a handler decide the query
 * filters. The list of QFilter conditions is supplied at construction and can be read or replaced
 * through accessors marked KSMethod, so script code can reach them too.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.List;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 选择参与人时，允许客户自己决定过滤条件
 */
@KSObject
public class BeforeSelectParticipantCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = -6531777280116849985L;
    public static final String SELECTPARTICIPANTCUSTOMEVENT = "selectParticipant";


    private List<QFilter> qFilters;

    public BeforeSelectParticipantCustomEvent(Object source, String key, String eventName, String eventArgs,List<QFilter> qFilters) {
        super(source, key, eventName, eventArgs);
        // The list is kept by reference, so filters a handler adds to the returned list also
        // appear in the caller's list.
        this.qFilters = qFilters;
    }

    @KSMethod
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    @KSMethod
    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
