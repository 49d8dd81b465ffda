/*
 * Scripts the history list (wf_hiprocinst), the running list (wf_execution_tc) and the flow chart
 * with ConsoleRun.run, and matches the emitted form calls by substring. Page keys end in _applyed_
 * or _toApply_ followed by the process instance id, which tells the finished page from the running
 * one. The second test abandons a process, so it clears the store before and after, in finally.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * "My processes" lists (data/'s processes and their bills): viewing the bill of a ticked finished process; a row's subject
 * opens the page of its process's task (a finished one's view-only); a process force-terminated from its chart is listed as
 * finished, with its end time, and opens on its ended to-do.
 */
class AppliedListBillConsoleTest {

    @Test
    void viewBillOpensTheFinishedProcesssBill() throws Exception {
        // select ticks process 100000900000, item btnbill opens wf_openbills, and shown lets that
        // form open the bill.
        List<String> lines = ConsoleRun.run("open wf_hiprocinst", "select 100000900000", "item btnbill", "shown");
        // wf_openbills gets type applyed and the bill and process ids as strings.
        assertTrue(has(lines, "showForm wf_openbills ") && has(lines, "\"type\":\"applyed\"") && has(lines, "\"pkId\":\"100000800000\"")
            && has(lines, "\"procInstId\":\"100000900000\""), lines.toString());
        // The bill itself opens with processInstanceId as a number.
        assertTrue(has(lines, "] open er_dailyreimbursebill {\"processInstanceId\":100000900000,"), lines.toString());
    }

    @Test
    void aProcessRowOpensItsTasksPageAndAnAbandonedProcessEnds() throws Exception {
        MemoryStore.clear();
        try {
            // Opens the finished and running rows by subject, abandons 100000900001 from its chart
            // with the reason "stop", and then opens it again from the history list.
            List<String> lines = ConsoleRun.run("open wf_hiprocinst", "list", "link subject 100000900000", "shown",
                "open wf_execution_tc", "list", "link subject 100000900001", "shown",
                "open wf_designer_parent_page", "open wf_viewflowchart", "set procinstid \"100000900001\"", "item feiqi",
                "callback wf_adminabandon_option {\"abandonMessage\":{\"zh_CN\":\"stop\"}}", "open wf_hiprocinst", "list",
                "link subject 100000900001", "shown");
            // The finished process opens on task 100000710001 with the task-deal tab hidden.
            assertTrue(has(lines, "_applyed_100000900000] showForm er_dailyreimbursebill {\"processDefinitionId\":100000950001,\"processInstanceId\":100000900000,")
                && has(lines, "\"taskid\":100000710001,") && has(lines, "_applyed_100000900000] setVisible false [tabap_taskdeal]"), lines.toString());
            // The running process opens on its open to-do 100000700001.
            assertTrue(has(lines, "_toApply_100000900001] showForm er_dailyreimbursebill {") && has(lines, "\"taskid\":100000700001,"), lines.toString());
            // After the abandon, the history list shows the bill number, the reason from the
            // callback and an end time.
            assertTrue(has(lines, "\"billno\":\"BX-0001\",\"deletereason\":\"stop\",\"endtime\":"), lines.toString());
            // The abandoned process opens on its ended to-do, view-only.
            assertTrue(has(lines, "_applyed_100000900001] setVisible false [tabap_taskdeal]"), lines.toString());
        } finally {
            MemoryStore.clear();
        }
    }
}
