/*
 * Runs the background batch reminder job through JobForm.dispatch against a console view of
 * wf_execution_tc, then drives the job's click handler. The job gets two execution ids and a
 * totalSize of 2, but only 9101 has a stored to-do with an assignee, so only one wf_reminder row
 * is written. The click handler then receives the same JobFormInfo, the sch_task id found by the
 * job id, and the main view. Its summary reports 1 of 2, and the task is marked for clearing.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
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

/** The background batch reminder reminds the handlers of each process in chunks; clicking the finished run sums up successes and failures. */
class BatchTaskReminderTaskClickTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void remindsEveryProcessAndReportsTheCounts() throws Exception {
        // Only process 9101 has a to-do; 9102 has none, which makes the count 1/2.
        MemoryStore.save("wf_task", MemoryStore.fromJson("wf_task", JSON.parseObject("{\"id\":7101,\"processinstanceid\":9101,\"assigneeid\":1002}")));
        ConsoleFormView main = new ConsoleFormView(FormMeta.load("wf_execution_tc"), new FormShowParameter(), null);
        JobInfo job = new JobInfo();
        job.setId("remind-2");
        job.setTaskClassname(BatchTaskReminderTask.class.getName());
        Map<String, Object> params = new HashMap<>();
        params.put("executionIds", Arrays.asList(9101L, 9102L));
        params.put("reminder_msg", new LocaleString("Please_hurry"));
        // totalSize matches the two ids and becomes the denominator of the summary.
        params.put("totalSize", 2);
        job.setParams(params);
        JobFormInfo form = new JobFormInfo(job);
        form.setClickClassName(BatchTaskReminderTaskClick.class.getName());
        JobForm.dispatch(form, main);
        assertEquals(9101L, MemoryStore.find("wf_reminder", null).get(0).getLong("executionid"));
        assertEquals(1, MemoryStore.find("wf_reminder", null).size());

        ViewOut.clear();
        AbstractTaskClick click = new BatchTaskReminderTaskClick();
        click.setJobFormInfo(form);
        // The sch_task row is found through the job id remind-2 set above.
        click.setTaskId(MemoryStore.find("sch_task", new QFilter[] {new QFilter("jobid", "=", "remind-2")}).get(0).getString("id"));
        click.setMainView(main);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        String text = String.join("\n", ViewOut.lines());
        // The click sets isClearTask on the event arguments for the finished run.
        assertTrue(args.isClearTask(), text);
        assertTrue(text.contains("批量催办: 1/2"), text);
    }
}
