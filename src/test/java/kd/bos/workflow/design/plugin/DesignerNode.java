/*
 * Walks up from the console's current page through parent views until one holds a WorkflowDesigner
 * control. It then reads the given cell's properties from that designer's graph model, so a panel
 * opened from the designer can inspect the node it edits.
 */
package kd.bos.workflow.design.plugin;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.workflow.component.WorkflowDesigner;

/** The properties of a node of the designer the current page (or one of its openers) stands beside. */
final class DesignerNode {
    private DesignerNode() {
    }

    static Map<String, Object> props(DesignerConsole designer, String itemId) {
        IFormView view = designer.launcher.getConsole().current();
        while (!(view.getControl("workflowdesigner") instanceof WorkflowDesigner)) {
            view = view.getParentView();
        }
        return ((WorkflowDesigner) view.getControl("workflowdesigner")).getGraphModel().getCellProperties(itemId);
    }
}
