/*
 * Opens the handled list in its transfer mode and then in its delegate mode. In each mode exactly
 * the one expected handled task must be listed.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The handled list in transfer and delegate mode lists the handled tasks the user transferred or delegated. */
class HandledTransferDelegateConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    /**
     * Opens the handled list with the mode argument appended to the open command and lists it. It
     * then keeps only the printed row lines, dropping every other kind of output.
     */
    private static List<String> rows(String mode) throws Exception {
        List<String> lines = ConsoleRun.runIn("HandledTransferDelegateConsoleTest", "open wf_hitaskinst " + mode, "list");
        return lines.stream().filter(l -> l.contains("] row ")).collect(Collectors.toList());
    }

    @Test
    void listsTheTransferredAndTheDelegatedHandledTasks() throws Exception {
        // Transfer mode yields one row, BX-0011, and that row must carry a createdate value.
        List<String> transferred = rows("transfer=transfer");
        assertEquals(1, transferred.size(), transferred.toString());
        assertTrue(transferred.get(0).contains("BX-0011") && transferred.get(0).contains("\"createdate\":"), transferred.toString());
        List<String> delegated = rows("delegate=delegate");
        assertEquals(1, delegated.size(), delegated.toString());
        assertTrue(delegated.get(0).contains("BX-0013"), delegated.toString());
    }
}
