/*
 * Checks the process-instance monitor's admin actions, each test ticking instances, pressing a
 * toolbar item and reading the console text and the stored rows. The actions are suspension and
 * its revocation, abandon, button states on a row click, and the dialogs and lists that open for
 * the ticked instance. Every row a test seeds through row is recorded with its key, so removeRows
 * can delete exactly those rows afterwards and the ids do not leak into other tests sharing the
 * in-memory store. Suspension results are checked through state, which reads the stored
 * suspensionstate.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance monitor's admin buttons: suspend, revoke suspension, abandon of a busy instance, participants, participant logs. */
class WorkflowProcessInstanceAdminConsoleTest {

    /**
     * Entity name and primary key of each row the current test saved, in save order; JUnit makes a
     * fresh instance per test by default, so the list starts empty each time.
     */
    private final List<Object[]> saved = new ArrayList<>();

    private void row(String entity, String json) {
        DynamicObject row = MemoryStore.fromJson(entity, JSON.parseObject(json));
        MemoryStore.save(entity, row);
        // Records the key after saving so removeRows can delete this row by id.
        saved.add(new Object[] {entity, row.getPkValue()});
    }

    @AfterEach
    void removeRows() {
        // Deletes each recorded row by id; rows saved directly through MemoryStore are not
        // covered, which is why the parse-log test also clears its table.
        for (Object[] row : saved) {
            MemoryStore.delete((String) row[0], new QFilter[] {new QFilter("id", "=", row[1])});
        }
    }

    /**
     * Reads suspensionstate of a stored execution; a row that is no longer stored makes the
     * getString call fail with a NullPointerException.
     */
    private static String state(long id) {
        return MemoryStore.findById("wf_execution", id).getString("suspensionstate");
    }

    @Test
    void suspendAfterTheConfirmMarksTheInstanceSuspended() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"0YS1GTBP53D6\",\"entity\":\"wf_execution\"}");
        // Root execution of instance 9071, active with state 1; suspending must set it to 2.
        row("wf_execution", "{\"id\":9071,\"processinstanceid\":9071,\"suspensionstate\":\"1\"}");
        // A child execution of the same instance, also at state 1; suspension must reach it too,
        // so both end at 2.
        row("wf_execution", "{\"id\":9072,\"processinstanceid\":9071,\"activityid\":\"audit\",\"suspensionstate\":\"1\"}");

        // Suspend first asks for a confirmation with callback key suspend; the confirm step
        // answers Yes.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9071", "item suspend", "confirm suspend Yes"));
        assertTrue(text.contains("callback=suspend"), text);
        assertTrue(text.contains("showSuccessNotification 流程挂起成功。"), text);
        assertEquals("2", state(9071L));
        assertEquals("2", state(9072L));
    }

    @Test
    void revokeSuspendMakesTheInstanceActive() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M3MNJNJZE5\",\"entity\":\"wf_execution\"}");
        // Already suspended at state 2; revoking must set it back to 1.
        row("wf_execution", "{\"id\":9073,\"processinstanceid\":9073,\"suspensionstate\":\"2\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9073", "item barrevokesuspend"));
        assertTrue(text.contains("showSuccessNotification 流程撤销挂起已成功。"), text);
        assertEquals("1", state(9073L));
    }

    @Test
    void revokeSuspendOfElevenInstancesRunsAsABatchJob() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M3MNJNJZE5\",\"entity\":\"wf_execution\"}");
        // Builds the select command for all eleven ids, for example "select 9081 9082 … 9091".
        StringBuilder select = new StringBuilder("select");
        // Seeds ids 9081 to 9091 inclusive, eleven instances, each suspended at state 2.
        for (long id = 9081; id <= 9091; id++) {
            row("wf_execution", "{\"id\":" + id + ",\"processinstanceid\":" + id + ",\"suspensionstate\":\"2\"}");
            select.append(' ').append(id);
        }

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", select.toString(), "item barrevokesuspend"));
        // With eleven ticked instances the revoke must go through BatchRevokeSuspendProcessTask
        // and end with the batch-success notice.
        assertTrue(text.contains("BatchRevokeSuspendProcessTask"), text);
        assertTrue(text.contains("showSuccessNotification 批量撤销挂起成功。"), text);
        // Checks the first and last id to show the batch covered the whole range.
        assertEquals("1", state(9081L));
        assertEquals("1", state(9091L));
    }

    @Test
    void abandonOfARunningInstanceStopsWithATip() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M3RG6213GO\",\"entity\":\"wf_execution\"}");
        // ISRUNNING makes abandon stop with the still-running tip before any option dialog.
        row("wf_execution", "{\"id\":9074,\"processinstanceid\":9074,\"handlestate\":\"ISRUNNING\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9074", "item feiqi"));
        assertTrue(text.endsWith("showTipNotification 流程实例运行中，暂无法操作，请稍后重试。"), text);
        // The abandon option dialog must never open for a running instance.
        assertFalse(text.contains("wf_adminabandon_option"), text);
    }

    @Test
    void aClickedSuspendedInstanceOffersRevokeButNotSuspend() throws Exception {
        row("wf_execution", "{\"id\":9075,\"processinstanceid\":9075,\"suspensionstate\":\"2\"}");

        // Clicking a suspended row (state 2) disables suspend and enables revoke suspension.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9075", "invoke billlistap listRowClick [9075]"));
        assertTrue(text.contains("setEnable false [suspend]") && text.contains("setEnable true [barrevokesuspend]"), text);
    }

    @Test
    void updateParticipantsOpensTheParticipantDialogForTheTickedInstances() throws Exception {
        row("wf_execution", "{\"id\":9077,\"processinstanceid\":9077}");
        row("wf_execution", "{\"id\":9078,\"processinstanceid\":9078}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9077 9078", "item updateprocinst", "shown"));
        // Both ticked ids are passed as a numeric array in selection order.
        assertTrue(text.contains("showForm wf_dynamicresource {\"procInstId\":[9077,9078]}"), text);
        // For this two-instance selection, hiding the nodes field is the dialog's last action.
        assertTrue(text.endsWith("setVisible false [nodes]"), text);
    }

    @Test
    void participantParseLogListsTheLogsOfTheInstancesBill() throws Exception {
        row("wf_execution", "{\"id\":9079,\"processinstanceid\":9079,\"entitynumber\":\"er_tripreqbill\",\"billno\":\"B079\",\"businesskey\":\"BK079\"}");
        // Matches the execution on entity number, bill number and business key, and names the node
        // the log's activity name comes from.
        row("wf_parselog", "{\"id\":82,\"parsetype\":\"ParticipantParseLog\",\"entitynumber\":\"er_tripreqbill\",\"billno\":\"B079\","
            + "\"businesskey\":\"BK079\",\"activityid\":\"Audit1\",\"activityname\":\"Manager\",\"processinstanceid\":9079}");
        try {
            String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9079", "item participantparselog", "shown"));
            assertTrue(text.contains("showForm wf_log_participant"), text);
            assertTrue(text.contains("setValue activityname Manager 0"), text);
        } finally {
            // Empties the whole parse-log table even when an assertion fails; this goes beyond the
            // by-id removal that removeRows does later.
            MemoryStore.table("wf_parselog").clear();
        }
    }

    @Test
    void currentTaskListsTheTasksOfTheTickedInstance() throws Exception {
        row("wf_execution", "{\"id\":9080,\"processinstanceid\":9080}");
        row("wf_task", "{\"id\":709080,\"processinstanceid\":9080,\"subject\":\"S-9080\"}");

        // The text must hold this instance's task subject and not BX-0001, so only the ticked
        // instance's tasks are listed.
        String text = ConsoleRun.text(ConsoleRun.listShown("open wf_execution", "select 9080", "item curtask"));
        assertTrue(text.contains("S-9080") && !text.contains("BX-0001"), text);
    }

    @Test
    void errorMessagesListTheFailedJobsOfTheTickedInstance() throws Exception {
        row("wf_execution", "{\"id\":9092,\"processinstanceid\":9092}");
        row("wf_deadletterjob", "{\"id\":609092,\"processinstanceid\":9092,\"errormessage\":\"E-9092\"}");
        // Failed job of instance 9093, which is not ticked, so its message must not appear.
        row("wf_deadletterjob", "{\"id\":609093,\"processinstanceid\":9093,\"errormessage\":\"E-9093\"}");

        String text = ConsoleRun.text(ConsoleRun.listShown("open wf_execution", "select 9092", "item barerrormessage"));
        assertTrue(text.contains("E-9092") && !text.contains("E-9093"), text);
    }

    @Test
    void abandonOfOneTickedInstanceEndsItWithTheGivenReason() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M3RG6213GO\",\"entity\":\"wf_execution\"}");
        row("wf_execution", "{\"id\":9094,\"processinstanceid\":9094}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9094", "item feiqi",
            "callback wf_adminabandon_option {\"abandonMessage\":{\"zh_CN\":\"duplicate\"}}"));
        assertTrue(text.contains("showSuccessNotification 强制终止成功。"), text);
        // The terminated instance leaves wf_execution, and its history row carries the given
        // reason as delete reason.
        assertTrue(MemoryStore.findById("wf_execution", 9094L) == null, text);
        assertEquals("duplicate", MemoryStore.findById("wf_hiprocinst", 9094L).getString("deletereason"));
    }
}
