/*
 * Switches the bill-participant page to its HR panel and closes it, then reopens it and checks the
 * choice is restored. Both openings happen under one wf_designer_parent_page, which is what links
 * them.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The bill-participant page switches to the HR panel and, opened again from the same wizard, restores that choice. */
class PartBillConsoleTest {

    @Test
    void keepsTheChosenGroupForTheNextOpening() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_designer_parent_page", "open wf_participantbill",
            "set btn_bill_group attri_bill_hr", "set btn_bill_hr_group attri_hr_org", "close", "open wf_participantbill"));
        // Only the output after the last opening is checked for the restored state.
        String reopened = text.substring(text.lastIndexOf("open wf_participantbill"));
        assertTrue(text.contains("setValue btn_bill_group attri_bill_hr\nsetVisible false [flexpanelap_basic]\nsetVisible true [flexpanelap_hr]"), text);
        // On reopening, the group is set first, the panels switch, and the HR sub-group is set
        // last.
        assertTrue(reopened.endsWith("setValue btn_bill_group attri_bill_hr\nsetVisible false [flexpanelap_basic]\n"
            + "setVisible true [flexpanelap_hr]\nsetValue btn_bill_hr_group attri_hr_org"), text);
    }
}
