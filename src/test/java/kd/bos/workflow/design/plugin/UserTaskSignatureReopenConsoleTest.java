/*
 * Opens stored model 100000960001 in the designer, selects its user task, ticks allowsignature on
 * the node control tab and saves. It then reopens everything the same way. Each opening runs
 * loadData and the UserTask change so that the user task's property pages exist before the tab is
 * switched.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A user task's signature setting, saved in the designer, shows again when its node control tab reopens. */
class UserTaskSignatureReopenConsoleTest {

    @Test
    void savedSignatureShowsOnReopen() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "list", "select 100000960001", "item baredit", "shown",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}",
            "invoke workflowdesigner change ide_workflowdesigner UserTask submit {}",
            "in wf_usertask_propconf tab tabap tab_nodecontrol",
            "in wf_nodecontrol_configure set allowsignature true", "item item_save", "close",
            "list", "select 100000960001", "item baredit", "shown",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}",
            "invoke workflowdesigner change ide_workflowdesigner UserTask submit {}",
            "in wf_usertask_propconf tab tabap tab_nodecontrol"));
        // Comparing last indexes checks that the value was set after the reopened node control
        // page appeared, not just during the first edit.
        assertTrue(text.lastIndexOf("setValue allowsignature true") > text.lastIndexOf("open wf_nodecontrol_configure"), text);
    }
}
