package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The participant dialog of one running instance offers the instance's nodes and shows the node it stands at. */
class DynamicResourceOneInstanceConsoleTest {

    @Test
    void showsTheCurrentNode() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("DynamicResourceOneInstanceConsoleTest", "open wf_dynamicresource procInstId=[3000017701]"));
        assertTrue(text.contains("setComboItems nodes [\"audit1:Manager\"]\nsetValue nodes audit1") && !text.contains("error"), text);
    }
}
