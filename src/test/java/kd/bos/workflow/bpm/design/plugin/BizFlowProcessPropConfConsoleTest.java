/*
 * Loads a BizFlow model into the designer through the console and opens the process property page
 * for the canvas. It checks what the page shows for the graph's event start item and its start
 * item. It then clicks the event picker twice. The first click comes before any evt_event grant is
 * saved here and is expected to raise an error notification. The second comes after a perm_grant
 * row is saved and is expected to open the event list with callback bizevent. The AfterEach hook
 * empties the model, resource and grant tables.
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
 * The BizFlow process property page, opened from the BizFlow designer that loaded its model: the bill-change event
 * start item of the process shows its event and condition, and picking an event needs the event-query permission
 * (then the event list opens).
 */
class BizFlowProcessPropConfConsoleTest {

    /**
     * The operation value is itself a JSON string; each \' pair becomes \" after the quote
     * replacement, so the stored graph holds a string that parses to an array with number submit
     * and name Submit.
     */
    private static final String GRAPH = "{'resourceId':'canvas','stencil':{'id':'BPMNDiagram'},'properties':{'process_id':'Biz_1',"
        + "'number':'Biz_1','name':'Order flow','entraBill':'er_bill','evtStartItems':[{'eventName':'Bill changed','eventNumber':'evt_change',"
        + "'condition':{'showtext':'amount > 100'}}],'startItems':[{'entityNumber':'er_bill','allowStart':true,"
        + "'operation':'[{\\'number\\':\\'submit\\',\\'name\\':\\'Submit\\'}]'}]},'childShapes':[]}";

    @AfterEach
    void clear() {
        MemoryStore.table("wf_model").clear();
        MemoryStore.table("wf_resource").clear();
        MemoryStore.table("perm_grant").clear();
    }

    @Test
    void eventStartItemIsShownAndEventPickerIsRefusedWithoutPermission() {
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1101,\"key\":\"Biz_1\",\"name\":\"Order flow\",\"entitynumber\":\"er_bill\",\"bpmnxmlid\":2101}")));
        JSONObject resource = new JSONObject();
        resource.put("id", 2101L);
        resource.put("data", GRAPH.replace('\'', '"'));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        Launcher launcher = new Launcher();
        launcher.getConsole().execute("open wf_designer_parent_page");
        launcher.getConsole().execute("open ide_bizflowdesigner id='1101' model_type=BizFlowModel");
        launcher.getConsole().execute("invoke workflowdesigner loadData ide_bizflowdesigner {\"modelId\":\"1101\"}");
        // Cleared right before the property page opens, so these checks cover only that page's
        // output.
        ViewOut.clear();
        launcher.getConsole().execute("open bpm_process_propconf designer_formId=ide_bizflowdesigner model_type=BizFlowModel "
            + "stencil_type=BPMNDiagram itemId=canvas");
        assertTrue(ViewOut.lines().stream().noneMatch(l -> l.contains("showErrorNotification")), ViewOut.lines().toString());
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("bizevent") && l.contains("Bill changed")), ViewOut.lines().toString());
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("eventcondition") && l.contains("amount > 100")), ViewOut.lines().toString());
        // endsWith pins the exact line: the operation name Submit written to
        // sv_startitems_operation at row 0, the first start item.
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.endsWith("setValue sv_startitems_operation Submit 0")), ViewOut.lines().toString());

        ViewOut.clear();
        // No evt_event grant has been saved in this test yet, so this click is expected to be
        // refused with an error notification.
        launcher.getConsole().execute("click bizevent");
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("showErrorNotification")), ViewOut.lines().toString());

        // A grant for user 1001 on evt_event with the given permitem; once saved, the same click
        // is expected to open evt_event_list.
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSON.parseObject(
            "{\"userid\":1001,\"appid\":\"bpm\",\"entity\":\"evt_event\",\"permitem\":\"47150e89000000ac\"}")));
        ViewOut.clear();
        launcher.getConsole().execute("click bizevent");
        assertTrue(ViewOut.lines().stream().anyMatch(l -> l.contains("showForm evt_event_list") && l.contains("callback=bizevent")),
            ViewOut.lines().toString());
    }
}
