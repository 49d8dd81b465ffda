/*
 * Drives the control tab of the user node Clerk in a designer graph where flow f2 leads from audit
 * to that node. Skip condition, circulation, expire expression and a time control operation are
 * each set through their dialog callbacks. The test checks both the field shown in the panel and
 * the value stored in the node's properties, read through DesignerNode.props.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** The user task's node control tab: skip condition, circulation and expire time come back from their dialogs into the node. */
class WorkflowNodeControlConsoleTest {

    private static final String OPEN =
        "open wf_nodecontrol_configure itemId=user stencil_type=UserTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    /**
     * The node starts with a bill and an expire model whose expression is ${bill.date}. It also
     * has one time control: beforeExpire, duration 2, time type h. The expire and time-control
     * tests read these stored values.
     */
    private static DesignerConsole designer() throws Exception {
        return new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "user"), DesignerConsole.node("user", "UserTask", "Clerk")
            .replace("'name':'Clerk'", "'name':'Clerk','entityId':'er_expense','entityNumber':'er_expense',"
                + "'expireModel':{'expirebtn':true,'expireType':'expression','expireTime':'${bill.date}',"
                + "'timeControls':[{'id':'tc1','controltype':'beforeExpire','duration':2,'timetype':'h'}]}")));
    }

    @Test
    void skipConditionFromTheRuleEditorIsShownAndKept() throws Exception {
        try (DesignerConsole designer = designer()) {
            // The skip condition is chosen in the same rule editor used for message rules. The
            // callback's zh_CN showtext is what the field shows.
            List<String> lines = designer.run(OPEN, "click skipcondition",
                "callback skipcondition {\"showtext\":{\"zh_CN\":\"amount > 100\"},\"expression\":\"amount > 100\"}");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.endsWith("callback=skipcondition")),
                lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue skipcondition amount > 100")), lines.toString());
            assertTrue(JSON.toJSONString(DesignerNode.props(designer, "user").get("skipcondition")).contains("amount > 100"));
        }
    }

    @Test
    void circulationFromItsDialogIsShownAndKept() throws Exception {
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN, "click circulate", "callback circulate {\"showtext\":{\"zh_CN\":\"Zhang\"},\"participant\":[]}");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_circulatesetting") && l.endsWith("callback=circulate")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue circulate Zhang")), lines.toString());
            // circulate is stored inside circulateModel, so the properties are cast to a map to
            // reach it.
            assertTrue(JSON.toJSONString(((Map<?, ?>) DesignerNode.props(designer, "user").get("circulateModel")).get("circulate")).contains("Zhang"));
        }
    }

    @Test
    void expireExpressionShowsTheStoredOneAndKeepsThePickedOne() throws Exception {
        try (DesignerConsole designer = designer()) {
            // On open the field shows the stored ${bill.date}. The expression dialog receives it
            // without the ${} wrapper as bill.date. The returned bill.duedate is wrapped again,
            // giving ${bill.duedate} both in the field and in expireTime.
            List<String> lines = designer.run(OPEN, "click expiretime_expression",
                "callback expression {\"expression\":\"bill.duedate\",\"prop\":\"{\\\"controlType\\\":\\\"date\\\"}\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue expiretime_expression ${bill.date}")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_valueexpression") && l.contains("\"expression\":\"bill.date\"")
                && l.endsWith("callback=expression")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue expiretime_expression ${bill.duedate}")), lines.toString());
            assertTrue("${bill.duedate}".equals(DesignerNode.props(designer, "user").get("expireTime")), DesignerNode.props(designer, "user").toString());
        }
    }

    @Test
    void timeControlOperationFromItsDialogLandsInTheRow() throws Exception {
        try (DesignerConsole designer = designer()) {
            // Row 0 of the time controls shows the stored beforeExpire type. The operation dialog
            // receives that type as controlType, and the callback's name goes back into row 0.
            List<String> lines = designer.run(OPEN, "row timecontrols 0", "click sv_timecontrols_operation",
                "callback sv_timecontrols_operation {\"name\":\"Remind the handler\",\"type\":\"sendMessage\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue timecontrols_controltype beforeExpire 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_expireoperation_edit") && l.contains("\"controlType\":\"beforeExpire\"")
                && l.endsWith("callback=sv_timecontrols_operation")), lines.toString());
            // The operation name must be the very last output line, meaning nothing is written
            // after it in this run.
            assertTrue(lines.get(lines.size() - 1).endsWith("setValue sv_timecontrols_operation Remind the handler 0"), lines.toString());
            assertTrue(JSON.toJSONString(DesignerNode.props(designer, "user").get("expireModel")).contains("Remind the handler"));
        }
    }
}
