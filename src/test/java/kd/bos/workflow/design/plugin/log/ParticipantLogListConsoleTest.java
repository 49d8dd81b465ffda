/*
 * Seeds one participant-parse log, opens the participant log page by business key, closes it, and
 * opens it again for a bill with no logs. The asserts read the joined output for the found row's
 * values, the close between the two opens, and the closing tip.
 */
package kd.bos.workflow.design.plugin.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The participant-parse logs of a bill: found by bill number or business key, a bill without logs gets a tip. */
class ParticipantLogListConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_parselog").clear();
    }

    @Test
    void listsTheParticipantLogsOfTheBill() throws Exception {
        // The log has businesskey BK9001 and billno B001, so the businesskey open and the billno
        // open differ.
        MemoryStore.save("wf_parselog", MemoryStore.fromJson("wf_parselog", JSONObject.parseObject(
            "{\"id\":81,\"parsetype\":\"ParticipantParseLog\",\"entitynumber\":\"er_tripreqbill\",\"billno\":\"B001\","
                + "\"businesskey\":\"BK9001\",\"name\":\"Travel approval\",\"activityid\":\"Audit1\",\"activityname\":\"Manager\","
                + "\"processinstanceid\":700}")));
        List<String> lines = ConsoleRun.run("open wf_log_participant entitynumber=er_tripreqbill businesskey=BK9001",
            "click btnclose", "open wf_log_participant entitynumber=er_tripreqbill billno=B002");
        String text = ConsoleRun.text(lines);
        // Opening by businesskey puts BK9001 in the billno field.
        assertTrue(text.contains("setValue billno BK9001"), text);
        // Row 0's columns appear in this order; parsetime is null because the log row has none.
        assertTrue(text.contains("setValue activityname Manager 0\nsetValue parsetime null 0\nsetValue processinstanceid 700 0"), text);
        // btnclose closes the first page before the second open.
        assertTrue(text.contains("close\nopen wf_log_participant"), text);
        // B002 has no log, so the run ends with the no-participant-parse tip.
        assertTrue(text.endsWith("showTipNotification 当前单据无参与人解析过程。"), text);
    }
}
