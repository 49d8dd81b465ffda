/*
 * Sets participants twice from the running-instance list, once for instance 3000017901 and once
 * for 3000017902, with the same steps. It checks that both dialogs offer the definition's three
 * nodes and that both saves succeed without error.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Participants set from the running-instance list: the node combo holds the nodes of the instance's definition, with or without a to-do. */
class InstanceModelParticipantConsoleTest {

    @Test
    void offersTheDefinitionsNodes() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("InstanceModelParticipantConsoleTest",
            "open wf_execution", "select 3000017901", "item updateprocinst", "shown", "set nodes audit2", "set participant [1021]", "click confirmbtn",
            "open wf_execution", "select 3000017902", "item updateprocinst", "shown", "set nodes audit2", "set participant [1021]", "click confirmbtn"));
        String nodes = "setComboItems nodes [\"audit1:Buyer lead\",\"audit2:Finance\",\"audit3:CFO\"]";
        // Splitting with limit -1 keeps trailing empty pieces, so the count is the number of
        // pieces minus one. For "a X b X", split gives ["a ", " b ", ""], which is 3 pieces and 2
        // matches. Pattern.quote stops the brackets and quotes from being read as regex.
        assertEquals(2, text.split(java.util.regex.Pattern.quote(nodes), -1).length - 1, text);
        // The success notice must appear once for each instance.
        assertEquals(2, text.split("showSuccessNotification 设置成功。", -1).length - 1, text);
        assertTrue(!text.contains("error"), text);
    }
}
