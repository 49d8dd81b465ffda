/*
 * Seeds a participant log for instance 700 and that instance's history row, opens the log page,
 * and clicks the process name link of row 0. The form opened must be the configuration scheme,
 * with the model type and definition id taken from the instance row.
 */
package kd.bos.workflow.design.plugin.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A participant log's process name link opens the configuration scheme of the instance's process, by its process type. */
class ParticipantLogProcessConfigurationConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_parselog").clear();
        MemoryStore.table("wf_hiprocinst").clear();
    }

    @Test
    void processLinkOpensTheProcessConfiguration() throws Exception {
        MemoryStore.save("wf_parselog", MemoryStore.fromJson("wf_parselog", JSONObject.parseObject(
            "{\"id\":81,\"parsetype\":\"ParticipantParseLog\",\"entitynumber\":\"er_tripreqbill\",\"billno\":\"B001\","
                + "\"name\":\"Travel approval\",\"activityid\":\"Audit1\",\"activityname\":\"Manager\",\"processinstanceid\":700}")));
        // Instance 700 is the processinstanceid of log 81; its processdefinitionid and processtype
        // are what the link uses.
        MemoryStore.save("wf_hiprocinst", MemoryStore.fromJson("wf_hiprocinst", JSONObject.parseObject(
            "{\"id\":700,\"processdefinitionid\":950001,\"processtype\":\"BizFlow\"}")));
        // "link name 0" clicks the name cell of grid row 0.
        List<String> lines = ConsoleRun.run("open wf_log_participant entitynumber=er_tripreqbill billno=B001", "link name 0");
        String text = ConsoleRun.text(lines);
        // processtype BizFlow turns into model_type BizFlowModel, procDefId is the instance's
        // 950001, and the form is shown with no callback.
        assertTrue(text.endsWith("showForm wf_processconfig_scheme {\"model_type\":\"BizFlowModel\",\"procDefId\":950001} callback=null"), text);
    }
}
