/*
 * Opens the filter-dimension dialog for the bos_user dimension with the fixed-value option, then
 * clicks the value field. The user tree list form must be shown.
 */
package kd.bos.workflow.management.plugin.basedatafiltertools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A user dimension's fixed value is picked from the user tree list. */
class FilterDimensionPickerConsoleTest {

    @Test
    void picksUsersFromTheTreeList() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("FilterDimensionPickerConsoleTest",
            "open wf_filter_dimensions filterdimension=bos_user entityNumber=er_bill radio_option=\"1\"", "click constant_field"));
        // Any occurrence of "error" in the output fails the test, not only lines that start with
        // it.
        assertTrue(text.contains("showForm bos_usertreelistf7") && !text.contains("error"), text);
    }
}
