/*
 * Clicks a type row on the standard tab and another on the extension tab, checking that each lands
 * in the type page's cache under a key per tab.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;

/** The participant type page: the clicked standard type is the page's selection, kept per tab. */
class PartTypePickConsoleTest {

    @Test
    void clickedTypeIsTheSelection() {
        Launcher launcher = new Launcher();
        launcher.getConsole().execute("open wf_designer_parent_page");
        launcher.getConsole().execute("open wf_part_type");
        // Row 1 of the standard grid is the role type.
        launcher.getConsole().execute("row entryentity 1");
        assertEquals("role", launcher.getConsole().current().getPageCache().get("selectedType"));
        launcher.getConsole().execute("tab tabap tabpageap_ext");
        launcher.getConsole().execute("row entryentity 3");
        // The extension tab's pick is stored under selectedType plus the tab key.
        assertEquals("person", launcher.getConsole().current().getPageCache().get("selectedTypetabpageap_ext"));
        // The standard tab's pick is left unchanged by the pick on the other tab.
        assertEquals("role", launcher.getConsole().current().getPageCache().get("selectedType"));
    }
}
