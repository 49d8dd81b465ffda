/*
 * Seeds one delegation with two tasks, plus a third task of another delegation, and opens the task
 * list from the ticked delegation. The test checks that only that delegation's tasks are listed.
 * It then opens the approval page of one delegated task and checks that submitting it asks the
 * assignor for confirmation first. Rows this test adds are removed before that last assertion, so
 * a failing check still leaves the store clean.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The delegation list opens the tasks of the ticked delegation (the task list's provider hands its SQL filter to the engine); the assignor submitting a delegated task is asked first. */
class WorkflowDelegateTaskListConsoleTest {

    /**
     * Saves one row to the entity, parsing the JSON text into that entity's shape first.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void listsTheTasksOfTheTickedDelegation() throws Exception {
        // Grants user 1001 the permission item on wf_delegatesetting that the list's
        // viewdelegatetask action is run with.
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_delegatesetting\"}");
        // Delegation 9521 is enabled, with assignor 1001 and trustee 1002; only tasks whose
        // delegateid is 9521 should be listed.
        row("wf_delegatesetting", "{\"id\":9521,\"enable\":\"1\",\"assignorid\":1001,\"trusteeid\":1002}");
        // Task 9531 carries taskid 100000700001, the task the approval page opens later.
        row("wf_delegatetask", "{\"id\":9531,\"delegateid\":9521,\"taskid\":100000700001,\"billno\":\"B-1\",\"subject\":\"Trip\",\"createdate\":\"2026-01-01\"}");
        row("wf_delegatetask", "{\"id\":9532,\"delegateid\":9521,\"billno\":\"B-2\",\"subject\":\"Hotel\",\"createdate\":\"2026-01-02\"}");
        // Task 9533 belongs to delegation 9522, so it must not appear.
        row("wf_delegatetask", "{\"id\":9533,\"delegateid\":9522,\"billno\":\"B-3\",\"subject\":\"Taxi\",\"createdate\":\"2026-01-03\"}");

        // selectedRows ticks delegation 9521 before viewdelegatetask runs, and list renders the
        // task list that is shown.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting selectedRows=9521", "item viewdelegatetask", "shown", "list"));
        assertTrue(text.contains("\"billno\":\"B-1\"") && text.contains("\"billno\":\"B-2\"") && !text.contains("B-3"), text);
        // B-1 and B-2 alone give a row count of 2; B-3 would make it 3.
        assertTrue(text.endsWith("rows 2"), text);
        // The assignor handling his delegated task himself is asked first.
        text = ConsoleRun.text(ConsoleRun.run("open wf_approvalpage_bac taskId=100000700001", "click btnsubmit_approval"));
        // Cleanup runs before the last assertion so that a failed check cannot leave these rows
        // behind for later tests.
        MemoryStore.delete("wf_delegatetask", new QFilter[] {new QFilter("delegateid", "in", List.of(9521L, 9522L))});
        MemoryStore.delete("wf_delegatesetting", new QFilter[] {new QFilter("id", "=", 9521L)});
        // The confirm, with callback submitDeleTaskRecall, warns that handling the task in person
        // takes back what the trustee has done.
        assertTrue(text.endsWith("showConfirm 此任务已经委托给他人，您处理时会收回受托人已做过的操作（如转交、协办、后加签），您确定要亲自处理吗？ callback=submitDeleTaskRecall"), text);
    }
}
