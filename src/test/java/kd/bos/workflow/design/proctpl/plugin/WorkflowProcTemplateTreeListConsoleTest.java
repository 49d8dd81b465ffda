/*
 * Runs one console script: it opens the template list, opens the template form from it, answers
 * the category picker's callback with 61, and closes the form. The output shows the value landing
 * on the form and the list refreshing its category tree once the form closes.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A category quick-added on the template form, opened from the template list, reloads the list's category tree when the form closes. */
class WorkflowProcTemplateTreeListConsoleTest {

    @Test
    void quickAddedCategoryRefreshesTheTree() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_proctemplate_list", "open wf_proctemplate", "callback category 61", "close");
        // Each output line is prefixed with the form id and a numeric page index, which the regex
        // allows for.
        assertTrue(lines.stream().anyMatch(l -> l.matches("\\[wf_proctemplate-\\d+\\] setValue category 61")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.matches("\\[wf_proctemplate_list-\\d+\\] refreshTreeView")), lines.toString());
    }
}
