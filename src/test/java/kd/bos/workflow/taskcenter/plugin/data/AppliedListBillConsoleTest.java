package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** "My finished processes" list: viewing the bill of a ticked process (data/'s finished process and its bill). */
class AppliedListBillConsoleTest {

    @Test
    void viewBillOpensTheFinishedProcesssBill() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_hiprocinst", "select 100000900000", "item btnbill", "shown");
        assertTrue(has(lines, "showForm wf_openbills ") && has(lines, "\"type\":\"applyed\"") && has(lines, "\"pkId\":\"100000800000\"")
            && has(lines, "\"procInstId\":\"100000900000\""), lines.toString());
        assertTrue(has(lines, "] open er_dailyreimbursebill {\"processInstanceId\":100000900000,"), lines.toString());
    }
}
