/*
 * Checks task monitoring's view-bill button for an audit task. The test seeds the task, its bill
 * row and the bill's form metadata. Selecting the task opens wf_openbills from the task monitor as
 * a to-handle entry with the instance and task ids. That page then shows the bill form with
 * instance, form key and business key, view-only.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Task monitoring's "view bill": the execution page opens for the selected task and shows its bill read-only. */
class WorkflowTaskMonitoringBillConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void opensTheTasksBill() throws Exception {
        // businesskey 9953 points at the bill row saved next, and entitynumber and formkey both
        // name er_9951.
        row("wf_task", "{\"id\":9951,\"category\":\"AuditTask\",\"processinstanceid\":9952,\"businesskey\":\"9953\",\"entitynumber\":\"er_9951\",\"formkey\":\"er_9951\"}");
        row("er_9951", "{\"id\":9953,\"billno\":\"B-9953\"}");
        row("bos_formmeta", "{\"id\":9954,\"number\":\"er_9951\",\"modeltype\":\"BillFormModel\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_taskmonitoring", "select 9951", "item btnbill", "shown"));
        // procInstId is passed as text while taskId is a number.
        assertTrue(text.contains("showForm wf_openbills {\"source\":\"taskmonitor\",") && text.contains("\"type\":\"toHandle\",\"procInstId\":\"9952\",\"taskId\":9951"), text);
        // Here processInstanceId is a number, unlike procInstId above, and onlyView is true.
        assertTrue(text.contains("showForm er_9951 {\"processInstanceId\":9952,\"formkey\":\"er_9951\",\"businessKey\":\"9953\",\"onlyView\":true"), text);
    }
}
