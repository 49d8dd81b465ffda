/*
 * Each test starts its own launcher, opens to-do 100000700002 on the unified float page and drives
 * its toolbar with item clicks. Each form that a click opens is answered by a callback command.
 * The assertions then look for the showForm call with its custom params and callback name, the
 * notification the callback raises and the page's final close.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Unified float layout (PC and mobile): its toolbar (not the decisions) circulates the task, transfers it (closing the page once transferred), asks for coordination and exits. */
class WorkflowFloatFullPageUDConsoleTest {
    /**
     * Shared by the setup and teardown methods, and created anew for each test.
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

    @Test
    void circulateThenTransferClosesThePage() throws Exception {
        MemoryStore.findById("wf_task", 100000700002L).set("processingpage", "wf_approvalpage_udfloatfull");
        ViewOut.clear();
        // Each item opens a form; the callback line after it delivers that form's result under the
        // callback name the form was opened with.
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_udfloatfull taskId=100000700002\n"
            + "item btncirculation\ncallback showCirculationPage {\"ok\":true}\n"
            + "item tasktransfer\ncallback tasktransfercallback {\"details\":\"\"}\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The circulation form gets the task id and reports back under showCirculationPage.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_taskcirculation {\"taskid\":100000700002") && l.endsWith("callback=showCirculationPage")), lines.toString());
        // The toolbar's items reach the toolbar's plugin only, not the float plugin's decision handling.
        assertTrue(lines.stream().noneMatch(l -> l.contains("] error itemClick ")), lines.toString());
        // An ok result from the circulation form yields this success message.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 传阅成功。")), lines.toString());
        // The transfer form takes the id inside a list, as taskIds.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_transfertohandletask {\"taskIds\":[100000700002]") && l.endsWith("callback=tasktransfercallback")), lines.toString());
        // The transfer callback closes the page, so nothing is output after it.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }

    @Test
    void coordinateRequestShowsItsMessageAndExitCloses() throws Exception {
        MemoryStore.findById("wf_task", 100000700002L).set("processingpage", "wf_approvalpage_udfloatfull");
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_udfloatfull taskId=100000700002\n"
            + "item btncoordinate\ncallback showCoordinate {\"retmsg\":\"Coordination_requested\"}\nitem btnexit\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The coordinate form is opened with is_taskcoordinate set to "false" and with the task
        // id.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_taskcoordinate {\"is_taskcoordinate\":\"false\",\"taskid\":100000700002")
            && l.endsWith("callback=showCoordinate")), lines.toString());
        // The retmsg from the callback is shown as given.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification Coordination_requested")), lines.toString());
        // btnexit closes the page.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }
}
