/*
 * Opens the scheme configuration of process 3000019301 from the process management list inside the
 * ProcessDefaultSchemeConsoleTest run. That process has no scheme yet, so opening creates a
 * default scheme, enabled, and shows it. The test checks the shown values and that exactly one
 * scheme row exists. Each test's scheme rows are then deleted, so the next opening again starts
 * with none.
 */
package kd.bos.workflow.management.plugin.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The scheme configuration of a process without schemes, opened from the process management list, starts on its new default scheme. */
class ProcessDefaultSchemeConsoleTest {

    /**
     * Matches every scheme of process 3000019301; it is shared by the check and the cleanup.
     */
    private static final QFilter[] OF_PROCESS = {new QFilter("processdefinitionid", "=", 3000019301L)};

    /**
     * Removing the created scheme restores the no-scheme state this test depends on.
     */
    @AfterEach
    void dropScheme() {
        MemoryStore.delete("wf_processdynamicconfig", OF_PROCESS);
    }

    @Test
    void opensOnTheDefaultScheme() throws Exception {
        // The process row is selected in the list before barprocesssalution opens its scheme page.
        String text = ConsoleRun.text(ConsoleRun.runIn("ProcessDefaultSchemeConsoleTest", "open wf_processdefinition", "list",
            "select 3000019301", "item barprocesssalution", "shown"));
        // The new scheme is named 默认方案 with code default, is enabled, and the output holds no
        // error.
        assertTrue(text.contains("setValue name {\"zh_CN\":\"默认方案\"}\nsetValue number default") && text.contains("setValue status 已启用")
            && !text.contains("error"), text);
        // One row proves that opening created a single default scheme.
        assertEquals(1, MemoryStore.find("wf_processdynamicconfig", OF_PROCESS).size());
    }
}
