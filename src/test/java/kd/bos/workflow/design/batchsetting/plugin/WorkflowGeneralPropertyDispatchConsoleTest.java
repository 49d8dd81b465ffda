/*
 * Seeds process 1 and a grant for user 1001, sets the first property row to yes and confirms the
 * batch on the general property list. The schedule progress form must then show the
 * general-property batch task for the selected id and the changed property.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil;

/** General properties of processes, confirmed: the batch job runs on the selected processes with the changed property. */
class WorkflowGeneralPropertyDispatchConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_processinfo").clear();
        MemoryStore.table("perm_grant").clear();
        // Releases the batch setting mutex so a later batch can start.
        BatchSettingUtil.releaseBatchSettingMutexLock("batch_setting_properties");
    }

    @Test
    void confirmedChangeDispatchesTheBatchJob() throws Exception {
        MemoryStore.save("wf_processinfo", MemoryStore.fromJson("wf_processinfo", JSONObject.parseObject("{\"id\":1,\"number\":\"Proc1\"}")));
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSONObject.parseObject(
            "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_processinfo\",\"permitem\":\"1CWJ9Q+=HU64\"}")));
        List<String> lines = ConsoleRun.run("open wf_generalpropertylist", "select 1", "set propertyvalue yes 0", "click btnset",
            "confirm confirm Yes");
        String job = lines.stream().filter(l -> l.contains("showForm sch_taskprogress")).findFirst().orElse("");
        // The progress form names the batch task class and calls back to taskcloseback when it
        // closes.
        assertTrue(job.contains("GeneralPropertyBatchSettingTask") && job.contains("callback=taskcloseback"), lines.toString());
        // The job parameters hold the selected id and the property key and value chosen by yes.
        assertTrue(job.contains("\"ids\":[1]") && job.contains("whenSamePersonPange") && job.contains("autoAuditWhenSamePerson"), job);
    }
}
