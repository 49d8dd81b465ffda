/*
 * Each test gets a fresh launcher and a cleared store. Task 100000700001 is switched to the
 * wf_approvalbill processing page, given transfer and circulate control flags, and backed by a
 * historical process row. The tests then script the bill page through the console and check both
 * the view output and the stored rows it leaves. The last test switches the request's user to show
 * that a handled task's button panel depends on who is looking, and then restores user 1001.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The PC bill page of a task (its node's processing page is wf_approvalbill): feedback, circulation, transfer, a withdrawn task; a handled task's buttons for the bill's related people only. */
class ApprovalBillConsoleTest {
    /**
     * Recreated for every test in start, because the tests change the stored tasks.
     */
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
        MemoryStore.findById("wf_task", 100000700001L).set("processingpage", "wf_approvalbill");
        // The control flags are stored on the task as one JSON string, and both transfer and
        // circulate are turned on.
        MemoryStore.findById("wf_task", 100000700001L).set("control", "{\"transfer\":true,\"circulate\":\"true\"}");
        // Saves a bare historical process row that carries only the id 100000900001.
        MemoryStore.save("wf_historicalprocesses", MemoryStore.fromJson("wf_historicalprocesses", com.alibaba.fastjson.JSON.parseObject("{\"id\":100000900001}")));
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    /**
     * Appends quit so the console loop returns, and gives back only this run's lines.
     */
    private List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void feedbackIsPostedListedAndRecalled() throws Exception {
        // Posts one feedback note, selects its row 0 and recalls it.
        List<String> lines = run("open wf_approvalbill taskId=100000700001\nset msg_feedback {\"zh_CN\":\"Receipts_attached\"}\n"
            + "click btnsubmit_feedback\nrow entryentity_feedback 0\nclick btn_feedbackrecall");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue textfield_feedbackcontent Receipts_attached 0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue textfield_isshowrecall 1 0")), lines.toString());
        // Row 0 gets the default person picture as its avatar.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue picturefield_feedback /images/pc/emotion/default_person_82_82.png 0")), lines.toString());
        // Hiding the emptied grid is checked at size minus 2, so exactly one line follows it.
        assertTrue(lines.get(lines.size() - 2).endsWith("setVisible false [entryentity_feedback]"), lines.toString());
        // The recall deletes the stored note, which leaves wf_feedback empty.
        assertTrue(MemoryStore.find("wf_feedback", null).isEmpty());
    }

    @Test
    void circulateButtonCirculatesTheTaskToThePickedPeople() throws Exception {
        // Copies every field of the seeded task into a new object and saves it under id
        // 5000000001, so circulation runs on a separate task with the same page and control flags.
        DynamicObject task = MemoryStore.project("wf_task", MemoryStore.findById("wf_task", 100000700001L), "*");
        task.set("id", 5000000001L);
        MemoryStore.save("wf_task", task);
        List<String> lines = run("open wf_approvalbill taskId=5000000001\nitem btncirculation\nshown\n"
            + "set circulationperson [1002,1003]\nclick btnok\nclose");
        // The circulation page receives the new task id and reports back through
        // showCirculationPage.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_taskcirculation {\"taskid\":5000000001") && l.endsWith("callback=showCirculationPage")), lines.toString());
        // Two people were picked, so two circulation rows are stored.
        assertEquals(2, MemoryStore.find("wf_circulation", null).size());
    }

    @Test
    void pageOfAWithdrawnTaskSaysSoAndHidesTheMenu() throws Exception {
        // The page of task 700009 shows a message bound to callBack_withdraw, and the confirm line
        // answers it with Yes.
        List<String> lines = run("open wf_approvalbill taskId=700009\nconfirm callBack_withdraw Yes");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showMessage") && l.endsWith("callback=callBack_withdraw")), lines.toString());
        // Hiding the float menu must be the very last output.
        assertTrue(lines.get(lines.size() - 1).endsWith("setVisible false [floatmenu]"), lines.toString());
    }

    @Test
    void transferPanelTransfersTheTaskToThePickedUser() throws Exception {
        MemoryStore.findById("wf_task", 100000700001L).set("suspensionstate", "1");
        // The transfer picker is a list F7. Picking 1002 fills row 0 of the transfer name with
        // Team Lead, and then the typed message is submitted.
        List<String> lines = run("open wf_approvalbill taskId=100000700001\nclick imageap_showtransferpage\nshown\nselect 1002\nclose\n"
            + "set msg_transfer {\"zh_CN\":\"Please_take_over\"}\nclick btnsubmit_transfer");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm bos_listf7") && l.endsWith("callback=showTransferPage")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue textfield_transfername Team Lead 0")), lines.toString());
        // The transfer rewrites the task's assignee to the picked user.
        assertEquals(1002L, MemoryStore.findById("wf_task", 100000700001L).getLong("assigneeid"));
        // The transfer message is stored as the opinion of this task's handle-log row.
        assertEquals("Please_take_over", MemoryStore.find("wf_taskhandlelog", null).stream()
            .filter(r -> r.getLong("taskid") == 100000700001L).findFirst().get().getString("opinion"));
    }

    @Test
    void handledTaskShowsItsButtonsToItsAssigneeOnly() throws Exception {
        // The handled instance gets the same processing page, so opening with type=handled lands
        // on this bill page.
        MemoryStore.findById("wf_hitaskinst", 100000710001L).set("processingpage", "wf_approvalbill");
        String open = "open wf_approvalbill taskId=100000710001 type=handled pkId=\"100000800000\"";
        assertTrue(run(open).stream().anyMatch(l -> l.endsWith("setVisible true [flexpanelap_exdbtns]")));
        try {
            // Viewed as user 1002, the page never makes the panel visible.
            kd.bos.context.RequestContext.get().setUserId("1002");
            assertTrue(run(open).stream().noneMatch(l -> l.endsWith("setVisible true [flexpanelap_exdbtns]")));
        } finally {
            // Restored in finally, because the request context outlives this test and the other
            // tests run as user 1001.
            kd.bos.context.RequestContext.get().setUserId("1001");
        }
    }
}
