/*
 * Checks the work-transfer job in two halves that share a JobFormInfo. First, dispatch runs the
 * job, which moves tasks 9601 and 9602 from user 21 to user 22. Then the click class named on the
 * form reports the result. The sch_task row written by dispatch, found by its job id, links the
 * two halves through the task id.
 */
package kd.bos.workflow.monitor.plugin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** The work-transfer background job hands the user's tasks over; clicking the finished task shows the outcome. */
class BatchWorkflowTransferTaskClickTest {

    @Test
    void transfersTheTasksAndShowsTheOutcome() throws Exception {
        // Both tasks start with assignee 21, the transferId given below.
        MemoryStore.save("wf_task", MemoryStore.fromJson("wf_task", JSON.parseObject("{\"id\":9601,\"assigneeid\":21}")));
        MemoryStore.save("wf_task", MemoryStore.fromJson("wf_task", JSON.parseObject("{\"id\":9602,\"assigneeid\":21}")));
        ConsoleFormView main = new ConsoleFormView(FormMeta.load("wf_deadletterjob"), new FormShowParameter(), null);
        JobInfo job = new JobInfo();
        job.setId("transfer-21");
        job.setTaskClassname("kd.bos.workflow.monitor.plugin.task.BatchWorkflowTransferTask");
        Map<String, Object> params = new HashMap<>();
        params.put("pkIdList", Arrays.asList(9601L, 9602L));
        // The ids go in twice, once as a list and once as a comma string; receiverIds holds the
        // single receiver 22 as text.
        params.put("pkIds", "9601,9602");
        params.put("receiverIds", "22");
        params.put("operateType", "task");
        params.put("transferId", "21");
        // totalSize is 1 here, yet the title asserted below counts 2/2, so the title does not come
        // from this value.
        params.put("totalSize", 1);
        job.setParams(params);
        JobFormInfo form = new JobFormInfo(job);
        form.setClickClassName("kd.bos.workflow.monitor.plugin.task.BatchWorkflowTransferTaskClick");
        JobForm.dispatch(form, main);
        // Checked straight after dispatch, because the job finishes inside the call.
        assertEquals(22L, MemoryStore.findById("wf_task", 9602L).getLong("assigneeid"));

        String taskId = MemoryStore.find("sch_task", new QFilter[] {new QFilter("jobid", "=", "transfer-21")}).get(0).getString("id");
        // Clears the dispatch output so the success notice asserted below comes from the click.
        ViewOut.clear();
        AbstractTaskClick click = (AbstractTaskClick) Class.forName(form.getClickClassName()).getDeclaredConstructor().newInstance();
        click.setJobFormInfo(form);
        click.setTaskId(taskId);
        click.setMainView(main);
        click.click(new ClickEventArgs());
        String text = String.join("\n", ViewOut.lines());
        assertTrue(text.contains("showSuccessNotification"), text);
        // Empty details and 2/2 mean both tasks moved and none was rejected.
        assertTrue(text.contains("returnDataToParent {\"details\":\"\",\"title\":\"移交: 2/2\"}"), text);
    }
}
