/*
 * Adds a public hook that reloads the inherited category tree view of the template list.
 */
package kd.bos.workflow.design.proctpl.plugin;

import kd.bos.list.plugin.AbstractTreeListPlugin;

/**
 * Tree list of process templates by category.
 */
public class WorkflowProcTemplateTreeListPlugin extends AbstractTreeListPlugin {

    /**
     * Reloads the category tree, e.g. after a category was added from the template form.
     */
    public void refreshCategory() {
        // Does nothing until the inherited tree view has been set.
        if (treeListView != null) {
            treeListView.refreshTreeView();
        }
    }
}
