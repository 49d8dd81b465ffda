/*
 * Drives the expression-extension list end to end in one console run. It creates an extension for
 * er_dailyreimbursebill through the edit page, then opens the value-expression picker for that
 * same entity and picks the new field. The test checks both the save and the expression the picker
 * returns.
 */
package kd.bos.workflow.setting.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The expression-extension list (data/'s administrator holds its items) creates one, and the value-expression picker offers it. */
class WfExpressionExtConsoleTest {

    @Test
    void createdExtensionIsOfferedByTheValueExpressionPicker() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_expressionext", "item createnew", "shown", "set entity er_dailyreimbursebill",
            "set name {\"zh_CN\":\"Level\"}", "set number mc_level", "set controltype text", "set parseclass kd.x.LevelParser", "click confirm",
            "close", "list", "open wf_valueexpression entityNumber=er_dailyreimbursebill expressionType=entityNumber", "set combofield1 mc_level",
            "click confirm"));
        // The stored row is echoed as JSON, so the saved number appears as "number":"mc_level".
        assertTrue(text.contains("showSuccessNotification 新增成功。") && text.contains("\"number\":\"mc_level\""), text);
        // The returned expression is the extension number saved above with model. in front, so
        // mc_level becomes model.mc_level.
        assertTrue(text.contains("returnDataToParent {\"expression\":\"model.mc_level\""), text);
    }
}
