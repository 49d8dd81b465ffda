/*
 * Enables delegation 17612 from the list opened in delegate mode. The enable must be refused
 * because its assignor and trustee already delegate to each other.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Enabling a delegation back to one's own enabled delegate is refused as a mutual delegation. */
class DelegateRingConsoleTest {

    @Test
    void refusesTheMutualDelegation() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("DelegateRingConsoleTest", "open wf_delegatesetting delegate=\"1\" selectedRows=17612", "item enable"));
        assertTrue(text.contains("showErrorNotification 启用失败，委托人与受托人已存在相互委托。"), text);
        // The row's status stays 0 after the refusal, so a refused enable changes nothing in the
        // store.
        assertEquals("0", MemoryStore.findById("wf_delegatesetting", 17612L).getString("status"));
    }
}
