/*
 * Opens the parameters dialog with one stored BigDecimal parameter. The editor's result is then
 * supplied as a callback under the button key, and the test checks the editor request, the
 * rewritten rows and the returned list.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The plugin parameters dialog: parameters from the parameter editor are added or replace the focused row; OK returns them all. */
class WorkflowExtItfParameterConsoleTest {

    private static final String OPEN = "open wf_extitf_parameter entityId=er_expense "
        + "value='[{\"id\":\"p1\",\"number\":\"limit\",\"name\":{\"zh_CN\":\"Limit\"},\"type\":\"BigDecimal\",\"value\":5}]'";

    @Test
    void addedParameterIsReturnedOnOk() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "item addbtn",
            "callback addbtn {\"number\":\"mode\",\"name\":\"Mode\",\"type\":\"String\",\"value\":\"fast\"}", "click btnok"));
        // The editor opens with the bill id and a map from each existing parameter number to its
        // row index, here limit at 0, and calls back under addbtn.
        assertTrue(text.contains("showForm wf_extitf_parameterconfig {\"entrabillid\":\"er_expense\",\"param_numbers\":{\"limit\":0}} callback=addbtn"), text);
        // Each returned parameter has its name split into a language and a name; the plain name
        // Mode of the new parameter comes back under zh_CN.
        assertTrue(text.contains("returnDataToParent [{\"number\":\"limit\",\"glanguage\":\"zh_CN\",\"glangname\":\"Limit\"")
            && text.contains("{\"number\":\"mode\",\"glanguage\":\"zh_CN\",\"glangname\":\"Mode\""), text);
    }

    @Test
    void modifyReplacesTheFocusedRow() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "row parameters 0", "item modifybtn",
            "callback modifybtn {\"number\":\"max\",\"name\":\"Max\",\"type\":\"BigDecimal\",\"value\":1.500}"));
        // Modify passes the focused row's current parameter to the editor under
        // extItf_parameter_value.
        assertTrue(text.contains("\"extItf_parameter_value\":{\"number\":\"limit\",\"name\":{\"zh_CN\":\"Limit\"},\"type\":\"BigDecimal\",\"value\":5}"), text);
        // The new values overwrite row 0 field by field: the plain name becomes a zh_CN map, and
        // 1.500 is written as 1.5.
        assertTrue(text.endsWith("setValue number max 0\nsetValue name {\"zh_CN\":\"Max\"} 0\nsetValue type BigDecimal 0\nsetValue value 1.5 0"), text);
    }
}
