/*
 * Opens the delegation process picker over the delegation list, selects process 18301 in its
 * embedded tree list and confirms. The picker must return that process by name and primary key and
 * then close.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The delegation's process picker shows the process list in its panel and gives back the ticked process. */
class DelegationProcDefChooseConsoleTest {

    @Test
    void givesBackTheTickedProcess() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("DelegationProcDefChooseConsoleTest", "open wf_delegatesetting",
            "open wf_delegaprocdef isLatestVersion=true isMultiSelect=true isLookUp=true", "in wf_processtreelist list",
            "select 18301", "click btnok"));
        // Proc_18301 in the output shows the row was listed. The returned array shows the tick
        // reached the parent.
        assertTrue(text.contains("Proc_18301") && text.contains("returnDataToParent [{\"name\":\"Leave\",\"primaryKeyValue\":18301") && text.endsWith("close"), text);
    }
}
