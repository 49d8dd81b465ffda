/*
 * Opens the mobile progress page for one task and checks that it takes its title from that task's
 * node and lists only the comments belonging to that task. A Launcher is started and MemoryStore
 * cleared before each test, and both are torn down afterwards, so the rows seeded here live only
 * inside one test. comment saves a wf_hicomment row that MemoryStore.fromJson builds from JSON.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Mobile node progress page: the node's name and only that node's approval records; cancel closes it. */
class ApprovalProgressPageMobileConsoleTest {
    /**
     * Created and started in start, stopped in stop; the test drives the page through its console.
     */
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    private static void comment(String json) {
        MemoryStore.save("wf_hicomment", MemoryStore.fromJson("wf_hicomment", JSONObject.parseObject(json)));
    }

    @Test
    void showsTheNodeAndItsOwnRecords() throws Exception {
        // Changes the category of the task the page opens on. findById must find task 100000700001
        // in the store right after the clear in start.
        MemoryStore.findById("wf_task", 100000700001L).set("category", "YunzhijiaTask");
        // Stores the process instance that the page's processInstanceId points to.
        MemoryStore.save("wf_historicalprocesses", MemoryStore.fromJson("wf_historicalprocesses", JSONObject.parseObject("{\"id\":100000900001}")));
        // The first comment belongs to the task through parenttaskid 100000700001. The second
        // shares the process and business key but has parenttaskid 690001, so its Team Lead
        // assignee must not appear.
        comment("{\"id\":920101,\"processinstanceid\":100000900001,\"businesskey\":\"100000800001\",\"parenttaskid\":100000700001,"
            + "\"activityname\":\"Manager approval\",\"assignee\":\"Finance Lead\",\"resultname\":\"Approved\",\"message\":\"Fine\",\"time\":\"2026-12-10 10:00:00\"}");
        comment("{\"id\":920102,\"processinstanceid\":100000900001,\"businesskey\":\"100000800001\",\"parenttaskid\":690001,"
            + "\"activityname\":\"Team lead review\",\"assignee\":\"Team Lead\",\"resultname\":\"Approved\",\"time\":\"2026-12-09 10:00:00\"}");
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalprogresspage processDefinitionId=\"100000950001\" "
            + "processInstanceId=\"100000900001\" taskdefinitionkey=AuditTask1 parenttaskid=\"100000700001\" businesskey=\"100000800001\" taskid=\"100000700001\"\n"
            + "click mbaritemap_cancel\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The title equals the matching comment's activityname, Manager approval.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText labelap_title Manager approval")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("Finance Lead")), lines.toString());
        assertTrue(lines.stream().noneMatch(l -> l.contains("Team Lead")), lines.toString());
        // The last emitted line is the close triggered by the cancel bar item.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }
}
