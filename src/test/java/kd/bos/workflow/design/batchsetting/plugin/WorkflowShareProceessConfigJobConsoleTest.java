package kd.bos.workflow.design.batchsetting.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The confirmed shared settings run as a job: the ticked properties of the node go to the same nodes of the process picked in the list. */
class WorkflowShareProceessConfigJobConsoleTest {

    @Test
    void thePickedProcessesNodesGetTheSharedProperties() throws Exception {
        List<String> lines = ConsoleRun.runIn("WorkflowShareProceessConfigJobConsoleTest", "open wf_shareprocessconfig modelType=WorkflowModel "
            + "stencilType=AuditTask procDefId=92 cellProperties={\"name\":\"Approve\",\"allowSignature\":true,\"forceSignature\":true}",
            "set share true 2", "select 1971", "click btnconfirm", "confirm confirmCallBack Yes");
        assertTrue(has(lines, "showSuccessNotification 设置成功。"), lines.toString());
        JSONObject model = JSON.parseObject(MemoryStore.findById("wf_processdefinition", 1972L).getString("modeljson"));
        JSONObject audit = model.getJSONArray("childShapes").getJSONObject(1).getJSONObject("properties");
        assertEquals(Boolean.TRUE, audit.get("forceSignature"));
        assertEquals(Boolean.TRUE, audit.get("allowSignature"));
    }
}
