/*
 * Calls the chart operation's showFlowchart directly with the console's plugin view, after a list
 * page and its selection have been set up through console scripts. Three history instances are
 * stored for bill 9001. Instance 501 has endtype "20" and modify time 1000, 502 has "10" and 2000,
 * and 503 has "20" and 3000. The newest row, 503, is passed over because of its endtype, so the
 * chart opens for 502. Bill 9002 has no instance row and ends on a tip. On the to-do list, task
 * 7001 opens the chart of its own instance.
 */
package kd.bos.workflow.form.operate.flowchart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * The "view process chart" operation on a bill list, called as the platform calls its processor: a bill in a
 * process opens the chart of its latest not-withdrawn instance; a bill outside any process gets a tip; a task-center
 * list charts the selected task's instance.
 */
class DefaultViewFlowchartOperateTest {

    @Test
    void opensTheChartOfTheSelectedBillsInstance() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        // Both tables are cleared before seeding, so only the rows stored here decide which
        // instance is picked.
        MemoryStore.table("wf_hiprocinst").clear();
        instance(501L, "9001", "20", 1000L);
        instance(502L, "9001", "10", 2000L);
        instance(503L, "9001", "20", 3000L);
        MemoryStore.table("wf_task").clear();
        DynamicObject task = MemoryStore.newRow("wf_task");
        task.set("id", 7001L);
        task.set("processInstanceId", 601L);
        task.set("businesskey", "9005");
        task.set("entitynumber", "er_tripreqbill");
        MemoryStore.save("wf_task", task);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open er_dailyreimbursebill\nselect 9001\n")));
            // The entity number and an empty parameter map are passed as the platform passes them
            // to the processor.
            new DefaultViewFlowchartOperateImpl().showFlowchart(launcher.getConsole().pluginView(), "er_tripreqbill", new HashMap<>());
            launcher.getConsole().run(new BufferedReader(new StringReader("select 9002\n")));
            new DefaultViewFlowchartOperateImpl().showFlowchart(launcher.getConsole().pluginView(), "er_tripreqbill", new HashMap<>());
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_viewflowchart") && l.contains("\"procInstId\":\"502\"")
                && l.contains("\"billId\":\"9001\"")), lines.toString());
            // The tip must be the very last line, which shows that bill 9002 opened no chart.
            assertTrue(lines.get(lines.size() - 1).endsWith("showTipNotification 单据不在流程中，无法查看流程图。"), lines.toString());

            // A to-do task list: the task's own instance is charted.
            ViewOut.clear();
            // Task 7001 carries processInstanceId 601 and business key 9005, so these become
            // procInstId and billId without any history-instance lookup.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_task_tclist\nselect 7001\n")));
            new DefaultViewFlowchartOperateImpl().showFlowchart(launcher.getConsole().pluginView(), "wf_task", new HashMap<>());
            lines = ViewOut.lines();
            assertTrue(lines.get(lines.size() - 1).contains("showForm wf_viewflowchart") && lines.get(lines.size() - 1).contains("\"procInstId\":\"601\"")
                && lines.get(lines.size() - 1).contains("\"billId\":\"9005\""), lines.toString());
        } finally {
            launcher.stop();
        }
    }

    /**
     * Stores one er_tripreqbill history instance. The business key is the bill id, and the modify
     * date is built from epoch milliseconds, so a larger value means a later row.
     */
    private static void instance(long id, String businessKey, String endType, long modified) {
        DynamicObject row = MemoryStore.newRow("wf_hiprocinst");
        row.set("id", id);
        row.set("businessKey", businessKey);
        row.set("entitynumber", "er_tripreqbill");
        row.set("endtype", endType);
        row.set("modifyDate", new java.util.Date(modified));
        MemoryStore.save("wf_hiprocinst", row);
    }
}
