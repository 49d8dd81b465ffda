package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The confirmed general property batch runs on the stored process definition, reports success and lets a second batch run. */
class GeneralPropertyBatchJobConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_processinfo").clear();
        MemoryStore.table("wf_processdefinition").clear();
        MemoryStore.table("perm_grant").clear();
    }

    @Test
    void jobSetsThePropertyOnTheProcessNodesAndReportsSuccess() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("GeneralPropertyBatchJobConsoleTest", "open wf_generalpropertylist", "select 1",
            "set propertyvalue yes 0", "click btnset", "confirm confirm Yes", "click btnset", "confirm confirm Yes"));
        assertTrue(text.split("showSuccessNotification 操作成功。\ninvokeOperation refresh", -1).length == 3, text);
        JSONObject model = JSON.parseObject(MemoryStore.findById("wf_processdefinition", 1L).getString("modeljson"));
        JSONObject audit = model.getJSONArray("childShapes").getJSONObject(1).getJSONObject("properties");
        assertEquals(Boolean.TRUE, audit.get("whenSamePersonBtn"));
        assertEquals("autoAuditWhenSamePerson", audit.get("whenSamePersonPange"));
        assertEquals(null, model.getJSONArray("childShapes").getJSONObject(0).getJSONObject("properties").get("whenSamePersonBtn"));
    }
}
