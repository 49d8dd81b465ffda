package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The exception-flow list looks the condition parse log up by the bill's number. */
class WorkflowDeadLetterJobBillNoConsoleTest {

    @Test
    void conditionParseLogOpensOnTheBillNumber() throws Exception {
        MemoryStore.save("wf_deadletterjob", MemoryStore.fromJson("wf_deadletterjob",
            JSON.parseObject("{\"id\":1431,\"entitynumber\":\"er_dailyreimbursebill\",\"businesskey\":\"100000800001\"}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_deadletterjob_list selectedRows=1431", "item condparseprocedure"));
        assertTrue(text.contains("\"billnoorbusinesskey\":\"BX-0001\""), text);
    }
}
