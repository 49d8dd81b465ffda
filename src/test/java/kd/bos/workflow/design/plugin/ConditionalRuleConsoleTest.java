/*
 * Runs the condition rule editor wf_conditionrule_update in two ways: directly with openType
 * billRule, or from row 0 of a wf_tasksubject subject list through its sv_rule field. Condition
 * rows are typed with a state command on wfconditionupdap followed by an onConditionChange invoke.
 * The tests check the expression built, the data returned on confirm, how cancel and
 * clear-and-exit end the dialog, and which compare types a field offers. They also cover reopening
 * a saved rule and the history, tips and toolbar actions.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The condition rule editor, opened from a bill subject row: rows typed in the condition control make the rule it returns. */
class ConditionalRuleConsoleTest {

    /**
     * A single row: field model.amount, compared with greater-than to the common value 100,
     * followed by &&.
     */
    private static final String ROW = "{\"expression\":{\"alias\":\"Amount\",\"value\":\"model.amount\"},\"comparetype\":\">\",\"value\":\"100\","
        + "\"valuetype\":\"commVal\",\"logaic\":\"&&\"}";

    /**
     * Opens the subject editor on er_expense with one expression subject; selecting row 0 and
     * clicking sv_rule opens the rule editor for it.
     */
    private static final String SUBJECT = "open wf_tasksubject openType=billAttribute entityId=er_expense entityNumber=er_expense "
        + "value='[{\"type\":\"expression\",\"customSubject\":\"Claim\",\"scene\":\"task\"}]'";

    /**
     * The billSubjectRule context passed here comes back in the returned data and in the history
     * form's parameters.
     */
    private static final String OPEN = "open wf_conditionrule_update openType=billRule entityId=er_expense "
        + "context={\"type\":\"billSubjectRule\",\"property\":\"rule\"}";

    @Test
    void confirmReturnsTheRuleToTheSubjectRow() throws Exception {
        // Confirm is clicked twice. With showtext empty it must be refused with a tip; after
        // showtext is set it returns the rule.
        String text = ConsoleRun.text(ConsoleRun.run(SUBJECT, "row subject 0", "click sv_rule", "shown",
            "state wfconditionupdap [" + ROW + "]", "invoke wfconditionupdap onConditionChange {\"value\":[" + ROW + "]}",
            "click confirmbtn", "set showtext {\"zh_CN\":\"Big\"}", "click confirmbtn", "close"));
        // With no hasquotes key the value 100 is written quoted, unlike the hasquotes false row in
        // the saved-rule test.
        assertTrue(text.contains("setValue expression ${model.amount > '100'}"), text);
        assertTrue(text.contains("showTipNotification 显示文字不能为空。"), text);
        assertTrue(text.contains("returnDataToParent {\"elementid\":\"\",\"expression\":\"${model.amount > '100'}\","
            + "\"entryentity\":[{\"valuetype\":\"commVal\",\"isHideExp\":false,\"id\":\"cond"), text);
        assertTrue(text.contains("\"paramnumber\":\"model.amount\",\"logic\":\"&&\",\"operation\":\">\",\"value\":\"100\",\"seq\":0}],"
            + "\"showtext\":{") && text.contains("\"zh_CN\":\"Big\"") && text.contains("\"type\":\"billSubjectRule\"}\nclose"), text);
        // Back on the subject row, sv_rule shows the display text Big and rule receives the rule
        // JSON, both at row 0.
        assertTrue(text.contains("setValue sv_rule Big 0\nsetValue rule {"), text);
    }

    @Test
    void cancelClosesWithoutReturning() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "set showtext {\"zh_CN\":\"Big\"}", "click cancelbtn"));
        assertTrue(text.endsWith("setValue showtext {\"zh_CN\":\"Big\"}\nclose"), text);
    }

    @Test
    void clearAndExitRemovesTheRule() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(SUBJECT.replace("\"scene\"", "\"sv_rule\":\"Big\",\"rule\":\"{}\",\"scene\""),
            "row subject 0", "click sv_rule", "shown", "click clearandexit", "close"));
        assertTrue(text.contains("setValue sv_rule Big 0"), text);
        // Clear and exit returns an empty object, and the subject row then sets sv_rule and rule
        // to null.
        assertTrue(text.contains("returnDataToParent {}\nclose\nsetValue sv_rule null 0\nsetValue rule null 0"), text);
    }

    @Test
    void aRowWithoutAFieldOffersEqualOrNot() throws Exception {
        // A row with an empty compare type and no field must still load, offering text compare
        // types that include equal and not equal.
        String text = ConsoleRun.text(ConsoleRun.run(OPEN + " value='{\"type\":\"billSubjectRule\",\"entryentity\":[{\"comparetype\":\"\"}]}'"));
        assertTrue(text.contains("loadConditionResult [{\"conditionItems\":[{\"controlType\":\"text\",\"compareTypes\":[{") && text.contains(
            "\"id\":\"==\",\"inputCtlType\":0,\"multi\":false,\"name\":{\"zh_CN\":\"等于\"}") && text.contains("\"id\":\"!=\","), text);
    }

    @Test
    void aChosenFieldOffersTheCompareTypesOfItsType() throws Exception {
        String pick = "invoke wfconditionupdap expressionClickForWf 0 0 wf_valueexpression {} false \"\"";
        String text = ConsoleRun.text(ConsoleRun.run(OPEN.replace("er_expense", "er_dailyreimbursebill"),
            "state wfconditionupdap [{\"expression\":{\"alias\":\"\",\"value\":\"\"},\"comparetype\":\"\",\"value\":\"\"}]",
            pick, "shown", "set combofield1 totalamount", "click confirm", "close", pick, "shown", "set combofield1 payee", "click confirm", "close"));
        // Splitting on setExpressionAndRowData gives the text before the first pick plus one part
        // per pick, so length 3 means two picks. Part 1 must be a number field offering >= but not
        // LK; part 2 a text field offering LK.
        String[] rows = text.split("setExpressionAndRowData");
        assertTrue(rows.length == 3 && rows[1].contains("\"controlType\":\"number\",") && rows[1].contains("\"id\":\">=\",")
            && !rows[1].contains("\"id\":\"LK\",") && rows[2].contains("\"controlType\":\"text\",") && rows[2].contains("\"id\":\"LK\","), text);
    }

    @Test
    void aSavedRuleReopensWithItsFieldsCompareTypesAndValues() throws Exception {
        String rows = "[{\"expression\":{\"alias\":\"payee\",\"value\":\"model.payee\"},\"comparetype\":\"LK\",\"hasquotes\":true,\"value\":\"Ann\","
            + "\"logaic\":\"&&\"},{\"expression\":{\"alias\":\"totalamount\",\"value\":\"model.totalamount\"},\"comparetype\":\">\",\"hasquotes\":false,\"value\":\"100\"}]";
        String text = ConsoleRun.text(ConsoleRun.run(SUBJECT.replace("er_expense", "er_dailyreimbursebill"), "row subject 0", "click sv_rule", "shown",
            "state wfconditionupdap " + rows, "invoke wfconditionupdap onConditionChange {\"value\":" + rows + "}",
            "set showtext {\"zh_CN\":\"Big\"}", "click confirmbtn", "close", "click sv_rule", "shown"));
        // The rows are joined with the first row's &&. hasquotes true quotes Ann, while hasquotes
        // false leaves 100 bare.
        assertTrue(text.contains("setValue expression ${model.payee LK 'Ann' && model.totalamount > 100}"), text);
        // Only the output after the last loadConditionResult belongs to the reopened editor, so
        // the field checks start there.
        String reopened = text.substring(text.lastIndexOf("loadConditionResult"));
        assertTrue(reopened.contains("\"expression\":{\"alias\":\"payee\",\"value\":\"model.payee\"},\"comparetype\":\"LK\",\"hasquotes\":true,")
            && reopened.contains("\"logaic\":\"&&\",") && reopened.contains("\"value\":\"Ann\"") && reopened.contains("\"value\":\"100\"") && reopened.contains(
            "{\"expression\":{\"alias\":\"totalamount\",\"value\":\"model.totalamount\"},\"comparetype\":\">\",\"hasquotes\":false,"), reopened);
    }

    @Test
    void historyShowsTheRuleHistory() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "click historybtn"));
        assertTrue(text.endsWith("showForm wf_hiconditionalrule {\"type\":\"billSubjectRule\",\"isIgnoreLicense\":true} callback=historybtn"), text);
    }

    @Test
    void tipsShowTheConditionRules() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "click btn_conditionruletips"));
        assertTrue(text.endsWith("showForm wf_conditionrule_tips {\"wf_conditionruletips_content\":\"wf_conditionruletips_content\"} callback=null"), text);
    }

    @Test
    void toolbarAddsCopiesAndPastesLines() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "item copycondition", "item addline",
            "state wfconditionupdap [" + ROW + "]", "invoke wfconditionupdap onConditionChange {\"value\":[" + ROW + "]}",
            "item copycondition", "item pastecondition"));
        // Copying with no rows is refused with a tip; addline then adds a row through
        // addUpdCondition.
        assertTrue(text.contains("showTipNotification 条件规则为空，无法复制。\ninvokeControlMethod wfconditionupdap addUpdCondition"), text);
        assertTrue(text.contains("invokeControlMethod wfconditionupdap copyCondition [{\"accountid\":\"1\"}]\nshowSuccessNotification 复制成功。"), text);
        // Paste sends the copied account plus an isProcScene false flag that copy does not send.
        assertTrue(text.endsWith("invokeControlMethod wfconditionupdap pasteCondition [{\"accountid\":\"1\",\"isProcScene\":false}]"), text);
    }
}
