/*
 * Replays the start-condition dialog for process 16700 and opens its rule page. It states one
 * empty condition row and clicks the row's variable. The test checks that the expression dialog
 * gets the bill's entity and rule type, and that the model combo lists that entity.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The rule page's condition control knows its entity and model: a row's variable opens the expression dialog on them. */
class ConditionRuleExpressionConsoleTest {

    @Test
    void expressionDialogOpensOnTheRulePage() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("ConditionRuleExpressionConsoleTest",
            "open bpm_startupcondition procDefId=16700", "row startitems 0", "click startupcondition", "shown",
            "state wfconditionupdap [{\"expression\":{\"alias\":\"\",\"value\":\"\"},\"comparetype\":\"\",\"value\":\"\",\"valuetype\":\"commVal\",\"logaic\":\"&&\"}]",
            "invoke wfconditionupdap expressionClickForWf 0 0 wf_valueexpression {} false \"\"", "shown"));
        // The literal text "bpmnModel&&entityNumber" must not appear, and the combo lists only
        // model:er_tripreqbill.
        assertTrue(!text.contains("bpmnModel&&entityNumber") && text.contains("setComboItems combofield0 [\"model:er_tripreqbill\"]"), text);
        assertTrue(text.contains("\"entityNumber\":\"er_tripreqbill\"") && text.contains("\"ruleType\":\"bpmProcStartUp\""), text);
    }
}
