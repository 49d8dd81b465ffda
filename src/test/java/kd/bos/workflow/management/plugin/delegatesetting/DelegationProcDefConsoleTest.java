/*
 * Opens the process picker with latest version on, then switches the latestversion field off.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The delegation process picker embeds the process tree list and reloads it when "latest version only" changes. */
class DelegationProcDefConsoleTest {

    @Test
    void embedsAndReloadsTheProcessTreeList() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegaprocdef isLatestVersion=true isMultiSelect=true isLookUp=true",
            "set latestversion false"));
        // On open, the field takes the isLatestVersion parameter, and the tree list is shown with
        // it set to true.
        assertTrue(text.contains("setValue latestversion true\nshowForm wf_processtreelist {\"isLatestVersion\":true,"), text);
        // The change shows the tree list again with isLatestVersion false, the hidden-column and
        // from-delegation flags, and callback addprocess.
        assertTrue(text.contains("showForm wf_processtreelist {\"isLatestVersion\":false,\"isHidenAppointedColumn\":true,\"isFromDele\":true} callback=addprocess"), text);
    }
}
