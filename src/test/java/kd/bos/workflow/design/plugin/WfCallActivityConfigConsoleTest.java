/*
 * Drives the sub-process node's property page through a DesignerConsole whose graph holds a
 * CallActivity node "sub" between the audit node and the end node. Each test clicks one field and
 * checks that the matching picker form was shown with that field as its callback id. It then feeds
 * the picker's answer back with a callback command and checks both the displayed value and the
 * properties stored on the graph cell. The helper sub reads those properties from the designer
 * control of the page's parent view, so the property page must already be open when it is called.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;

/** The sub-process node's property page opened beside the designer: called process, entity, in-parameters and the multi-instance start dimension. */
class WfCallActivityConfigConsoleTest {

    /**
     * The itemId must match the resourceId 'sub' in the graph that designer() builds, because
     * sub() looks the node's properties up by that same id.
     */
    private static final String OPEN =
        "open wf_callactivity_propconf itemId=sub stencil_type=CallActivity designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    private static DesignerConsole designer() throws Exception {
        // The node starts bound by process definition id, with one in-parameter p1 whose value is
        // empty; the row-0 test edits it. The replace adds entraBillId 5001 next to orgUnitId, and
        // the called-process test expects that id in the picker's parameters. If the graph text
        // lacks exactly 'orgUnitId':'100000', replace changes nothing and that check fails.
        return new DesignerConsole(DesignerConsole.graph("{'resourceId':'sub','stencil':{'id':'CallActivity'},'properties':{'number':'sub','name':'Sub',"
            + "'calledway':'bindByProdefId','inparameters':[{'id':'p1','paramname':'amount','paramvalue':''}]},'outgoing':[]}",
            DesignerConsole.flow("f2", "audit", "sub"), DesignerConsole.flow("f3", "sub", "end")).replace("'orgUnitId':'100000'",
            "'orgUnitId':'100000','entraBillId':'5001'"));
    }

    private static Map<String, Object> sub(DesignerConsole designer) {
        // current() is the open property page, so its parent view is the designer holding the
        // workflowdesigner control; OPEN has to run before this lookup.
        WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
        return control.getGraphModel().getCellProperties("sub");
    }

    @Test
    void calledProcessPickedIsKeptOnTheNode() throws Exception {
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN, "click callprocessname");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_selectsubprocess") && l.contains("\"entraBillId\":\"5001\"")
                && l.endsWith("callback=callprocessname")), lines.toString());
            // The picker's id and number are stored as separate node properties, while the field
            // shows name(number), here Payment(Proc_pay).
            lines = designer.run("callback callprocessname {\"id\":\"7001\",\"name\":\"Payment\",\"number\":\"Proc_pay\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue callprocessname Payment(Proc_pay)")), lines.toString());
            assertEquals("7001", sub(designer).get("callProcessId"));
            assertEquals("Proc_pay", sub(designer).get("callProcessNumber"));
        }
    }

    @Test
    void entityPickedIsKeptOnTheNode() throws Exception {
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN, "click entityname");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_bill_list") && l.endsWith("callback=entityname")), lines.toString());
            // Unlike the called process, the entity field shows only the name, while number and id
            // go to entityNumber and entityId.
            lines = designer.run("callback entityname {\"id\":\"5002\",\"name\":\"Payment\",\"number\":\"er_pay\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue entityname Payment")), lines.toString());
            assertEquals("er_pay", sub(designer).get("entityNumber"));
            assertEquals("5002", sub(designer).get("entityId"));
        }
    }

    @Test
    void inParameterValueIsAnExpression() throws Exception {
        try (DesignerConsole designer = designer()) {
            // The row command focuses in-parameter row 0, the only row in the graph, so the value
            // picker acts on p1.
            List<String> lines = designer.run(OPEN, "row inparameters 0", "click inparameters_paramvalue");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_valueexpression") && l.endsWith("callback=inparameters_paramvalue")),
                lines.toString());
            lines = designer.run("callback inparameters_paramvalue {\"expression\":\"bill.amount\"}");
            // The bare expression bill.amount is wrapped as ${bill.amount}, and the trailing 0 is
            // the row index; the stored inparameters list must hold the same wrapped text.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue inparameters_paramvalue ${bill.amount} 0")), lines.toString());
            String params = JSON.toJSONString(sub(designer).get("inparameters"));
            assertTrue(params.contains("\"paramvalue\":\"${bill.amount}\""), params);
        }
    }

    @Test
    void startDimensionFromItsDialogIsKept() throws Exception {
        try (DesignerConsole designer = designer()) {
            List<String> lines = designer.run(OPEN, "click startdimensionconfig");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_subproc_startdimension") && l.endsWith("callback=startdimensionconfig")),
                lines.toString());
            lines = designer.run("callback startdimensionconfig {\"dimensionType\":\"bos_user\",\"dimensionFieldName\":\"ENTRY_e.applier\","
                + "\"dimensionShowText\":\"Applier\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue startdimensionconfig Applier")), lines.toString());
            // The field shows dimensionShowText, while only the dimension field name is checked in
            // the stored multiInstanceStartDimension.
            assertTrue(JSON.toJSONString(sub(designer).get("multiInstanceStartDimension")).contains("\"dimensionFieldName\":\"ENTRY_e.applier\""));
        }
    }
}
