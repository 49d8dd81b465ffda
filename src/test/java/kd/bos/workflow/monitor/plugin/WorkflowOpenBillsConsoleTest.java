/*
 * Checks the execution-info page. It embeds the bill read-only with its process context, and it
 * opens the operation log of the instance only when permitted. The rows saved first give the form
 * metadata, the instance's `appnumber` variable and two log rows, one for another instance, so the
 * log filter can be seen.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The execution-info page embeds the bill read-only with the process context (its app, the instance's appnumber variable) and opens the instance's operation log. */
class WorkflowOpenBillsConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void embedsTheBillAndOpensTheLog() throws Exception {
        // The form metadata marks `er_9101` as a bill form model, which is embedded as `er_9101`.
        row("bos_formmeta", "{\"id\":9101,\"number\":\"er_9101\",\"modeltype\":\"BillFormModel\"}");
        // Instance 9102's `appnumber` variable "er" becomes the embedded bill's `checkRightAppId`.
        row("wf_variableinstance", "{\"id\":9104,\"processinstanceid\":9102,\"name\":\"appnumber\",\"textvalue\":\"er\"}");
        // Log 9111 belongs to instance 9102, and 9112, on the next line, to 9103.
        row("wf_operationlog", "{\"id\":9111,\"procinstid\":9102,\"type\":\"suspend\",\"createdate\":\"2026-01-01\"}");
        row("wf_operationlog", "{\"id\":9112,\"procinstid\":9103,\"type\":\"skip\",\"createdate\":\"2026-01-02\"}");
        // `businessKey` '5001' is passed as a string, while `procInstId` "9102" reaches the bill
        // as the number 9102.
        String open = "open wf_openbills formId=er_9101 pkId=5001 entityNumber=er_9101 businessKey='5001' procInstId=\"9102\" BillFormId=wf_execution rowId=9102 type=toApply";

        String text = ConsoleRun.text(ConsoleRun.run(open, "item operationlog"));
        // The bill is shown with `onlyView` true and the instance's id and business key.
        assertTrue(text.contains("showForm er_9101 {\"processInstanceId\":9102,\"businessKey\":\"5001\",\"onlyView\":true,"), text);
        assertTrue(text.contains("callback=istoapplyorapplyed") && text.contains("\"checkRightAppId\":\"er\""), text);
        // Without a permission row, the log item ends in the no-query-permission tip.
        assertTrue(text.endsWith("showTipNotification 您没有“操作日志”的“查询”权限。"), text);

        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_openbills\"}");
        // After the grant, `listShown` also displays and prints the opened log list.
        text = ConsoleRun.text(ConsoleRun.listShown(open, "item operationlog"));
        // Only 9111 is listed, since 9112 belongs to instance 9103.
        assertTrue(text.contains("\"id\":9111") && !text.contains("9112"), text);
        assertTrue(text.endsWith("rows 1"), text);
    }
}
