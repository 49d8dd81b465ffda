/*
 * All tests share one launcher and store, started once and cleared only after all, so rows one
 * test saves stay visible to the next. Setup re-reads task 100000700001 from data/wf_task.json and
 * saves it again under an id beyond int range. The circulate and coordinate tests open that copy,
 * open the dialog from the toolbar item, fill and confirm it, close it, and check the success
 * notice and the stored row. The transfer test gives task 100000700002 a definition whose node
 * allows transfer and attachments. The extend-button test builds a to-do whose node carries a
 * print button.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * The approval page's circulate, coordinate and transfer buttons open their dialogs and handle what they return; the
 * transfer button and the process attachment panel show where the task's node allows them, and the node's extend buttons
 * run their bill operation.
 */
class ApprovalPageDialogButtonsConsoleTest {
    /**
     * Kept as a long constant so the assertions compare longs directly, as in r.getLong("taskid")
     * == BIG_TASK.
     */
    private static final long BIG_TASK = 1800000000000700001L;
    /**
     * Static because the JUnit BeforeAll and AfterAll methods that start and stop it must be
     * static.
     */
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
        // A host task id is a long beyond int range, so it stays a Long when the dialog's parameters pass through JSON.
        for (Object o : JSON.parseArray(Files.readString(Path.of("data/wf_task.json")))) {
            JSONObject task = (JSONObject) o;
            // Only the row with this id is taken from the parsed file. Its id is replaced and it
            // is saved under the new id.
            if (task.getLongValue("id") == 100000700001L) {
                task.put("id", BIG_TASK);
                MemoryStore.save("wf_task", MemoryStore.fromJson("wf_task", task));
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    /**
     * Clears the shared output first, so lines from earlier tests on the shared launcher are not
     * returned, then runs the commands with quit appended.
     */
    private static List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void circulateButtonOpensTheDialogAndReportsSuccess() throws Exception {
        // shown comes before the dialog's fields are set. The final close leaves the approval
        // page's callback output last, as the last-line check expects.
        List<String> lines = run("open wf_approvalpage_bac taskId=" + BIG_TASK + "\nitem btncirculation\nshown\n"
            + "set circulationperson [1002]\nclick btnok\nclose");
        // The dialog parameters carry the big id as a plain number, and showCirculationPage is
        // named as the close callback.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_taskcirculation {\"taskid\":" + BIG_TASK)
            && l.endsWith("callback=showCirculationPage")), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("showSuccessNotification 传阅成功。"), lines.toString());
        // Filtering by the big task's id keeps circulations of other tasks in the shared store out
        // of the count.
        assertEquals(1, MemoryStore.find("wf_circulation", null).stream().filter(r -> r.getLong("taskid") == BIG_TASK).count());
    }

    @Test
    void coordinateButtonOpensTheDialogAndShowsItsMessage() throws Exception {
        List<String> lines = run("open wf_approvalpage_bac taskId=" + BIG_TASK + "\nitem btncoordinate\nshown\n"
            + "set coordinater [1002]\nset taskcoordinate_msg {\"zh_CN\":\"Please_check\"}\nclick btnok\nclose");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_taskcoordinate ") && l.endsWith("callback=showCoordinate")), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("showSuccessNotification 协办请求已发送。"), lines.toString());
        // The coordinate dialog's confirm stored a record for the chosen user 1002.
        assertTrue(MemoryStore.find("wf_coordinaterecord", null).stream().anyMatch(r -> r.getLong("userid") == 1002L));
    }

    @Test
    void transferButtonOpensTheDialogAndClosesThePageOnceTransferred() throws Exception {
        // The task's node allows transfer and process attachments in its process definition's model.
        MemoryStore.findById("wf_task", 100000700002L).set("processdefinitionid", 100000950002L);
        // The definition is built by hand because its id, 100000950002, has just been given to
        // task 100000700002.
        DynamicObject definition = MemoryStore.newRow("wf_processdefinition");
        definition.set("id", 100000950002L);
        definition.set("modeljson", "{\"childShapes\":[{\"resourceId\":\"AuditTask1\",\"stencil\":{\"id\":\"AuditTask\"},"
            + "\"properties\":{\"allowTransfer\":true,\"allowUploadProcAttach\":true}}]}");
        MemoryStore.save("wf_processdefinition", definition);
        List<String> lines = run("open wf_approvalpage_bac taskId=100000700002\nitem tasktransfer\nshown\n"
            + "set transferto 1002\nclick confirmbtn\nclose");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [tasktransfer]")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [flexpanel_procattach]")), lines.toString());
        // The transfer dialog receives the task id as a one-element taskIds list and reports back
        // through tasktransfercallback.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showForm wf_transfertohandletask {\"taskIds\":[100000700002]} callback=tasktransfercallback")), lines.toString());
        assertTrue(lines.get(lines.size() - 1).startsWith("[wf_approvalpage_bac-") && lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        // The transfer wrote the chosen user into the task's assigneeid.
        assertEquals(1002L, MemoryStore.findById("wf_task", 100000700002L).getLong("assigneeid"));
    }

    @Test
    void extendButtonOfTheNodeRunsItsBillOperation() throws Exception {
        // A to-do of an instance of its own (a bill without a page here) whose node has an extend button in its definition's model.
        DynamicObject task = MemoryStore.project("wf_task", MemoryStore.findById("wf_task", 100000700003L), "*");
        task.set("id", 100000700012L);
        task.set("assigneeid", 1001L);
        task.set("processinstanceid", 100000900012L);
        task.set("processdefinitionid", 100000950003L);
        MemoryStore.save("wf_task", task);
        DynamicObject definition = MemoryStore.newRow("wf_processdefinition");
        definition.set("id", 100000950003L);
        // extendbtnswhenmatch is set with one print button shown on pc, and btn_print is the
        // toolbar item the script clicks.
        definition.set("modeljson", "{\"childShapes\":[{\"resourceId\":\"AuditTask1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":"
            + "{\"extendbtnswhenmatch\":true,\"extendbtns\":[{\"btnnumber\":\"btn_print\",\"btnname\":\"Print\",\"displaytype\":\"pc\"}]}}]}");
        MemoryStore.save("wf_processdefinition", definition);
        List<String> lines = run("open wf_approvalpage_bac taskId=100000700012\nitem btn_print");
        // The print operation reaches a bill with no page here, so the last output is the
        // missing-pageID error instead of a print.
        assertTrue(lines.get(lines.size() - 1).endsWith("showErrorNotification 缺少pageID，请确保该单据或基础资料存在“移动表单”。"), lines.toString());
    }
}
