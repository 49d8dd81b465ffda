package kd.bos.workflow.management.plugin.scheme;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The scheme page's designer loads the default scheme's model, folding its split panels the first time. */
class ProcessConfigSchemeDesignerConsoleTest {

    @Test
    void loadsTheSchemeModel() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("ProcessConfigSchemeDesignerConsoleTest",
            "open wf_processdefinition", "open wf_processconfig_scheme procDefId=18101 model_type=WorkflowModel",
            "invoke workflowdesigner loadData wf_processconfig_scheme {\"procDefId\":\"18101\"}"));
        assertTrue(text.contains("setCollapse splitcontainerap") && text.contains("invokeControlMethod workflowdesigner open [WorkflowModel"), text);
    }
}
