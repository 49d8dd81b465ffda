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
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.stub.launcher.FormConsole;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil;

/** The dispatched general property job runs on the stored process definition, and its completion is reported on the list. */
class GeneralPropertyBatchJobConsoleTest {

    private static final String MODEL = "{\"properties\":{\"process_id\":\"p1\"},\"childShapes\":["
        + "{\"resourceId\":\"start\",\"stencil\":{\"id\":\"StartNoneEvent\"},\"properties\":{\"name\":\"Start\"}},"
        + "{\"resourceId\":\"audit1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Manager\"}}]}";

    @AfterEach
    void clear() {
        MemoryStore.table("wf_processinfo").clear();
        MemoryStore.table("wf_processdefinition").clear();
        MemoryStore.table("perm_grant").clear();
        BatchSettingUtil.releaseBatchSettingMutexLock("batch_setting_properties");
    }

    @Test
    void jobSetsThePropertyOnTheProcessNodesAndReportsSuccess() throws Exception {
        MemoryStore.save("wf_processinfo", MemoryStore.fromJson("wf_processinfo", JSONObject.parseObject("{\"id\":1,\"number\":\"Proc1\"}")));
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition",
            JSONObject.parseObject("{\"id\":1,\"key\":\"Proc1\",\"modeljson\":" + JSON.toJSONString(MODEL) + "}")));
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSONObject.parseObject(
            "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_processinfo\",\"permitem\":\"1CWJ9Q+=HU64\"}")));
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            FormConsole console = launcher.getConsole();
            for (String c : new String[] {"open wf_generalpropertylist", "select 1", "set propertyvalue yes 0", "click btnset", "confirm confirm Yes"}) {
                console.execute(c);
            }
            List<FormShowParameter> shown = console.current().getShownForms();
            FormShowParameter progress = shown.get(shown.size() - 1);
            assertEquals("sch_taskprogress", progress.getFormId());
            // The scheduler runs the named task with the job's params.
            AbstractTask task = (AbstractTask) Class.forName((String) progress.getCustomParam("taskClassname")).getDeclaredConstructor().newInstance();
            task.execute(RequestContext.get(), new HashMap<>(progress.getCustomParams()));
            TaskInfo info = new TaskInfo();
            info.setStatus("COMPLETED");
            info.setData(JSON.toJSONString(task.getCustomData()));
            Map<String, Object> answer = new HashMap<>();
            answer.put("taskinfo", JSON.toJSONString(info));
            console.execute("callback taskcloseback " + JSON.toJSONString(answer));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] showSuccessNotification 操作成功。")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("] invokeOperation refresh")), lines.toString());
        } finally {
            launcher.stop();
        }
        JSONObject model = JSON.parseObject(MemoryStore.findById("wf_processdefinition", 1L).getString("modeljson"));
        JSONObject audit = model.getJSONArray("childShapes").getJSONObject(1).getJSONObject("properties");
        assertEquals(Boolean.TRUE, audit.get("whenSamePersonBtn"));
        assertEquals("autoAuditWhenSamePerson", audit.get("whenSamePersonPange"));
        assertEquals(null, model.getJSONArray("childShapes").getJSONObject(0).getJSONObject("properties").get("whenSamePersonBtn"));
    }
}
