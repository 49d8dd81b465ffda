/*
 * Takes the work-transfer page through data preparation, the task tab, selection of two tasks and
 * a batch transfer to user 9712. It then checks the dialog parameters, the partial-result message
 * and the page reload. Only task 9721 belongs to transferor 9711, so one task is moved and the
 * other is reported.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The work-transfer page's batch transfer, once its data is prepared: the tasks ticked in its task list go to the receiver, the page tells those not transferred, and the list reloads. */
class WorkflowWorkTransferBatchConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void transfersTheTickedTasks() throws Exception {
        row("bos_user", "{\"id\":9711,\"name\":\"Ann\",\"number\":\"u9711\",\"enable\":true}");
        row("bos_user", "{\"id\":9712,\"name\":\"Bob\",\"number\":\"u9712\",\"enable\":true}");
        // userid, delegateid 0, handlestate active and processtype AuditFlow make 9721 a to-do of
        // the transferor.
        row("wf_task", "{\"id\":9721,\"userid\":9711,\"assigneeid\":9711,\"delegateid\":0,\"handlestate\":\"active\",\"processtype\":\"AuditFlow\"}");
        // 9722 lacks those fields and is held by the receiver, so it is reported by its bill
        // number rather than moved.
        row("wf_task", "{\"id\":9722,\"assigneeid\":9712,\"billno\":\"BX-9722\"}");
        // Permission row for user 1001 on the wf_worktransfer entity.
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"1=DTAJKFL7DN\",\"entity\":\"wf_worktransfer\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_worktransfer", "click renovateworktransfer", "confirm renovateworktransfer Yes", "invoke tabap activeTab tabpage_task", "set transfer 9711",
            "select 9721 9722", "item batchtransfer", "shown", "set resetparticipate [9712]", "click btnok", "close"));
        // The data the page prepared is what the batch transfer finds ready.
        assertTrue(text.contains("showSuccessNotification 工作移交数据已准备完毕。"), text);
        // The selected ids arrive joined with a trailing comma, 9721,9722, together with the
        // transferor's id and name.
        assertTrue(text.contains("showForm wf_batchoftransfer {\"pkIds\":\"9721,9722,\",\"transferId\":\"9711\",\"type\":\"task\",\"transferName\":\"Ann\","), text);
        // A title of 1/2 means one of the two tasks moved; the other is named by its bill number.
        assertTrue(text.contains("close\nshowMessage 移交: 1/2 任务[BX-9722]不在移交人的待办中，未移交。</br> Default\n"), text);
        // After the dialog closes, the page reopens its first tab, the same ending as a fresh
        // open.
        assertTrue(text.endsWith("showForm wf_worktransferlist {} callback=null\nopen wf_taskintransits {}"), text);
        assertEquals(9712L, MemoryStore.findById("wf_task", 9721L).getLong("assigneeid"));
    }

    @Test
    void thePrepareDataButtonAsksToPrepare() throws Exception {
        // Uses item rather than click: the bar item only asks for confirmation, and nothing is
        // prepared until the confirm answer.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_worktransfer", "item renovateworktransfer"));
        assertTrue(text.endsWith("showConfirm 确定要准备工作移交相关数据吗？ callback=renovateworktransfer"), text);
    }
}
