/*
 * Opens the validation plugin dialog for er_expense with audit and submit already chosen, opens
 * the operation picker from it and confirms. The test checks that the picker's selected list is
 * shown and that both operations come back, in the given order and with their names.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The operation picker in multi-select mode, opened from the validation dialog: the chosen operations come back in their order. */
class WorkflowOperateEntityMultiConsoleTest {

    /**
     * Running before and after each test keeps rows written under this test's data folder out of
     * other runs.
     */
    @BeforeEach
    @AfterEach
    void clearRows() {
        DataFolder.clear("WorkflowOperateEntityMultiConsoleTest");
    }

    @Test
    void multiSelectReturnsTheChosenOperations() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("WorkflowOperateEntityMultiConsoleTest",
            "open wf_validationplugin entityNumber=er_expense value=audit,submit", "click operation", "shown", "click btnok", "close"));
        assertTrue(text.contains("setVisible true [f7selectedlistap]") && !text.contains(" error "), text);
        assertTrue(text.contains("returnDataToParent [{\"number\":\"audit\",\"name\":\"Audit\"},{\"number\":\"submit\",\"name\":\"Submit\"}]"), text);
    }
}
