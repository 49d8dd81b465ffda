package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.stub.launcher.FormConsole;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The process batch-setting list finds process definitions not yet initialized and, once the user agrees, initializes them in a job. */
class WorkflowProcessBatchSettingInitConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_processinfo").clear();
        MemoryStore.table("wf_processdefinition").clear();
        MemoryStore.delete("wf_confcenter", new QFilter[] {new QFilter("key", "=", "workflow.initialize.batchSetting")});
    }

    @Test
    void uninitializedDefinitionsAreInitializedAfterConfirming() throws Exception {
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition", JSONObject.parseObject("{\"id\":61,\"key\":\"Proc1\"}")));
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            FormConsole console = launcher.getConsole();
            for (String c : new String[] {"open wf_processinfo", "confirm initialization Yes",
                "callback initial_select {\"ongoing\":true,\"language\":\"zh_CN\"}"}) {
                console.execute(c);
            }
            List<FormShowParameter> shown = console.current().getShownForms();
            FormShowParameter progress = shown.get(shown.size() - 1);
            assertEquals("sch_taskprogress", progress.getFormId());
            // The scheduler runs the named task with the job's params, and the progress page reports it.
            AbstractTask task = (AbstractTask) Class.forName((String) progress.getCustomParam("taskClassname")).getDeclaredConstructor().newInstance();
            task.execute(RequestContext.get(), new HashMap<>(progress.getCustomParams()));
            TaskInfo info = new TaskInfo();
            info.setStatus("COMPLETED");
            info.setData(JSON.toJSONString(task.getCustomData()));
            console.execute("callback taskcloseback " + JSON.toJSONString(Map.of("taskinfo", JSON.toJSONString(info))));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("showConfirm 系统检测到有未初始化的数据，是否开始初始化？") && l.endsWith("callback=initialization")),
                lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_batchsetting_init") && l.endsWith("callback=initial_select")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 数据初始化完成。")), lines.toString());
            assertEquals(1, MemoryStore.find("wf_processinfo", new QFilter[] {new QFilter("procdefid", "=", 61L)}).size());
        } finally {
            launcher.stop();
        }
    }
}
