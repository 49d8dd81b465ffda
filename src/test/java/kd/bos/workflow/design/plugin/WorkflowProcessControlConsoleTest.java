/*
 * Drives the process control page of node_1, the process itself, on designers whose process
 * properties get a bill id, one abort-bill row and one process plugin row injected. Each test acts
 * on a row or field, answers the dialog it opens by its callback, and reads node_1's properties
 * back from the designer's graph model. The key auditor test also seeds a wf_keyauditor row and
 * clears that table afterwards.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.component.WorkflowDesigner;

/** The process control page (a tab of the process property page): abort-bill operations, key auditors, process plugins, close condition. */
class WorkflowProcessControlConsoleTest {

    private static final String OPEN =
        "open wf_process_control itemId=node_1 stencil_type=BPMNDiagram designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    private static DesignerConsole designer() throws Exception {
        // The text is inserted after the orgUnitId text. Bill id 5001 reaches the pickers as
        // entityId, and the abort-bill and listener rows start with an empty operation and
        // implementation for the tests to fill.
        return new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace("'orgUnitId':'100000'",
            "'orgUnitId':'100000','entraBillId':'5001','billExceptionOp':[{'id':'be1','oper':'','opername':'','procaction':'terminate'}],"
                + "'executionListeners':[{'id':'pl1','event':'end','implementation':'','implementationtype':''}]"));
    }

    private static Map<String, Object> process(DesignerConsole designer) {
        // The designer control sits on the parent of the current view, which is the control page.
        WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
        return control.getGraphModel().getCellProperties("node_1");
    }

    @Test
    void abortBillOperationPickedForTheRow() throws Exception {
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN, "row billexcp 0", "click billexcp_opername");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_formoperation") && l.contains("\"entityId\":\"5001\"")
                && l.endsWith("callback=billexcp_oper")), lines.toString());
            lines = designer.run("callback billexcp_oper {\"number\":\"submit\",\"name\":\"Submit\"}");
            // The row shows the operation as name(number), while billExceptionOp keeps only the
            // number, in oper.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue billexcp_opername Submit(submit) 0")), lines.toString());
            String ops = JSON.toJSONString(process(designer).get("billExceptionOp"));
            assertTrue(ops.contains("\"oper\":\"submit\""), ops);
        }
    }

    @Test
    void keyAuditorsKeptAsTheirIds() throws Exception {
        MemoryStore.save("wf_keyauditor", MemoryStore.fromJson("wf_keyauditor", JSON.parseObject("{\"id\":6001,\"name\":\"Finance\"}")));
        try (DesignerConsole designer = designer()) {
            // The multi-value field takes a list of ids; 6001 is the row seeded above.
            List<String> lines = designer.run(OPEN, "set keyauditor [6001]");
            assertTrue(lines.stream().noneMatch(l -> l.contains(" error ")), lines.toString());
            // The process keeps bare ids, so the JSON is exactly [6001].
            assertTrue(JSON.toJSONString(process(designer).get("keyauditor")).equals("[6001]"), String.valueOf(process(designer)));
        } finally {
            MemoryStore.table("wf_keyauditor").clear();
        }
    }

    @Test
    void processPluginOfTheBillIsKeptForItsEvent() throws Exception {
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN, "row plugin 0", "click sv_plugin_implementation");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_external_interface") && l.contains("\"entityId\":\"5001\"")
                && l.endsWith("callback=externalInterface")), lines.toString());
            // The callback data is a JSON string inside a JSON string, hence the double escaping;
            // its type becomes implementationtype and its value the implementation.
            lines = designer.run("callback externalInterface \"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"kd.my.EndPlugin\\\"}\"");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue sv_plugin_implementation kd.my.EndPlugin 0")), lines.toString());
            String listeners = JSON.toJSONString(process(designer).get("executionListeners"));
            assertTrue(listeners.contains("kd.my.EndPlugin") && listeners.contains("\"implementationtype\":\"class\""), listeners);
        }
    }

    @Test
    void closeConditionOfABusinessFlowIsShownAndKept() throws Exception {
        try (DesignerConsole designer = designer()) {
            // Only the model type changes, to BizFlowModel; the other parameters and the graph
            // stay as in the other tests.
            List<String> lines = designer.run(OPEN.replace("model_type=WorkflowModel", "model_type=BizFlowModel"), "click closecondition");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.contains("\"type\":\"closeProcess\"")
                && l.endsWith("callback=closecondition")), lines.toString());
            lines = designer.run("callback closecondition {\"showtext\":\"Done\",\"expression\":\"status = 'C'\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue closecondition Done")), lines.toString());
            // The stored close condition holds the expression, while the field shows the showtext.
            assertTrue(JSON.toJSONString(process(designer).get("closecondition")).contains("status = 'C'"), String.valueOf(process(designer)));
        }
    }
}
