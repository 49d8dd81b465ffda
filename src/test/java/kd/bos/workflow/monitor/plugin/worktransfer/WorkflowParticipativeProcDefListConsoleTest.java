/*
 * Seeds four process rows whose number field is set, empty, a single space or absent. It then
 * lists the entity with a QEmptyValue equality filter and expects exactly the last three rows.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The participative process list filtered on an empty value: processes whose field is missing, empty or a blank are listed. */
class WorkflowParticipativeProcDefListConsoleTest {

    @Test
    void emptyValueFilterMatchesMissingEmptyAndBlank() throws Exception {
        // Starts from an empty table so only the seeded rows count toward the row total.
        MemoryStore.table("wf_participativeprocdef").clear();
        for (String json : new String[] {"{\"id\":9641,\"name\":\"P-9641\",\"number\":\"N-1\"}", "{\"id\":9642,\"name\":\"P-9642\",\"number\":\"\"}",
            "{\"id\":9643,\"name\":\"P-9643\",\"number\":\" \"}", "{\"id\":9644,\"name\":\"P-9644\"}"}) {
            MemoryStore.save("wf_participativeprocdef", MemoryStore.fromJson("wf_participativeprocdef", JSON.parseObject(json)));
        }
        // QEmptyValue under = matches missing, empty and whitespace-only values; N-1 on 9641 is
        // the only non-empty number.
        String text = ConsoleRun.text(ConsoleRun.list("wf_participativeprocdef", new QFilter("number", "=", new QEmptyValue())));
        // Cleared before asserting, so a failing assertion leaves no rows behind.
        MemoryStore.table("wf_participativeprocdef").clear();
        assertTrue(text.contains("P-9642") && text.contains("P-9643") && text.contains("P-9644") && !text.contains("P-9641"), text);
        // rows 3 confirms that nothing else matched.
        assertTrue(text.endsWith("rows 3"), text);
    }
}
