/*
 * Opens the participant dialog for running instance 3000017701, sets participant 17721, confirms,
 * and reopens the dialog. It checks that the instance's current node is offered and selected, and
 * that the reopened dialog shows the saved participant. A permission grant loaded for the run is
 * removed afterwards.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The participant dialog of one running instance shows the node it stands at, saves its participants and shows them again. */
class DynamicResourceOneInstanceConsoleTest {

    /** The permission granted from the data folder does not outlast the test. */
    @AfterEach
    void dropPermission() {
        // Deletes only the grant matching both the entity and the permission item, so other grants
        // stay in place.
        MemoryStore.delete("perm_grant", new QFilter[] {new QFilter("entity", "=", "wf_execution"), new QFilter("permitem", "=", "018KF2ZNSR7J")});
    }

    @Test
    void setsTheParticipantsOfTheCurrentNode() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("DynamicResourceOneInstanceConsoleTest", "open wf_dynamicresource procInstId=[3000017701]",
            "set participant [17721]", "click confirmbtn", "open wf_dynamicresource procInstId=[3000017701]"));
        // The combo holds exactly one node, audit1, and that node is selected right after.
        assertTrue(text.contains("setComboItems nodes [\"audit1:Manager\"]\nsetValue nodes audit1") && !text.contains("error"), text);
        // Only the output after the last open is searched, so the participant found there was read
        // back from storage rather than left over from the first dialog.
        String reopened = text.substring(text.lastIndexOf("open wf_dynamicresource"));
        assertTrue(reopened.contains("setValue participant [17721]"), text);
    }
}
