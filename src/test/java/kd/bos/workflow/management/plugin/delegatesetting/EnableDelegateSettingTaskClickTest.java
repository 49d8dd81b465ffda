/*
 * Builds the enable-delegation job by hand and dispatches it against a console view of the
 * delegation list, which records a sch_task row. It then creates the job's click class by name and
 * clicks it. The click needs its job form info, the task id and the main view set before click is
 * called. It must send the run's task info, including the job id and a success result, back to the
 * parent.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertTrue;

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

/** Clicking the finished enable-delegation background task hands the run's task info back to the list. */
class EnableDelegateSettingTaskClickTest {

    @Test
    void returnsTheTaskInfoOfTheFinishedRun() throws Exception {
        // Seeds disabled setting 9501, which matches the id in the job's parameters, so the job
        // has a row to enable.
        MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting", JSON.parseObject("{\"id\":9501,\"enable\":\"0\"}")));
        ConsoleFormView main = new ConsoleFormView(FormMeta.load("wf_delegatesetting"), new FormShowParameter(), null);
        JobInfo job = new JobInfo();
        job.setId("enable-9501");
        job.setTaskClassname("kd.bos.workflow.management.plugin.delegatesetting.EnableDelegateSettingTask");
        Map<String, Object> params = new HashMap<>();
        // The job reads its settings as one JSON string under delegateSettingDTOs. The names are
        // carried into its per-row report.
        params.put("delegateSettingDTOs", "[{\"id\":9501,\"assignorName\":\"Ann\",\"trusteeName\":\"Bob\"}]");
        job.setParams(params);
        JobFormInfo form = new JobFormInfo(job);
        form.setClickClassName("kd.bos.workflow.management.plugin.delegatesetting.EnableDelegateSettingTaskClick");
        JobForm.dispatch(form, main);
        // Finds the task record that dispatch created for this job id. The click is given this id
        // to look up the run.
        String taskId = MemoryStore.find("sch_task", new QFilter[] {new QFilter("jobid", "=", "enable-9501")}).get(0).getString("id");

        // Clears the output left by dispatch, so the checks see only what the click produced.
        ViewOut.clear();
        AbstractTaskClick click = (AbstractTaskClick) Class.forName(form.getClickClassName()).getDeclaredConstructor().newInstance();
        click.setJobFormInfo(form);
        click.setTaskId(taskId);
        click.setMainView(main);
        click.click(new ClickEventArgs());
        String text = String.join("\n", ViewOut.lines());
        assertTrue(text.contains("returnDataToParent {\"taskinfo\":"), text);
        // Backslashes are removed because the result JSON is escaped inside the taskinfo value.
        assertTrue(text.contains("enable-9501") && text.replace("\\", "").contains("\"success\":true"), text);
    }
}
