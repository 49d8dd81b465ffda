/*
 * Holds two insertion-ordered sets of state items, hidden and read-only, which callers fill
 * through the returned live sets.
 */
package kd.bos.workflow.design.plugin.model;

import java.util.LinkedHashSet;
import java.util.Set;


/**
 * Hidden and read-only control states of a stencil's configuration page.
 */
public class StencilCtrlState {

    private Set<StateItem> hidden = new LinkedHashSet<>();

    private Set<StateItem> readonly = new LinkedHashSet<>();

    public Set<StateItem> getHidden() {
        return hidden;
    }

    public Set<StateItem> getReadonly() {
        return readonly;
    }
}
