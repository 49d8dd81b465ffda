/*
 * Lists the subjects in the data set named after this class through the subject list page. The
 * test passes only if the stored subject text shows up and no error text appears.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The bill subject list pages the stored bill subjects through the management service. */
class BillSubjectModelListConsoleTest {

    @Test
    void listsTheStoredSubjects() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("BillSubjectModelListConsoleTest", "open wf_billsubjectmodel", "list"));
        assertTrue(text.contains("Trip request subject") && !text.contains("error"), text);
    }
}
