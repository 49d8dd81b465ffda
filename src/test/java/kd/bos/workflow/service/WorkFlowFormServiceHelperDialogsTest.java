/*
 * Checks the dialogs WorkFlowFormServiceHelper opens from a form. Before each test a Launcher
 * starts, the console opens er_dailyreimbursebill, its plugin view is taken, and ViewOut is
 * cleared. Each test saves rows to MemoryStore, calls one open method with that view, and reads
 * the last ViewOut line, which records showForm with the form id, its parameters as JSON and the
 * callback name. The launcher is stopped after each test.
 */
package kd.bos.workflow.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** More task and process dialogs the SDK helper opens from any form: reset participants, circulate, add-sign, abort, remind. */
class WorkFlowFormServiceHelperDialogsTest {

    private Launcher launcher;
    private IFormView view;

    /**
     * Builds a row of the entity from a JSON literal and saves it to MemoryStore.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @BeforeEach
    void openAForm() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        launcher = new Launcher();
        launcher.start();
        launcher.getConsole().run(new BufferedReader(new StringReader("open er_dailyreimbursebill\n")));
        view = launcher.getConsole().pluginView();
        // Clearing here keeps the form's own output from being taken as the last line.
        ViewOut.clear();
    }

    @AfterEach
    void stop() throws Exception {
        launcher.stop();
    }

    private String last() {
        List<String> lines = ViewOut.lines();
        // Throws if nothing was written, since the index would be -1.
        return lines.get(lines.size() - 1);
    }

    @Test
    void resetParticipantsCarriesTheTasksParticipantsAndNode() {
        row("wf_task", "{\"id\":9861,\"category\":\"AuditTask\"}");
        // Links user 41 to task 9861 as its participant.
        row("wf_participant", "{\"id\":9862,\"userid\":41,\"taskid\":9861,\"type\":\"participant\"}");
        WorkFlowFormServiceHelper.openUpdateTaskParticipantView(view, List.of(9861L), new CloseCallBack("caller", "reset"));
        // Ids are joined with a trailing comma, so one task gives "9861," and one user gives
        // "41,".
        assertTrue(last().contains("showForm wf_transfertask {\"currentNode\":\"AuditTask\",\"taskId\":\"9861,\",\"userId\":\"41,\"} callback=reset"), last());

        // A second task that has no participant rows.
        row("wf_task", "{\"id\":9871,\"category\":\"AuditTask\"}");
        ViewOut.clear();
        WorkFlowFormServiceHelper.openUpdateTaskParticipantView(view, List.of(9861L, 9871L), new CloseCallBack("caller", "reset"));
        // Two tasks still open exactly one dialog, but userId comes out empty even though task
        // 9861 has participant 41.
        assertTrue(ViewOut.lines().stream().filter(l -> l.contains("showForm wf_transfertask")).count() == 1
            && last().contains("\"taskId\":\"9861,9871,\",\"userId\":\"\"}"), String.join("\n", ViewOut.lines()));
    }

    @Test
    void circulateOpensTheCirculationDialog() {
        WorkFlowFormServiceHelper.openTaskCirculateView(view, 9863L, new CloseCallBack("caller", "circulate"));
        // taskid is a number here because the id is passed as a long, while the add-sign call
        // below passes the string "9864".
        assertTrue(last().endsWith("showForm wf_taskcirculation {\"taskid\":9863} callback=circulate"), last());
    }

    @Test
    void addSignOpensTheAddSignPage() {
        WorkFlowFormServiceHelper.openAddSignView("9864", view, new CloseCallBack("caller", "addsign"));
        assertTrue(last().endsWith("showForm wf_addsignpage {\"taskid\":\"9864\"} callback=addsign"), last());
    }

    @Test
    void abortOffersTheSubProcessOptionForAnInstanceWithSubProcesses() {
        // This execution's superprocessinstanceid 9865 makes instance 9865 a parent, which is what
        // turns showAbandonSubProcFlex on.
        row("wf_execution", "{\"id\":9866,\"processinstanceid\":9866,\"superprocessinstanceid\":9865}");
        WorkFlowFormServiceHelper.openProcessAbortView("9865", view, new CloseCallBack("caller", "abort"));
        assertTrue(last().contains("showForm wf_adminabandon_option {") && last().contains("\"executionId\":9865")
            && last().contains("\"showAbandonSubProcFlex\":true") && last().endsWith("callback=abort"), last());
    }

    @Test
    void reminderNamesThePeopleToRemind() {
        row("bos_user", "{\"id\":9867,\"name\":\"Ann\"}");
        row("wf_execution", "{\"id\":9868,\"processinstanceid\":9868}");
        // The task in instance 9868 is assigned to user 9867, so the dialog must name Ann.
        row("wf_task", "{\"id\":9869,\"processinstanceid\":9868,\"assigneeid\":9867}");
        // This call takes no CloseCallBack, so only the form and its parameters are checked.
        WorkFlowFormServiceHelper.openTaskReminderView(view, 9868L);
        assertTrue(last().contains("showForm wf_taskreminder {") && last().contains("\"executionId\":9868") && last().contains("Ann"), last());
    }
}
