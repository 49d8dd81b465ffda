/*
 * Checks that the property panels the template designer opens beside it hide their own button
 * panel. Each test goes through run, which stores a one-node AuditFlow template and then prefixes
 * the commands that open the parent page and the designer and load the data. The test then adds
 * its own change or tab command. hidesButtons scans the output for that panel's setVisible line.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The panels the template designer opens beside it (process, node and the node's basic info tab) hide their own button panel. */
class ProcTemplateDesignerPanelsConsoleTest {

    /**
     * One AuditTask node with both a PC and a mobile form key, so that the node panel has a bill
     * to work from.
     */
    private static final String GRAPH = ("{'resourceId':'node_1','stencil':{'id':'BPMNDiagram'},'properties':{'process_id':'Tpl7','number':'Tpl7',"
        + "'name':'Template'},'childShapes':[{'resourceId':'audit','stencil':{'id':'AuditTask'},'properties':{'number':'audit','name':'Manager',"
        + "'formKey':'er_bill','mobilFormKey':'er_bill_mob'},'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':[]}]}")
        .replace('\'', '"');

    /**
     * Removes the template and resource rows that run stores for each test.
     */
    @AfterEach
    void clear() {
        MemoryStore.table("wf_proctemplate").clear();
        MemoryStore.table("wf_resource").clear();
    }

    @Test
    void processPanelHidesItsButtons() throws Exception {
        // A change event on the diagram's own id node_1 brings up the process panel.
        List<String> lines = run("invoke workflowdesigner change wf_proctemplatedesigner BPMNDiagram node_1 {}");
        assertTrue(hidesButtons(lines, "wf_process_propconf"), lines.toString());
    }

    @Test
    void nodePanelHidesItsButtons() throws Exception {
        // A change event naming the AuditTask id audit brings up that node's panel.
        List<String> lines = run("invoke workflowdesigner change wf_proctemplatedesigner AuditTask audit {}");
        // The node panel also fills the allowed participant operations, here the two values 同意 and
        // 驳回至已选节点.
        assertTrue(ConsoleRun.has(lines, "setValue participant_operation {同意,驳回至已选节点}"), lines.toString());
        assertTrue(hidesButtons(lines, "wf_audittask_propconf"), lines.toString());
    }

    @Test
    void basicInfoTabHidesItsButtons() throws Exception {
        // Switching the node panel's tab to tabpageap opens the basic info form inside it.
        List<String> lines = run("invoke workflowdesigner change wf_proctemplatedesigner AuditTask audit {}",
            "in wf_audittask_propconf tab tabap tabpageap");
        // The basic info tab fills its processing page with wf_approvalpage_bac.
        assertTrue(ConsoleRun.has(lines, "setValue processingpage wf_approvalpage_bac"), lines.toString());
        assertTrue(hidesButtons(lines, "wf_audittask_basicinfo"), lines.toString());
    }

    private static boolean hidesButtons(List<String> lines, String formId) {
        // Uses matches, so the whole line must fit: the form id, a dash with its instance number,
        // then exactly setVisible false on flexpanelap.
        return lines.stream().anyMatch(l -> l.matches("\\[" + formId + "-\\d+\\] setVisible false \\[flexpanelap\\]"));
    }

    /**
     * Stores the rows again on every call; the clear after each test keeps the ids 7 and 70 from
     * repeating.
     */
    private static List<String> run(String... commands) throws Exception {
        JSONObject resource = new JSONObject();
        resource.put("id", 70L);
        resource.put("data", GRAPH);
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        MemoryStore.save("wf_proctemplate", MemoryStore.fromJson("wf_proctemplate",
            JSONObject.parseObject("{\"id\":7,\"number\":\"TPL7\",\"resourceid\":70,\"processtype\":\"AuditFlow\"}")));
        // Reserves three leading slots for the fixed opening commands, followed by the caller's
        // commands in their given order.
        String[] all = new String[commands.length + 3];
        all[0] = "open wf_designer_parent_page";
        all[1] = "open wf_proctemplatedesigner templateId=\"7\" model_type=WorkflowModel";
        all[2] = "invoke workflowdesigner loadData wf_proctemplatedesigner {\"templateId\":\"7\"}";
        System.arraycopy(commands, 0, all, 3, commands.length);
        return ConsoleRun.run(all);
    }
}
