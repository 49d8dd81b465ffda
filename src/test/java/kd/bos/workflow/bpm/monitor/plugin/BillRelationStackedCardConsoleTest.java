/*
 * Replays ConsoleRun for the stacked card form with entity er_bill18501 and two bill ids. It
 * checks that the main panel metadata update carries a bill number, a bill name and the entity's
 * display name.
 */
package kd.bos.workflow.bpm.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The bill-relation graph's stacked card form shows a card per stored bill. */
class BillRelationStackedCardConsoleTest {

    @Test
    void showsACardPerBill() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("BillRelationStackedCardConsoleTest",
            "open bpm_billrelation_stkcard entityNumber=er_bill18501 billIds=[\"18511\",\"18512\"]"));
        assertTrue(text.contains("updateControlMetadata mainpanel") && text.contains("B-18511") && text.contains("Trip two") && text.contains("\"name\":\"Trip bill\""), text);
    }
}
