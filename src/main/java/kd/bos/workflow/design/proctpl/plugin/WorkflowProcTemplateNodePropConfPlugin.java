/*
 * Calls the base plugin's new-data setup, then hides the flexpanelap panel, leaving the rest of
 * the node properties page as the base plugin built it.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;

import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

/**
 * Node properties page in the process template designer.
 */
public class WorkflowProcTemplateNodePropConfPlugin extends AbstractWorkflowPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Embedded in the template designer, the page's own button panel is hidden.
        this.getView().setVisible(Boolean.FALSE, "flexpanelap");
    }
}
