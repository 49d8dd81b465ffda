/*
 * Event arguments for changing a selected scheme's enabled state, with a cancel flag that
 * listeners may set.
 */
package kd.bos.workflow.design.plugin.event;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.management.plugin.scheme.SelectedScheme;

public class UpdateSchemeEvent extends CustomEventArgs {

    private SelectedScheme scheme;
    /**
     * Fixed at construction and exposed through isEnable; no setter changes it.
     */
    private boolean enable;
    /**
     * Defaults to false until a listener calls setCancel.
     */
    private boolean cancel = false;

    public UpdateSchemeEvent(Object source, String key, String eventName, String eventArgs, SelectedScheme scheme, boolean enable) {
        super(source, key, eventName, eventArgs);
        this.scheme = scheme;
        this.enable = enable;
    }

    public SelectedScheme getScheme() {
        return scheme;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
