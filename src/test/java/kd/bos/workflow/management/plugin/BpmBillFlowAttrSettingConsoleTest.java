/*
 * Opens the BizFlow bill-flow settings for stored row 9071, whose values are shown on the form.
 * Clicking the trace-number field opens a picker that receives the entity number, a FROM flag and
 * the current value. The picker's callback supplies the new trace number. OK saves the row and
 * returns its id to the parent before closing. The open-list flag is merged into the row's
 * existing configstr JSON.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The BizFlow bill-flow attribute page shows a stored config, takes a trace number from its picker and saves it with the open-list flag. */
class BpmBillFlowAttrSettingConsoleTest {

    @Test
    void savesTraceNumberAndOpenListFlag() throws Exception {
        // configstr starts as the JSON {"a":1}, which must survive the save.
        MemoryStore.save("wf_billsubjectmodel", MemoryStore.fromJson("wf_billsubjectmodel", JSON.parseObject(
            "{\"id\":9071,\"entrabillid\":\"E1\",\"entitynumber\":\"er_bill\",\"entraBillName\":\"Expense\",\"billsubject\":\"Claim\",\"biztraceno\":\"T-1\",\"configstr\":\"{\\\"a\\\":1}\"}")));

        String text = ConsoleRun.text(ConsoleRun.run("open bpm_billflowattrsettings pkId='9071'", "click biztraceno",
            "callback biztraceno {\"customSubject\":\"T-2\"}", "set cardclickopenlist true", "click btnok"));
        assertTrue(text.contains("setValue entrabillname Expense") && text.contains("setValue biztraceno T-1"), text);
        assertTrue(text.contains("showForm wf_billsubject_light {\"entityNumber\":\"er_bill\",\"FROM\":\"MSG\",\"value\":\"T-1\""), text);
        assertTrue(text.endsWith("returnDataToParent 9071\nclose"), text);
        DynamicObject row = MemoryStore.findById("wf_billsubjectmodel", 9071L);
        assertEquals("T-2", row.getString("biztraceno"));
        // Both sides are compared as parsed JSON, so key order does not matter; the existing "a"
        // key must stay next to the new flag.
        assertEquals(JSON.parseObject("{\"a\":1,\"cardclickopenlist\":true}"), JSON.parseObject(row.getString("configstr")));
    }
}
