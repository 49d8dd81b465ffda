package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.component.WorkflowDesigner;

/** The process control page (a tab of the process property page): abort-bill operations and key auditors. */
class WorkflowProcessControlConsoleTest {

    private static final String OPEN =
        "open wf_process_control itemId=node_1 stencil_type=BPMNDiagram designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    private static DesignerConsole designer() throws Exception {
        return new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace("'orgUnitId':'100000'",
            "'orgUnitId':'100000','entraBillId':'5001','billExceptionOp':[{'id':'be1','oper':'','opername':'','procaction':'terminate'}]"));
    }

    private static Map<String, Object> process(DesignerConsole designer) {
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
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue billexcp_opername Submit(submit) 0")), lines.toString());
            String ops = JSON.toJSONString(process(designer).get("billExceptionOp"));
            assertTrue(ops.contains("\"oper\":\"submit\""), ops);
        }
    }

    @Test
    void keyAuditorsKeptAsTheirIds() throws Exception {
        MemoryStore.save("wf_keyauditor", MemoryStore.fromJson("wf_keyauditor", JSON.parseObject("{\"id\":6001,\"name\":\"Finance\"}")));
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN, "set keyauditor [6001]");
            assertTrue(lines.stream().noneMatch(l -> l.contains(" error ")), lines.toString());
            assertTrue(JSON.toJSONString(process(designer).get("keyauditor")).equals("[6001]"), String.valueOf(process(designer)));
        } finally {
            MemoryStore.table("wf_keyauditor").clear();
        }
    }
}
