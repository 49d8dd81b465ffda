/*
 * Runs one console session that opens the expression-extension edit page and sets its value
 * entity, then checks that the page set the value type and wrote no error.
 */
package kd.bos.workflow.setting.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** An expression extension's value entity is a stored entity; choosing it sets the value type from its key. */
class ExpressionExtValueEntityConsoleTest {

    @Test
    void choosesTheValueEntity() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("ExpressionExtValueEntityConsoleTest", "open wf_expressionext_edit",
            "set valueentity \"bd_material17\""));
        // Only the setValue prefix is matched, so any value type derived from bd_material17
        // passes.
        assertTrue(text.contains("setValue valuetype ") && !text.contains("error"), text);
    }
}
