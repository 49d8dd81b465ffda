/*
 * Exercises the user task's basic info tab, on a flow where the user node follows the audit node.
 * The property panel is opened first (OPEN_PANEL) and the tab second (OPEN_TAB). Each test clicks
 * a field, checks which dialog opens with which parameters and callback key, returns data through
 * that callback, and then checks both the field text and the user node's stored properties. One
 * test seeds the in-memory entity table and clears it in finally, so later tests start with an
 * empty table.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;

/** The user task's basic info tab: the node's bill, task subject, page and custom parameters come back from their dialogs into the node. */
class WorkflowBasicInfoConsoleTest {

    private static final String OPEN_PANEL =
        "open wf_usertask_propconf itemId=user stencil_type=UserTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";
    private static final String OPEN_TAB =
        "open wf_basicinfo_configure itemId=user stencil_type=UserTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    /**
     * Builds a graph whose user node already carries the er_expense bill, so dialogs that need the
     * node's entity receive er_expense.
     */
    private static DesignerConsole designer() throws Exception {
        return new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "user"), DesignerConsole.node("user", "UserTask", "Clerk")
            .replace("'name':'Clerk'", "'name':'Clerk','entityId':'er_expense','entityNumber':'er_expense','entityName':'Expense'")));
    }

    /**
     * Reads the user node's current properties from the designer graph.
     */
    private static Map<String, Object> node(DesignerConsole designer) {
        return DesignerNode.props(designer, "user");
    }

    @Test
    void pickedBillBecomesTheNodesBillAndItsSubmitTheTasksOperation() throws Exception {
        // Stores an er_trip entity with one submit-type operation. After the bill is picked, the
        // panel shows that operation as the task's operation.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSON.parseObject(
            "{\"id\":\"er_trip\",\"number\":\"er_trip\",\"operations\":[{\"key\":\"submit\",\"name\":\"Submit\",\"type\":\"submit\",\"id\":\"op1\"}]}")));
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN_PANEL, OPEN_TAB, "click entrybill");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_bill_list") && l.endsWith("callback=entrybill")), lines.toString());

            // The callback runs as a separate run on the same console and reaches the tab opened
            // in the previous run.
            lines = designer.run("callback entrybill {\"id\":\"er_trip\",\"name\":\"Trip\",\"number\":\"er_trip\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue entrybill Trip")), lines.toString());
            // Picking the bill also updates the property panel (wf_usertask_propconf), not only
            // the tab, with the submit operation's text.
            assertTrue(lines.stream().anyMatch(l -> l.contains("wf_usertask_propconf") && l.endsWith("setValue participant_operation 提交")),
                lines.toString());
            // The node's entityNumber changes from er_expense to the picked er_trip.
            assertEquals("er_trip", node(designer).get("entityNumber"));
        } finally {
            MemoryStore.table("bos_entityobject").clear();
        }
    }

    @Test
    void subjectFromItsDialogIsShownAndKept() throws Exception {
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN_PANEL, OPEN_TAB, "click billsubject");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_tasksubject") && l.contains("\"entityNumber\":\"er_expense\"")
                && l.endsWith("callback=billsubject")), lines.toString());

            // The field shows subjectShowtext, while the taskSubject rows are what the node stores
            // under subject.
            lines = designer.run("callback billsubject {\"subjectShowtext\":\"Claim of {name}\",\"taskSubject\":[{\"customSubject\":\"Claim\"}]}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue billsubject Claim of {name}")), lines.toString());
            assertTrue(JSON.toJSONString(node(designer).get("subject")).contains("\"customSubject\":\"Claim\""), node(designer).toString());
        }
    }

    @Test
    void pageParametersFromTheirDialogAreListed() throws Exception {
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN_PANEL, OPEN_TAB, "click pageparametershowtext",
                "callback pageparametershowtext [{\"parameterName\":\"a\"},{\"parameterName\":\"b\"}]");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_pageparameter") && l.endsWith("callback=pageparametershowtext")),
                lines.toString());
            // The field joins the parameterName values with commas, so a and b become "a,b".
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue pageparametershowtext a,b")), lines.toString());
            assertTrue(JSON.toJSONString(node(designer).get("pageparameter")).contains("\"parameterName\":\"b\""), node(designer).toString());
        }
    }

    @Test
    void customParametersWithABuiltInOneCannotBeCleared() throws Exception {
        try (DesignerConsole designer = designer()) {
            // p1 is marked builtIn, so the last command, which sets the field to an empty string,
            // must be refused.
            List<String> lines = designer.run(OPEN_PANEL, OPEN_TAB, "click nodecustomparams",
                "callback nodecustomparams [{\"number\":\"p1\",\"builtIn\":true},{\"number\":\"p2\"}]", "set nodecustomparams \"\"");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodecustomparams") && l.contains("\"entityId\":\"er_expense\"")
                && l.endsWith("callback=nodecustomparams")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue nodecustomparams p1,p2")), lines.toString());
            // The refusal tip must be the very last output line, so nothing may follow it that
            // would change the field.
            assertTrue(lines.get(lines.size() - 1).endsWith("showTipNotification 自定义参数中包含内置参数，不能清空，请打开后单独删除。"), lines.toString());
            // After the refused clear the model value is still "p1,p2".
            assertEquals("p1,p2", designer.launcher.getConsole().current().getModel().getValue("nodecustomparams"));
            // The node still stores the customParams rows from the dialog.
            assertTrue(JSON.toJSONString(node(designer).get("customParams")).contains("\"number\":\"p2\""), node(designer).toString());
        }
    }
}
