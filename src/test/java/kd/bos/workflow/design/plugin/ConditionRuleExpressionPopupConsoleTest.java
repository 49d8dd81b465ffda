package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The rule page opened from the designer hands its condition control the bill and the model, which its expression popup passes on. */
class ConditionRuleExpressionPopupConsoleTest {

    @Test
    void thePopupGetsTheBillAndTheModel() throws Exception {
        String model = "{\\\"properties\\\":{\\\"process_id\\\":\\\"p19\\\",\\\"entraBillId\\\":\\\"19001\\\"},\\\"childShapes\\\":["
            + "{\\\"resourceId\\\":\\\"audit1\\\",\\\"stencil\\\":{\\\"id\\\":\\\"AuditTask\\\"},\\\"properties\\\":{\\\"name\\\":\\\"Manager\\\"}}]}";
        String text = ConsoleRun.text(ConsoleRun.runIn("ConditionRuleExpressionPopupConsoleTest",
            "open wf_conditionrule_update context={\"model\":\"" + model + "\",\"nodeProperties\":{\"itemId\":\"audit1\"},\"type\":\"condition\"}",
            "invoke wfconditionupdap expressionClickForWf 0 0 wf_valueexpression {\"value\":\"model.amount\"} false entry"));
        assertTrue(text.contains("showForm wf_valueexpression") && text.contains("\"entityNumber\":\"er_bill19001\"")
            && text.contains("\"bpmnModel\":\"{"), text);
    }
}
