/*
 * Each test runs with log 81 and the er_tripreqbill entity row seeded, and both are removed after
 * it. One test searches by hand, first with empty fields and then with bill and number filled in,
 * and must end in success. The other opens the page with parameters and follows the log message
 * link to its details form.
 */
package kd.bos.workflow.design.plugin.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The participant-parse log page searched by hand: the bill's logs are listed, and a log's message opens its details. */
class ParticipantLogSearchConsoleTest {

    @BeforeEach
    void logs() {
        // Log 81's logmsgdetail is the text the details form must receive.
        MemoryStore.save("wf_parselog", MemoryStore.fromJson("wf_parselog", JSONObject.parseObject(
            "{\"id\":81,\"parsetype\":\"ParticipantParseLog\",\"entitynumber\":\"er_tripreqbill\",\"billno\":\"B001\","
                + "\"businesskey\":\"BK9001\",\"name\":\"Travel approval\",\"activityid\":\"Audit1\",\"activityname\":\"Manager\","
                + "\"processinstanceid\":700,\"logmsgdetail\":\"Manager of the applicant: 1002\"}")));
        // The entity row is seeded for the entitynumber value the search test sets.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSONObject.parseObject(
            "{\"id\":\"er_tripreqbill\",\"number\":\"er_tripreqbill\",\"modelType\":\"BillFormModel\"}")));
    }

    @AfterEach
    void clear() {
        MemoryStore.table("wf_parselog").clear();
        // The entity row is deleted by id; the log table is cleared whole.
        MemoryStore.delete("bos_entityobject", new QFilter[] {new QFilter("id", "=", "er_tripreqbill")});
    }

    @Test
    void searchListsTheBillsLogs() throws Exception {
        // The page is opened with appid=wf. The first click, with empty fields, gives the fill-in
        // tip; the second, after both fields are set, finds log 81.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_log_participant appid=wf", "click btnsearch",
            "set entitynumber \"er_tripreqbill\"", "set billno B001", "click btnsearch"));
        // The tip asks for both the bill and the bill number or business ID.
        assertTrue(text.contains("showTipNotification 请按要求填写“单据”、“单据编号/业务ID”。"), text);
        assertTrue(text.contains("setValue activityname Manager 0"), text);
        // The success notification must be the last thing the run prints.
        assertTrue(text.endsWith("showSuccessNotification 查询成功。"), text);
    }

    @Test
    void logMessageOpensItsDetails() throws Exception {
        // "link logmsg 0" clicks the message cell of row 0; its logmsgdetail becomes the logMsg
        // parameter.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_log_participant entitynumber=er_tripreqbill billno=B001", "link logmsg 0"));
        assertTrue(text.contains("showForm wf_parselogdateils {\"logMsg\":\"Manager of the applicant: 1002\"}"), text);
    }
}
