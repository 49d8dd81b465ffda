package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Selecting the process on the canvas opens its property page in the process panel; selecting it again keeps that page. */
class DesignerProcessPanelConsoleTest {

    @Test
    void processChangeOpensItsPanel() throws Exception {
        List<String> lines = ConsoleRun.runIn("DesignerProcessPanelConsoleTest", "open wf_designer_parent_page",
            "open ide_workflowdesigner id='1001' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"1001\"}",
            "invoke workflowdesigner change ide_workflowdesigner Diagram node_1 {}",
            "invoke workflowdesigner change ide_workflowdesigner AuditTask audit {}",
            "invoke workflowdesigner change ide_workflowdesigner Diagram node_1 {}");
        String text = ConsoleRun.text(lines);
        assertFalse(text.contains("节点切换失败"), text);
        assertTrue(text.contains("showForm wf_process_propconf {\"itemId\":\"node_1\",\"stencil_type\":\"Diagram\""), text);
        assertTrue(text.indexOf("showForm wf_process_propconf") == text.lastIndexOf("showForm wf_process_propconf")
            && text.endsWith("showBlock [[{\"block\":false}]]"), text);
    }
}
