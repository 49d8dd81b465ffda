/*
 * Seeds a BizFlow model and its graph, then opens the BizFlow designer and the process property
 * page for the canvas through console commands. It then selects the process-control tab. The
 * assertions check that the tab opens wf_process_control with callback processcontrol_panel and
 * that the close condition text from the graph is set. They also check the two bill-exception
 * combo items. The AfterEach hook empties wf_model and wf_resource.
 */
package kd.bos.workflow.bpm.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * The BizFlow process property page's process-control tab: it opens the process-control page with the BizFlow
 * plugin, which shows the process's close condition and offers the BizFlow bill-exception actions.
 */
class BizFlowProcessControlConsoleTest {

    /**
     * Written with single quotes and turned into JSON by replacing every ' with " before saving,
     * so no value may contain a single quote; closeCondition's showtext is a zh_CN map whose text
     * the page is expected to show.
     */
    private static final String GRAPH = "{'resourceId':'canvas','stencil':{'id':'BPMNDiagram'},'properties':{'process_id':'Biz_2',"
        + "'number':'Biz_2','name':'Order flow','entraBill':'er_bill','closeCondition':{'showtext':{'zh_CN':'amount > 500'}}},'childShapes':[]}";

    @AfterEach
    void clear() {
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("wf_resource").clear();
    }

    @Test
    void processControlTabOpensWithTheBizFlowPlugin() {
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1102,\"key\":\"Biz_2\",\"name\":\"Order flow\",\"entitynumber\":\"er_bill\",\"bpmnxmlid\":2102}")));
        JSONObject resource = new JSONObject();
        resource.put("id", 2102L);
        resource.put("data", GRAPH.replace('\'', '"'));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        // No request goes over HTTP, so the launcher is never started and has nothing to stop;
        // commands run on its console directly.
        Launcher launcher = new Launcher();
        launcher.getConsole().execute("open wf_designer_parent_page");
        launcher.getConsole().execute("open ide_bizflowdesigner id='1102' model_type=BizFlowModel");
        launcher.getConsole().execute("invoke workflowdesigner loadData ide_bizflowdesigner {\"modelId\":\"1102\"}");
        launcher.getConsole().execute("open bpm_process_propconf designer_formId=ide_bizflowdesigner model_type=BizFlowModel "
            + "stencil_type=BPMNDiagram itemId=canvas");
        // Cleared only after designer and property page are open, so the assertions see only what
        // the tab selection produced.
        ViewOut.clear();
        launcher.getConsole().execute("invoke tabap selectTab processcontrol_tab");
        String text = String.join("\n", ViewOut.lines());
        // The spaces around error keep the check from matching words that merely contain it.
        assertTrue(!text.contains(" error "), text);
        assertTrue(text.contains("showForm wf_process_control") && text.contains("callback=processcontrol_panel"), text);
        assertTrue(text.contains("setValue closecondition amount > 500"), text);
        assertTrue(text.contains("setComboItems billexcp_procaction [\"procinstiddelete:删除流程实例\",\"billdelete:删除单据\"]"), text);
    }
}
