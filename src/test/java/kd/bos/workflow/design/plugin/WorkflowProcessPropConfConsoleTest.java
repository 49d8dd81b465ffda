/*
 * Drives the process property page of node_1 through a designer console and reads the process
 * properties back from the graph model. The tests cover the bill picker, the start condition rule
 * editor, the control tab and the org unit field. The org unit field keeps its value when cleared
 * and refuses its picker until a bill is chosen. Store rows seeded for the pickers are cleared in
 * finally.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.component.WorkflowDesigner;

/** The process property page opened beside the designer: entry bill, start condition, org unit and the control tab. */
class WorkflowProcessPropConfConsoleTest {

    private static final String OPEN =
        "open wf_process_propconf itemId=node_1 stencil_type=BPMNDiagram designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    private static Map<String, Object> process(DesignerConsole designer) {
        WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
        return control.getGraphModel().getCellProperties("node_1");
    }

    /** The bill picked in the entity list comes back with its name. */
    @Test
    void pickedEntryBillBecomesTheProcessBill() throws Exception {
        // The bill list reads this wf_entity_list row; its number and id become entraBill and
        // entraBillId.
        MemoryStore.save("wf_entity_list", MemoryStore.fromJson("wf_entity_list", JSON.parseObject(
            "{\"id\":\"F5001\",\"name\":\"Claim\",\"number\":\"er_claim\",\"modeltype\":\"BillFormModel\"}")));
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run(OPEN, "click entrabillname");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_bill_list") && l.endsWith("callback=entrabillname")), lines.toString());
            // These commands act on the opened bill list: show it, tick F5001, confirm, then close
            // it so its data reaches the page.
            lines = designer.run("shown", "select F5001", "click confirm", "close");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue entrabillname Claim")), lines.toString());
            assertEquals("er_claim", process(designer).get("entraBill"));
            assertEquals("F5001", process(designer).get("entraBillId"));
        } finally {
            MemoryStore.table("wf_entity_list").clear();
        }
    }

    @Test
    void startConditionFromTheRuleEditorIsShownAndKept() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run(OPEN, "click startupcondrule");
            // The rule editor is told it edits a processStartUp condition and calls back under
            // condition.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.contains("\"type\":\"processStartUp\"")
                && l.endsWith("callback=condition")), lines.toString());
            lines = designer.run("callback condition {\"showtext\":\"Amount > 100\",\"expression\":\"amount > 100\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue startupcondrule Amount > 100")), lines.toString());
            // The property stores the whole rule, expression included, while the field shows only
            // the showtext.
            assertTrue(JSON.toJSONString(process(designer).get("startupcondrule")).contains("\"expression\":\"amount > 100\""),
                String.valueOf(process(designer)));
        }
    }

    @Test
    void controlTabOpensTheControlPageOnce() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // The tab is selected twice, yet the control page must open only once.
            List<String> lines = designer.run(OPEN, "invoke tabap selectTab processcontrol_tab", "invoke tabap selectTab processcontrol_tab");
            assertEquals(1, lines.stream().filter(l -> l.contains("showForm wf_process_control") && l.endsWith("callback=processcontrol_panel")).count(),
                lines.toString());
            assertTrue(lines.stream().noneMatch(l -> l.contains("showErrorNotification") || l.contains(" error ")), lines.toString());
        }
    }

    @Test
    void pickedOrgUnitIsKeptAndCannotBeCleared() throws Exception {
        // Org 100001 is seeded so that the field can resolve it.
        MemoryStore.save("bos_org", MemoryStore.fromJson("bos_org", JSON.parseObject("{\"id\":100001,\"name\":\"Sales\"}")));
        try (DesignerConsole designer = new DesignerConsole()) {
            designer.run(OPEN, "set orgunitid 100001");
            assertEquals(100001L, ((Number) process(designer).get("orgunitid")).longValue(), String.valueOf(process(designer)));
            // Clearing is refused: the last output line sets the field back to 100001, and the
            // process keeps that id.
            List<String> lines = designer.run("set orgunitid null");
            assertTrue(lines.get(lines.size() - 1).contains("setValue orgunitid") && lines.get(lines.size() - 1).contains("\"pkValue\":100001"),
                lines.toString());
            assertEquals(100001L, ((Number) process(designer).get("orgunitid")).longValue(), String.valueOf(process(designer)));
        } finally {
            MemoryStore.table("bos_org").clear();
        }
    }

    @Test
    void orgUnitPickerOpensOnlyOnceTheBillIsChosen() throws Exception {
        // Removing the entraBill text from the default graph leaves the process without a bill.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph().replace(",'entraBill':'er_expense'", ""))) {
            List<String> lines = designer.run(OPEN, "invoke orgunitid showF7");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请先选择“单据”，再选择“所属组织”。")), lines.toString());
            // After the tip the picker is cancelled, so nothing opens.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("f7Cancelled orgunitid")), lines.toString());
            // The callback answers the bill list directly with id 5001; after that, the same
            // showF7 request goes through.
            lines = designer.run("click entrabillname", "callback entrabillname {\"id\":\"5001\",\"name\":\"Claim\",\"number\":\"er_claim\"}",
                "invoke orgunitid showF7");
            assertTrue(lines.get(lines.size() - 1).contains("showF7 orgunitid"), lines.toString());
        }
    }
}
