/*
 * Follows the same dispatch-then-click shape as the abandon test, but for the revoke-suspend job.
 * One suspended instance row is seeded while the parameters list two ids, so the job meets one
 * success and one failure. After dispatch, the sch_task row found by job id gives the task id that
 * the reflected click class needs. The click's output must then summarise both counts.
 */
package kd.bos.workflow.monitor.plugin.task;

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

/** Clicking the finished revoke-suspend background task (click class named by the job) shows the batch result. */
class BatchRevokeSuspendProcessTaskClickTest {

    @Test
    void showsTheResultOfTheFinishedRun() throws Exception {
        // suspensionstate 2 marks the row the job can change; id 9409 has no row, which produces
        // the failure.
        MemoryStore.save("wf_execution", MemoryStore.fromJson("wf_execution", JSON.parseObject("{\"id\":9401,\"suspensionstate\":\"2\"}")));
        // The main view is built on wf_deadletterjob metadata, and the click reports through it.
        ConsoleFormView main = new ConsoleFormView(FormMeta.load("wf_deadletterjob"), new FormShowParameter(), null);
        JobInfo job = new JobInfo();
        job.setId("revoke-9401");
        job.setTaskClassname("kd.bos.workflow.monitor.plugin.task.BatchRevokeSuspendProcessTask");
        Map<String, Object> params = new HashMap<>();
        params.put("pkIdList", Arrays.asList(9401L, 9409L));
        params.put("operateType", "revokeSuspend");
        // totalSize 2 matches the two ids and becomes the total in the summary line.
        params.put("totalSize", 2);
        job.setParams(params);
        JobFormInfo form = new JobFormInfo(job);
        form.setClickClassName("kd.bos.workflow.monitor.plugin.task.BatchRevokeSuspendProcessTaskClick");
        JobForm.dispatch(form, main);
        String taskId = MemoryStore.find("sch_task", new QFilter[] {new QFilter("jobid", "=", "revoke-9401")}).get(0).getString("id");

        // Drops the dispatch output so the asserted text starts with the click.
        ViewOut.clear();
        AbstractTaskClick click = (AbstractTaskClick) Class.forName(form.getClickClassName()).getDeclaredConstructor().newInstance();
        click.setJobFormInfo(form);
        click.setTaskId(taskId);
        click.setMainView(main);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        String text = String.join("\n", ViewOut.lines());
        assertTrue(args.isClearTask(), text);
        // Expected summary: 2 in total, 1 revoked (9401) and 1 failed (9409).
        assertTrue(text.contains("共2条数据，撤销挂起成功1条，失败1条。"), text);
    }
}
