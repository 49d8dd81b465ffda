/*
 * Builds role RX31 with a user row and an org row, gives row 1 the designatedPerson alternate and
 * saves, then reopens the saved role and saves it again. The stored entries must still read
 * superior then designatedPerson, with functiontype 1 on the first row. The role is deleted before
 * the asserts, so a failed assert leaves no row behind.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A role's member rows keep their own alternate strategy and org view type through save and reopen. */
class WorkflowRoleEntryValuesConsoleTest {

    @Test
    void eachRowKeepsItsValues() throws Exception {
        QFilter[] role = {new QFilter("number", "=", "RX31")};
        // Each supplier yields a newline-separated script; the second needs the pk that the first
        // save produced, so it looks the role up only when its step runs.
        String text = ConsoleRun.text(ConsoleRun.runSteps(
            () -> "open wf_role\nset number RX31\nset orgunit 100000\nitem item_add\nshown\nselect 1002\nclose\nitem item_add_org\nshown\nselect 100000\nclose\n"
                + "set alternatetype designatedPerson 1\nop save",
            () -> "open wf_role pkId=" + MemoryStore.find("wf_role", role).get(0).getPkValue() + "\nop save"));
        DynamicObjectCollection rows = MemoryStore.find("wf_role", role).get(0).getDynamicObjectCollection("roleentry");
        MemoryStore.delete("wf_role", role);
        assertEquals("[superior, designatedPerson]", rows.stream().map(r -> r.get("alternatetype")).toList().toString(), text);
        assertEquals(1L, rows.get(0).get("functiontype"), text);
    }
}
