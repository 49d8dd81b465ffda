/*
 * Runs the batch-abandon job end to end without a scheduler. A process instance row is seeded, and
 * JobForm.dispatch runs the job against a console main view. The resulting sch_task row supplies
 * the task id. The click class is then built by reflection from the name stored on the
 * JobFormInfo, wired with that form, task id and main view, and clicked. Its printed view calls
 * and the emptied store are checked.
 */
package kd.bos.workflow.monitor.plugin.task;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ConsoleFormView;
import kd.bos.stub.view.ViewOut;

/** Clicking the finished batch-abandon background task (click class named by the job) hands its task info back to the list. */
class BatchAbandonTaskClickTest {

    @Test
    void returnsTheFinishedRunToTheList() throws Exception {
        // Row 9051 is its own root instance, and its id is the one listed in proInstanceIds, so
        // the job acts on it.
        MemoryStore.save("wf_execution", MemoryStore.fromJson("wf_execution", JSON.parseObject("{\"id\":9051,\"rootprocessinstanceid\":9051}")));
        ConsoleFormView main = new ConsoleFormView(FormMeta.load("wf_execution"), new FormShowParameter(), null);
        JobInfo job = new JobInfo();
        job.setId("abandon-9051");
        job.setTaskClassname("kd.bos.workflow.monitor.plugin.task.BatchAbandonTask");
        Map<String, Object> params = new HashMap<>();
        params.put("proInstanceIds", Arrays.asList(9051L));
        params.put("msg", new HashMap<>());
        job.setParams(params);
        JobFormInfo form = new JobFormInfo(job);
        form.setClickClassName("kd.bos.workflow.monitor.plugin.task.BatchAbandonTaskClick");
        // Dispatch runs the job and records a sch_task row keyed by the job id; the click needs
        // that row's id.
        JobForm.dispatch(form, main);
        String taskId = MemoryStore.find("sch_task", new QFilter[] {new QFilter("jobid", "=", "abandon-9051")}).get(0).getString("id");

        // Clears the output from dispatch so that only the click's calls are asserted.
        ViewOut.clear();
        // Instantiated by class name, so the name set on the form must resolve to a class with a
        // no-argument constructor.
        AbstractTaskClick click = (AbstractTaskClick) Class.forName(form.getClickClassName()).getDeclaredConstructor().newInstance();
        click.setJobFormInfo(form);
        click.setTaskId(taskId);
        click.setMainView(main);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        String text = String.join("\n", ViewOut.lines());
        // The click sets clearTask so the finished task is dropped from the task bar.
        assertTrue(args.isClearTask(), text);
        // The abandon removed the instance row, so the lookup returns null.
        assertNull(MemoryStore.findById("wf_execution", 9051L));
        assertTrue(text.contains("returnDataToParent") && text.contains("taskinfo") && text.contains("total") && text.contains("COMPLETED"), text);
    }
}
