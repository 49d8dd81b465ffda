/*
 * Seeds a permission row and two mobile summary configs, one disabled and one enabled with a bill
 * type, then drives the configuration list through the console and checks the printed output. The
 * preview item must reject row 1201 with a tip and open the mobile preview form for row 1202,
 * carrying that row's number and bill-type number.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The bill-summary configuration list previews an enabled mobile summary and refuses a disabled one. */
class WfBillSummaryMobCfgListConsoleTest {

    /**
     * Parses the JSON text and stores it as a row of the named entity, so each seed stays on one
     * line.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void previewsOnlyEnabledSummaries() throws Exception {
        // Grants user 1001 a permission item on the summary config entity before the list is
        // opened.
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_mbillsummary_cfg\"}");
        row("wf_mbillsummary_cfg", "{\"id\":1201,\"number\":\"sum_a\",\"enable\":false,\"scene\":\"mobileSummary\"}");
        row("wf_mbillsummary_cfg", "{\"id\":1202,\"number\":\"sum_b\",\"enable\":true,\"scene\":\"mobileSummary\",\"billtype\":{\"id\":5,\"number\":\"er_bill\"}}");
        // All commands run in one console session, so both previews end up in a single text that
        // the assertions search.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_deadletterjob",
            "open wf_mbillsummary_cfg_list selectedRows=1201", "item btnpreview",
            "open wf_mbillsummary_cfg_list selectedRows=1202", "item btnpreview"));
        // Row 1201 has enable false, so only the refusal tip is expected for it; row 1202 must
        // reach showForm with modelType, number and billtype taken from its stored fields.
        assertTrue(text.contains("showTipNotification 请先启用后再预览。"), text);
        assertTrue(text.contains("showForm bos_mobilepreview {\"modelType\":\"MobileBillFormModel\",\"number\":\"sum_b\",\"billsummarynumber\":\"sum_b\",\"billtype\":\"er_bill\""), text);
    }
}
