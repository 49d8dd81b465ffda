/*
 * Sets the archive.enable system property and runs the configuration center in its own data
 * folder. Turning the archive service on there must ask for confirmation, and answering No must
 * put the switch back to false.
 */
package kd.bos.workflow.configurationcenter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** With the MC's archive service on and an archive database of the processes, turning archiving on asks first. */
class ConfigurationCenterArchiveConsoleTest {

    @Test
    void asksBeforeArchiving() throws Exception {
        // Set before the run and cleared in finally so later tests see the property unset.
        System.setProperty("archive.enable", "true");
        try {
            String text = ConsoleRun.text(ConsoleRun.runIn("ConfigurationCenterArchiveConsoleTest", "open wf_configurationcenter",
                "set wfarchiveservice true", "confirm wfarchiveservice No"));
            assertTrue(text.contains("是否开启“历史流程归档服务”？ callback=wfarchiveservice"), text);
            // The No answer's reset must be the last output line.
            assertTrue(text.endsWith("setValue wfarchiveservice false"), text);
        } finally {
            System.clearProperty("archive.enable");
        }
    }
}
