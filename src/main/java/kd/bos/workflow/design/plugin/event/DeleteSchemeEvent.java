/*
 * Event arguments naming the selected scheme to delete, with a cancel flag that starts false and
 * is the only field a listener can change.
 */
package kd.bos.workflow.design.plugin.event;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.management.plugin.scheme.SelectedScheme;

public class DeleteSchemeEvent extends CustomEventArgs {

    private SelectedScheme scheme;
    private boolean cancel = false;

    public DeleteSchemeEvent(Object source, String key, String eventName, String eventArgs, SelectedScheme scheme) {
        super(source, key, eventName, eventArgs);
        this.scheme = scheme;
    }

    public SelectedScheme getScheme() {
        return scheme;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
