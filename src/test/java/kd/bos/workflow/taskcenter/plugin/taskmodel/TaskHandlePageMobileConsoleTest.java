/*
 * Each test gets its own launcher from start, and stop clears the store and stops it. The run
 * helper feeds a console script and returns the joined output text, so assertions can match
 * several consecutive lines at once. One test seeds form and entity metadata for the bill and
 * expects the bill panel and form to open. The other opens an unknown task id and expects a
 * confirm and a close.
 */
package kd.bos.workflow.taskcenter.plugin.taskmodel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** Mobile handle page of a task-model task: the task's mobile bill in the bill area, the bill's close closes the page; a gone task is announced and closes the page. */
class TaskHandlePageMobileConsoleTest {
    /**
     * Created in start and stopped in stop. It is shared by the run helper inside one test only.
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

    /**
     * Appends quit so the console loop ends after the commands. ViewOut is cleared first, so only
     * this script's output is returned.
     */
    private String run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ConsoleRun.text(ViewOut.lines());
    }

    /**
     * Builds a row of the given entity from the JSON and saves it. It fills in metadata that the
     * seeded store does not have.
     */
    private static void save(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }

    @Test
    void showsTheMobileBillAndClosesWithIt() throws Exception {
        // The mobile and PC bill forms both have to be known as BillFormModel forms, and the
        // entity carries billno as its bill number field.
        save("bos_formmeta", "{\"id\":\"fm1\",\"number\":\"er_dailyreimbursebill_mob\",\"modeltype\":\"BillFormModel\"}");
        save("bos_formmeta", "{\"id\":\"fm2\",\"number\":\"er_dailyreimbursebill\",\"modeltype\":\"BillFormModel\"}");
        save("bos_entityobject", "{\"id\":\"er_dailyreimbursebill\",\"number\":\"er_dailyreimbursebill\",\"billno\":\"billno\"}");
        // The callback stands in for the embedded bill closing. The page is expected to react by
        // closing itself.
        String text = run("open wf_taskhandlepage_mob taskId=100000700001\ncallback closeHandlePageCallBack {}");
        // The panel is shown right before the form, and the form parameters carry the task id, the
        // bill's business key and editable, non-PC flags.
        assertTrue(text.contains("setVisible true [billpageshowpanel]\nshowForm er_dailyreimbursebill_mob {\"taskId\":100000700001,")
            && text.contains("\"businesskey\":\"100000800001\",\"onlyView\":false,\"pcShow\":false"), text);
        assertTrue(text.contains("callback=closeHandlePageCallBack"), text);
        assertTrue(text.endsWith("\nclose"), text);
    }

    @Test
    void goneTaskIsAnnouncedAndClosesThePage() throws Exception {
        // 709999 is an id with no seeded task. Answering the confirm with Yes must be the last
        // step before the close.
        String text = run("open wf_taskhandlepage_mob taskId=709999\nconfirm callBack_withdraw Yes");
        assertTrue(text.endsWith("showConfirm 任务不存在，不能查看。 callback=callBack_withdraw\nclose"), text);
    }
}
