/*
 * Runs the batch-approve job through JobForm.dispatch against a wf_task console view, then fires
 * the job's click handler for that run. The job params list a stored task and one that does not
 * exist. The test checks that the stored task was completed, that the click clears the run, and
 * that the summary counts one success and one failure.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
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

/** The background batch approval completes the tasks; clicking the finished run shows the counts and the failed tasks. */
class BatchHandleDataTaskClikTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void approvesTheTasksAndReportsSuccessesAndFailures() throws Exception {
        // Only 7201 is stored; 7299 is not, so approving it fails.
        MemoryStore.save("wf_task", MemoryStore.fromJson("wf_task", JSON.parseObject("{\"id\":7201,\"processinstanceid\":9201,\"assigneeid\":1001}")));
        ConsoleFormView main = new ConsoleFormView(FormMeta.load("wf_task"), new FormShowParameter(), null);
        JobInfo job = new JobInfo();
        job.setId("batch-approve-2");
        job.setTaskClassname(BatchHandleDataTask.class.getName());
        Map<String, Object> params = new HashMap<>();
        // The ids are Longs, and the summary below reports on both of them.
        params.put("ids", Arrays.asList(7201L, 7299L));
        params.put("batchOpType", "approve");
        params.put("auditType", "approve");
        params.put("auditMessage", JSON.parseObject("{\"zh_CN\":\"Agreed\"}"));
        // totalSize 2 matches the two ids and is the total shown in the summary.
        params.put("totalSize", 2);
        job.setParams(params);
        JobFormInfo form = new JobFormInfo(job);
        form.setClickClassName(BatchHandleDataTaskClik.class.getName());
        // Runs the job to completion, after which 7201 is gone from wf_task.
        JobForm.dispatch(form, main);
        assertNull(MemoryStore.findById("wf_task", 7201L));

        ViewOut.clear();
        AbstractTaskClick click = new BatchHandleDataTaskClik();
        click.setJobFormInfo(form);
        // The click handler needs the sch_task id of this run, looked up by job id.
        click.setTaskId(MemoryStore.find("sch_task", new QFilter[] {new QFilter("jobid", "=", "batch-approve-2")}).get(0).getString("id"));
        click.setMainView(main);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        String text = String.join("\n", ViewOut.lines());
        // The click must mark the run to be cleared.
        assertTrue(args.isClearTask(), text);
        // The summary reads 2 in total, 1 approved and 1 failed, and lists the failed id 7299
        // followed by a line break tag.
        assertTrue(text.contains("共2条数据，批量同意成功1条，失败1条") && text.contains("7299</br>"), text);
    }
}
