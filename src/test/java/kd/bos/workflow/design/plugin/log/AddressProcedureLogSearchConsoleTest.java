/*
 * Each test runs with log 71 and the er_tripreqbill entity row seeded, and both are removed after
 * it. One test searches by hand, first with empty fields and then with bill and number filled in.
 * The other opens the page with parameters and follows a log's message link to its details form.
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

/** The process-addressing log page searched by hand: the bill's logs are listed, and a log's message opens its details. */
class AddressProcedureLogSearchConsoleTest {

    /**
     * Log 71's logmsgdetail is the text the details form must receive.
     */
    @BeforeEach
    void logs() {
        MemoryStore.save("wf_parselog", MemoryStore.fromJson("wf_parselog", JSONObject.parseObject(
            "{\"id\":71,\"parsetype\":\"AddressParseLog\",\"entitynumber\":\"er_tripreqbill\",\"billno\":\"B001\","
                + "\"businesskey\":\"9001\",\"name\":\"Travel approval\",\"processdefinitionid\":5,\"logmsgdetail\":\"Start condition met\"}")));
        // The entity row with number er_tripreqbill is seeded for the entitynumber value the
        // search test sets.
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
        // The first click comes before any field is set and must give the fill-in tip; the second,
        // after entitynumber and billno are set, lists log 71.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_log_addressprocedure", "click btnsearch",
            "set entitynumber \"er_tripreqbill\"", "set billno B001", "click btnsearch"));
        assertTrue(text.contains("showTipNotification 请选择单据，输入单据编号/业务ID后查询。"), text);
        assertTrue(text.contains("setValue name Travel approval 0"), text);
    }

    @Test
    void logMessageOpensItsDetails() throws Exception {
        // "link msg 0" clicks the message cell of grid row 0, whose logmsgdetail becomes the
        // logMsg parameter of wf_parselogdateils.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_log_addressprocedure entitynumber=er_tripreqbill billno=B001", "link msg 0"));
        assertTrue(text.contains("showForm wf_parselogdateils {\"logMsg\":\"Start condition met\"}"), text);
    }
}
