/*
 * Stores two flowchart-scene summaries, one with a field entry and one without. It runs the list's
 * enable operation first on both rows together and then on the row with a field alone. The batch
 * must name the empty summary by its number and cancel; the single run must end with the list
 * reopened. The after-each hook removes both rows so that reruns start from the same state.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Enabling bill summaries from their list: a summary without configured fields stops the enabling. */
class WfBillSummaryMobCfgListEnableConsoleTest {

    @AfterEach
    void dropSummaries() {
        // Deletes by id list, so only rows 1211 and 1212 are removed, whatever else the store
        // holds.
        MemoryStore.delete("wf_mbillsummary_cfg", new QFilter[] {new QFilter("id", "in", new Long[] {1211L, 1212L})});
    }

    @Test
    void enablesOnlySummariesWithFields() throws Exception {
        MemoryStore.save("wf_mbillsummary_cfg", MemoryStore.fromJson("wf_mbillsummary_cfg", JSON.parseObject(
            "{\"id\":1211,\"number\":\"sum_f\",\"scene\":\"flowchartSummary\",\"entryentity\":[{\"fieldkey\":\"billno\"}]}")));
        MemoryStore.save("wf_mbillsummary_cfg", MemoryStore.fromJson("wf_mbillsummary_cfg", JSON.parseObject(
            "{\"id\":1212,\"number\":\"sum_e\",\"scene\":\"flowchartSummary\"}")));
        // Selecting both ids makes one operation cover both rows, so the one empty summary cancels
        // the whole enable.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_mbillsummary_cfg_list selectedRows=1211,1212", "op enable",
            "open wf_mbillsummary_cfg_list selectedRows=1211", "op enable"));
        assertTrue(text.contains("showMessage 单据摘要“sum_e”没有配置字段。\noperationCancelled enable"), text);
        // The text ends with the reopened list echoing its selection, so no refusal follows the
        // lone enable.
        assertTrue(text.endsWith("open wf_mbillsummary_cfg_list {\"selectedRows\":1211}"), text);
    }
}
