/*
 * Runs the general property list in its own data folder, selects process 22, sets the property to
 * yes, and runs the confirmed batch twice. It then reads the stored model JSON of definition 32
 * and scheme 42. The audit rule written on the second child shape is checked, along with the
 * untouched first shape.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The confirmed general property batch runs on the selected process's definition and scheme, reports success and lets a second batch run. */
class GeneralPropertyBatchJobConsoleTest {

    /**
     * Clears what the data folder loaded so other tests start from empty tables.
     */
    @AfterEach
    void clear() {
        MemoryStore.table("wf_processinfo").clear();
        MemoryStore.table("wf_processdefinition").clear();
        MemoryStore.table("wf_processdynamicconfig").clear();
        MemoryStore.table("perm_grant").clear();
    }

    @Test
    void jobSetsThePropertyOnTheProcessNodesAndReportsSuccess() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("GeneralPropertyBatchJobConsoleTest", "open wf_generalpropertylist", "select 22",
            "set propertyvalue yes 0", "click btnset", "confirm confirm Yes", "click btnset", "confirm confirm Yes"));
        // Splitting on the success-then-refresh pair gives three pieces only when the pair occurs
        // exactly twice, once per batch run. The -1 limit keeps a trailing empty piece so the
        // count holds even at the end.
        assertTrue(text.split("showSuccessNotification 操作成功。\ninvokeOperation refresh", -1).length == 3, text);
        // the process's definition and its scheme (which its advanced page shows), in the group the designer files it under
        for (Object[] row : new Object[][] {{"wf_processdefinition", 32L}, {"wf_processdynamicconfig", 42L}}) {
            // The definition and the scheme are each read by id from their own table, and both
            // must carry the change.
            JSONObject model = JSON.parseObject(MemoryStore.findById((String) row[0], row[1]).getString("modeljson"));
            // Child shape 1 holds the node's AuditRule properties.
            JSONObject audit = model.getJSONArray("childShapes").getJSONObject(1).getJSONObject("properties").getJSONObject("AuditRule");
            assertEquals(Boolean.TRUE, audit.get("whenSamePersonBtn"));
            assertEquals("autoAuditWhenSamePerson", audit.get("whenSamePersonPange"));
            // Child shape 0 still has a single property, so the batch adds nothing to it.
            assertEquals(1, model.getJSONArray("childShapes").getJSONObject(0).getJSONObject("properties").size());
        }
    }
}
