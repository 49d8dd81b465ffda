/*
 * Calls the task bar click handler directly, as the schedule host would, for three stored tasks:
 * one completed with print URLs, one failed and one still running. The handler's private taskId,
 * mainView and parentView fields are set by reflection for each click. ViewOut lines, tagged with
 * each view's page id, show which page showed what. Each ClickEventArgs records whether the task
 * is cleared.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Reflect;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/** The task bar click on a batch-setting background task, as the schedule host calls it. */
class ProcessInfoInitializeTaskClickTest {

    @AfterEach
    void clear() {
        // Removes the task rows saved by the test.
        MemoryStore.table("sch_task").clear();
    }

    @Test
    void endedTaskOpensItsPrintsOrSaysItEnded() {
        task("t1", "COMPLETED", "{\"success\":true,\"oldPrintUrl\":\"/api/print/old\",\"newPrintUrl\":\"/api/print/new\"}");
        task("t2", "FAILED", "{\"success\":false}");
        task("t3", "RUNNING", null);
        ConsoleFormView main = new ConsoleFormView(FormMeta.ofPlugin("host.MainPage"), new FormShowParameter(), null);
        // The list view has the main page as its parent.
        ConsoleFormView list = new ConsoleFormView(FormMeta.ofPlugin("host.ProcessList"), new FormShowParameter(), main);
        // Cleared after the views are built so only lines from the clicks are counted.
        ViewOut.clear();

        ClickEventArgs printed = click("t1", main, list);
        ClickEventArgs failed = click("t2", main, list);
        // The running task is clicked with no parent view.
        ClickEventArgs running = click("t3", main, null);

        List<String> lines = ViewOut.lines();
        // Both ended tasks open the print preview on the list page, the failed one included.
        assertEquals(2, lines.stream().filter(l -> l.startsWith("[" + list.getPageId() + "] showForm bos_printpreview")).count(), lines.toString());
        // The preview source is the new print URL.
        assertTrue(lines.stream().anyMatch(l -> l.contains("\"src\":\"/api/print/new\"")), lines.toString());
        // Both messages go to the main page: one says the task has ended, and the other says the
        // task page is closed so progress cannot be opened.
        assertTrue(lines.contains("[" + main.getPageId() + "] showMessage 任务已经结束。"), lines.toString());
        assertTrue(lines.contains("[" + main.getPageId() + "] showMessage 任务页面已关闭，无法打开进度界面。"), lines.toString());
        // Ended tasks are cleared from the bar, and the running one is kept.
        assertTrue(printed.isClearTask() && failed.isClearTask());
        assertFalse(running.isClearTask());
    }

    /**
     * A fresh handler per click means no field set for one task carries into the next.
     */
    private static ClickEventArgs click(String taskId, ConsoleFormView main, ConsoleFormView parent) {
        ProcessInfoInitializeTaskClick click = new ProcessInfoInitializeTaskClick();
        Reflect.setField(click, "taskId", taskId);
        Reflect.setField(click, "mainView", main);
        Reflect.setField(click, "parentView", parent);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        return args;
    }

    /**
     * Saves a sch_task row whose data is the raw JSON string the handler reads, or null for the
     * running task.
     */
    private static void task(String id, String status, String data) {
        JSONObject row = new JSONObject();
        row.put("id", id);
        row.put("status", status);
        row.put("data", data);
        MemoryStore.save("sch_task", MemoryStore.fromJson("sch_task", row));
    }
}
