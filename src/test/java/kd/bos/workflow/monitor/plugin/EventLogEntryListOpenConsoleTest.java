/*
 * A hyperlink click on an event log row opens the entry form in place of the list's default link
 * handling. Once shown, the form writes its `logdata_tag` back formatted.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A link in the event-log list opens the log entry, which shows its data formatted. */
class EventLogEntryListOpenConsoleTest {

    @Test
    void linkOpensTheEntryWithFormattedData() throws Exception {
        MemoryStore.save("wf_eventlogentry", MemoryStore.fromJson("wf_eventlogentry",
            JSON.parseObject("{\"id\":9961,\"number\":\"EV-9961\",\"logdata_tag\":\"{\\\"a\\\":1}\"}")));
        // `listlink number 9961` clicks the `number` column of row 9961. `shown` then fires the
        // opened form's display.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_eventlogentry_list", "listlink number 9961", "shown"));
        // The list first shows the form and then cancels the default hyperlink action for the
        // `number` column, in that order.
        assertTrue(text.contains("showForm wf_eventlogentry {} callback=null\nbillListHyperLinkClickCancelled number"), text);
        assertTrue(text.endsWith("open wf_eventlogentry {}\nsetValue logdata_tag { \t\"a\":1 }"), text);
    }
}
