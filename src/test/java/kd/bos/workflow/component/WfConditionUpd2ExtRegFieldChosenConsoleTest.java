/*
 * Uses ConsoleRun to set the entity bd_src and state one row, click its field, and answer the
 * selector's callback with field "amount". It checks that no error line appears, that the row is
 * set to model.amount, and that the rows are posted back with that alias.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The relation-extension condition editor: the field chosen in the field selector goes into the clicked row, which is posted back. */
class WfConditionUpd2ExtRegFieldChosenConsoleTest {

    @Test
    void chosenFieldFillsTheRow() throws Exception {
        List<String> lines = ConsoleRun.run("open bpm_ext_register",
            "invoke conditionap setEntityNumber bd_src",
            "state conditionap [{\"id\":\"r0\"}]",
            "invoke conditionap expressionClickForWf 0 0 bd_src {} false entry",
            "callback bpm_ext_fieldselect$0$0${}$false {\"id\":\"amount\"}");
        String text = ConsoleRun.text(lines);
        assertTrue(lines.stream().noneMatch(l -> l.contains("error ")), text);
        assertTrue(text.contains("invokeControlMethod conditionap setExpressionAndRowData [{\"clientType\":0,\"rowData\":{\"expression\":\"model.amount\""), text);
        assertTrue(text.contains("invokeControlMethod conditionap postBack [[{\"expression\":{\"alias\":\"amount\",\"value\":\"model.amount\"}"), text);
    }
}
