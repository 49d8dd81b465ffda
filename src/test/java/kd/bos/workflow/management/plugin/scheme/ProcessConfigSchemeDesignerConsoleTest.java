/*
 * Opens the process scheme page for definition 18101 inside the
 * ProcessConfigSchemeDesignerConsoleTest run and loads the designer through its loadData method.
 * The first test checks that the split container is collapsed and the designer is opened with a
 * WorkflowModel. The second test edits the code of scheme row 1 to one that starts with a digit
 * and saves twice. Each save must be refused, and the stored code must be left unchanged.
 */
package kd.bos.workflow.management.plugin.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The scheme page's designer loads the default scheme's model, folding its split panels the first time. */
class ProcessConfigSchemeDesignerConsoleTest {

    @Test
    void loadsTheSchemeModel() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("ProcessConfigSchemeDesignerConsoleTest",
            "open wf_processdefinition", "open wf_processconfig_scheme procDefId=18101 model_type=WorkflowModel",
            "invoke workflowdesigner loadData wf_processconfig_scheme {\"procDefId\":\"18101\"}"));
        // Loading must both fold the split panel and call the designer's open method with the
        // WorkflowModel type first in its arguments.
        assertTrue(text.contains("setCollapse splitcontainerap") && text.contains("invokeControlMethod workflowdesigner open [WorkflowModel"), text);
    }

    @Test
    void aRefusedCodeIsRefusedAgainOnTheNextSave() throws Exception {
        // The code 01bad begins with a digit, which the scheme code rule refuses.
        String text = ConsoleRun.text(ConsoleRun.runIn("ProcessConfigSchemeDesignerConsoleTest",
            "open wf_processdefinition", "open wf_processconfig_scheme procDefId=18101 model_type=WorkflowModel",
            "invoke workflowdesigner loadData wf_processconfig_scheme {\"procDefId\":\"18101\"}",
            "row entryentity 1", "set number 01bad", "click savebtn", "click savebtn"));
        // Both saves print the same tip, so a refused code is not accepted on the second attempt.
        assertTrue(text.endsWith("showTipNotification “方案编码”只能包含字母、数字、下划线，且必须以字母开头。\n"
            + "showTipNotification “方案编码”只能包含字母、数字、下划线，且必须以字母开头。"), text);
        // Scheme 18112 still holds the code big, so neither refused save reached the store.
        assertEquals("big", MemoryStore.findById("wf_processdynamicconfig", 18112L).getString("number"));
    }
}
