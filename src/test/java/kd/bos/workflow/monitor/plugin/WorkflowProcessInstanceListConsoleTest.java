/*
 * Runs the instance monitor against rows already present in the store rather than rows the tests
 * add. The ids used, execution 100000900001 and tasks 100000700001 and 100000700002, are taken as
 * given. One test only lists. Another opens the participant dialog and then the current tasks of
 * the same instance. The last opens the bill and then the transfer dialog, with no permission tip.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/**
 * The instance monitor lists data/'s running instance (a scope execution of an audit flow); its participant dialog
 * shows the node its execution stands at, and its current tasks are its to-do; its administrator views the bill and transfers.
 */
class WorkflowProcessInstanceListConsoleTest {

    @Test
    void listsTheRunningInstance() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_execution", "list");
        // A listed row prints as "] row {" followed by its JSON, so both checks together show the
        // instance was listed.
        assertTrue(ConsoleRun.has(lines, "] row {") && ConsoleRun.has(lines, "\"id\":100000900001"), lines.toString());
    }

    @Test
    void opensTheParticipantsAndTasksOfTheInstance() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "list", "select 100000900001", "item updateprocinst", "shown",
            "close", "item curtask", "shown", "list"));
        // The nodes combo holds the one node where the execution stands, as id:name, and is then
        // set to that id; the no-suitable-instance tip must not appear.
        assertTrue(text.contains("setComboItems nodes [\"AuditTask1:Manager approval\"]\nsetValue nodes AuditTask1")
            && !text.contains("未找到合适的流程实例"), text);
        // Searches only the text after the task-monitoring page opens, so ids printed earlier in
        // the run do not count.
        String tasks = text.substring(text.indexOf("open wf_taskmonitoring"));
        // Task 100000700001 is listed and 100000700002 is not.
        assertTrue(tasks.contains("\"id\":100000700001") && !tasks.contains("\"id\":100000700002"), text);
    }

    @Test
    void theAdministratorViewsTheBillAndTransfers() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "list", "select 100000900001", "item btnbill", "shown",
            "close", "item transfer"));
        // The bill form opens and the transfer dialog shows, and no "you do not have" permission
        // tip appears for either action.
        assertTrue(text.contains("open er_dailyreimbursebill {") && text.contains("showForm wf_transfertask") && !text.contains("您没有"), text);
    }
}
