/*
 * Replays the condition editor through ConsoleRun. It sets the entity er_expense and states one
 * empty row, clicks the row's variable, and answers the expression dialog with model.amount and
 * its properties. The checks cover the dialog opening, the row update and the postBack.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A condition row's variable comes from the expression dialog: its answer sets the row's expression and posts the rows back. */
class WfConditionUpdExpressionConsoleTest {

    @Test
    void expressionDialogFillsTheRow() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_conditionupd_host", "invoke wfconditionupdap setEntityNumber er_expense",
            "state wfconditionupdap [{\"expression\":{\"alias\":\"\",\"value\":\"\"},\"comparetype\":\"\",\"value\":\"\",\"valuetype\":\"commVal\",\"logaic\":\"&&\"}]",
            "invoke wfconditionupdap expressionClickForWf 0 0 wf_valueexpression {} false \"\"",
            "callback wf_valueexpression$0$0${}$false {\"expression\":\"model.amount\",\"prop\":\"{\\\"name\\\":\\\"Amount\\\",\\\"valuetype\\\":\\\"number\\\","
                + "\\\"hasquotes\\\":false,\\\"controlType\\\":\\\"decimal\\\",\\\"entityNumber\\\":\\\"er_expense\\\"}\"}"));
        assertTrue(text.contains("showForm wf_valueexpression {\"entityNumber\":\"er_expense\",") && text.contains("callback=wf_valueexpression$0$0${}$false"), text);
        assertTrue(text.contains("invokeControlMethod wfconditionupdap setExpressionAndRowData [{\"clientType\":0,") && text.contains("\"value\":{\"alias\":\"Amount\",\"value\":\"model.amount\"}"), text);
        // The posted row keeps its own valuetype and logaic and gains the chosen expression.
        assertTrue(text.contains("postBack [[{\"valuetype\":\"commVal\",\"logaic\":\"&&\",\"expression\":{\"alias\":\"Amount\",\"value\":\"model.amount\"}"), text);
    }
}
