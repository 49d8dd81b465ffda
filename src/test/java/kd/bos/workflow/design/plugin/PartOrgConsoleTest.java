/*
 * Seeds an org row in the memory store and opens the org-participant page with a participant that
 * refers to it, then clears the relation. The finally block removes the seeded row by its primary
 * key so later tests see the store without it.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The org-participant page shows the edited participant's org and relation; a cleared relation is held as none. */
class PartOrgConsoleTest {

    @Test
    void loadsTheEditedOrgAndClearsAnEmptyRelation() throws Exception {
        MemoryStore.save("bos_org", MemoryStore.fromJson("bos_org", JSON.parseObject("{\"id\":6100,\"number\":\"HQ\",\"name\":\"Head office\"}")));
        try {
            String text = ConsoleRun.text(ConsoleRun.run(
                "open wf_part_org part={\"referenceOrg\":{\"parseInfo\":\"6100\"},\"orgRelation\":\"parent\"}", "set relation_list \"\""));
            assertTrue(text.contains("setValue org {\"dataEntityType\":{\"alias\":\"bos_org\"") && text.contains("\"pkValue\":6100}"), text);
            assertTrue(text.contains("setValue relation_list parent"), text);
            // Setting the relation to an empty string ends with the relation written back as null.
            assertTrue(text.endsWith("setValue relation_list null"), text);
        } finally {
            MemoryStore.table("bos_org").removeIf(r -> Long.valueOf(6100).equals(r.getPkValue()));
        }
    }
}
